/*
 * Handles push messages: it reports the device token to the backend, fetches new messages, stores
 * them in the database and shows the newest one through a tips service. One shared instance caches
 * the stored messages, newest first, and the response listener clears that cache after it inserts
 * rows. The fetch URL carries the guid of the newest stored row, which is read from the database
 * rather than the cache. Fetch failures and empty replies are posted through RequestItilReport.
 */
package com.tencent.tvgamehall.loaddata;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.PushMsgInfo;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.pushservice.XGShowTipsService;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.JsonUtils;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.login.LoginUtil;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 获取/上报信鸽数据
 *
 */
public class GetXGReportData {
	private static String TAG = "GetXGReportData";
	/**
	 * Cache of stored messages sorted by SortByTime; null or empty means it must be reloaded.
	 * Every caller of getMsgInfo receives this same list object.
	 */
	private List<PushMsgInfo> pushMsgList = new ArrayList<PushMsgInfo>();
	private static GetXGReportData getXGReportData = null;
	private static String XGREPORTDATAMD5 = "XGReportDataMD5";
	
	/**
	 * 单一实例
	 */
	public static GetXGReportData getInstance(){
		// The outer check skips locking once the instance exists; the inner check under the class
		// lock stops two threads that both saw null from creating two instances.
		if(getXGReportData == null){
			synchronized (GetXGReportData.class) {
				if(getXGReportData == null)
					getXGReportData = new GetXGReportData();
			}
		}
		return getXGReportData;
	}
	
	/**
	 * 按时间倒序排序
	 */
	public static class SortByTime implements Comparator<PushMsgInfo>{

		@Override
		public int compare(PushMsgInfo lhs, PushMsgInfo rhs) {
			// Sorts by getCurrentTime, newest first: with a at 5 and b at 9, compare(a, b) returns
			// 1, so b sorts first and index 0 of a sorted list is the newest message. Equal times
			// return 0.
			return lhs.getCurrentTime() < rhs.getCurrentTime() ? 1 : (lhs.getCurrentTime() > rhs.getCurrentTime() ? -1 : 0);
		}
	}

	/**
	 * 获取未查看的消息数量
	 */
	public int getDisViewMsgCount(){
		int count = 0;
		// Counts over the cached list, so this call may load it from the database first. Only
		// entries with isCheck 0 and data type 2 are counted, and a null list gives 0.
		List<PushMsgInfo> lists = getMsgInfo();
		if(lists != null){
			for(PushMsgInfo pushMsgInfo : lists){
				if(pushMsgInfo.getIsCheck() == 0 && pushMsgInfo.getDataType() == 2){
					count++;
				}
			}
		}
		TvLog.log(TAG, "getDisViewMsgCount()  count = " + count, false);
		return count;
	}

	/**
	 * 上报DeviceToken至后台，供服务器管理
	 */
	public void reportXGData(String token){
		String originalUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Put_XGReport);
		// The stored uin defaults to 0L, so when nothing is saved the request carries qq=0.
		Long uin = (Long)SharedPreferencesUtil.getData(HallApplication.getApplication(),  "info.mUin", 0L);
		originalUrl += "devtoken=" + token + "&qq=" + uin + "&mac=" + Util.getMac(HallApplication.getApplication())  + "&channel=" + Util.getChannelId() 
				+ "&model=" + Util.getPhoneModel() + "&brand=" + Util.getPhoneBrand() + "&osversion=" + Util.getSdkVersion()+"" + "&hallversion=" 
				+ Util.getVersionCode(HallApplication.getApplication())+"";

		TvLog.log(TAG, "reportXGData originalUrl = " + originalUrl, true);

		TvGameHallHttpClient.getInstance().executeGetStaticFile(null, originalUrl , "http://www.qq.com");
	}

	public List<PushMsgInfo> getMsgInfo(){
		// The list is reloaded from the database only when it is null or empty. RequestXGPushInfoListener
		// clears the loaded list after inserting rows, so the next call reloads it.
		if(pushMsgList == null || pushMsgList.isEmpty()){
			// queryAll may return null; that null is then cached and returned, and the next call
			// tries the database again.
			pushMsgList = DbManager.getInstance().queryAll(PushMsgInfo.class);

			if(pushMsgList != null){
				Collections.sort(pushMsgList, new SortByTime());
			}
		}
		return pushMsgList;
	}

	public static void requestnetWorkXGPageInfo() {

		TvLog.log(TAG, "requestnetWorkXGPageInfo()", false);

		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();

		String rxgPageUrl = NetHelper
				.getURLByRequestType(NetHelper.HttpRequestType.Get_XGPage_Info);
		rxgPageUrl += "Channel=" + Util.getChannelId() + "&osVersion=" + Util.getPhoneOS()
				+ "&lastguid=" + getLastPushMsgGuid() + "&model=" + Util.getPhoneModel()
				+ "&accountType=" + LoginUtil.convertToServerAccountType(TvLoginFgHelper.getInstance().getLoginType())
				+ "&account="+TvLoginFgHelper.getInstance().getUserAccount();

		TvLog.log(TAG, "requestnetWorkXGPageInfo rxgPageUrl = " + rxgPageUrl, true);
		httpClient.executeGet(new RequestXGPushInfoListener(), rxgPageUrl,
				"http://www.qq.com");
	}

	private static class RequestXGPushInfoListener implements TvGameHallHttpClient.OnResponseListener {

		@Override
		public void onResponse(String arg0) {

			if (!TextUtils.isEmpty(arg0)) {
				TvLog.log(TAG, "RequestXGPushInfoListener onResponse arg0 = " + arg0, false);

				// If parsing throws, the list stays null, so after the failure report nothing is
				// stored or shown.
				List<PushMsgInfo> loadPushMsgList = null;
				try {
					loadPushMsgList = JsonUtils.parseJson2List(arg0);
				} catch (Exception e) {
					//上报客户端拉取信鸽页面数据返回数据解析失败
					RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_GET_XGINFO_REQFAIL);
					e.printStackTrace();
				}

				TvLog.log(TAG, " parseJson2List  loadPushMsgList = " + loadPushMsgList, false); 
				
				if (loadPushMsgList != null && !loadPushMsgList.isEmpty()) {
					DbManager.getInstance().insert(loadPushMsgList);
					getInstance().pushMsgList = null;
					// 最新的一条新消息以悬浮窗提示
					Collections.sort(loadPushMsgList, new SortByTime());
					Context context = HallApplication.getApplication();
					// The list was checked non-empty above, so get(0) exists, and after the sort
					// it holds the latest time. putExtra needs PushMsgInfo to be Serializable or
					// Parcelable.
					context.startService(new Intent(context, XGShowTipsService.class).putExtra("pushMsgInfo", loadPushMsgList.get(0)));
				}
			}
			else{
				TvLog.log(TAG, "RequestXGPushInfoListener onResponse arg0 = " + arg0, true); 
				// An empty or null body posts the delay key, not the failure key; the failure key
				// is posted only when parsing throws.
				RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_GET_XGINFO_REQDELAY);
			}

		}
	}
	
	/**
	 * 获取最新一条推送消息的ID
	 */
	public static String getLastPushMsgGuid(){
		TvLog.log(TAG, "getLastPushMsgGuid()", false);

		String guid = "";
		// Reads the database directly instead of the shared cache, so a cache the listener has
		// cleared does not change the result.
		List<PushMsgInfo> pushList = DbManager.getInstance(HallApplication.getApplication())
				.queryAll(PushMsgInfo.class);
		
		if (pushList != null && !pushList.isEmpty()) {
			Collections.sort(pushList, new SortByTime());
			PushMsgInfo info = pushList.get(0);
			TvLog.log(TAG, "getLastPushMsgGuid info = " + info.toString(), false); 
			guid = info.getGuid();
		}
		return guid;
	}
}
