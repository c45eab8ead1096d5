package com.prilalia.providers.downloads;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.prilalia.providers.DownloadManager;
import com.tencent.commonsdk.log.TvLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads the pending rows of DownloadProvider over HTTP, one thread each. A paused row goes on
 * from its bytes_so_far with a Range request. Progress is written to the row at most twice a
 * second. The end of each download is broadcast: DOWNLOAD_COMPLETED, or DOWNLOAD_OTHER with the
 * failure reason. No network pauses a download; stopping the service pauses the running ones.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Set<Long> mActive = new HashSet<Long>();
    private volatile boolean mStopped;
    private int mLastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, null,
                DownloadManager.COLUMN_STATUS + "=?", new String[]{String.valueOf(DownloadManager.STATUS_PENDING)}, null);
        while (cursor != null && cursor.moveToNext()) {
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            final int tvgameId = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TVGAMEID));
            final String url = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
            final String path = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DATA));
            final long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_SO_FAR));
            synchronized (mActive) {
                if (!mActive.add(id)) {
                    continue;
                }
            }
            new Thread("download-" + tvgameId) {
                @Override
                public void run() {
                    try {
                        download(id, tvgameId, url, path, soFar);
                    } finally {
                        synchronized (mActive) {
                            mActive.remove(id);
                            if (mActive.isEmpty()) {
                                stopSelf(mLastStartId);
                            }
                        }
                    }
                }
            }.start();
        }
        if (cursor != null) {
            cursor.close();
        }
        synchronized (mActive) {
            mLastStartId = startId;
            if (mActive.isEmpty()) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mStopped = true;
        super.onDestroy();
    }

    private void download(long id, int tvgameId, String url, String path, long soFar) {
        TvLog.log(TAG, "download tvgameId=" + tvgameId + " url=" + url + " from " + soFar, false);
        if (!isNetworkConnected()) {
            end(id, tvgameId, path, DownloadManager.STATUS_PAUSED, DownloadManager.PAUSED_WAITING_FOR_NETWORK, null);
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            end(id, tvgameId, path, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_FILE_ERROR, null);
            return;
        }
        if (!file.exists()) {
            soFar = 0;
        }
        ContentValues values = new ContentValues();
        values.put(DownloadManager.COLUMN_STATUS, DownloadManager.STATUS_RUNNING);
        if (!update(id, values)) {
            return;
        }
        HttpURLConnection connection = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (soFar > 0) {
                connection.setRequestProperty("Range", "bytes=" + soFar + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                soFar = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                end(id, tvgameId, path, DownloadManager.STATUS_FAILED, code >= 400 ? code : DownloadManager.ERROR_UNHANDLED_HTTP_CODE, null);
                return;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : soFar + length;
            if (length > 0 && dir.getUsableSpace() < length) {
                end(id, tvgameId, path, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_INSUFFICIENT_SPACE, null);
                return;
            }
            values.put(DownloadManager.COLUMN_TOTAL_SIZE, total);
            values.put(DownloadManager.COLUMN_BYTES_SO_FAR, soFar);
            if (!update(id, values)) {
                return;
            }
            try {
                out = new FileOutputStream(file, soFar > 0);
            } catch (IOException e) {
                end(id, tvgameId, path, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_FILE_ERROR, null);
                return;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16 * 1024];
            long lastUpdate = System.currentTimeMillis();
            for (int n; (n = in.read(buffer)) > 0; ) {
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    end(id, tvgameId, path, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_FILE_ERROR, soFar);
                    return;
                }
                soFar += n;
                if (mStopped) {
                    end(id, tvgameId, path, DownloadManager.STATUS_PAUSED, DownloadManager.PAUSED_UNKNOWN, soFar);
                    return;
                }
                if (System.currentTimeMillis() - lastUpdate >= PROGRESS_INTERVAL_MS) {
                    lastUpdate = System.currentTimeMillis();
                    ContentValues progress = new ContentValues();
                    progress.put(DownloadManager.COLUMN_BYTES_SO_FAR, soFar);
                    if (!update(id, progress)) {
                        return;
                    }
                }
            }
            out.close();
            out = null;
            end(id, tvgameId, path, DownloadManager.STATUS_SUCCESSFUL, 0, soFar);
        } catch (IOException e) {
            TvLog.log(TAG, "download tvgameId=" + tvgameId + " " + e, false);
            if (isNetworkConnected()) {
                end(id, tvgameId, path, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_HTTP_DATA_ERROR, soFar);
            } else {
                end(id, tvgameId, path, DownloadManager.STATUS_PAUSED, DownloadManager.PAUSED_WAITING_FOR_NETWORK, soFar);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to keep
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Writes the final state of a download and broadcasts a completion or a failure. */
    private void end(long id, int tvgameId, String path, int status, int reason, Long soFar) {
        ContentValues values = new ContentValues();
        values.put(DownloadManager.COLUMN_STATUS, status);
        values.put(DownloadManager.COLUMN_REASON, reason);
        if (soFar != null) {
            values.put(DownloadManager.COLUMN_BYTES_SO_FAR, soFar);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                values.put(DownloadManager.COLUMN_TOTAL_SIZE, soFar);
            }
        }
        if (!update(id, values)) {
            return;
        }
        TvLog.log(TAG, "download tvgameId=" + tvgameId + " status=" + status + " reason=" + reason, false);
        Intent intent;
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETED);
            intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_FILENAME, path);
        } else if (status == DownloadManager.STATUS_FAILED) {
            intent = new Intent(DownloadManager.ACTION_DOWNLOAD_OTHER);
            intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_STATUS, reason);
        } else {
            return;
        }
        intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) tvgameId);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /** False when the row is gone: the download was removed, and its thread stops. */
    private boolean update(long id, ContentValues values) {
        return getContentResolver().update(DownloadProvider.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)}) > 0;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
