package com.tencent.ugame.uinpututil;

import android.util.Log;

/**
 * Log of the uinput game session (UGameCenter's process).
 */
public class U {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
