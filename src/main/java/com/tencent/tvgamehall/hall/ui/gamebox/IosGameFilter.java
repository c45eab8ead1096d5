/*
 * Keeps the games for which isNeedLogin((short) 0) is true, in input order, in a new list.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import com.tencent.common.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class IosGameFilter implements IGameFilter {

    @Override
    public List<AppInfo> fiterApps(List<AppInfo> list) {
        List<AppInfo> newlist = null;
        // Null is returned for a null or empty input and also when no game matches, never an empty
        // list.
        if (list == null || list.size() == 0) {
            return null;
        }
        newlist = new ArrayList<AppInfo>();
        for (AppInfo i : list) {
            if (i.isNeedLogin((short) 0)) {
                newlist.add(i);
            }
        }
        if (newlist.size() <= 0) {
            return null;
        }
        return newlist;
    }

}
