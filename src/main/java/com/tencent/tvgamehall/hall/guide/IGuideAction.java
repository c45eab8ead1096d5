/*
 * Lists the operations a guide flow can call: reporting and watching the connection, checking
 * controller groups and the game's controller, checking authorization, starting or killing a game,
 * and clearing state.
 */
package com.tencent.tvgamehall.hall.guide;

import android.content.Context;

import com.tencent.common.data.AppInfo;
import com.tencent.tvgamehall.login.GameTokenInfo;

public interface IGuideAction {
    public void onConnectStateChanged(boolean success);

    public void onGroupUpdate();

    public void checkGroupUpdate(int connectType);

    public void checkController(AppInfo appInfo);

    public void verifyGameController(AppInfo appInfo);

    public boolean checkAuthorize(int result, AppInfo appInfo);

    public void listenConnectionState();

    public void startGame(Context context, AppInfo appInfo, GameTokenInfo token, boolean bResumPreGame,
            String gameCode, boolean openImmediately, boolean enableTouchpad);

    public void clear();

    public void killGame();
}
