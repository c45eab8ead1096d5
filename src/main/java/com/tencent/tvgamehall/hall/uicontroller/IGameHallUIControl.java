/*
 * Callback a game hall UI implements to react to its retry button.
 */
package com.tencent.tvgamehall.hall.uicontroller;

public interface IGameHallUIControl {
    /**
     * 点击重试按钮回调
     */
    public void onRetryBtnClick();
}
