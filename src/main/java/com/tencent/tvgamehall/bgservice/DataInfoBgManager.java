/*
 * Fetches three catalogue feeds (app list, app sets and recommendations) over HTTP, stores what it
 * parses in the local database through DbManager, and posts one combined outcome to MsgCenter.
 * requestNetWorkData resets three per-feed status ints and fires the three requests. Each listener
 * parses its response, sets its status and calls notifyResult. Parsing is skipped when the body's
 * MD5 matches the one saved in preferences and the table already has rows. notifyResult stays
 * silent until all three statuses are non-zero, then sends one of three two-byte outcomes. A
 * single lazily created instance holds the cached app list and the status fields that every
 * callback shares.
 */
package com.tencent.tvgamehall.bgservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppSet;
import com.tencent.common.data.RecommendInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.StringMD5;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.http.TvGameHallHttpClient.OnResponseListener;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.database.AppInfoResolver;
import com.tencent.tvgamehall.database.AppSetResolver;
import com.tencent.tvgamehall.database.RecommendInfoResolver;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataInfoBgManager {
	private static final String TAG = "DataInfoBgManager";
	private static volatile DataInfoBgManager instance;

	//profile相关
	public static final String DATABASESP = "DataBaseSP";
	/**
	 * Preference keys holding the MD5 of the last response body for each feed; a matching hash
	 * plus a non-empty table lets the parser skip that feed.
	 */
	private static final String RECOMMENDINFOMD5 = "RecommendInfoMD52.0";
	private static final String APPSETMD5 = "AppSetMD52.0";
	private static final String APPINFOMD5 = "AppInfoMD5_2.0";
	/**
	 * Preference key under which app-set parsing saves the my-game recommendation string, written
	 * only when that string is non-empty.
	 */
	public static final String MYGAMERECOMAPPLIST = "MyGameRecomAppList";

	/**
	 * Cached app list used by getAppInfo(String). It is null until an app-list response arrives or
	 * the first lookup loads it from the database, and each app-list response replaces it, even
	 * with null or an empty list.
	 */
	private List<AppInfo> mAppInfos = null;

	//加载标志
	private int mAppInfoResult = 0;
	/**
	 * Status encoding shared with mAppInfoResult: 0 means still pending and -1 means failed. Bit
	 * 0x01 is set when the listener ends with a non-empty list, and bit 0x02 when the response was
	 * identical to the stored one.
	 */
	private int mAppSetResult = 0;
	private int mRmdInfoResult = 0;

	/**
	 * Double-checked locking; instance is volatile so a thread that skips the synchronized block
	 * still sees a fully built object.
	 */
	public static DataInfoBgManager getInstance() {

		if (instance == null) {
			synchronized (DataInfoBgManager.class) {
				if (instance == null) {
					TvLog.log(TAG, "getInstance: create new BgLoadAppInfoManager instance", true);
					instance = new DataInfoBgManager();
				}
			}
		}

		return instance;
	}

	private DataInfoBgManager() {

	}

	public void requestNetWorkData() {
		TvLog.log(TAG, "requestNetWorkData", false);
		// All three statuses must be cleared before any request goes out, or notifyResult could
		// act on a previous round's values.
		mAppInfoResult = 0;
		mAppSetResult = 0;
		mRmdInfoResult = 0;
		RequestAppInfoListener rListListener = new RequestAppInfoListener();
		requestNetWorkAppInfos(rListListener);
		RequestAppSetListener rSetListener = new RequestAppSetListener();
		requestNetWorkAppSets(rSetListener);
		RequestRecommendInfoListener rRmdListener = new RequestRecommendInfoListener();
		requestNetWorkRecommendInfos(rRmdListener);
		
	}
	/**
	 * Linear scan by package name that returns the first match or null; packageName must be
	 * non-null because equals is called on it. Once mAppInfos is non-null, even as an empty list,
	 * the database is not queried again until a response replaces the cache.
	 */
	public AppInfo getAppInfo(String packageName) {
		TvLog.log(TAG, "getAppByPackageName:" + packageName, false);
		AppInfo tmpAppInfo = null;
		if (mAppInfos != null) {
			TvLog.log(TAG, "mAppInfos != null", false);
			for (AppInfo app : mAppInfos) {
				TvLog.log(TAG, "app:" + app.getPackageName(), false);
				if (packageName.equals(app.getPackageName())) {
					tmpAppInfo = app;
					break;
				}
			}
		} else {
			TvLog.log(TAG, "mAppInfos == null", false);
			mAppInfos = DbManager.getInstance().queryAll(AppInfo.class);
			TvLog.log(TAG, "appInfoList:" + mAppInfos, false);
			if (mAppInfos != null) {
				for (AppInfo app : mAppInfos) {
					TvLog.log(TAG, "app:" + app.getPackageName(), false);
					if (packageName.equals(app.getPackageName())) {
						tmpAppInfo = app;
						break;
					}
				}
			}
		}

		return tmpAppInfo;
	}

	public void tryReloadDatas() {

		TvLog.log(TAG, "tryReloadDatas", false);
		requestNetWorkData();

	}

	/**
	 * Handles the app-list body; the parsed or database-fallback list also becomes the cache used
	 * by package-name lookups.
	 */
	private class RequestAppInfoListener implements OnResponseListener {
		@Override
		public void onResponse(String response) {
			TvLog.log(TAG, "RequestAppInfoListener.onResponse: appinfo content=" + (null == response), true);
			//json解析
			mAppInfos = getAppInfo(response, HallApplication.getApplication());

			boolean result = false;
			if (null != mAppInfos && mAppInfos.size() > 0) {
				result = true;
				// OR keeps any 0x02 bit set during parsing. Example: an unchanged body sets 0x02
				// and parsing returns null, so the database fallback is used and the status
				// becomes 0x03. A changed body that parses gives just 0x01.
				mAppInfoResult |= 0x01;
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestAppListSuccess.getValue(), "NULL", "NULL", "NULL");
			} else {
				// Assigning -1 discards any 0x02 bit, so an empty result always counts as failure.
				mAppInfoResult = -1;
				TvLog.log(TAG, "RequestAppInfoListener.onResponse: appinfo err", true);
			}

			notifyResult(result);
		}
	}

	/**
	 * Same flow as the app-list listener, but the recommendation list is not cached in a field.
	 */
	private class RequestRecommendInfoListener implements OnResponseListener {
		@Override
		public void onResponse(String response) {
			TvLog.log(TAG, "RequestRecommendInfoListener.onResponse: RecommendInfo content=" + (null == response), true);

			//json解析			
			List<RecommendInfo> rqlist = getRecommendInfo(response, HallApplication.getApplication());

			boolean result = false;
			if (null != rqlist && rqlist.size() > 0) {
				result = true;
				mRmdInfoResult |= 0x01;
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestRecommendInfoSuccess.getValue(), "NULL", "NULL",
						"NULL");
			} else {
				mRmdInfoResult = -1;
				TvLog.log(TAG, "RequestRecommendInfoListener.onResponse: RecommendInfo err", true);
			}

			notifyResult(result);
		}
	}
	
	/**
	 * Same flow for app sets; its parser also refreshes the my-game recommendation preference.
	 */
	private class RequestAppSetListener implements OnResponseListener {
		@Override
		public void onResponse(String response) {
			TvLog.log(TAG, "RequestAppSetListener.onResponse: appset content=" + (null == response), true);
			//json解析
			List<AppSet> aslist = getSetInfo(response, HallApplication.getApplication());

			boolean result = false;
			if (null != aslist && aslist.size() > 0) {
				result = true;
				mAppSetResult |= 0x01;
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestAppSetSuccess.getValue(), "NULL", "NULL", "NULL");
			} else {
				mAppSetResult = -1;
				TvLog.log(TAG, "RequestAppSetListener.onResponse: appset err", true);
			}

			notifyResult(result);
		}
	}
	
	public void notifyResult(boolean result) {
		TvLog.log(TAG, "notifyResult:" + result + " mAppInfoResult:" + mAppInfoResult + " mRmdInfoResult:"
				+ mRmdInfoResult + " mAppSetResult:" + mAppSetResult, false);

		// Each listener calls this method, so the first two calls return here; only the last of
		// the three to answer sends the message. If one request never answers, nothing is sent.
		if (0 == mAppInfoResult || 0 == mRmdInfoResult || 0 == mAppSetResult) {
			return;
		}

		byte[] msgBody = new byte[2];

		// A single failed feed makes the whole round a failure, with body {0, 0}.
		if (-1 == mAppInfoResult || -1 == mRmdInfoResult || -1 == mAppSetResult) {
			// 失败
			msgBody[0] = 0;
			msgBody[1] = 0;
			TvLog.log(TAG, "notifyResult: failed", false);
		} else {
			//成功
			msgBody[0] = 01;
			// Exactly 0x01 means that feed parsed new data; 0x03 means unchanged. Example: app
			// list 0x01, sets 0x03 and recommendations 0x03 give {1, 1}. All three at 0x03 give
			// {1, 2}.
			if (0x01 == mAppInfoResult || 0x01 == mRmdInfoResult || 0x01 == mAppSetResult) {
				// 有数据更新
				msgBody[1] = 01;
				TvLog.log(TAG, "notifyResult: sucess", false);
			} else {
				// 数据不变
				msgBody[1] = 02;
				TvLog.log(TAG, "notifyResult: sucess data not changed", false);
			}

		}
		MsgCenter.getInstance().handleMessage(0, (short) 500, (byte) 0x00,
				msgBody, 0L, 0L);
	}
	/**
	 * When parse-and-save returns null, the whole stored table is returned instead. That covers an
	 * unchanged body, a null body or a null resolver result, so existing rows still let the
	 * listener report success.
	 */
	public List<RecommendInfo> getRecommendInfo(String response, Context context) {
		TvLog.log(TAG, "getRecommendInfo", false);
		List<RecommendInfo> rqlist = tryToParseAndSaveRecommendInfo(response, context);
		if (rqlist == null) {
			rqlist = DbManager.getInstance().queryAll(RecommendInfo.class);
		}
		
		return rqlist;
	}
	
	public List<AppSet> getSetInfo(String response, Context context) {
		TvLog.log(TAG, "getSetInfo", false);
		List<AppSet> aslist = tryToParseAndSaveAppSets(response, context);
		if (aslist == null) {
			aslist = DbManager.getInstance().queryAll(AppSet.class);
		}
		
		return aslist;
	}
	
	public List<AppInfo> getAppInfo(String response, Context context) {
		TvLog.log(TAG, "getAppInfo", false);
		List<AppInfo> appInfos = tryToParseAndSaveAppInfos(response, context);
		if (appInfos == null) {
			appInfos = DbManager.getInstance().queryAll(AppInfo.class);
		}
		
		return appInfos;
	}
	
	/**
	 * The stored hash starts as "", so the first real body always differs. The data is skipped
	 * only when the hash matches and the table has rows, which means an emptied table forces a
	 * re-parse of an identical body.
	 */
	public List<RecommendInfo> tryToParseAndSaveRecommendInfo(String content, Context context) {
		TvLog.log(TAG, "tryToParseAndSaveRecommendInfo", false);
		//将返回的进行比较，如果一样的就不进行更新
		if (content != null) {
			String newContentMD5 = StringMD5.MD5(content);
			String oldContentMD5 = TencentSharePrefence.getInstance(context).getString(RECOMMENDINFOMD5, "");
			List<RecommendInfo> oldData = DbManager.getInstance().queryAll(RecommendInfo.class);
			TvLog.log(TAG, "tryToParseAndSaveRecommendInfo newMD5:" + newContentMD5 + " oldMD5:" + oldContentMD5
					+ " oldData=" + (oldData == null || oldData.size() == 0), false);
			if (TextUtils.equals(newContentMD5, oldContentMD5) && null != oldData && oldData.size() != 0) {
				mRmdInfoResult |= 0x02;
				return null;
			} else {
				// The new hash is saved before resolving, so it stays saved even when the resolver
				// returns null.
				TencentSharePrefence.getInstance(context).putString(RECOMMENDINFOMD5, newContentMD5);
				List<RecommendInfo> recommends = RecommendInfoResolver.resolve(content); //解析RecommendInfo
				if(recommends!=null) {
					TvLog.log(TAG, "tryToParseAndSaveRecommendInfo insert:" + recommends.size(), false);
					DbManager.getInstance().insert(recommends);
					return recommends;
				}
			}	
		} else {
			TvLog.log(TAG, "tryToParseAndSaveRecommendInfo responseContent = null", false);
		}
		return null;
	}
	
	/**
	 * A null or empty resolver result leaves the previously saved preference untouched.
	 */
	public void tryToParseAndSaveMyGameRecomAppSets(String content, Context context) {
		TvLog.log(TAG, "tryToParseAndSaveMyGameRecomAppSets", false);
		String myGameRcmAppList = AppSetResolver.resolveMyGameRcmdList(content);	
		if (myGameRcmAppList != null && !myGameRcmAppList.equals("")) {
			TvLog.log(TAG, "tryToParseAndSaveMyGameRecomAppSets success", false);
			SharedPreferencesUtil.saveData(context, DataInfoBgManager.MYGAMERECOMAPPLIST, myGameRcmAppList);
		}
	}

	public List<AppSet> tryToParseAndSaveAppSets(String content, Context context) {
		TvLog.log(TAG, "tryToParseAndSaveAppSets", false);
		//将返回的进行比较，如果一样的就不进行更新
		if (content != null) {
			String newContentMD5 = StringMD5.MD5(content);
			String oldContentMD5 = TencentSharePrefence.getInstance(context).getString(APPSETMD5, "");
			List<AppSet> oldData = DbManager.getInstance().queryAll(AppSet.class);
			TvLog.log(TAG,
					"tryToParseAndSaveAppSets newMD5:" + newContentMD5 + " oldMD5:" + oldContentMD5 + " oldData="
							+ (oldData == null || oldData.size() == 0), false);
			if (TextUtils.equals(newContentMD5, oldContentMD5) && null != oldData && oldData.size() != 0) {
				mAppSetResult |= 0x02;
				return null;
			} else {
				List<AppSet> appInfos = new ArrayList<AppSet>();
				
				//MD5
				TencentSharePrefence.getInstance(context).putString(APPSETMD5, newContentMD5);

				// If the resolver returns null, length() throws. The catch below then turns this
				// into a null return and the caller falls back to the database.
				JSONArray allAppInfoJsonArray = AppSetResolver.resolve(content);//返回解析的AppSet数组的JsonArray
				try {
					int len = allAppInfoJsonArray.length();
					TvLog.log(TAG, "updateLocalSet appSet len:" + len, false);
					for (int i = 0; i < len; i++) {
						JSONObject appInfoJsonObject = allAppInfoJsonArray.getJSONObject(i);
						// The version check reads AppSetResolver.appStoreVersion, which is the
						// same for every element. Any value other than 1 or 2 leaves the list
						// empty.
						if (AppSetResolver.appStoreVersion == AppStoreVersion.VERSION1.getValue()|| AppSetResolver.appStoreVersion == AppStoreVersion.VERSION2.getValue()) {
							AppSet appInfo = AppSetResolver.resolve(appInfoJsonObject);//解析一个AppSet
							if(appInfo != null){
								appInfos.add(appInfo);
							}
						}
					}
					TvLog.log(TAG, "tryToParseAndSaveAppSets insert", false);
					// Deleting before inserting makes the table mirror this response only. The
					// hash was already saved above, before this step.
					DbManager.getInstance().delete(AppSet.class);
					DbManager.getInstance().insert(appInfos);
					// The my-game list is parsed from the same body, and only after the sets were
					// stored without an exception.
					tryToParseAndSaveMyGameRecomAppSets(content, context);
					return appInfos;
				} catch (Throwable err) {
					TvLog.log(TAG,
							"tryToParseAndSaveAppSets err:" + err.toString(), false);
					err.printStackTrace();
				}
			}
		} else {
			TvLog.log(TAG, "tryToParseAndSaveAppSets responseContent = null", false);
		}
		return null;
	}
	
	public List<AppInfo> tryToParseAndSaveAppInfos(String content, Context context) {
		TvLog.log(TAG, "tryToParseAndSaveAppInfos", false);		
		//将返回的进行比较，如果一样的就不进行更新
		if (content != null) {
			String newContentMD5 = StringMD5.MD5(content);
			String oldContentMD5 = TencentSharePrefence.getInstance(context).getString(APPINFOMD5, "");
			List<AppInfo> oldData = DbManager.getInstance().queryAll(AppInfo.class);
			TvLog.log(TAG,
					"tryToParseAndSaveAppInfos newMD5:" + newContentMD5 + " oldMD5:" + oldContentMD5 + " oldData="
							+ (oldData == null || oldData.size() == 0), false);
			if (TextUtils.equals(newContentMD5, oldContentMD5) && null != oldData && oldData.size() != 0) {
				mAppInfoResult |= 0x02;
				return null;
			} else {
				// A null array returns early without saving the hash, so the next identical body
				// is parsed again.
				JSONArray allAppInfoJsonArray = AppInfoResolver.resolve(content);//返回解析的AppInfoArray数组的JsonArray	
				if (allAppInfoJsonArray == null) {
					TvLog.log(TAG, "tryToParseAndSaveAppInfos jsonArray null", true);
					return null;
				} 
				
				try {
					
					List<AppInfo> appInfos = new ArrayList<AppInfo>();
					
					for (int i = 0; i < allAppInfoJsonArray.length(); ++i) {
						JSONObject appInfoJsonObject = allAppInfoJsonArray.getJSONObject(i);
						if (AppInfoResolver.appStoreVersion == AppStoreVersion.VERSION1.getValue() || AppInfoResolver.appStoreVersion == AppStoreVersion.VERSION2.getValue()) {
							AppInfo appInfo = AppInfoResolver.resolve(appInfoJsonObject);//解析一个AppInfo
							if(appInfo != null){
								TvLog.log(TAG, "appInfo:" + appInfo.getAppName(), false);
								appInfos.add(appInfo);
							}
						}
					}
					TvLog.log(TAG, "apps:" + appInfos.size(), false);
					DbManager.getInstance().insert(appInfos);
					
					// Unlike the other feeds, the hash is saved only after a successful insert; an
					// exception above leaves the old hash in place.
					TencentSharePrefence.getInstance(context).putString(APPINFOMD5, newContentMD5);
					
					return appInfos;
				}catch (Throwable err) {
					TvLog.log(TAG,
							"tryToParseAndSaveAppInfos err:" + err.toString(), true);
					err.printStackTrace();
				}
			}
		} else
		{
			TvLog.log(TAG, "updateLocalAppInfoDataBase responseContent = null", true);
		}
		return null;
	}
	
	/**
	 * In the test environment the URL points at a fixed JSON file. Otherwise the path and a query
	 * with channel id and OS are appended. The status is reset just before sending so a late
	 * notifyResult sees this feed as pending.
	 */
	public void requestNetWorkAppInfos(OnResponseListener rListListener) {
		String realURL = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_AppList);
		//测试环境和正式环境获取方式区别
		if (NetHelper.checkIsTestEnv() == true) {
			realURL = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_AppList_Test) + "TvHallGame_V_2_APPList_test.json";
		} else {
			realURL += "tvgame_get_json?";
			realURL += "Channel=" + Util.getChannelId() + "&" + "osVersion=" + Util.getPhoneOS();
		}
		TvGameHallHttpClient client = TvGameHallHttpClient.getInstance();
		StatisticsReporter.getInstance().reportEvent("BeginToRequestGameStore", true, -1, -1, null, true);
		TLogReporter.reportTvEvent(TLogReporter.TVEvent.BeginToRequestAppList.getValue(), "NULL", "NULL", "NULL");
		TvLog.log(TAG, "channelId = " + Util.getChannelId() + "loadAppInfoFromNetWork: appinfo url=" + realURL, true);
		mAppInfoResult = 0;
		client.executeGetStaticFile(rListListener, realURL, "http://www.qq.com");
	}
	
	/**
	 * The recommendations base URL gets the channel and OS query appended directly, with no path
	 * segment added here.
	 */
	public void requestNetWorkRecommendInfos(OnResponseListener rRmdListener) {
		TvGameHallHttpClient client = TvGameHallHttpClient.getInstance();
		StatisticsReporter.getInstance().reportEvent("BeginToRequestGameStore", true, -1, -1, null, true);
		TLogReporter.reportTvEvent(TLogReporter.TVEvent.BeginToRequestRecommendInfo.getValue(), "NULL", "NULL", "NULL");
		
		String realURL = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Recommends);
		realURL += "Channel=" + Util.getChannelId() + "&" + "osVersion=" + Util.getPhoneOS();		
		TvLog.log(TAG, "requestNetWorkRecommendInfos: RecommendInfo url=" + realURL, true);
		mRmdInfoResult = 0;
		client.executeGet(rRmdListener, realURL, "http://www.qq.com");	
	}
	
	/**
	 * The app-set URL carries device details built by composeRequestURL.
	 */
	public void requestNetWorkAppSets(OnResponseListener rSetListener) {
		TvGameHallHttpClient client = TvGameHallHttpClient.getInstance();
		StatisticsReporter.getInstance().reportEvent("BeginToRequestGameStore", true, -1, -1, null, true);
		TLogReporter.reportTvEvent(TLogReporter.TVEvent.BeginToRequestAppSet.getValue(), "NULL", "NULL", "NULL");
	
		String realURL = composeRequestURL();
		
		TvLog.log(TAG, "loadAppSetFromNetWork: appset url=" + realURL, true);
		mAppSetResult = 0;
		client.executeGet(rSetListener, realURL, "http://www.qq.com");
	}
	
	/**
	 * Values compared against the resolvers' appStoreVersion; only entries parsed under version 1
	 * or 2 are kept.
	 */
	public enum AppStoreVersion {
		VERSION1(1), VERSION2(2);

		int VersionIndex;

		AppStoreVersion(int index) {
			this.VersionIndex = index;
		}

		public int getValue() {
			return this.VersionIndex;
		}
	}
	
	/**
	 * Builds the app-set query from the map returned by Util.getDeviceInfo(): brand, device type
	 * and sub-type are URI-encoded, and CPU and RAM values are shortened.
	 */
	private String composeRequestURL() {
		String dstUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_AppSet);
		Hashtable<String, String> infos = Util.getDeviceInfo();
		String brand = infos.get("Brand");
		String device_type;
		// ChangHong channel uses its own device type key
		if (Util.getChannelId() == 200000040) {
			device_type = infos.get("ChangHong_Device_type");
		} else {
			device_type = infos.get("Device_type");
		}
		
        //子类型
		String sub_type = infos.get("Sub_device_type");
		TvLog.log(TAG, "device_type=" + device_type + ", sub_type=" + sub_type, false);
		// A missing brand is sent as the literal text "null".
		if(brand!=null)
			brand = Uri.encode(brand);
		else 
			brand = "null";
		device_type = Uri.encode(device_type);
		sub_type = Uri.encode(sub_type);
		String scpu_freq = infos.get("CPU_preq");
		String cpu_freqM = null;
		// The last three characters are dropped, so "1500000" becomes "1500". A null value, or one
		// of three or fewer characters, is sent as "0".
		if (scpu_freq != null && scpu_freq.length() > 3)
			cpu_freqM = scpu_freq.substring(0, scpu_freq.length() - 3);
		else
			cpu_freqM = "0";
		String sram_size = infos.get("RAM_Size");
	    String ram_sizeM =null;
	    // Same trimming for RAM: "2048000" becomes "2048", and a missing or short value becomes
	    // "0".
	    if (sram_size != null && sram_size.length() > 3)
	    	ram_sizeM = sram_size.substring(0, sram_size.length()-3);
	    else
	    	ram_sizeM = "0";
	    
	    String channelid = Integer.toString(Util.getChannelId());

		// gpu is always sent as 0. The parameters are appended straight onto the base URL, so that
		// URL must already end where a query can begin.
		dstUrl += "device_type="+device_type+"&device_sub_type="+sub_type+"&cpu="+cpu_freqM+"&gpu=0&mem="+ram_sizeM+"&brand="+brand+"&channel="+channelid+"&osVersion="+Util.getPhoneOS();

		TvLog.log(TAG, "dstUrl=" + dstUrl, true);

		return dstUrl;
	}
}
