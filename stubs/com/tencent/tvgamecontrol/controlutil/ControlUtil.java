package com.tencent.tvgamecontrol.controlutil;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the controller app's ControlUtil (the app com.tencent.tvgamecontrol is not part of
 * this project): only the member the hall calls.
 */
public class ControlUtil {
	/**
	 * Version of the controller app's resources: the installed controller app's version code, 0
	 * when it is not installed.
	 */
	public static int getResourceVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo("com.tencent.tvgamecontrol", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
