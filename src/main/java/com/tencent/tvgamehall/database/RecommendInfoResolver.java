/*
 * Parses a JSON array of recommendation entries into RecommendInfo objects, one for each valid
 * entry. resolve(String) walks the array and passes each element with its position to the private
 * resolve. That method returns null for a bad entry, and the entry is skipped. An array that
 * cannot be parsed yields null and a failure report.
 */
package com.tencent.tvgamehall.database;

import android.graphics.Color;

import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.loaddata.RequestItilReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendInfoResolver 
{
	private static final String TAG = "RecommendInfoResolver";

	private static final String sElementType = "elementType";
	private static final String sElementId = "elementId";
	private static final String sViewMode = "viewMode";
	private static final String sBgColor = "backgroundColor";
	private static final String sImgUrl = "imgUrl";
	private static final String sAction = "action";
	private static final String sParams = "params";
	
	/**
	 * 解析出推荐信息
	 */
	private static RecommendInfo resolve(int index, JSONObject appSetJson)
	{
		// Returns null for a null object or when any required key (elementType, elementId,
		// viewMode, backgroundColor, imgUrl) is missing or has the wrong type; action and params
		// default to empty strings.
		RecommendInfo info = null;
		if(appSetJson != null)
		{
			TvLog.log(TAG, "RecommendInfo index = " + index + "   appSetJson = " + appSetJson.toString(), false);
			try 
			{
				int elementType = appSetJson.getInt(sElementType);
				int elementId = appSetJson.getInt(sElementId);
				int viewMode = appSetJson.getInt(sViewMode);
				String bgColor = appSetJson.getString(sBgColor);
				TvLog.log(TAG, "RecommendInfo color = " + bgColor, false);
				// The color must be in a form Color.parseColor accepts, such as "#RRGGBB". Any
				// other value throws IllegalArgumentException, and the entry is skipped.
				int iBgColor = Color.parseColor(bgColor);
				TvLog.log(TAG, "RecommendInfo col = " + iBgColor, false);
				String imgUrl = appSetJson.getString(sImgUrl);
				String action = appSetJson.optString(sAction);
				String params = appSetJson.optString(sParams);

				// index is the element's position in the source array, so skipped entries leave
				// gaps: if only entries 0 and 2 are valid, the list holds indexes 0 and 2.
				info = new RecommendInfo(index, elementType, elementId, iBgColor, viewMode, imgUrl, action, params);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				TvLog.log(TAG, "resolve e = " + e.toString(), false);
			}
			catch (IllegalArgumentException e)
			{
				TvLog.log(TAG, "resolve e = " + e.toString(), false);
			}
		}
		return info;
	}
	
	/**
	 * 根据读取的内容解析出推荐信息集
	 */
	public static List<RecommendInfo> resolve(String jsonString)
	{
		TvLog.log(TAG, "RecommendInfoResolver resolve content = " + jsonString, false);
		List<RecommendInfo> list = null;
		try
		{
			JSONArray jsonArray = new JSONArray(jsonString);
			if(jsonArray != null)
			{
				int count = jsonArray.length();
			    // Sized to the full count, although skipped entries make the list shorter; an
			    // empty array yields an empty list and no report.
			    list = new ArrayList<RecommendInfo>(count);
			    for(int i = 0; i < count; i++)
			    {
			    	// An element that is not an object throws here and discards the whole list,
			    	// not only that entry.
			    	JSONObject appSetJson = jsonArray.getJSONObject(i);
			    	RecommendInfo info = RecommendInfoResolver.resolve(i, appSetJson);
			    	if(info != null)
			    	{
			    		list.add(info);
			    	}
			    }
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			list = null;
			RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_GET_RCMD_REQFAIL);
		}
		return list;
	}
}
