/*
 * Downloads an update APK for this app, shows its percentage progress and hands the file to an
 * installer only if the archive's first signing certificate passes a check. The certificate is
 * hashed with MD5 and rendered as hex, then checked against Util.isWhieListSinature or compared
 * with Util.getSignature(). Static show and hide open or dismiss the single screen through
 * intents, guarded by the shared isShow flag. onCreate puts the channel id into the URL's "$C$"
 * placeholder and starts the download, and the anonymous TaskObserver drives every later step.
 * After a first failure the URL is rebuilt with a fixed fallback channel id and downloaded once
 * more.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.download.multiplex.FileDownload;
import com.tencent.common.download.multiplex.download.DownloadErrInfo;
import com.tencent.common.download.multiplex.download.DownloadTask;
import com.tencent.common.download.multiplex.task.Task;
import com.tencent.common.download.multiplex.task.TaskObserver;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppInstallHelper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UpdateGameHallActivity extends ActivityBase {

    public static final String TAG = UpdateGameHallActivity.class.getSimpleName();
    public static final String SHOW_ACTION = "show.UpdateGameHallActivity";
    public static final String HODE_ACTION = "hide.UpdateGameHallActivity";
    public static final String EXTRA_URL = "EXTRA_URL";
    /**
     * Shared by all callers: it is set before launching and cleared by hide, by the hide action in
     * onNewIntent and by onDestroy, so repeated show calls launch at most once while it stays
     * true.
     */
    public static boolean isShow = false;
    private ProgressBar mProgressBar = null;
    private TextView mProgressMsg = null;
    private String mDownloadUrl = null;
    private Animation mLoadingAnimation = null;
    private String mFilenameString = null;
    /**
     * True until the first failure; the failure handler uses it to allow exactly one retry with
     * the fallback id.
     */
    protected boolean isGameChannelId = true;
    private Handler handler = new Handler();
    /**
     * Maps a download URL to the full local path of its APK, written only after the signature
     * check passes.
     */
    public static Map<String, String> filenameMap = new HashMap<String, String>();
    /**
     * Raw URL from the intent, kept with its "$C$" placeholder so the retry can substitute a
     * different id.
     */
    private String urlString;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this launch from a context that is not an activity.
     */
    public static void show(Context ctx, String url) {
        if (!isShow) {
            isShow = true;
            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            intent.putExtra(EXTRA_URL, url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(ctx, UpdateGameHallActivity.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * Sends the hide action to the running instance, whose onNewIntent finishes it; no URL extra
     * is needed.
     */
    public static void hide(Context ctx) {
        if (isShow) {
            isShow = false;
            Intent intent = new Intent();
            intent.setAction(HODE_ACTION);
            intent.setClass(ctx, UpdateGameHallActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_gamehall_dialog);
        urlString = getIntent().getStringExtra(EXTRA_URL);
        mProgressMsg = (TextView) findViewById(R.id.update_showValue);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress_horizontal);
        mProgressBar.setIndeterminate(false);
        // Without a URL extra the dialog appears but no download starts.
        if (urlString != null) {
            // A URL containing "$C$" with channel id 7 gets "7" in place of the placeholder.
            mDownloadUrl = urlString.replace("$C$", ((Util.getChannelId()) + ""));
            mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            mLoadingAnimation.setInterpolator(lin);
            startDownload();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the hide action is acted on; any other intent delivered to a running instance is
        // ignored.
        if (intent.getAction().equals(HODE_ACTION)) {
            isShow = false;
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing here means a later show call can launch again even when the screen closed by
        // finish or the back key.
        isShow = false;
        super.onDestroy();
    }

    /**
     * The observer is registered for the current mDownloadUrl before the download starts. The file
     * is always named after this app's package plus ".apk", so the retry writes to the same name.
     * If no folder is returned, only a toast is shown and nothing downloads.
     */
    private void startDownload() {
        FileDownload.addObserver(mDownloadUrl, mTaskObserver);
        String downloadFolder = FilePathHelper.getInstance().getDownloadFilePath(0L);
        if (downloadFolder == null) {
            Util.ShowToast(this, "无法修改存储文件夹权限！");
        } else {
            String downloadFileName = Util.getMyPackageName(this) + ".apk";
            Util.log(TAG, "mDownloadUrl==" + mDownloadUrl, false);
            // A false result means the download could not be started; the user only sees a toast.
            boolean ret = FileDownload.startDownloadFile(mDownloadUrl, downloadFolder, downloadFileName, mTaskObserver);
            if (!ret) {
                Util.ShowToast(this, "下载错误");
            }
        }
    }

    private TaskObserver mTaskObserver = new TaskObserver() {

        @Override
        public void onTaskCreated(Task task) {

        }

        @Override
        public void onTaskStarted(Task task) {
            mProgressBar.setProgress(0);
        }

        @Override
        public void onTaskProgress(final Task task) {
            // Views may only be touched on the UI thread, so the progress value is read and shown
            // inside the posted runnable.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int pro = ((DownloadTask) task).getProgress();
                    mProgressMsg.setText(pro + "%");
                    mProgressBar.setProgress(pro);
                }
            });
        }

        @Override
        public void onTaskCompleted(final Task task) {
            Util.log(TAG, "onComplete errCode:" + task.mStatus, false);
            // The event name carries the raw status byte, so status 3 yields
            // "TvGameHallUpdateDownloadResult3".
            String downloadResult = "TvGameHallUpdateDownloadResult" + Byte.toString(task.mStatus);
            StatisticsReporter.getInstance().reportEvent(downloadResult, true, -1, -1, null, true);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mProgressBar.setProgress(100);
                    mProgressMsg.setText("100%");
                }
            });
            // Only the task for the current URL is verified; after a retry that is the URL rebuilt
            // with the fallback id.
            if (task.getTaskUrl().equals(mDownloadUrl)) {
                PackageManager pm = getPackageManager(); // 获得PackageManager对象
                // The archive path is the folder path concatenated with the file name.
                // GET_SIGNATURES fills info.signatures; if the archive can't be parsed, info is
                // null and the dialog stays open.
                PackageInfo info = pm.getPackageArchiveInfo(((DownloadTask) task).getFileFolderPath()
                        + ((DownloadTask) task).getFileName(), PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SIGNATURES);
                if (info != null) {
                    Signature[] s = info.signatures;
                    // Only the first certificate in the array is hashed.
                    byte[] b = s[0].toByteArray();
                    byte[] sigDigest = null;
                    try {
                        sigDigest = MessageDigest.getInstance("MD5").digest(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The MD5 digest as a hex string is the value compared in the next check.
                    String sSign = new String(Util.convertByteArrayToHexArray(sigDigest));
                    if (Util.isWhieListSinature(sSign) || sSign.equals(Util.getSignature())) {
                        StatisticsReporter.getInstance().reportEvent("TheDownloadTvGameHallCheckSignatureSuccess",
                                true, -1, -1, null, true);
                        String filenameString = ((DownloadTask) task).getFileFolderPath()
                                + ((DownloadTask) task).getFileName();
                        if (filenameString != null && filenameString.length() > 0) {
                            mFilenameString = filenameString;
                            // Records where the verified APK lives, keyed by its URL, before
                            // installation is requested.
                            filenameMap.put(mDownloadUrl, mFilenameString);
                            AppInstallHelper.getInstance().installApk(
                                    HallApplication.getApplication().getResources()
                                            .getString(R.string.app_name), filenameString);
                            // The screen closes right after the installer is invoked.
                            UpdateGameHallActivity.this.finish();
                        }
                    } else {
                        StatisticsReporter.getInstance().reportEvent("TvGameHallCheckSignatureSuccess", true, -1, -1,
                                null, true);
                        Util.logErr(TAG, "The downloaded update tvgamehall has wrong Signature, the Signature is "
                                + sSign, true);
                        // This callback may arrive off the UI thread, so the toast and finish are
                        // posted to it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Util.ShowToast(UpdateGameHallActivity.this, "安装包错误！");
                                UpdateGameHallActivity.this.finish();
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onTaskFailed(Task task) {
            StatisticsReporter.getInstance().reportEvent("download GameChannel error", false, -1, -1, null, false);
            // First failure: observers are moved to the rebuilt URL and the download restarts
            // once.
            if (isGameChannelId) {
                // retry once with the fallback channel id
                FileDownload.removeObserver(mDownloadUrl, mTaskObserver);
                // Substitutes into the untouched urlString, so the placeholder is still present to
                // replace.
                mDownloadUrl = urlString.replace("$C$", "200000031");
                FileDownload.addObserver(mDownloadUrl, mTaskObserver);
                isGameChannelId = false;
                startDownload();
            } else {
                final int errcode = ((DownloadTask) task).getErrorCode();
                // An error code of 0 produces no toast after the retry has also failed.
                if (errcode != 0) {
                    // handler is created with the activity on the main thread, so the toast runs
                    // there.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Util.ShowToast(UpdateGameHallActivity.this, DownloadErrInfo.getErrInfo(errcode));
                        }
                    });
                }
            }

        }

        @Override
        public void onTaskExtEvent(Task task) {

        }
    };
}
