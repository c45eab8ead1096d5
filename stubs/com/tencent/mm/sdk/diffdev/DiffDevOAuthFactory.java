/*
 * Stand-in for the WeChat SDK's diff-device OAuth (com.tencent.mm.sdk.diffdev), which can't be had
 * here: only the members the app calls. auth() checks the signature that the hall's signature
 * server (the servers' stand-in) made, shows a QR code (standin.SignIn) and waits until a run or test
 * scans it (SignIn.scan); then the phone confirms and the app gets an auth code that the login
 * check of the servers' stand-in accepts. Replies come on the main thread.
 */
package com.tencent.mm.sdk.diffdev;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import standin.SignIn;

public class DiffDevOAuthFactory {
    public static IDiffDevOAuth getDiffDevOAuth() {
        return new IDiffDevOAuth() {
            private final Handler mMain = new Handler(Looper.getMainLooper());
            private OAuthListener mListener;
            private String mCode;

            @Override
            public boolean auth(String appId, String scope, String nonce, String timestamp, String signature,
                    String schemeData, OAuthListener listener) {
                if (!("wxsig:" + appId + ":" + nonce + ":" + timestamp).equals(SignIn.verify(signature))) {
                    return false;
                }
                mListener = listener;
                final String code = SignIn.newCode("wx", user -> mMain.post(() -> onScanned(appId, user)));
                mCode = code;
                final byte[] png = SignIn.qrImage(code, 4);
                mMain.post(() -> {
                    if (mListener != null && code.equals(mCode)) mListener.onAuthGotQrcode(null, png);
                });
                return true;
            }

            private void onScanned(String appId, String[] user) {
                if (mListener == null) return;
                mListener.onQrcodeScanned();
                // The user confirms on the phone: the auth code names the WeChat user for the hall's server.
                String nick = Base64.encodeToString(user[1].getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                mListener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, SignIn.sign("wxcode:" + appId + ":" + user[0] + ":" + nick));
            }

            @Override
            public void stopAuth() {
                SignIn.dropCode(mCode);
                mCode = null;
            }

            @Override
            public void removeAllListeners() {
                mListener = null;
            }
        };
    }
}
