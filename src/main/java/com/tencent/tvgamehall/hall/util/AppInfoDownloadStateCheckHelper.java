/*
 * Checks whether an APK file on disk matches the size recorded in its app info, allowing a one
 * percent difference.
 */
package com.tencent.tvgamehall.hall.util;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;

import java.io.File;

public class AppInfoDownloadStateCheckHelper {
    private static String TAG = AppInfoDownloadStateCheckHelper.class.getSimpleName();
    /**
     * 检测当前apk文件大小是否与应用信息一致（误差不超过1%）
     *
     * @param fileAPK
     * @param appInfo
     * @return
     */
    public static boolean checkApkAvail(File fileAPK, AppInfo appInfo) {
        boolean bVal = false;
        if (fileAPK.exists()) {
            long apkSize = fileAPK.length();
            long appSize = appInfo.getApkFileSize();

            TvLog.log(TAG, "apkSize=" + apkSize + " appSize:" + appSize, false);
            // The tolerance is 1% of the expected size: for appSize 1,000,000 any file from
            // 990,000 to 1,010,000 bytes passes. A missing file returns false.
            if (Math.abs(appSize - apkSize) <= appSize * 0.01f) {
                bVal = true;
            }
        }

        return bVal;
    }
}
