/*
 * Holds one process-wide Handler: initInstance stores it and getInstance hands it back, giving
 * null until initInstance has been called.
 */
package com.tencent.tvgamehall.bgservice;

import android.os.Handler;

public class ServiceMainThreadHandler {
    public static final String TAG = ServiceMainThreadHandler.class.getSimpleName();

    private static Handler instance = null;

    public static synchronized void initInstance(Handler handler) {
        instance = handler;
    }
    public static Handler getInstance() {
        return instance;
    }
}
