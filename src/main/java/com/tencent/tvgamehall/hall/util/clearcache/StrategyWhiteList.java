/*
 * Works like the file type strategy, deleting APK and image files older than seven days and all
 * other types older than three. First, though, it skips any file whose absolute path is on the
 * list kept by ClearCacheWhiteListHelper. One instance is shared through getInstance.
 */
package com.tencent.tvgamehall.hall.util.clearcache;

import android.util.Log;

import com.tencent.commonsdk.log.TvLog;

import java.io.File;

public class StrategyWhiteList extends ClearCacheStrategyBase {
    private final static String TAG = StrategyWhiteList.class.getSimpleName();

    /**
     * Seven days is 604,800,000 ms and three days is 259,200,000 ms.
     */
    private long sevenDayMillis = 7 * 24 * 60 * 60 * 1000;
    private long threeDayMillis = 3 * 24 * 60 * 60 * 1000;

    private volatile static StrategyWhiteList instance;

    protected StrategyWhiteList() {
        TvLog.log(TAG, "StrategyWhiteList", false);
    }

    public static StrategyWhiteList getInstance() {
        if (instance == null) {
            synchronized (StrategyWhiteList.class) {
                if (instance == null) {
                    instance = new StrategyWhiteList();
                }
            }
        }
        return instance;
    }

    @Override
    protected void deleteFile(File file) {
        super.deleteFile(file);
        TvLog.log(TAG, "deleteFile", false);

        try {
            // The whitelist check comes after the existence check, so isWhiteFile only sees
            // existing files. While the list stays empty, isWhiteFile may reload it from
            // SharedPreferences once for every file.
            if (null == file || !file.exists() || ClearCacheWhiteListHelper.isWhiteFile(file)) {
                TvLog.log(TAG, "file is null or not exist or in whitefilelist, file = " + file, false);
                return;
            }

            long currentTime = System.currentTimeMillis();
            FileTypeHelper.FileType type = FileTypeHelper.getFileType(file);
            switch (type) {
                case APK_TYPE:
                case IMAGE_TYPE:
                    // For example, an APK changed four days ago is kept, while a .dltmp download
                    // of the same age is removed.
                    if (currentTime - file.lastModified() > sevenDayMillis) {
                        TvLog.log(TAG, "delete seven days ago file:" + file, false);
                        file.delete();
                    }
                    break;
                case APK_DOWNLOAD_TEMP_TYPE:
                case TXT_TYPE:
                case ZIP_TYPE:
                case VIDEO_TYPE:
                case UNKNOW_TYPE:
                    if (currentTime - file.lastModified() > threeDayMillis) {
                        TvLog.log(TAG, "delete three days ago file:" + file, false);
                        file.delete();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TvLog.logErr(TAG, "Exception e=" + Log.getStackTraceString(e), false);
        }
    }

}
