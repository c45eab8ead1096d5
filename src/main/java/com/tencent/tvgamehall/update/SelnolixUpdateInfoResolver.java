/*
 * Parses a flat JSON object into the inherited update fields, with no "device" array, and leaves
 * the shared static fields untouched. composeUrl returns the URL unchanged.
 */
package com.tencent.tvgamehall.update;

import android.content.Context;

import com.tencent.commonsdk.log.TvLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SelnolixUpdateInfoResolver extends BaseUpdateInfoResolver {
    public static final String TAG = SelnolixUpdateInfoResolver.class.getSimpleName();

    public static String composeUrl(String sourceUrl, Context context) {
        return sourceUrl;
    }

    /**
     * Returns true whenever content is valid JSON, even if every key is missing. In that case each
     * string field is "" and updateType is 0.
     */
    @Override
    public boolean resolveUpdateInfo(String content) {
        JSONObject jsonObject;
        if (null == content) {
            return false;
        }
        boolean isResolve = false;
        try {
            jsonObject = new JSONObject(content);
            versionCode = jsonObject.optString("VersionCode");
            // The key is read exactly as spelled here. A missing key gives 0, the base class's
            // value for no upgrade.
            updateType = jsonObject.optInt("UpdatgeStrategy");
            downloadUrl = jsonObject.optString("DownloadUrl");
            desc = jsonObject.optString("desc");
            String comment = jsonObject.optString("comment");
            TvLog.log(TAG, "updateType is " + updateType + " comment " + comment,false);
            isResolve = true;
        } catch (JSONException e) {
            // On a parse error, fields read before the failure keep their new values while the
            // method returns false.
            e.printStackTrace();
        }
        return isResolve;
    }
}
