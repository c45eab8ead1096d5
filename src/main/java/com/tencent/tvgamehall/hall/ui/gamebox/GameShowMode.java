package com.tencent.tvgamehall.hall.ui.gamebox;

public interface GameShowMode {
    /**
     * APP 显示分类标签界面
     */
    // 默认为安卓界面
    public static final int APP_SHOW_MODE_DEFAULT = 0;
    /** 显示安卓APP */
    public static final int APP_SHOW_MODE_ANDROID = 0;
    /** 显示IOS APP, 需要登录的游戏 */
    public static final int APP_SHOW_MODE_IOS = 1;
    /** 显示U input APP , 原生虚拟触屏  */
    public static final int APP_SHOW_MODE_UINPUT = 2;
    /** 显示全部 Developer APP */
    public static final int APP_SHOW_MODE_DEVELOPER = 3;
    /** 全部Developer 游戏offline 的情况 在打开默认显示 */
    public static final int APP_SHOW_MODE_DEVELOPER_LOGOUT = 4;
}
