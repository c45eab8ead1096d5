/*
 * Records the app's version code and an update timestamp in shared preferences when the app is
 * first run or upgraded, so later code can read when the current version took effect.
 */
package com.tencent.tvgamehall.hall.util;

import android.content.Context;

import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.util.Util;

public class AppUtil {

    /** 当前版本号 */
    public static final String CURRENT_VERSION = "current_version";

    public static void checkVersion(Context mContext) {
        int myVersionCode = Util.getMyVersionCode(mContext);
        TencentSharePrefence mTencentSharePrefence = TencentSharePrefence.getInstance(mContext);
        // A stored value of 0 is the default, meaning no version has been saved yet.
        int lastUserVersion = mTencentSharePrefence.getInt(CURRENT_VERSION, 0);

        // 首次使用
        if (lastUserVersion == 0) {
            mTencentSharePrefence.putInt(CURRENT_VERSION, myVersionCode);
            mTencentSharePrefence.putLong("tvhall_update_time", System.currentTimeMillis());

            // 版本升级
        } else if (lastUserVersion != myVersionCode) {

            // Only an upgrade rewrites the values; a lower installed version than the stored one
            // leaves both version and timestamp unchanged.
            if (lastUserVersion < myVersionCode) {
                mTencentSharePrefence.putInt(CURRENT_VERSION, myVersionCode);
                mTencentSharePrefence.putLong("tvhall_update_time", System.currentTimeMillis());

            }
        }
    }

}
