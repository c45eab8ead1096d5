/*
 * Shared plumbing for report classes: the numeric event types, the Base64 encoding used for
 * signing, and two ways of posting parameter lists to a URL through the shared HTTP client
 * singleton.
 */
package com.tencent.tvgamehall.hall.report;

import android.util.Base64;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.http.TvGameHallHttpClient.ParamsPair;
import com.tencent.commonsdk.log.TvLog;

import java.util.List;

public abstract class TvHallReportBase 
{

	public static String TAG = "TvHallReportBase";
	
	/* 埋点上报类型定义 */
	public enum ReportType
	{
		HALL_STARTUP(1000),
		GAME_INSTALL_SUCCESS(1001),
		GAME_STARTUP(1002),
		GAME_EXIT(1003),
		HALL_LOGIN(1004)
		;
		
		/**
		 * Each constant passes its own code, so every member replaces the -1 default.
		 */
		private int value = -1;
		private ReportType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
	
	/* base64编码 */
	protected String encode(String toEncode)
	{	
		// getBytes uses the platform default charset, so non-ASCII input is encoded according to
		// the device setting.
		return  Base64.encodeToString(toEncode.getBytes(), 2/* no_wrape，无换行符 */);		
	}
	
	protected void reportAsync(String url, List<ParamsPair> paramsPairs) {
    	TvLog.log(TAG, " reportAsync url = " + url, false);
    	TvGameHallHttpClient.getInstance().executePost(null, url, null, paramsPairs);
	}
	
	protected void reportSync(String url, List<ParamsPair> paramsPairs) {
    	TvGameHallHttpClient.getInstance().executePostSync(url, null, paramsPairs);
	}
}
