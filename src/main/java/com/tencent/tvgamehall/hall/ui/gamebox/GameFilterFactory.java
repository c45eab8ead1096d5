/*
 * Maps a GameShowMode value to a new filter instance on each call. The Android, iOS, uinput and
 * developer modes each get their own filter. Any other value, including
 * APP_SHOW_MODE_DEVELOPER_LOGOUT, falls to the Android filter, which returns the list unchanged.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

public class GameFilterFactory {

    public static IGameFilter getFilter(int flag) {
        IGameFilter mGameFilter;
        switch (flag) {
            case GameShowMode.APP_SHOW_MODE_ANDROID:
                mGameFilter = new AndroidGameFilter();
                break;

            case GameShowMode.APP_SHOW_MODE_IOS:
                mGameFilter = new IosGameFilter();
                break;

            case GameShowMode.APP_SHOW_MODE_UINPUT:
                mGameFilter = new UinputGameFilter();
                break;
            case GameShowMode.APP_SHOW_MODE_DEVELOPER:
                mGameFilter = new DeveloperGameFilter();
                break;
            default:
                mGameFilter = new AndroidGameFilter();
                break;
        }
        return mGameFilter;
    }
}
