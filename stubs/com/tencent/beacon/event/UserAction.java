// Stand-in for the analytics SDK's event API, which can't be had: the members StatisticsReporter
// calls, writing each event to logcat instead of sending it.
package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class UserAction
{
	private static final String TAG = "UserAction";
	private static boolean sLogAble = false;
	private static String sChannelId;
	private static String sUserId;
	private static String sQQ;

	public static void initUserAction(Context context, boolean isUploadProcess)
	{
		log("init uploadProcess=" + isUploadProcess);
	}

	/** The stand-in gives the device no analytics id. */
	public static String getQIMEI()
	{
		return null;
	}

	public static String getSDKVersion()
	{
		return "stand-in";
	}

	public static void setChannelID(String channelId)
	{
		sChannelId = channelId;
	}

	public static void setUserID(String userId)
	{
		sUserId = userId;
	}

	public static void setQQ(String qq)
	{
		sQQ = qq;
	}

	public static void setLogAble(boolean enable, boolean debugEnable)
	{
		sLogAble = enable;
	}

	public static void onUserAction(String event, boolean succeed, long timeUsed, long size,
			Map<String, String> params, boolean realTime)
	{
		log(event + " succeed=" + succeed + " time=" + timeUsed + " size=" + size + " params=" + params);
	}

	public static void onMergeUserAction(String event, boolean succeed, long timeUsed, long size,
			boolean realTime, CountItem... items)
	{
		log(event + " succeed=" + succeed + " time=" + timeUsed + " size=" + size + " items=" + Arrays.toString(items));
	}

	public static void onAppExited()
	{
		log("app exited");
	}

	private static void log(String text)
	{
		if (sLogAble)
		{
			Log.i(TAG, "channel=" + sChannelId + " user=" + sUserId + " qq=" + sQQ + " " + text);
		}
	}
}
