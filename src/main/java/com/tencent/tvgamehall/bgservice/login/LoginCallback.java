/*
 * Callback that adds login results and logout notice to QR code reporting.
 */
package com.tencent.tvgamehall.bgservice.login;

import com.tencent.tvgamehall.login.LoginInfo;

public interface LoginCallback extends QrCodeCallback {
    void onLoginResult(int accountType, LoginInfo loginInfo, int ret, String msg);

    void onLogout();
}
