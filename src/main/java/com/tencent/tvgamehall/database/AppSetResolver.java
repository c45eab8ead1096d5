/*
 * Parses app-set JSON. resolve(String) reads the envelope, saves the store version and set count
 * in static fields, reports when the result is not 0, and returns the set array.
 * resolve(JSONObject) turns one element of that array into an AppSet. resolveMyGameRcmdList
 * flattens the recommended list into a single string.
 */
package com.tencent.tvgamehall.database;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.common.data.AppSet;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.loaddata.RequestItilReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSetResolver {

	public static String TAG = "AppSetResolver";
	private static final String sAppCount = "appCount";
	private static final String sSetTag = "appSetTag";
	private static final String sRcmdList = "RcmdList";
	private static final String sAppList = "AppList";
	private static final String sSetColor = "backgroundColor";
	private static final String sSetImg = "imgUrl";
	
	public static Integer appStoreVersion = null;
	public static Integer appSetCount = null;
	
	/**
	 * 解析游戏集合中单个游戏集信息
	 */
	public static AppSet resolve(JSONObject appSetJson)
	{
		AppSet appset = null;
		
		try
		{
			// appCount, appSetTag and AppList are required; if any of them is missing, the whole
			// set is dropped and null is returned.
			int appCount = appSetJson.getInt(sAppCount);
			String appSetTag = appSetJson.getString(sSetTag);
			
			String img = appSetJson.optString(sSetImg);
			
			String clr = appSetJson.optString(sSetColor);
			int color = 0;
			// An empty or unparseable color leaves the value at 0.
			if( !TextUtils.isEmpty(clr) )
			{
				try
				{
					color = Color.parseColor(clr);
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}
			TvLog.log(TAG, "sSetImg:" + img + " color:" + color, false);
			
			JSONArray jsonArray = appSetJson.getJSONArray(sAppList);
			String gameList = "";
			// Each package name is followed by a space, so ["a","b"] gives "a b " and an empty
			// list gives "".
			for(int i = 0; i < jsonArray.length(); i++)
			{
				gameList = gameList + jsonArray.get(i) + " ";    //获取游戏包名
			}

			appset = new AppSet(appCount, appSetTag, gameList, color, img);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return appset;
	}
	
	public static JSONArray resolve(String jsonString)
	{
		int result = -1;
		JSONArray jsonArray = null;
		try {
			JSONObject jo = new JSONObject(jsonString);
			appStoreVersion = (Integer) jo.get("AppStoreVersion");
			appSetCount = (Integer) jo.get("AppSetCount");
			result = jo.optInt("result");
			jsonArray = jo.getJSONArray("AppSetArray");
		} catch (JSONException e) {
			e.printStackTrace();
			// Reset here because optInt may already have set 0, so a missing AppSetArray is still
			// reported as a failure.
			result = -1;
		}
		TvLog.log(TAG, "resolve result = " + result, false);
		if(result != 0)
		{
			RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_GETAPPLIB_REQFAIL);
		}
		return jsonArray;
	}
	
	public static String resolveMyGameRcmdList(String jsonString)
	{
		String mMyGameRcmdList = "";
		
		try
		{
			JSONObject jo = new JSONObject(jsonString);
			JSONArray recomJsonArray = jo.getJSONArray(sRcmdList);
			if( recomJsonArray != null )
			{
				for(int i = 0; i < recomJsonArray.length(); i++)
				{
					// Same space-separated form as a set's game list; on any parse error the empty
					// string is returned.
					mMyGameRcmdList = mMyGameRcmdList + recomJsonArray.get(i) + " ";
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return mMyGameRcmdList;
	}
}
