package com.tencent.ugame;

import android.content.Intent;

import com.tencent.tvgamehall.hall.HallApplication;

/**
 * Tells the hall whether uinput games can be played: the uinput service app is installed.
 */
public class UinputSupportChecker {
    public static boolean isUinputReady() {
        return HallApplication.getApplication().getPackageManager()
                .resolveService(new Intent(USupportGMServiceHelper.ACTION), 0) != null;
    }
}
