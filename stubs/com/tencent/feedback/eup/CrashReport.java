// Stand-in for the crash-report SDK, which can't be had: it logs its calls and sends no reports.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

public class CrashReport
{
	private static final String TAG = "CrashReport";

	public static void initCrashReport(Context context, boolean isDebug)
	{
		Log.i(TAG, "initCrashReport debug=" + isDebug);
	}

	public static void setUserId(Context context, String userId)
	{
		Log.i(TAG, "setUserId " + userId);
	}
}
