/*
 * Holds the ITIL report keys and sends one key per call. Keys are grouped by feature, and each
 * failure key is paired with a delay key exactly one higher. postItilReport appends the key to the
 * report URL and sends it without reading the reply.
 */
package com.tencent.tvgamehall.loaddata;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;

public class RequestItilReport {

	private static String TAG = "RequestItilReport";
	
	// 大厅上报逻辑的常量定义 
	
    /**
     * 大厅
     */
	public static int TVGAME_CLIENT_GETAPPLIB_REQFAIL = 969409;	
	/**
	 * Delay key for the app library request, one above its fail key, as in every pair here.
	 */
	public static int TVGAME_CLIENT_GETAPPLIB_REQDELAY = 969410;	
	public static int TVGAME_CLIENT_GETSETTINGGENERAL_REQFAIL = 969411;	
	public static int TVGAME_CLIENT_GETSETTINGGENERAL_REQDELAY = 969412;	
	public static int TVGAME_CLIENT_CHECKUPDATE_REQFAIL = 969415;	
	public static int TVGAME_CLIENT_CHECKUPDATE_REQDELAY = 969416;	
	
	//信鸽
	public static int TVGAME_CLIENT_GET_XGINFO_REQFAIL = 970098;//客户端拉取信鸽页面数据失败
	/**
	 * GetXGReportData posts the REQFAIL key above when the push reply cannot be parsed, and this
	 * key when the reply is empty.
	 */
	public static int TVGAME_CLIENT_GET_XGINFO_REQDELAY = 970099;//客户端拉取信鸽页面数据时延

    // 推荐
	public static int TVGAME_CLIENT_GET_RCMD_REQFAIL = 970094;//客户端拉取推荐页面数据失败
	public static int TVGAME_CLIENT_GET_RCMD_REQDELAY = 970095;//客户端拉取推荐页面数据时延

    // 活动
	public static int TVGAME_CLIENT_GET_ACTIVE_REQFAIL = 970092;//客户端拉取活动页面数据失败
	public static int TVGAME_CLIENT_GET_ACTIVE_REQDELAY = 970093;//客户端拉取活动页面数据时延

    // KONKARCMD
	public static int TVGAME_CLIENT_GET_KONKARCMD_REQFAIL = 970096;//客户端拉取KONKAR推荐页面数据失败
	public static int TVGAME_CLIENT_GET_KONKARCMD_REQDELAY = 970097;//客户端拉取KONKAR推荐页面数据时延

    // json业务
	public static int TVGAME_CLIENT_GETJSON_REQFAIL = 970100;//客户端拉取JSON页面数据失败
	public static int TVGAME_CLIENT_GETJSON_REQDELAY = 970101;//客户端拉取JSON页面数据时延
	
	
	
	// 用户中心上报逻辑的常量定义
	
	/**
	 * 游戏对战
	 */
	public static int TVHALL_CLIENT_RECVSCORE_REQFAIL = 986910;//客户端领取对战分数据失败
	/**
	 * User center keys start here. The pairs are not in numeric order: event handling takes 986918
	 * and exchange takes 986920.
	 */
	public static int TVHALL_CLIENT_RECVSCORE_REQDELAY = 986911;//客户端领取对战分数据时延

    // 大厅用户中心
	public static int TVHALL_CLIENT_GETUSERINFO_REQFAIL = 986912;//客户端获取用户信息失败
	public static int TVHALL_CLIENT_GETUSERINFO_REQDELAY = 986913;//客户端获取用户信息延迟
	public static int TVHALL_CLIENT_QQLOGIN_REQFAIL = 986914;//客户端请求QQ登陆失败
	public static int TVHALL_CLIENT_QQLOGIN_REQDELAY = 986915;//客户端请求QQ登陆延迟
	public static int TVHALL_CLIENT_WXLOGIN_REQFAIL = 986916;//客户端请求微信登陆失败
	public static int TVHALL_CLIENT_WXLOGIN_REQDELAY = 986917;//客户端请求微信登陆延迟
	
	/**
	 * 兑换
	 */
	public static int TVHALL_CLIENT_CONSUMESCORE_REQFAIL = 986920;//客户端消费用户分值失败
	public static int TVHALL_CLIENT_CONSUMESCORE_REQDELAY = 986921;//客户端消费用户分值延迟
	
	/**
	 * 事件
	 */
	public static int TVHALL_CLIENT_EVENTHANDLE_REQFAIL = 986918;//客户端事件处理失败
	public static int TVHALL_CLIENT_EVENTHANDLE_REQDELAY = 986919;//客户端事件处理延迟
	
	/**
	 * 
	 * @param keyID ITIL上报的key值
	 */
	public static void postItilReport(int keyID)
	{
		// The key is appended as a plain decimal query value; for example, 970099 gives
		// itilkey=970099 after the prefix.
		String rListUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.TVGameItilReport);
		rListUrl += "itilkey=" + keyID;
		
		TvLog.log(TAG, "postItilReport rListUrl = " + rListUrl, true);
		// With a null listener this call is fire-and-forget: a failed report is neither retried
		// nor reported.
		TvGameHallHttpClient.getInstance().executeGetStaticFile(null, rListUrl, "http://www.qq.com");
	}

}
