/*
 * Filter for the default mode; it returns the given list itself, unchanged, including null.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import com.tencent.common.data.AppInfo;

import java.util.List;

public class AndroidGameFilter implements IGameFilter {

    @Override
    public List<AppInfo> fiterApps(List<AppInfo> list) {
        return list;
    }
}
