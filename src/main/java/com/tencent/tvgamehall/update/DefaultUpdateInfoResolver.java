/*
 * Builds the hall update request URL and parses the server's JSON reply into the fields inherited
 * from BaseUpdateInfoResolver. The top-level MaxTVVersion, hallApkUrl and curTime values go into
 * static fields that every resolver shares. The first "device" entry whose deviceType is 0 fills
 * this instance's version, update type, download URL and description.
 */
package com.tencent.tvgamehall.update;

import android.content.Context;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.helper.GlobalData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultUpdateInfoResolver extends BaseUpdateInfoResolver {
    public String TAG = DefaultUpdateInfoResolver.class.getSimpleName();

    /**
     * Joins TVVersion and TVChannelID with "&", so sourceUrl should already hold a query string.
     * For example, version 120 and channel 3 give sourceUrl + "&TVVersion=120&TVChannelID=3". Each
     * call also reports a statistics event.
     */
    public static String composeUrl(String sourceUrl, Context context) {
        int tvVersion = GlobalData.getInstance().getVersionCode(context);
        String versionParams = "TVVersion=" + Integer.toString(tvVersion);
        String channelParams = "TVChannelID=" + Integer.toString(Util.getChannelId());
        StatisticsReporter.getInstance().reportEvent("Version:" + Integer.toString(tvVersion) + "|ChannelID:" +
                Integer.toString(Util.getChannelId()), true, -1, -1, null, true);
        return sourceUrl +
                "&" + versionParams + "&" + channelParams;
    }

    /**
     * Returns true only when a matching device entry is found. It returns false on null content,
     * an empty array, no matching entry, or a JSON error; a missing "device" array throws and ends
     * here too.
     */
    @Override
    public boolean resolveUpdateInfo(String content) {
        TvLog.log(TAG, "resolveUpdateInfo  content=" + content,false);
        if (null == content) {
            return false;
        }
        JSONObject jsonObject;
        int versionType = -1;
        try {
            jsonObject = new JSONObject(content);
            jsonObject.optString("uin");
            JSONArray jsonArray = jsonObject.getJSONArray("device");
            // The statics are written before the array length is checked, so they change even when
            // the method then returns false.
            MaxTVVersion = jsonObject.optInt("MaxTVVersion");
            hallApkUrl = jsonObject.optString("hallApkUrl");
            curTime = jsonObject.optLong("curTime");//单位是s
            // The server sends seconds, so 1500 becomes 1500000 ms.
            curTime = curTime * 1000;

            int length = jsonArray.length();
            if (0 == length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                versionType = object.optInt("deviceType");
                // optInt gives 0 for a missing deviceType, so an entry without that key is also
                // taken as the hall entry. Only the first match is used.
                if (0 == versionType) {
                    versionCode = object.optString("deviceVersion");
                    updateType = object.optInt("updateType");
                    downloadUrl = object.optString("url");
                    desc = object.optString("desc");
                    TvLog.log(TAG, "updateType is " + updateType,false);
                    StatisticsReporter.getInstance().reportEvent("UpdateRequestResponse_" + updateType, true, -1, -1, null, true);
                    return true;
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
