/*
 * Turns app-store JSON into app data. resolve(String) parses the response envelope, saves the
 * store version and app total in static fields, reports a failure when the result code is not 0,
 * and returns the app array. resolve(JSONObject) then maps one array element to an AppInfo, or to
 * null when this build is too old on one channel. The two static counters are shared state that
 * each call to resolve(String) overwrites.
 */
package com.tencent.tvgamehall.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.data.AppInfo;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.loaddata.RequestItilReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 */
public class AppInfoResolver 
{
	/**
	 * JSON key names; resolve(JSONObject) reads six of them as required and the rest as optional.
	 */
	private static final String sAppName = "appName";
	private static final String sPackageName = "packageName";
	private static final String sAppId = "appId";
	private static final String sWxAppId = "wxAppId";
	private static final String sTvGameID = "tvGameId";
	private static final String sVersion = "version";
	private static final String sVersionCode = "versionCode";

	private static final String sCommonSet = "commonSet";
	private static final String sDesc = "desc";
	private static final String sUpdateInfo = "updateInfo";
	private static final String sDownloadCount = "downloadCount";
	private static final String sApkFileSize = "apkFileSize";
	private static final String sApkFileUrl = "apkFileUrl";
	private static final String sTag = "tag";
	private static final String sGameType = "gameType";
	private static final String sControllerUrl = "controllerUrl";
	private static final String sControllerFileSize = "controllerFileSize";
	private static final String sControllerVersionCode = "controllerVersionCode";
	private static final String sMinControllerVersion = "minControllerVersion";
	private static final String sMinVersion = "minVersion";
	private static final String sControllerType = "controllerType";
	private static final String sControllerPackageName = "controllerPackageName";
	private static final String sDeveloper = "developer";
	private static final String sStarLevel = "starLevel";
	private static final String sImgUrlPrefix = "imgUrlPrefix";
	private static final String sIconImg = "iconImg";
	private static final String sPostImg = "postImg";
	private static final String sPostCount = "postCount";
	private static final String sHomepageImg = "homepageImg";
	private static final String sSettingImg = "settingImg";
	private static final String sMinHallVersion = "minHallVersion";
	private static final String sDelimiter = "delimiter";
	private static final String sIsDrawTouchPoint = "isDrawTouchPoint";
	private static final String sGameSelfChannelId = "gameSelfChannelId";
	private static final String sApkUrl = "apkUrl";
	private static final String sControllerResourceUrl = "controllerResourceUrl";
	private static final String sControllerSOUrl = "controllerSOUrl";
	private static final String sApkMd5 = "apkMd5";
	private static final String sMaintenanceTips = "maintenanceTips";
	private static final String sAddinType = "addinType";
	private static final String sNeedLogin = "needLogin";
	private static final String sNetDemand = "netDemand";
	private static final String sGuideImg = "guideImg";
	/**
	 * Set by resolve(String) before the app array is read; they stay null until a response holding
	 * these keys has been parsed.
	 */
	public static Integer appStoreVersion = null;
	public static Integer appCount = null;
	
	
	/**
	 * 根据json对象解析
	 * @param appinfoJO
	 * @return AppInfo
	 */
	public static AppInfo resolve(JSONObject appinfoJO)
	{
		// Defaults kept when a required key is missing; netDemand defaults to 1 and the others to
		// 0 or null.
		String appName = null;
		String packageName = null;
		int tvGameID = 0;
		short addinType = 0;
		short needLogin = 0;
		short netDemand = 1;
		// The required keys are read in order inside one try, so the first missing key leaves
		// itself and every key after it at its default, and the AppInfo is still built. Example:
		// with no tvGameId, appName and packageName are set, tvGameID, addinType and needLogin
		// stay 0, and netDemand stays 1.
		try
		{
			appName = appinfoJO.getString(sAppName);
			packageName = appinfoJO.getString(sPackageName);
			tvGameID = appinfoJO.getInt(sTvGameID);
			// Each getInt value is cast to short, so a value outside that range wraps: 70000
			// becomes 4464.
			addinType = (short) appinfoJO.getInt(sAddinType);
			needLogin = (short) appinfoJO.getInt(sNeedLogin);
			netDemand = (short) appinfoJO.getInt(sNetDemand);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// For the optional keys, a missing string reads as an empty string and a missing number
		// reads as 0. gameType is the exception and defaults to 1.
		int appId = appinfoJO.optInt(sAppId);
		String wxAppId = appinfoJO.optString(sWxAppId);
		String developer = appinfoJO.optString(sDeveloper);
		
		String version = appinfoJO.optString(sVersion);
		int versionCode = appinfoJO.optInt(sVersionCode);
		String desc = appinfoJO.optString(sDesc);
		String updateInfo = appinfoJO.optString(sUpdateInfo);
		int downloadCount = appinfoJO.optInt(sDownloadCount);
		long apkFileSize = appinfoJO.optLong(sApkFileSize);
		String iconFileName = appinfoJO.optString(sIconImg);
		String apkFileUrl = appinfoJO.optString(sApkFileUrl);
		
		int tag = appinfoJO.optInt(sTag);
		String controllerUrl = appinfoJO.optString(sControllerUrl);
		Integer controllerVersionCode= appinfoJO.optInt(sControllerVersionCode);
		Integer minControllerVersion  = appinfoJO.optInt(sMinControllerVersion);
		
		String homepageImgFileName = appinfoJO.optString(sHomepageImg);
		Byte controllerType = (byte) appinfoJO.optInt(sControllerType);
		short gameType = (short)appinfoJO.optInt(sGameType, 1);
		String controllerPackageName = appinfoJO.optString(sControllerPackageName);
		
		Integer minVersion = appinfoJO.optInt(sMinVersion);
		String settingImgFileName = appinfoJO.optString(sSettingImg);
		// optDouble yields NaN for a missing key, so starLevel is NaN rather than 0 in that case.
		Float starLevel = (float) appinfoJO.optDouble(sStarLevel);
		
		Long controllerFileSize = appinfoJO.optLong(sControllerFileSize);
		String imgUrlPrefix = appinfoJO.optString(sImgUrlPrefix);
		int postCount = appinfoJO.optInt(sPostCount);
		String postImg = appinfoJO.optString(sPostImg);
		
		Integer minHallVersion = appinfoJO.optInt(sMinHallVersion);
		boolean isDrawTouchPoint = appinfoJO.optBoolean(sIsDrawTouchPoint);
		
		Integer gameSelfChannelId = appinfoJO.optInt(sGameSelfChannelId);
		String apkUrl = appinfoJO.optString(sApkUrl);
		String delimiter = appinfoJO.optString(sDelimiter);
		
		String controllerResourceUrl = appinfoJO.optString(sControllerResourceUrl);
		String controllerSOUrl = appinfoJO.optString(sControllerSOUrl);
		String apkMd5 = appinfoJO.optString(sApkMd5);
		String maintenanceTips = appinfoJO.optString(sMaintenanceTips);
		String guideImg = appinfoJO.optString(sGuideImg);

		// A missing or non-numeric commonSet defaults to 0.
		Long commonSet = appinfoJO.optLong(sCommonSet);
		
		// A non-empty apkUrl replaces any apkFileUrl taken from the JSON; otherwise apkFileUrl is
		// kept. Every occurrence is replaced, so "a/$C$/b" becomes "a/200000031/b".
		if(!TextUtils.isEmpty(apkUrl))
		{
			// 用固定渠道号替换下载地址中的占位符
			apkFileUrl = apkUrl.replace("$C$", "200000031");
		}
		
		// On this channel only, the app is dropped when its minHallVersion is above this build's
		// version code; a missing minHallVersion reads as 0.
		if(Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID)
		{
			Context context = ComponentContext.getContext();
			if(minHallVersion > Util.getVersionCode(context))
			{
				return null;
			}
		}
		// The constructor takes positional arguments, so this order must match AppInfo's parameter
		// order; swapping two values of the same type would still compile.
		AppInfo appInfo = new AppInfo(appName, packageName, appId,
				wxAppId, tvGameID, version, versionCode, imgUrlPrefix,
				homepageImgFileName, settingImgFileName, iconFileName,
				postCount, postImg, desc, updateInfo, downloadCount,
				apkFileSize, apkFileUrl, tag, controllerUrl,
				controllerFileSize, controllerVersionCode,
				minControllerVersion, minVersion, controllerType,
				controllerPackageName, starLevel, minHallVersion,
				isDrawTouchPoint, gameSelfChannelId, apkUrl,
				delimiter, controllerResourceUrl, controllerSOUrl, 
				gameType, apkMd5, maintenanceTips, addinType, needLogin,
				netDemand, developer, guideImg, commonSet);
		return appInfo;
	}
	
	public static JSONArray resolve(String jsonString)
	{
		// result starts at -1, so any parse failure before optInt runs leads to the failure
		// report.
		int result = -1;
		JSONArray jsonArray = null;
		try 
		{
			JSONObject jo = new JSONObject(jsonString);
			// These casts need integer values. The statics are updated before AppArray is read, so
			// they can change even when null is returned.
			appStoreVersion = (Integer) jo.get("AppstoreVersion");
			appCount = (Integer) jo.get("AppTotalCount");
			jsonArray = jo.getJSONArray("AppArray");
			// result is read last, so a missing AppArray skips this line and the report is posted;
			// a missing result key reads as 0 and counts as success.
			result = jo.optInt("result");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		if(result != 0)
		{
			// The report is posted, but the array is still returned, and it may be null.
			RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_GETJSON_REQFAIL);
		}
		return jsonArray;
	}
	
	/**
	 * Returns Util.getChannelId(), except that the partial channel id is replaced by the main one
	 * so both are handled alike; any other id passes through unchanged.
	 */
	public static int getCheckedChannelId()
	{
		int channelId = Util.getChannelId();
		
		if (channelId == Constant.SELNOLIX_PART_CHANNEL_ID)
		{
			channelId = Constant.SELNOLIX_CHANNEL_ID;
		}
		
		return channelId;
	}
}
