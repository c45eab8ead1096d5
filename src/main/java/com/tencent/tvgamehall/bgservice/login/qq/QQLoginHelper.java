/*
 * Forwards QQ login calls unchanged to its own QQLoginImpl and relays the results to a
 * LoginCallback, tagged with the QQ account type. There is no game token step, and token replies
 * are ignored.
 */
package com.tencent.tvgamehall.bgservice.login.qq;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.bgservice.login.LoginCallback;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.LoginInfo;

public class QQLoginHelper {
    private static final String TAG = QQLoginHelper.class.getSimpleName();

    private QQLoginImpl mLoginImpl;

    private LoginCallback mLoginCallback;

    public QQLoginHelper() {
        mLoginImpl = new QQLoginImpl();
        mLoginImpl.setLoginCallback(mWtloginCallback);
    }

    /**
     * 监听器
     */
    public void setLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
    }

    /**
     * 验证登录
     */
    public boolean silentLogin(String userAccount) {
        // The returned flag is passed through unchanged. The actual login outcome arrives later
        // through onLoginResult.
        return mLoginImpl.silentLogin(userAccount);
    }

    /**
     * 扫码登录
     */
    public void getQrCode() {
        mLoginImpl.getQrCode();
    }

    /**
     * 退出登录
     */
    public void logout(String userAccount) {
        mLoginImpl.logout(userAccount);
    }

    /**
     * 停止查询扫码结果
     */
    public void stopLogin() {
        // Only stops polling for the scan result. The user stays logged in until logout is called.
        mLoginImpl.stopQueryCodeResult();
    }

    private QQLoginImpl.QQLoginCallback mWtloginCallback = new QQLoginImpl.QQLoginCallback() {
        @Override
        public void onGetQrCode(int retCode, String errMsg, String qrcodeImgPath) {
            TvLog.log(TAG, "onGetQrCode", true);
            // Events that arrive before setLoginCallback are lost, because nothing is queued.
            if (mLoginCallback != null) { mLoginCallback.onGetQrCode(Constant.AccountType.ACCOUNT_QQ.getValue(), qrcodeImgPath, retCode, errMsg); }
        }

        @Override
        public void onLoginResult(int retCode, String errMsg, LoginInfo loginInfo) {
            TvLog.log(TAG, "onLoginResult", true);
            if (mLoginCallback != null) {
                // Overwrites mAppId with a fixed id whatever the return code. Null login info is
                // forwarded as it is.
                if (loginInfo != null) { loginInfo.mAppId = String.valueOf(615002046L); }
                mLoginCallback.onLoginResult(Constant.AccountType.ACCOUNT_QQ.getValue(), loginInfo, retCode, errMsg);
            }
        }

        @Override
        public void onGetGameToken(int retCode, String errMsg, GameTokenInfo gameTokenInfo) {
            //do nothing
        }
    };

}
