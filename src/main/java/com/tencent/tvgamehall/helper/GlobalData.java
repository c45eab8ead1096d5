/*
 * Holds shared values for the whole process in an eagerly created singleton: a cached app version
 * code and a UIN field. getVersionCode refreshes the cache from PackageManager for the context's
 * own package.
 */
package com.tencent.tvgamehall.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GlobalData {
    public static final String TAG = "GlobalData";
    
    private static GlobalData instance = new GlobalData();

    public int mVersionCode = -1;
    
    public long mUin;
    
    public static GlobalData getInstance() {
        return instance;
    }
    
    public int getVersionCode(Context cxt) {
        PackageManager pm = cxt.getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(cxt.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the last cached value is returned, which is -1 before any
        // successful lookup.
        return mVersionCode;
    }
}
