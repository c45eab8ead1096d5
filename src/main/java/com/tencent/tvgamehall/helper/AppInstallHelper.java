/*
 * Runs APK installs on one background HandlerThread and reports progress to listeners. installApk
 * posts a job to that thread. The job writes the channel id into the APK, tells per-game, global
 * and caller listeners that the install is starting or has failed, then calls install. install
 * puts the job on a FIFO queue when the hall is not in front or a listed activity is on top.
 * Otherwise it asks AppHelper to install and reports HasCallSystemInstall or InstallFailed.
 * Listener collections are read and written only inside posted tasks, and installDelayTaskIfNeed
 * must be called later to replay queued jobs one at a time.
 */
package com.tencent.tvgamehall.helper;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.ApkExternalInfoTool;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.guide.GameGuideActivity;
import com.tencent.tvgamehall.hall.ui.dialog.MouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AppInstallHelper {
    public static final String TAG = AppInstallHelper.class.getSimpleName();

    /**
     * 待安装的消息和apk安装包路径
     */
    public static LinkedHashMap<String, IApkInstalledListener> mApkPaths = null;
    /**
     * Single worker thread; mHander runs every listener change and install job in post order, so a
     * listener registered before installApk is called is already in place when that job runs.
     */
    public static HandlerThread workThread = null;
    public static Handler mHander = null;

    /**
     * Listeners per tv game id, notified only for jobs whose AppInfo has that id; the whole entry
     * is removed at the end of a non-deferred install.
     */
    private Hashtable<Integer, HashSet<IApkInstalledListener>> mApkInstalledListeners = new Hashtable<Integer, HashSet<IApkInstalledListener>>();

    /**
     * Listeners told about every job, whatever the game.
     */
    private HashSet<IApkInstalledListener> allApkInstalledListener = new HashSet();
    /**
     * Package of the latest job to reach install, or the hall's own package when the job has no
     * AppInfo; it stays set until clearCurrentInstallingPackageName.
     */
    private String currentInstallingPackageName = null;


    private static volatile AppInstallHelper instance = null;

    /**
     * Jobs deferred by install, replayed oldest first.
     */
    private Queue<DelayInstallTaskInfo> mDelayedInstallTaskInfo = new LinkedBlockingQueue<DelayInstallTaskInfo>();

    /**
     * Guards the queue so an add from the worker thread and a poll from installDelayTaskIfNeed do
     * not interleave.
     */
    private Object mDelayedInstallTaskInfoLock = new Object();

    // 顶层界面为这些Activity时延迟安装
    public static final String[] mDisableInstallApkActivityList = {
            GameGuideActivity.class.getSimpleName()
    };



    /**
     * Called on the worker thread with a state and a package name; in this code only Installing,
     * InstallFailed and HasCallSystemInstall are ever sent.
     */
    public interface IApkInstalledListener {
        void onApkInstalling(InstallingState installStatus, String packageName);
    }

    public enum InstallingState {
        InstallNone,
        Installing,
        InstallFailed,
        DelayInstall,
        HasCallSystemInstall,
        HasInstalled
    }

    /**
     * Reached once through getInstance; the thread is started before the Handler is built because
     * getLooper only returns a looper for a started thread.
     */
    private AppInstallHelper() {
        mApkPaths = new LinkedHashMap<String, IApkInstalledListener>();

        workThread = new HandlerThread("AppInstallHelper");
        workThread.start();

        mHander = new Handler(workThread.getLooper());
    }

    /**
     * A null id or listener is ignored. The add is posted rather than done directly so it is
     * ordered with install jobs on the same thread, and the set keeps one copy of a listener per
     * game.
     */
    public void addInstallListener(final Integer tvGameid, final IApkInstalledListener listener) {
        TvLog.log(TAG, "addInstallListener tvGameid = " + tvGameid + "  listener = " + listener, true);

        if (null == tvGameid || listener == null) {
            return;
        }

        mHander.post(new Runnable() {

            @Override
            public void run() {
                HashSet<IApkInstalledListener> listeners;
                if (!mApkInstalledListeners.containsKey(tvGameid)) {
                    listeners = new HashSet<IApkInstalledListener>();
                } else {
                    listeners = mApkInstalledListeners.get(tvGameid);
                }
                listeners.add(listener);
                mApkInstalledListeners.put(tvGameid, listeners);
            }
        });
    }

    /**
     * Posted for the same ordering reason as addInstallListener; no null check is made here.
     */
    public void addInstallListenerByAll(final IApkInstalledListener listener) {
        mHander.post(new Runnable() {

            @Override
            public void run() {
                allApkInstalledListener.add(listener);
            }
        });
    }

    public void removeInstallListenerByAll(final IApkInstalledListener listener) {
        mHander.post(new Runnable() {

            @Override
            public void run() {
                allApkInstalledListener.remove(listener);
            }
        });
    }


    /**
     * Removing the last listener leaves an empty set under that id rather than removing the key.
     */
    public void removeInstallListener(final Integer tvGameid, final IApkInstalledListener listener) {
        if (null == tvGameid || listener == null) {
            return;
        }

        mHander.post(new Runnable() {

            @Override
            public void run() {
                HashSet<IApkInstalledListener> listeners = mApkInstalledListeners.get(tvGameid);
                if (listeners != null)
                    listeners.remove(listener);
            }
        });
    }

    /**
     * Double-checked locking on the volatile field, so the worker thread is created at most once.
     */
    public static AppInstallHelper getInstance() {
        if (instance == null) {
            synchronized (AppInstallHelper.class) {
                if (instance == null) {
                    instance = new AppInstallHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A null path returns with no callback at all; everything else runs later on the worker
     * thread, so the caller returns at once and every callback arrives on that thread.
     */
    public void installApk(final AppInfo appInfo, final String appName, final String filePath, final IApkInstalledListener listener) {
        TvLog.log(TAG, "installApk appName: " + appName + " appInfo " + appInfo + " filePath " + filePath, false);

        if (null == filePath) {
            return;
        }

        mHander.post(new Runnable() {

            @Override
            public void run() {

                // The channel id is written before the file is checked; an IOException is only
                // logged and the job goes on.
                try {
                    TvLog.log(TAG, "updateExternalInfo:filePath:" + filePath + "channelId" + Util.getChannelId(), true);
                    ApkExternalInfoTool.updateExternalInfo(new File(filePath), "channelId", Util.getChannelId() + "\n      ");
                } catch (IOException e) {
                    TvLog.log(TAG, "IOException updateExternalInfo:filePath:" + filePath + "channelId" + Util.getChannelId(), true);
                }


                // Per-game listeners exist only when an AppInfo is given; without one only global
                // and caller listeners hear about the job.
                HashSet<IApkInstalledListener> listeners = null;

                if (appInfo != null){
                    listeners = mApkInstalledListeners.get(appInfo.getTvGameId());
                }

                String packageName = appInfo != null ? appInfo.getPackageName() : Util.getMyPackageName(HallApplication.getApplication());

                //1.apk不存在
                File installFile = new File(filePath);
                // Missing file: all three groups get InstallFailed, install is never called, and
                // the per-game listeners stay registered.
                if (!installFile.exists()) {
                    if (listeners != null) {
                        for (IApkInstalledListener preAddListener : listeners) {
                            preAddListener.onApkInstalling(InstallingState.InstallFailed, packageName);
                        }
                    }

                    if (allApkInstalledListener != null) {
                        for (IApkInstalledListener preAddListener : allApkInstalledListener) {
                            preAddListener.onApkInstalling(InstallingState.InstallFailed, packageName);
                        }
                    }

                    if (listener != null) {
                        listener.onApkInstalling(InstallingState.InstallFailed, packageName);
                    }
                } else {
                    // On devices AppHelper flags here, the package is marked as a silent install;
                    // AppInstallReceiver unmarks it when a result or package broadcast arrives.
                    if(appInfo != null && (AppHelper.isSelnolixTvDevice() || AppHelper.isTCLChaneel())){
                        AppHelper.addSilentInstallApk(appInfo.getPackageName());
                    }
                    //2.apk存在
                    if (listeners != null) {
                        for (IApkInstalledListener preAddListener : listeners) {
                            preAddListener.onApkInstalling(InstallingState.Installing, packageName);
                        }
                    }

                    if (allApkInstalledListener != null) {
                        for (IApkInstalledListener preAddListener : allApkInstalledListener) {
                            preAddListener.onApkInstalling(InstallingState.Installing, packageName);
                        }
                    }

                    if (listener != null) {
                        listener.onApkInstalling(InstallingState.Installing, packageName);
                    }


                    // Runs on the same thread right after the Installing callbacks, so listeners
                    // always see Installing before the outcome of this attempt.
                    install(appInfo, appName, filePath, listener);
                }
            }
        });

    }

    private void install(AppInfo appInfo, String appName, String filePath, IApkInstalledListener listener) {
        String appPackageName = null;
        if (appInfo != null) {
            // Reports an install event with the game id and version; skipped for jobs without
            // AppInfo.
            String tvGameID = Long.toString(appInfo.getTvGameId());
            String versionCode = Integer.toString(appInfo.getVersionCode());
            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.InstallGame.getValue(), appName, tvGameID, versionCode, 0, "NULL");
            appPackageName = appInfo.getPackageName();
        }

        TvLog.log(TAG, " AppInstallHelper.installApk appName:" + appName, false);
        String hallPackageName = Util.getMyPackageName(HallApplication.getApplication());
        if (appPackageName == null) {
            currentInstallingPackageName = hallPackageName;
        } else {
            currentInstallingPackageName = appPackageName;
        }
        //如果当前没有在前台时延迟安装
        String topActivityClassName = Util.getTopActivityName(HallApplication.getApplication());
        TvLog.log(TAG, "topActivityClassName:" + topActivityClassName, false);
        TvLog.log(TAG, "hallPackageName:" + hallPackageName, false);
        // Deferral happens when the top activity name is unknown, when it does not start with the
        // hall's package, or when it ends with a listed name. Example: with hall package com.a and
        // top com.a.guide.GameGuideActivity, the prefix matches but the suffix is listed, so the
        // job is deferred.
        if (hallPackageName == null || topActivityClassName == null || !topActivityClassName.startsWith(hallPackageName)
                || isInBlackList(topActivityClassName)) {
            TvLog.log(TAG, "delay install apk", true);

            // Only jobs with an AppInfo are queued; a job without one is dropped after global
            // listeners hear InstallFailed. The caller's listener gets no callback here, and
            // per-game listeners hear InstallFailed but remain registered for the replay.
            if (appInfo != null) {
                HashSet<IApkInstalledListener> listeners = mApkInstalledListeners.get(appInfo.getTvGameId());
                if (listeners != null) {
                    for (IApkInstalledListener preAddListener : listeners) {
                        preAddListener.onApkInstalling(InstallingState.InstallFailed, currentInstallingPackageName);
                    }
                }

                DelayInstallTaskInfo taskInfo = new DelayInstallTaskInfo(appInfo, appName, filePath, listener);
                addDelayTask(taskInfo);

            }


            if (allApkInstalledListener != null) {
                for (IApkInstalledListener preAddListener : allApkInstalledListener) {
                    preAddListener.onApkInstalling(InstallingState.InstallFailed, currentInstallingPackageName);
                }
            }
            return;
        }

        TvLog.log(TAG, "install apk " + filePath, true);


        File file = new File(filePath);
        if (file.exists()) {
            TvLog.log(TAG, "apk exists " + filePath, true);
        }

        // The returned byte decides the outcome: 1 is reported as HasCallSystemInstall, 2 also
        // shows the signature dialog, and every other value is a failure.
        byte result = AppHelper.installApk(HallApplication.getApplication(), filePath);

        TvLog.log(TAG, " AppHelper.installApk result:" + result, false);

        //2.签名错误时弹出对话框
        if (result == 2) {
            // The package name is read from the APK file, so confirming the dialog uninstalls the
            // installed package of that name.
            final AppHelper.ApkInfo info = AppHelper.getApkInfoByPath(HallApplication.getApplication(), filePath);
            final String installApkPackageName = info.getPackageName();

            MouseDialogActivity.show(HallApplication.getApplication(), HallApplication.getApplication().getResources().getString(R.string.dialog_wrong_signature),
                    null, new OnDialogClickListener() {
                        @Override
                        public boolean onConfirmClick() {
                            AppUninstallHelper.uninstallApk(HallApplication.getApplication(), installApkPackageName);
                            return true;
                        }

                        @Override
                        public boolean onCancelClick() {
                            return true;
                        }

                        @Override
                        public String getConfirmText() {
                            return HallApplication.getApplication().getResources().getString(R.string.confirm_uninstall);
                        }

                        @Override
                        public String getCancelText() {
                            return HallApplication.getApplication().getResources().getString(R.string.cancel);
                        }
                    });
        }

        // Any code other than 1, including 2, is a failure. installCancel is called once for each
        // listener notified, so AppInstallReceiver observers hear code -1 once per listener, and
        // not at all when no listener is registered.
        if (result != 1) {
            if (appInfo != null) {
                HashSet<IApkInstalledListener> listeners = mApkInstalledListeners.get(appInfo.getTvGameId());
                if (listeners != null) {
                    for (IApkInstalledListener preAddListener : listeners) {
                        preAddListener.onApkInstalling(InstallingState.InstallFailed, currentInstallingPackageName);
                        AppInstallReceiver.getInstance().installCancel(currentInstallingPackageName);
                    }
                }
            }


            if (allApkInstalledListener != null) {
                for (IApkInstalledListener preAddListener : allApkInstalledListener) {
                    preAddListener.onApkInstalling(InstallingState.InstallFailed, currentInstallingPackageName);
                    AppInstallReceiver.getInstance().installCancel(currentInstallingPackageName);
                }
            }


            if (listener != null) {
                listener.onApkInstalling(InstallingState.InstallFailed, currentInstallingPackageName);
                AppInstallReceiver.getInstance().installCancel(currentInstallingPackageName);
            }

        } else {
            // Code 1 only means AppHelper accepted the request; the final result reaches the app
            // later through AppInstallReceiver's broadcasts.
            if (appInfo != null) {
                HashSet<IApkInstalledListener> listeners = mApkInstalledListeners.get(appInfo.getTvGameId());
                if (listeners != null) {
                    for (IApkInstalledListener preAddListener : listeners) {
                        preAddListener.onApkInstalling(InstallingState.HasCallSystemInstall, currentInstallingPackageName);
                    }
                }
            }


            if (allApkInstalledListener != null) {
                for (IApkInstalledListener preAddListener : allApkInstalledListener) {
                    preAddListener.onApkInstalling(InstallingState.HasCallSystemInstall, currentInstallingPackageName);
                }
            }


            if (listener != null) {
                listener.onApkInstalling(InstallingState.HasCallSystemInstall, currentInstallingPackageName);
            }
        }


        // Per-game listeners are one-shot per attempt, so a later install of the same game needs
        // them added again.
        if (appInfo != null) {
            mApkInstalledListeners.remove(appInfo.getTvGameId());
        }
    }

    public void clearCurrentInstallingPackageName() {
        currentInstallingPackageName = null;
    }

    /**
     * Returns false for a null argument and whenever no package is being tracked.
     */
    public boolean isInstallingPackage(String packageName) {
        return currentInstallingPackageName != null && currentInstallingPackageName.equals(packageName);
    }


    /**
     * Holds installApk's arguments so a deferred job can be replayed unchanged.
     */
    private class DelayInstallTaskInfo {
        public AppInfo mAppInfo = null;
        public String mAppName = null;
        public String mFilePath = null;
        public IApkInstalledListener mInstallListener = null;


        public DelayInstallTaskInfo(AppInfo appInfo, String appName, String filePath, IApkInstalledListener installListener) {
            mAppInfo = appInfo;
            mAppName = appName;
            mFilePath = filePath;
            mInstallListener = installListener;
        }
    }


    /**
     * Takes at most one job per call, oldest first, and hands it to installApk, which only posts
     * it; if the hall is still not in front when it runs, the job goes back to the tail of the
     * queue. Call again to drain further jobs.
     */
    public void installDelayTaskIfNeed() {
        synchronized (mDelayedInstallTaskInfoLock) {
            TvLog.log(TAG, "installDelayTaskIfNeed mDelayedInstallTaskInfo: " + mDelayedInstallTaskInfo.size(), false);

            DelayInstallTaskInfo currentTaskInfo = mDelayedInstallTaskInfo.poll();
            if (currentTaskInfo != null) {

                TvLog.log(TAG, "installDelayTaskIfNeed installApk:" + currentTaskInfo.mAppName, false);

                installApk(currentTaskInfo.mAppInfo, currentTaskInfo.mAppName, currentTaskInfo.mFilePath, currentTaskInfo.mInstallListener);
            }
        }
    }

    /**
     * A null task is ignored; there is no duplicate check, so the same APK deferred from two
     * installApk calls is queued twice.
     */
    private void addDelayTask(DelayInstallTaskInfo delayTaskInfo) {
        TvLog.log(TAG, "addDelayTask", false);

        if (delayTaskInfo != null) {
            synchronized (mDelayedInstallTaskInfoLock) {
                TvLog.log(TAG, "addDelayTask:" + delayTaskInfo.mAppName, false);

                mDelayedInstallTaskInfo.add(delayTaskInfo);
            }
        }
    }


    /**
     * Matches by suffix because the list holds simple class names while the top activity name is
     * fully qualified.
     */
    private boolean isInBlackList(String activity) {
        int len = mDisableInstallApkActivityList.length;
        for (int i = 0; i < len; i++) {
            if (activity.endsWith(mDisableInstallApkActivityList[i])) {
                return true;
            }
        }
        return false;
    }
}
