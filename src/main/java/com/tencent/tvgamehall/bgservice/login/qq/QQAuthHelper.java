/*
 * Runs QQ authorization for a given game in two steps on its own QQLoginImpl: a login, either
 * silent by account or by QR code, and then a game token request for the logged-in uin. Login
 * results come back through mWtloginCallback, which stores the login info and chains the token
 * request, so the final outcome reaches AuthCallback only after the token reply or a login
 * failure. mLoginInfo marks a flow in progress, and stopAuth clears it.
 */
package com.tencent.tvgamehall.bgservice.login.qq;

import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.bgservice.login.AuthCallback;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.LoginInfo;

public class QQAuthHelper {
    private static final String TAG = QQAuthHelper.class.getSimpleName();

    private QQLoginImpl mAuthImpl;
    private LoginInfo mLoginInfo;
    /**
     * Set before each login starts, because onLoginResult reads it to request the token and both
     * result paths report it as a string.
     */
    private long mGameAppId;
    private AuthCallback mAuthCallback;

    public QQAuthHelper() {
        mAuthImpl = new QQLoginImpl();
        mAuthImpl.setLoginCallback(mWtloginCallback);
    }

    /**
     * Returns false without contacting the login layer when the account is null or empty.
     * Otherwise it returns silentLogin's answer, and the login outcome arrives later in
     * onLoginResult.
     */
    public boolean silentAuth(String userAccount, long _GameAppId) {
        boolean silentOK = false;
        if (!TextUtils.isEmpty(userAccount)) {
            mLoginInfo = null;
            mGameAppId = _GameAppId;
            silentOK = mAuthImpl.silentLogin(userAccount);
        }
        return silentOK;
    }

    public void auth(long _GameAppId) {
        mLoginInfo = null;
        mGameAppId = _GameAppId;
        // The QR image path comes back through onGetQrCode, and the scan outcome through
        // onLoginResult.
        mAuthImpl.getQrCode();
    }

    public void stopAuth(String userAccount) {
        // Cleared first so that a token reply still in flight is dropped by onGetGameToken.
        mLoginInfo = null;
        mAuthImpl.logout(userAccount);
        mAuthImpl.cancelRequest();
    }

    /**
     * 监听器
     */
    public void setAuthCallback(AuthCallback callback) {
        mAuthCallback = callback;
    }

    private QQLoginImpl.QQLoginCallback mWtloginCallback = new QQLoginImpl.QQLoginCallback() {
        @Override
        public void onGetQrCode(int retCode, String errMsg, String qrImgPath) {
            TvLog.log(TAG, "onGetQrCode ret=" + retCode, false);
            if (mAuthCallback != null) {
                mAuthCallback.onGetQrCode(Constant.AccountType.ACCOUNT_QQ.getValue(), qrImgPath, retCode,
                        errMsg);
            }
        }

        @Override
        public void onLoginResult(int retCode, String errMsg, LoginInfo loginInfo) {
            TvLog.log(TAG, "onLoginResult ret=" + retCode, false);
            // A zero code with null login info is treated as failure. On success nothing is
            // reported yet; the caller hears back only after onGetGameToken.
            if (retCode == 0 && loginInfo != null) {
                TvLog.log(TAG, "onLoginResult mUserAccount=" + loginInfo.mUin, false);
                mLoginInfo = loginInfo;
                mAuthImpl.getGameToken(String.valueOf(loginInfo.mUin), mGameAppId);
            } else {
                TvLog.log(TAG, "onLoginResult errMsg=" + errMsg, false);
                mLoginInfo = null;
                if (mAuthCallback != null) {
                    // Failure reports a null token, the login code, and the message prefixed with
                    // "login failed ".
                    mAuthCallback.onAuthResult(Constant.AccountType.ACCOUNT_QQ.getValue(),
                            String.valueOf(mGameAppId), null, retCode, "login failed " + errMsg, 0);
                }
            }
        }

        @Override
        public void onGetGameToken(int retCode, String errMsg, GameTokenInfo gameTokenInfo) {
            TvLog.log(TAG, "onGetGameToken ret=" + retCode, false);
            if (mLoginInfo == null) {
                // The flow was stopped or restarted after this token was requested.
                return;
            }
            if (mAuthCallback != null) {
                // The token gains the nick and image URL of the stored login. A null token is
                // still reported with its code.
                if (gameTokenInfo != null) {
                    gameTokenInfo.nickName = mLoginInfo.mNick;
                    gameTokenInfo.headImgUrl = mLoginInfo.mImgUrl;
                }
                mAuthCallback.onAuthResult(Constant.AccountType.ACCOUNT_QQ.getValue(),
                        String.valueOf(mGameAppId), gameTokenInfo, retCode, errMsg, 0);
            }
        }
    };

}
