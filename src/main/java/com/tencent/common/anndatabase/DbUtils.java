package com.tencent.common.anndatabase;

import android.util.Log;

public class DbUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
