package com.tencent.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.helper.AppInstallReceiver;

/**
 * Listens for the silent installer's failure result ("com.tencent.tvgame.SILENT_INSTALL_FAILED",
 * extras packagename and filename), which comes without a package: data URI and so misses
 * AppInstallReceiver's package filter, and ends that install as failed.
 */
public class SilentIstallResultListener extends BroadcastReceiver {
    private static final String TAG = "SilentIstallResultListener";
    public static final String ACTION_SILENT_INSTALL_FAILED = "com.tencent.tvgame.SILENT_INSTALL_FAILED";
    private static SilentIstallResultListener sInstance;

    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SilentIstallResultListener();
            context.registerReceiver(sInstance, new IntentFilter(ACTION_SILENT_INSTALL_FAILED));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packagename");
        TvLog.log(TAG, "silent install failed " + packageName + " " + intent.getStringExtra("filename"), false);
        if (packageName != null) {
            AppInstallReceiver.getInstance().installCancel(packageName);
        }
    }
}
