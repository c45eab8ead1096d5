/*
 * Turns package and silent-install broadcasts into Observer callbacks. createInstance registers
 * two receivers. Package-added clears AppHelper's install tracking, stores a use record and calls
 * onAppAdded. Package-removed calls onAppRemoved and may start a re-download through gotodownload.
 * Silent-install results go through installResponse, which AppInstallHelper also reaches through
 * installCancel to report a failure with code -1. createInstance must run before gotodownload,
 * because gotodownload needs the mCtx it stores.
 */
package com.tencent.tvgamehall.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.util.HallFilePathHelper;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.HashSet;
import java.util.Set;

public class AppInstallReceiver {
    private static final String TAG = "AppInstallReceiver";
    private Context mCtx;
    /**
     * Packages whose removal should lead to a new download; an entry is removed when its removal
     * is handled, so it triggers once.
     */
    HashSet<String> needShowDownload = new HashSet<>();
    /**
     * Empty defaults, so a subclass overrides only what it needs. Broadcast callbacks arrive on
     * the main thread, while installCancel calls arrive on AppInstallHelper's worker thread.
     */
    public static class Observer {

        public void onAppAdded(String packageName) {}

        public void onAppRemoved(String packageName) {}

        public void onAppInstallFailed(String packageName, int rtnCode) {}
    }

    /**
     * Reports a failed install with code -1 through the same path as a failed silent-install
     * result.
     */
    public void installCancel(String packageName) {
        installResponse(packageName, -1, false);
    }

    /**
     * Clears AppHelper's finished and silent-install marks for the package before telling
     * observers, so an observer sees that state already cleared.
     */
    private void installResponse(String packageName, int code, boolean isSuccess) {
        AppHelper.appInstallFinish(packageName);
        AppHelper.removeSilentInstallApk(packageName);
        if (isSuccess) {
            for (Observer l : mObservers) {
                l.onAppAdded(packageName);
            }
        }else {
            for (Observer l : mObservers) {
                l.onAppInstallFailed(packageName, code);
            }
        }
    }

    private static volatile AppInstallReceiver instance = null;

    /**
     * Unregisters both receivers; any error, such as a receiver that was never registered, is only
     * logged.
     */
    @Override
    protected void finalize() {
        try {
            mCtx.unregisterReceiver(normalBroadcastReceiver);
            mCtx.unregisterReceiver(mSelnolixSilentBroadcastReceiver);
        } catch (Throwable e) {
            TvLog.logErr(TAG, "finalize err", false);
        }
    }

    /**
     * Uses the application context, so the registrations outlive any single activity.
     */
    public void createInstance(Context ctx) {
        mCtx = ctx.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("com.selnolix.ACTION.SILENT_INSTALL_COMPLETE");
        filter.addAction("com.tencent.tvgame.SILENT_INSTALL_FAILED");
        // With a data scheme set, this filter only matches intents that carry a package: URI, so
        // SILENT_INSTALL_COMPLETE also gets its own filter without a scheme;
        // normalBroadcastReceiver has no branch for that action.
        filter.addDataScheme("package");
        ctx.registerReceiver(normalBroadcastReceiver, filter);

        IntentFilter mSelnolixSilentFilter = new IntentFilter();
        mSelnolixSilentFilter.addAction("com.selnolix.ACTION.SILENT_INSTALL_COMPLETE");
        mCtx.registerReceiver(mSelnolixSilentBroadcastReceiver, mSelnolixSilentFilter);
    }

    /**
     * Double-checked locking on the volatile field; the constructor does no registration, which is
     * createInstance's job.
     */
    public static AppInstallReceiver getInstance() {
        if (instance == null) {
            synchronized (AppInstallReceiver.class) {
                if (instance == null) {
                    instance = new AppInstallReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Iterated while callbacks run, so an observer must not add or remove observers from inside a
     * callback.
     */
    public Set<Observer> mObservers = new HashSet<Observer>();

    public void addObserver(Observer observer) {
        mObservers.add(observer);
    }

    public void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    private AppInstallReceiver() {

    }

    /**
     * The result code defaults to -1 when missing, and only 1 counts as success: RESULT=1 leads to
     * onAppAdded, and any other value to onAppInstallFailed with that value.
     */
    private BroadcastReceiver mSelnolixSilentBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            TvLog.log(TAG, "onReceive = " + intent.getAction(), false);

            if(intent.getAction().equals("com.selnolix.ACTION.SILENT_INSTALL_COMPLETE")){
                int code = intent.getIntExtra("SILENT_INSTALL_RESULT", -1);
                boolean isSuccess = code == 1;
                final String packageName = intent.getStringExtra("PACKAGE_NAME");
                final String fileName = intent.getStringExtra("FILE_NAME");
                Log.d(TAG, "SELNOLIX PACKAGE_ADDED:" + packageName + " resultCode = " + code+",fileName="+fileName);
                installResponse(packageName, code, isSuccess);
            }
        }
    };

    private BroadcastReceiver normalBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            TvLog.log(TAG, "onReceive=" + action, true);
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string looks like package:com.example.game; stripping the prefix leaves
                // com.example.game.
                String packageName = intent.getDataString();
                if (packageName.contains("package:")) {
                    packageName = packageName.substring("package:".length());
                }

                AppHelper.appInstallFinish(packageName);
                AppHelper.removeSilentInstallApk(packageName);

                // Stores a use record for the new package with the current time as its timestamp.
                AppUseRecordInfo appLastInfo = new AppUseRecordInfo(
                        AppManager.getInstance().getTvGameId(packageName), System.currentTimeMillis(), 0, -1, 0, null, null);
                DbManager.getInstance().insert(appLastInfo);
                Log.d(TAG, "PACKAGE_ADDED:" + packageName);

                for (Observer l : mObservers) {
                    l.onAppAdded(packageName);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString();
                if (packageName.contains("package:")) {
                    packageName = packageName.substring("package:".length());
                }
                Log.d(TAG, "PACKAGE_REMOVED:" + packageName);
                AppHelper.removeSilentInstallApk(packageName);

                for (Observer l : mObservers) {
                    l.onAppRemoved(packageName);
                }

                // The download offer happens once per entry. On devices
                // AppUninstallHelper.isSelnolixTvDevice flags it starts at once; otherwise a
                // dialog over the top activity asks first, and cancel does nothing.
                if (needShowDownload.contains(packageName)) {
                    needShowDownload.remove(packageName);
                    final String pn = packageName;
                    if (AppUninstallHelper.isSelnolixTvDevice()) {
                        gotodownload(pn);
                    } else {
                        TransparentAlertDialog dialog = new TransparentAlertDialog(HallActivityManager.getInstance().getTopActivity());
                        dialog.setTitle("立即下载该游戏？");
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotodownload(pn);
                            }
                        });
                        dialog.show();
                    }
                }
            }else if (action.equals("com.tencent.tvgame.SILENT_INSTALL_FAILED")) {
                TvLog.log(TAG, "onReceive com.tencent.tvgame.SILENT_INSTALL_FAILED", false);

                // Silent-install marking is cleared whatever the extras hold, but observers hear a
                // failure (code -1) only when both filename and packagename are present.
                final String fileName = intent.getStringExtra("filename");
                final String packageName = intent.getStringExtra("packagename");

                AppHelper.removeSilentInstallApk(packageName);

                if (fileName != null && packageName != null) {
                    for (Observer l : mObservers) {
                        l.onAppInstallFailed(packageName, -1);
                    }
                }
            }
        }
    };

    /**
     * An unknown package returns with only a log line. Otherwise the detail page opens before the
     * download is attempted, so it opens even when the download fails. It is started with NEW_TASK
     * because the start goes through the application context.
     */
    public void gotodownload(String pn) {
        AppInfo appInfo = AppManager.getInstance().getApp(pn);
        if (appInfo == null) {
            TvLog.log(TAG, "gotodownload appInfo==null", true);
            return;
        }
        TvLog.log(TAG, "pn:" + pn + "packagenam:" + appInfo.getPackageName(), false);

        Intent detailIntent = new Intent(HallActivityManager.getInstance().getTopActivity(), GameDetailActivity.class);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detailIntent.putExtra("mIntentPackageName", appInfo.getPackageName());
        HallApplication.getApplication().startActivity(detailIntent);

        TvHallDownloadInfo tvHallDownloadInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(appInfo.getTvGameId());

        // An empty download URL only shows a toast; channel id 1004 gets its own wording.
        if (Util.getChannelId() == 1004 && TextUtils.isEmpty(appInfo.getApkFileUrl())) {
            Util.ShowToast(mCtx, "下载失败,请本地安装或通过开发者平台进行安装包配置");
        } else if (TextUtils.isEmpty(appInfo.getApkFileUrl())) {
            Util.ShowToast(mCtx, "下载失败，下载地址为空");
        } else {
            // A null folder stops the download with no toast here.
            String downloadFolder = HallFilePathHelper.getFilePathWithSpaceCheck(appInfo.getApkFileSize(),
                    mCtx, appInfo.getApkFileUrl(), appInfo, "AppInstallReceiver");
            if (downloadFolder != null) {
                boolean isSuccess;
                if (tvHallDownloadInfo != null && tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_PAUSED) {
                    isSuccess = TvGameHallDownloadNewManager.getInstance().startDownloadTask(appInfo, downloadFolder, null);
                } else {
                    isSuccess = TvGameHallDownloadNewManager.getInstance().startDownloadTask(appInfo, downloadFolder, null);
                }
                // Only a started task adds the package to GameApkDownloadHelper.downloadList.
                if (isSuccess) {
                    GameApkDownloadHelper.downloadList.add(appInfo.getPackageName());
                    TvLog.logV(TAG, "Download game url=" + appInfo.getApkFileUrl());
                } else {
                    TvLog.log(TAG, "create download task fail", false);
                }
            }
        }
    }
}
