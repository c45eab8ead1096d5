/*
 * Narrows the game list to the games whose tvGameId appears in the developer id list held by
 * AppManager, keeping the input order.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.helper.AppManager;

import java.util.ArrayList;
import java.util.List;

public class DeveloperGameFilter implements IGameFilter {
    private static final String TAG = "DeveloperGameFilter";

    @Override
    public List<AppInfo> fiterApps(List<AppInfo> list) {
        return developerFilter(list);
    }


    /**
     * 过滤开发者游戏
     *
     * @param list 待过滤的游戏列表（全部游戏）
     * @return 开发者游戏列表，用于显示
     */
    private List<AppInfo> developerFilter(List<AppInfo> list) {
        List<AppInfo> developerList = new ArrayList<AppInfo>();
        ArrayList<Integer> developerTvGameId = (ArrayList<Integer>) AppManager.getInstance().getDeveloperList();
        TvLog.log(TAG, "developerTvGameId = " + developerTvGameId.toString() + "  list= " + list.toString(),
                false);
        // An empty id list yields null rather than an empty list, so callers must handle null.
        if (developerTvGameId.isEmpty()) {
            developerList = null;
        } else {
            // An app is added once per matching id, so an id listed twice adds the app twice.
            // Example: ids [5, 7] and apps with ids 7, 3, 5 give the apps with ids 7 and 5.
            for (AppInfo app : list) {
                for (int tvGameId : developerTvGameId) {
                    if (tvGameId == app.getTvGameId()) {
                        developerList.add(app);
                    }
                }
            }
            TvLog.log(TAG, " return developerList = " + developerList.toString(), false);
        }
        return developerList;
    }
}
