/*
 * Parses a JSON array string into SelnolixRecommendInfo objects, one for each element that carries
 * every required key. The public resolve walks the array and hands each object, with its index, to
 * the private resolve, which reads the keys named by the constants.
 */
package com.tencent.custom.selnolix;

import com.tencent.commonsdk.log.TvLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the recommend JSON array into SelnolixRecommendInfo rows, using each element's array index as
 * its location.
 */
public class SelnolixRecommendInfoResolver {
    /**
     * JSON key names; the first six are read as required and the last three as optional.
     */
    private static final String sElementType = "elementType";
    private static final String sElementId = "elementId";
    private static final String sPositionIndex = "posIndex";
    private static final String sBgColor = "backgroundColor";
    private static final String sViewMode = "viewMode";
    private static final String sImgUrl = "imgUrl";
    private static final String sAction = "action";
    private static final String sParams = "params";
    private static final String sChannelid = "channelid";

    /**
     * Returns null for a null node, or when any required key is missing or cannot be read with the
     * requested type, since getInt and getString then throw the JSONException caught below.
     */
    private static SelnolixRecommendInfo resolve(int location, JSONObject node) {
        SelnolixRecommendInfo recommendInfo = null;
        if (node != null) {
            try {
                int elementType = node.getInt(sElementType);
                int elementId = node.getInt(sElementId);
                int posIndex = node.getInt(sPositionIndex);
                int viewMode = node.getInt(sViewMode);
                int backgroundColor = 0;
                String bgColorStr = node.getString(sBgColor);
                // An empty backgroundColor string stays 0; a non-empty one goes through
                // Color.parseColor, whose IllegalArgumentException is not caught in this class and
                // reaches the caller of the public resolve.
                if (bgColorStr != null && bgColorStr.length() > 0) {
                    backgroundColor = SelnolixRecommendInfo.color2Int(node
                            .getString(sBgColor));
                }
                String imgUrl = node.getString(sImgUrl);
                // optString gives an empty string rather than null when these keys are absent.
                String action = node.optString(sAction);
                String params = node.optString(sParams);
                String channelid = node.optString(sChannelid);
                recommendInfo = new SelnolixRecommendInfo(location, elementType, posIndex, elementId,
                        backgroundColor, viewMode, imgUrl, action, params, channelid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return recommendInfo;
    }

    /**
     * Returns null when the text is not a JSON array or any element is not an object; otherwise it
     * returns the elements that resolved, in array order.
     */
    public static List<SelnolixRecommendInfo> resolve(String result) {
        TvLog.log("RecommendInfoResolver", result, false);
        List<SelnolixRecommendInfo> recmdInfos = null;
        try {
            JSONArray jsons = new JSONArray(result);
            if (jsons != null) {
                final int nodeSize = jsons.length();
                recmdInfos = new ArrayList<SelnolixRecommendInfo>(nodeSize);
                // location is the array index even when earlier elements are dropped, so locations
                // can have gaps: if index 1 of three elements lacks posIndex, the rows get
                // locations 0 and 2.
                for (int location = 0; location < nodeSize; location++) {
                    JSONObject recommendInfoNode = jsons.getJSONObject(location);
                    SelnolixRecommendInfo recmdInfo = resolve(location, recommendInfoNode);
                    if (recmdInfo != null) {
                        recmdInfos.add(recmdInfo);
                    }
                }
                return recmdInfos;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // a parse failure yields no list, never a partial one
        return null;
    }
}
