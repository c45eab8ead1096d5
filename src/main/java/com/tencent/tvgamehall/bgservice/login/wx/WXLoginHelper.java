package com.tencent.tvgamehall.bgservice.login.wx;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.login.AuthCallback;
import com.tencent.tvgamehall.bgservice.login.LoginCallback;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.LoginUtil;

/**
 * Hall login with WeChat: the WXAuthHelper QR flow for the hall's own WeChat app id, reported to a
 * LoginCallback the way QQLoginHelper reports QQ. The auth code goes as the skey, for the server to
 * verify.
 */
public class WXLoginHelper {
    private static final String TAG = WXLoginHelper.class.getSimpleName();

    private WXAuthHelper mAuthHelper = new WXAuthHelper();
    private LoginCallback mLoginCallback;

    public WXLoginHelper() {
        mAuthHelper.setAuthCallback(mAuthCallback);
    }

    public void setLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
    }

    public void getQrCode() {
        mAuthHelper.getQrCode(LoginUtil.TV_WX_APP_ID);
    }

    private AuthCallback mAuthCallback = new AuthCallback() {
        @Override
        public void onGetQrCode(int accountType, String qrcodeImgPath, int ret, String msg) {
            if (mLoginCallback != null) {
                mLoginCallback.onGetQrCode(accountType, qrcodeImgPath, ret, msg);
            }
        }

        @Override
        public void onAuthResult(int accountType, String appId, GameTokenInfo tokenInfo, int ret, String msg,
                int state) {
            TvLog.log(TAG, "onAuthResult ret=" + ret + " state=" + state, true);
            // A cancel on the phone reloads the QR code in WXAuthHelper, so only the end of an
            // auth is a login result.
            if (mLoginCallback == null || state == LoginUtil.State.STATE_USER_CANCELED_AUTH.ordinal()) {
                return;
            }
            LoginInfo info = null;
            if (tokenInfo != null) {
                info = new LoginInfo();
                info.mLoginType = LoginInfo.TYPE_LOGIN_WX;
                info.mAppId = appId;
                info.mSKey = tokenInfo.wxAuthCode;
            }
            mLoginCallback.onLoginResult(accountType, info, info != null ? 0 : ret, msg);
        }
    };
}
