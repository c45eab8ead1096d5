/*
 * Fetches app details for a list of game ids or package names by joining the keys with '|' into
 * one GET request, then stores each parsed app in the database and in AppManager. Both entry
 * points build a URL and call downloadData, whose callback turns the body into a JSON array and
 * passes it to resolveDevData. The listener hears true only when at least one app was parsed. A
 * null or empty key list returns early without calling the listener.
 */
package com.tencent.tvgamehall.loaddata;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.database.AppInfoResolver;
import com.tencent.tvgamehall.helper.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LoadSingleAppInfoData {

	private static final String TAG = "LoadSingleAppInfoData";
	private LoadSingleAppInfoListener loadSingleAppInfoListener = null;

	public LoadSingleAppInfoData(LoadSingleAppInfoListener sAppListener) {
		loadSingleAppInfoListener = sAppListener;
	}

	public void downloadInfoById(List<Integer> tvGameIdList) {
		
		if (tvGameIdList == null || tvGameIdList.isEmpty()) {
			TvLog.log(TAG, "downloadInfoById  tvGameIdList=" + tvGameIdList, false);
			return;
		}

		TvLog.log(TAG, "downloadInfoById  tvGameIdList = " + tvGameIdList.size() ,
				false);
		// 以"|"拼接的ID列表
		String tvGameIdStr = changerStr(tvGameIdList);

		String urlPrefix = NetHelper
				.getURLByRequestType(NetHelper.HttpRequestType.Get_Single_AppInfo);

		TvLog.log(TAG, "tvGameIdStr = " + tvGameIdStr, false);
		
		// For example, ids [101, 205] with channel c give tvgameId=101|205&channelid=c after the
		// prefix.
		String downloadUrl = urlPrefix + "tvgameId=" + tvGameIdStr + "&channelid="
				+ Util.getChannelId();

		TvLog.log(TAG, "downloadInfoById downloadUrl = "+downloadUrl, false);
		downloadData(downloadUrl);
	}
	
	public void downloadInfoByPackageName(List<String> packageNameList){
		TvLog.log(TAG, "downloadInfoByPackageName", false);
		if(packageNameList == null || packageNameList.isEmpty()){
			return;
		}
		TvLog.log(TAG, "downloadInfoByPackageName  packageNameList = " + packageNameList.size(),false);
		
		String tvGameIdStr = changerStr(packageNameList);

		TvLog.log(TAG, "downloadInfoByPackageName  tvGameIdStr = " + tvGameIdStr, false);
		
		String urlPrefix = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Single_AppInfo);
		 // Uses the same prefix as downloadInfoById but sends packageName= instead of tvgameId=.
		 String tvGameIdUrl = urlPrefix + "packageName=" + tvGameIdStr + "&channelid=" + Util.getChannelId();

		TvLog.log(TAG, "downloadInfoByPackageName tvGameIdUrl = " + tvGameIdUrl, false);
		
		downloadData(tvGameIdUrl);
	}

	public void downloadData(String rListUrl) {
		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();

		TvLog.log(TAG, " rListUrl = " + rListUrl, false);
		httpClient.executeGet(new TvGameHallHttpClient.OnResponseListener() {
			@Override
			public void onResponse(String arg0) {

				TvLog.log(TAG, "arg0 = " + arg0, false);
				JSONArray jo;
				try {
					// Any exception from resolving or from resolveDevData reports false here;
					// resolveDevData itself reports false for a null array.
					jo = AppInfoResolver.resolve(arg0);
					resolveDevData(jo);
				} catch (Exception e) {
					e.printStackTrace();
					loadSingleAppInfoListener.onDownload(false);
				}
			}
		}, rListUrl, "http://www.qq.com");
	}

	public void resolveDevData(JSONArray jsonArray) {

		if (jsonArray != null) {
			try {
				ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// Entries that resolve to null are logged and skipped, so one bad entry does
					// not drop the rest.
					AppInfo appInfo = AppInfoResolver.resolve(jsonArray.getJSONObject(i));
					if (appInfo != null) {
						TvLog.log(TAG, "resolveDevData appInfo:" + appInfo.getAppName(), false);
						AppManager.getInstance().initInstallState(appInfo);
						apps.add(appInfo);
					}
					else{
						TvLog.log(TAG, "resolveDevData appInfo == null i= " + i, false);
					}
				}

				// Success needs at least one resolved app; an empty array, or one with only
				// unresolvable entries, reports false.
				if (apps != null && !apps.isEmpty()) {
		            DbManager.getInstance().insert(apps);
					AppManager.getInstance().setAppInfoToList(apps);
					loadSingleAppInfoListener.onDownload(true);
				} else {
					loadSingleAppInfoListener.onDownload(false);
				}

				TvLog.log(TAG, "apps:" + apps.size(), false);
			} catch (Throwable e) {
				loadSingleAppInfoListener.onDownload(false);
				e.printStackTrace();
			}
		}
		else{
			TvLog.log(TAG, "resolveDevData jsonArray == null", false);
			loadSingleAppInfoListener.onDownload(false);
		}
	}

	public String changerStr(List<?> list) {
		String tvgameId = "";
		for (Object object : list) {
			tvgameId += object + "|";
		}

		// Drops the trailing '|': [3, 7] builds "3|7|" and returns "3|7". Both callers pass only
		// non-empty lists.
		return tvgameId.substring(0, tvgameId.length() - 1);
	}

}
