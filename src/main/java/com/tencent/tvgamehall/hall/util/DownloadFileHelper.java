/*
 * Downloads one URL into a named file under the app's download directory and reports the outcome
 * through LoadFileListener. The constructor starts the work at once on a DownloadFileThread. That
 * thread streams the HTTP body to disk and posts a finish or error message to mHandler. The
 * handler calls onDownloadSuccess(true) or onDownloadSuccess(false) on the thread whose looper it
 * was bound to. Setting cancelUpdate stops the copy between chunks.
 */
package com.tencent.tvgamehall.hall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.FilePathHelper;
import com.tencent.tvgamehall.loaddata.LoadFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileHelper {
    public static final String TAG = "DownloadFileHelper";
    /* 下载出错 */
    private static final int DOWNLOADERROR = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;

    public String downloadUrl;

    public String fileName;

    public Context context;

    /* 停止下载标志 */
    public boolean cancelUpdate = false;

    private LoadFileListener loadFileListener;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOADERROR:

                TvLog.log(TAG, "DOWNLOADERROR downloadUrl = " + (downloadUrl),
                        false);
                if (loadFileListener != null) {
                    loadFileListener.onDownloadSuccess(false);
                }
                break;
            case DOWNLOAD_FINISH:

                TvLog.log(TAG, "DOWNLOAD_FINISH downloadUrl= " + (downloadUrl),
                        false);
                if (loadFileListener != null) {
                    loadFileListener.onDownloadSuccess(true);
                }
                break;
            default:
                break;
            }
        }
    };

    public DownloadFileHelper(String downloadUrl, String fileName,
            Context context, LoadFileListener loadFileListener) {
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.context = context;

        TvLog.log(TAG, "downloadUrl = " + downloadUrl + "   fileName = "
                + fileName, false);

        // A null listener leaves the field null, and both handler cases check for that.
        if (loadFileListener != null) {
            this.loadFileListener = loadFileListener;
        }
        // With an empty URL or file name no thread starts and the listener is never called.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName))
            return;

        // The listener is assigned before the thread starts, so every message posted later finds
        // it.
        DownloadFileThread me = new DownloadFileThread();
        me.start();
    }

    /**
     * 下载文件线程
     */
    private class DownloadFileThread extends Thread {

        InputStream is = null;
        FileOutputStream fos = null;

        @Override
        public void run() {
            try {
                // 获得存储卡的路径
                String sdcardPath = FilePathHelper.getInstance()
                        .getDownloadFilePath(0)
                        + fileName;

                TvLog.log(TAG, "sdcardPath= " + sdcardPath,
                        false);
                URL url = new URL(downloadUrl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                // 创建输入流
                is = conn.getInputStream();

                // The path is FilePathHelper's download directory for index 0 with fileName
                // appended directly, with no separator added.
                File file = new File(sdcardPath);

                // An existing file is reused, and FileOutputStream then truncates it, so old
                // content does not survive.
                if (!file.exists()) {
                    file.createNewFile();
                }

                TvLog.log(TAG, "apkFile= " + file,
                        false);
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];

                while (true) {
                    int numread = is.read(buf);
                    // read returns -1 at end of stream. A zero count is also treated as completion
                    // here.
                    if (numread <= 0) {
                        // 下载完成
                        TvLog.log(TAG, "download is success",
                                false);
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                    if (cancelUpdate) {
                        break;
                    }
                }
            } catch (Exception e) {
                TvLog.log(TAG, "Exception " + e.toString(),
                        false);
                e.printStackTrace();
                // Any failure, such as a bad URL, a connection error or a write error, reports
                // false to the listener.
                mHandler.sendEmptyMessage(DOWNLOADERROR);
            } finally {
                // Streams are closed whether the copy finished, was cancelled or failed. Errors on
                // close are only logged.
                try {
                    if (fos != null)
                        fos.close();
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    TvLog.log(TAG, "Exception " + e.toString(),
                            false);
                    e.printStackTrace();
                }
            }
        }
    }

}
