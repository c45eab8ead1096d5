/*
 * Stand-in for the push SDK's registration (the push service can't be had here): registering
 * answers, off the caller's thread, with this device's token, made once and kept in the app's
 * preferences; registering with an account only records the account.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
    private static final String PREFS = "xg_push_standin";

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String token = sp.getString("token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString("token", token).apply();
                }
                callback.onSuccess(token, 0);
            }
        }, "XGPushRegister").start();
    }

    public static void registerPush(Context context, String account) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", account).apply();
    }
}
