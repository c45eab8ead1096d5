/*
 * Callback that adds a game authorization result, with token info and game state, to QR code
 * reporting.
 */
package com.tencent.tvgamehall.bgservice.login;

import com.tencent.tvgamehall.login.GameTokenInfo;

public interface AuthCallback extends QrCodeCallback {
    public  void  onAuthResult(int accountType, String gameAppId, GameTokenInfo tokenInfo, int ret, String msg,
                               int gameState);

}
