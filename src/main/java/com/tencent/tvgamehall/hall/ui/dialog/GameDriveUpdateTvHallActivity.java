/*
 * Shows a progress dialog while the hall downloads and installs its own update package. The static
 * show() launches it at most once (guarded by isShow) and stores the calling app's details for
 * every report event. onCreate puts the channel id into the URL's "$C$" placeholder and starts the
 * download, with mTvGameDownloadObserver as the listener. The observer posts progress to the
 * views, retries once with a fixed channel if the first download fails, and on completion checks
 * the package signature. If the check passes it installs the package; otherwise it deletes the
 * task and offers a retry dialog. onDestroy clears isShow and detaches the observer.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.CheckHallSignatureHelper;
import com.prilalia.providers.DownloadError;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.HashMap;
import java.util.Map;

/**
 *  下载新的游戏大厅封装
 * */
public class GameDriveUpdateTvHallActivity extends ActivityBase
{
    /**
     * Raw URL as received, still holding the "$C$" placeholder, so the fallback in onTaskFailed
     * can put a different channel into it.
     */
    private String urlString;
    /**
     * Passed to startDownloadHallTask as a string; it is 0 when the intent carries no VERSION
     * extra.
     */
    private int versionCode;

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_VERSION = "VERSION";

    public static final String TAG = GameDriveUpdateTvHallActivity.class.getSimpleName();
    public static final String SHOW_ACTION = "show."+"UpdateGameHallActivity";
    public static final String HODE_ACTION = "hide."+"UpdateGameHallActivity";

    /**
     * Process-wide flag. show() and hide() act only when it changes, and onNewIntent and onDestroy
     * reset it, so repeated show() calls never stack dialogs.
     */
    public static boolean isShow = false;

    private ProgressBar mProgressBar = null;
    private TextView mProgressMsg = null;
    /**
     * URL with the placeholder filled in. onTaskCompleted compares it with the task URI, so only
     * the current download's completion is acted on.
     */
    private String mDownloadUrl = null;

    private Animation mLoadingAnimation = null;

    private TextView updategamehallMsgTv;

    private String mFilenameString = null;

    /**
     * Static map from download URL to the local file name, filled only after the signature check
     * passes; it outlives the activity.
     */
    public static Map<String,String> filenameMap = new HashMap<String, String>();
    protected boolean isGameChannelId = true; //区分下载TV版还是安卓版

    private Handler handler = new Handler();
    /**
     * These three report fields start as "NULL". They keep the values from the last show() call
     * that had a non-null appInfo, and every TLog event here passes them.
     */
    private static String DownloadHallAppName = "NULL"; //下载的游戏的名字，为了上报使用
    private static String DownloadHallAppTvGameID = "NULL";//下载的游戏的TVGameID
    private static String DownloadHallAppVersion = "NULL"; //下载的游戏的版本号

    /**
     * Does nothing while isShow is true. The flag is set before launching, so a second call before
     * the activity exists is ignored. FLAG_ACTIVITY_NEW_TASK lets ctx be a non-Activity context. A
     * null appInfo leaves the previous report values in place.
     */
    public static void show(Context ctx, String url, AppInfo appInfo, int VersionCode)
    {
        if (!isShow)
        {
            isShow = true;
            if (appInfo != null) {
                DownloadHallAppName = appInfo.getAppName();
                DownloadHallAppTvGameID = Long.toString(appInfo.getTvGameId());
                DownloadHallAppVersion = Integer.toString(appInfo.getVersionCode());
            }
            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_VERSION, VersionCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(ctx, GameDriveUpdateTvHallActivity.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * Sends HODE_ACTION to the activity. onNewIntent finishes it when that action arrives; isShow
     * is cleared here first so a following show() can launch again.
     */
    public static void hide(Context ctx)
    {
        if (isShow)
        {
            isShow = false;
            Intent intent = new Intent();
            intent.setAction(HODE_ACTION);
            intent.setClass(ctx, GameDriveUpdateTvHallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_gamehall_dialog);
        Intent intent = getIntent();
        urlString = intent.getStringExtra(EXTRA_URL);
        versionCode = intent.getIntExtra(EXTRA_VERSION, 0);
        mProgressMsg = (TextView) findViewById(R.id.update_showValue);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress_horizontal);
        // Determinate mode, because the observer supplies percentages from 0 to 100.
        mProgressBar.setIndeterminate(false);

        // A null or empty URL shows a toast and finishes without downloading; onDestroy still runs
        // and resets isShow.
        if (!TextUtils.isEmpty(urlString))
        {
            // String.replace substitutes every "$C$". For example, "a/$C$/b" with channel id 5
            // becomes "a/5/b".
            mDownloadUrl = urlString.replace("$C$", "" + Util.getChannelId() );
            TvLog.log(TAG, "mDownloadUrl=" +mDownloadUrl, false);

            mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            mLoadingAnimation.setInterpolator(lin);
            startDownload();
        }
        else
        {
            Util.ShowToast(HallApplication.getApplication(), "地址信息正在拉取，请稍后再试!");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only the hide action is handled. Any other intent, such as a repeated show, is ignored
        // and the running download continues.
        if (intent.getAction().equals(HODE_ACTION))
        {
            isShow = false;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        isShow = false;
        // Detaches the observer so late callbacks no longer reach this activity's views; the
        // download task itself is not deleted here.
        TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID, mTvGameDownloadObserver);
        super.onDestroy();
    }

    /**
     * View updates are posted through handler, which was created with the activity and so is bound
     * to the main looper, or through runOnUiThread.
     */
    private TvGameHallDownloadNewManager.TvGameDownloadObserver mTvGameDownloadObserver = new TvGameHallDownloadNewManager.TvGameDownloadObserver()
    {

        @Override
        public void onTaskStarted(final TvHallDownloadInfo task) {
            // The same percentage feeds both the "NN%" text and the bar.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressMsg.setText(task.getProgress() + "%");
                    mProgressBar.setProgress(task.getProgress());
                }
            });
        }

        @Override
        public void onTaskProgress(final TvHallDownloadInfo task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressMsg.setText(task.getProgress() + "%");
                    mProgressBar.setProgress(task.getProgress());
                }
            });
        }

        @Override
        public void onTaskPause(TvHallDownloadInfo task) {

        }

        @Override
        public void onTaskFailed(final TvHallDownloadInfo task) {

            TvLog.log(TAG, "onTaskFailed isGameChannelId=" + isGameChannelId, false);

            StatisticsReporter.getInstance().reportEvent("download GameChannel error", false, -1, -1, null, false);

            if(isGameChannelId){ //TVGame版本下载失败，下载安卓版
                //删除下载的TVGame版本
                TvGameHallDownloadNewManager.getInstance().delDownloadTask((int)task.getmId());
                // Stops events for the failed task's id; startDownload below registers the
                // observer again for the new attempt.
                TvGameHallDownloadNewManager.getInstance().removeDownloadObserver((int)task.getmId(), mTvGameDownloadObserver);
                //下载安卓版APK
                mDownloadUrl = urlString.replace("$C$", "200000031"); //200000031为安卓大厅渠道号
                isGameChannelId = false; //下载安卓版标志设置为false
                // The reason sent is always "Channel not match", whatever the real download error
                // was.
                TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameDriveTVGameHallUpdateFail.getValue(), DownloadHallAppName, DownloadHallAppTvGameID, DownloadHallAppVersion, 0, "Channel not match");
                // isGameChannelId is now false, so a second failure takes the else branch. Only
                // one fallback attempt is made.
                startDownload();//下载安卓版

            }else { //安卓版下载失败，结束下载

                // Final failure: the error text for the task's reason code is reported and shown
                // as a toast. The dialog is not closed here.
                TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameDriveTVGameHallUpdateFail.getValue(), DownloadHallAppName, DownloadHallAppTvGameID, DownloadHallAppVersion, 0, DownloadError.getErrInfo((int)task.getReason()));

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Util.ShowToast(GameDriveUpdateTvHallActivity.this, DownloadError.getErrInfo((int)task.getReason()));
                    }
                });
            }
        }

        @Override
        public void onTaskExtEvent(TvHallDownloadInfo task) {

        }

        @Override
        public void onTaskCreated(final TvHallDownloadInfo task) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressMsg.setText(task.getProgress() + "%");
                    mProgressBar.setProgress(task.getProgress());
                }
            });
        }

        @Override
        public void onTaskCompleted(TvHallDownloadInfo task) {
            TvLog.log(TAG, "onComplete errCode:"+task.getmStatus(), false);
            // The status is appended to the event name; for example, status 3 gives
            // "TvGameHallUpdateDownloadResult3".
            String downloadResult = "TvGameHallUpdateDownloadResult" + task.getmStatus();
            StatisticsReporter.getInstance().reportEvent(downloadResult, true, -1, -1, null, true);

            // Forces 100% whatever the last progress callback showed.
            runOnUiThread(new Runnable()
            {

                @Override
                public void run() {
                    mProgressBar.setProgress(100);
                    mProgressMsg.setText("100%");
                }
            });

            // Completions whose URI differs from the current mDownloadUrl are ignored; for
            // example, a late completion of the channel URL after switching to the fallback.
            if(task.getmUri().equals(mDownloadUrl)){
                String hallFilePath = task.getmFileName();
                //校验签名
                if(CheckHallSignatureHelper.getInstance().checkHallSignature(GameDriveUpdateTvHallActivity.this, hallFilePath)){
                    // 上报签名正确
                    StatisticsReporter.getInstance().reportEvent("TheDownloadTvGameHallCheckSignatureSuccess", true, -1, -1, null, true);
                    TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameDriveTVGameHallUpdateSuccess.getValue(), DownloadHallAppName, DownloadHallAppTvGameID, DownloadHallAppVersion, 0, "NULL");
                    String filenameString = task.getmFileName();
                    // A null or empty file name skips installing without any message.
                    if (filenameString != null && filenameString.length() > 0) {
                        mFilenameString = filenameString;
                        filenameMap.put(mDownloadUrl, mFilenameString);
                        // Installs under the hall's app_name label. Once the system installer has
                        // been called for this app's own package, stopApp shuts the running hall
                        // down while it is replaced.
                        AppInstallHelper.getInstance().installApk(null, HallApplication.getApplication().getResources().getString(R.string.app_name), filenameString, new AppInstallHelper.IApkInstalledListener() {
                            @Override
                            public void onApkInstalling(AppInstallHelper.InstallingState installState, String packageName) {
                                if (installState == AppInstallHelper.InstallingState.HasCallSystemInstall && packageName.equals(Util.getMyPackageName(GameDriveUpdateTvHallActivity.this))) {
                                    HallActivityManager.getInstance().stopApp();
                                }
                            }
                        });
                    }
                }else{//校验签名错误，删除更新包下载任务，并提示弹框

                    // Signature failure is reported with every detail field set to "NULL".
                    TLogReporter.reportTvEvent(TLogReporter.TVEvent.HomePageTVGameHallUpdateCheckSignatureFail.getValue(), "NULL", "NULL", "NULL");
                    //删除下载的大厅更新包
                    TvGameHallDownloadNewManager.getInstance().delDownloadTask(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID);
                    //提示弹框
                    SimpleButtonDialogActivity.show(GameDriveUpdateTvHallActivity.this, "升级失败", getResources().getString(R.string.gamehall_install_fail), "重试",
                            "取消", new OnDialogClickListener() {
                                // Retry restarts the download with the current mDownloadUrl and
                                // isGameChannelId, so after a fallback it retries the fallback
                                // URL.
                                @Override
                                public boolean onConfirmClick() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the UI thread, because startDownload may
                                            // show a toast.
                                            startDownload();
                                        }
                                    });
                                    return true;
                                }

                                @Override
                                public boolean onCancelClick() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Finishing runs onDestroy, which clears isShow and
                                            // detaches the observer.
                                            finish();
                                        }
                                    });
                                    return true;
                                }

                                @Override
                                public String getConfirmText() {
                                    return "重试";
                                }

                                @Override
                                public String getCancelText() {
                                    //不设置，使用默认取消文字
                                    return null;
                                }
                            });

                }
            }

        }

    };

    /**
     * Starts or restarts the hall package download under the fixed id TVGAMEHALLTVGAMEID, tagged
     * with versionCode and reported to mTvGameDownloadObserver. If no download folder is available
     * it shows a toast and returns without a task, leaving the dialog open. A false result from
     * the manager is only logged.
     */
    private void startDownload(){

        String downloadFolder = FilePathHelper.getInstance().getDownloadFilePath(0);
        if(downloadFolder == null){
            Util.ShowToast(this, "无法修改存储文件夹权限！");
            return;
        }
        String fileName = Util.getMyPackageName(this) + ".apk";
        TvLog.log(TAG, "mDownloadUrl==" + mDownloadUrl, false);

        // The start event is reported on every attempt, including the channel fallback and user
        // retries.
        TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameDriveTVGameHallUpdate.getValue(), DownloadHallAppName, DownloadHallAppTvGameID, DownloadHallAppVersion, 0, "NULL");
        if(!TvGameHallDownloadNewManager.getInstance().startDownloadHallTask(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID, String.valueOf(versionCode), downloadFolder,
                mDownloadUrl, mTvGameDownloadObserver)){
            TvLog.log(TAG,"create download task fail", false);
        }
    }


}
