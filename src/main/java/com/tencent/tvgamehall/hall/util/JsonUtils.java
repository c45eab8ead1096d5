/*
 * Gson helpers that turn JSON text into objects, objects into JSON, and a JSON array into a list
 * of push messages. Each call creates a new Gson instance.
 */
package com.tencent.tvgamehall.hall.util;

import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.common.data.PushMsgInfo;
import com.tencent.commonsdk.log.TvLog;

import java.util.List;

public class JsonUtils {

    public static String TAG = "JsonUtils";
    /**
     * Returns null for null or empty input. Malformed JSON makes Gson throw, and the exception
     * reaches the caller; the result must be cast to the requested type.
     */
    public static<T> Object parseJson2Obj(String jsonData, Class<T> cls)
    {
        TvLog.log(TAG, "parseJson2Obj jsonData = " + jsonData, false);
        Object obj = null;
        if (TextUtils.isEmpty(jsonData))
        {
        }
        else
        {
            Gson myGson = new Gson();
            obj = myGson.fromJson(jsonData, cls);
        }
        return obj;
    }

    public static String parseObj2Json(Object obj) {
        String objstr = null;
        if (obj == null)
        {
            return objstr;
        }
        else
        {
            Gson gson = new Gson();
            objstr = gson.toJson(obj);

            // The JSON text is logged only while a debugger is attached.
            if (Debug.isDebuggerConnected())
            {
                Log.i("parseObj2Json", objstr);
            }
            return objstr;
        }
    }

    public static List<PushMsgInfo> parseJson2List(String str){
    	Gson gson = new Gson();
    	// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
    	// PushMsgInfo elements instead of generic maps.
    	List<PushMsgInfo> list = gson.fromJson(str, new TypeToken<List<PushMsgInfo>>(){}.getType());
    	return list;
    }
}
