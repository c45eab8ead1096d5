/*
 * Fetches the developer app id list for the logged-in uin and hands it to AppManager, reporting
 * success or failure to the listener passed to the constructor. downloadData sends the request,
 * and its callback parses the body as a JSON object and passes it to resolveDevData.
 */
package com.tencent.tvgamehall.loaddata;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDeveloperData {
	public static final String TAG = "LoadDeveloperData";
	
	private LoadDeveloperDataListener loadDataListener;
	
	public LoadDeveloperData(LoadDeveloperDataListener sListener){
		TvLog.log(TAG, "LoadDeveloperData", false);
		loadDataListener = sListener;
	}
	
	public void downloadData(){
		TvLog.log(TAG, "downloadData", false);
		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
		String rListUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.GetTVGameAppLib_Dev);
		rListUrl += "uin=" + TvLoginFgHelper.getInstance().getUin();
		
		TvLog.log(TAG, " rListUrl = " + rListUrl, false);
		httpClient.executeGet(new TvGameHallHttpClient.OnResponseListener() {
			@Override
			public void onResponse(String arg0) {

				TvLog.log(TAG, "arg0 = " + arg0, false);

				try {
					// A body that fails to parse as a JSON object throws here, and the callback
					// reports false.
					JSONObject jo = new JSONObject(arg0);
					resolveDevData(jo);
				} catch (Exception e) {
					e.printStackTrace();
					loadDataListener.onDownload(false);
				}
			}
		}, rListUrl, "http://www.qq.com");
	}
	
	public void resolveDevData(JSONObject jo) {
		try {
			// A missing or non-array AppList, or an element getInt cannot convert, lands in the
			// catch and reports false. An empty array still sets an empty list and reports true.
			JSONArray appListId = jo.getJSONArray("AppList");

			List<Integer> developerAppInfos = new ArrayList<Integer>();

			for (int i = 0; i < appListId.length(); i++) {
				developerAppInfos.add(appListId.getInt(i));
			}
				AppManager.getInstance().setDeveloperList(developerAppInfos);
				loadDataListener.onDownload(true);
		} catch (Exception e) {
			e.printStackTrace();
			loadDataListener.onDownload(false);
		}
	}

	
}
