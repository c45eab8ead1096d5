/*
 * Strategy for narrowing a game list; GameFilterFactory picks the implementation by show mode.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import com.tencent.common.data.AppInfo;

import java.util.List;

public interface IGameFilter {
    /** 过滤游戏列表 */
    List<AppInfo> fiterApps(List<AppInfo> list);

}
