/*
 * Fetches a display configuration from the server and caches it for later reads. The picture URL,
 * width and height are kept in fields and mirrored to SharedPreferencesUtil under the three key
 * constants, while the list of OPTConfigInfo entries goes to DbManager. Each getter returns the
 * field and falls back to the persisted copy when the field is still empty or zero.
 * getRequestOPTEData starts the GET request, and OPTEDataHttpListener fills the fields and storage
 * when the response arrives.
 */
package com.tencent.tvgamehall.loaddata;

import android.text.TextUtils;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.OPTConfigInfo;
import com.tencent.common.data.OPTResolveInfo;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.JsonUtils;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;

import java.util.List;

public class OPTEDataRequester {

	private final static String TAG = OPTEDataRequester.class.getSimpleName();
	private static OPTEDataRequester opteDataRequester;
	private List<OPTConfigInfo> OPTList;
	private int opteActivityWidth = 0;
	private int opteActivityHeight = 0;
	private String optePicurl;
	private final String OPTEPICURLSP = "optePicurlSP";
	private final String OPTEWIDTHSP = "opteWidthSP";
	private final String OPTEHEIGHTSP = "opteHeightSP";

	public OPTEDataRequester() {
	}

	/**
	 * Lazily creates one shared instance; the second null check inside the lock stops two threads
	 * that both passed the first check from each creating one.
	 */
	public static OPTEDataRequester getInstance() {
		if (opteDataRequester == null) {
			synchronized (OPTEDataRequester.class) {
				if (opteDataRequester == null) {
					opteDataRequester = new OPTEDataRequester();
				}
			}
		}
		return opteDataRequester;
	}

	/**
	 * 获取opteActivity 要显示图标的地址
	 * 
	 */
	public String getOptPicurl() {
		// A null or empty URL means not yet loaded in this process, so it is read from preferences
		// until a response or stored value fills it.
		if (TextUtils.isEmpty(optePicurl)) {
			optePicurl = (String) SharedPreferencesUtil.getData(HallApplication.getApplication(), OPTEPICURLSP, String.class);
		}
		TvLog.log(TAG, "getOptPicurl optePicurl = "+optePicurl, true);
		return optePicurl;
	}
	
	public int getOptActivityWidth() {
		// Zero doubles as the not-loaded marker, so a stored value of zero makes every call read
		// preferences again.
		if (opteActivityWidth == 0) {
			opteActivityWidth = (Integer) SharedPreferencesUtil.getData(HallApplication.getApplication(), OPTEWIDTHSP, Integer.class);
		}
		TvLog.log(TAG, "getOptActivityWidth opteActivityWidth = "+opteActivityWidth, true);
		return opteActivityWidth;
	}

	public int getOptActivityHeight() {
		if (opteActivityHeight == 0) {
			opteActivityHeight = (Integer) SharedPreferencesUtil.getData(HallApplication.getApplication(), OPTEHEIGHTSP, Integer.class);
		}
		TvLog.log(TAG, "getOptActivityHeight opteActivityHeight = "+opteActivityHeight, true);
		return opteActivityHeight;
	}

	public List<OPTConfigInfo> getOPTConfigList() {
		// An empty list is also treated as not loaded, so each call re-queries the database until
		// it returns entries.
		if (OPTList == null || OPTList.isEmpty()) {
			OPTList = DbManager.getInstance().queryAll(OPTConfigInfo.class);
		}
		return OPTList;
	}

	public void getRequestOPTEData() {
		String getOPTEUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_OPTE_DATA);
		// Parameters are appended straight after the base URL with no separator before
		// versionCode, and their values are concatenated unencoded.
		getOPTEUrl += "versionCode=" + Util.getMyVersionCode(HallApplication.getApplication()) + "&channel=" 
					+ Util.getChannelId() + "&osVersion=" + Util.getPhoneOS() + "&model=" 
					+ Util.getPhoneModel() + "&hallVersion=" + Util.getVersionCode(HallApplication.getApplication());
		TvLog.log(TAG, "getRequestOPTEData getOPTEUrl = " + getOPTEUrl,true);
		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
		httpClient.executeGetStaticFile(new OPTEDataHttpListener(), getOPTEUrl, "http://www.gamehall.example");
	}

	public class OPTEDataHttpListener implements TvGameHallHttpClient.OnResponseListener {

		@Override
		public void onResponse(String strJson) {
			TvLog.log(TAG, "The response content is: " + strJson,false);
			// When parsing yields null, the response is only logged and all cached values stay as
			// they were.
			OPTResolveInfo serverInfoData = (OPTResolveInfo) JsonUtils.parseJson2Obj(strJson, OPTResolveInfo.class);
			if (serverInfoData != null) {
				TvLog.log(TAG, "onResponse serverInfoData.picurl = "+serverInfoData.picurl,false);
				// Each scalar field is overwritten and saved only when the response carries a
				// non-empty or non-zero value, so a partial response keeps earlier values.
				if(!TextUtils.isEmpty(serverInfoData.picurl)) {
					optePicurl = serverInfoData.picurl;
					SharedPreferencesUtil.saveData(HallApplication.getApplication(), OPTEPICURLSP, optePicurl);
				}
				
				TvLog.log(TAG, "onResponse serverInfoData.width = "+serverInfoData.width,false);
				if(0 != serverInfoData.width) {
					opteActivityWidth = serverInfoData.width;
					SharedPreferencesUtil.saveData(HallApplication.getApplication(), OPTEWIDTHSP, opteActivityWidth);
				}
				
				TvLog.log(TAG, "onResponse serverInfoData.heigh = "+serverInfoData.heigh,false);
				if(0 != serverInfoData.heigh) {
					opteActivityHeight = serverInfoData.heigh;
					SharedPreferencesUtil.saveData(HallApplication.getApplication(), OPTEHEIGHTSP, opteActivityHeight);
				}
				
				// The list is always replaced and inserted into the database, which
				// getOPTConfigList reads when memory holds nothing.
				OPTList = serverInfoData.data;
				TvLog.log(TAG, "onResponse OPTList size = " + OPTList.size(),true);
				DbManager.getInstance().insert(OPTList);
			}else{
				TvLog.log(TAG, "onResponse serverInfoData is null.",false);
			}
		}

	}

}
