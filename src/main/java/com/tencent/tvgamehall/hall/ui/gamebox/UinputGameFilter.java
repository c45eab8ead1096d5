/*
 * When uinput is not ready, removes the apps for which isAddinType((short) 2) is true from the
 * given list in place and returns that same list; otherwise it returns the list untouched.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.ugame.UinputSupportChecker;

import java.util.List;

public class UinputGameFilter implements IGameFilter {
    private static final String TAG = "UinputGameFilter";

    @Override
    public List<AppInfo> fiterApps(List<AppInfo> list) {
        return uinputFilter(list);
    }

    private List<AppInfo> uinputFilter(List<AppInfo> in) {
        TvLog.log(TAG, "uinputFilter", false);
        if (!UinputSupportChecker.isUinputReady()) {
            TvLog.log(TAG, "UinputSupported false", false);
            if (in != null && in.size() > 0) {
                int i = 0;
                // The index advances only when nothing was removed, since a removal shifts the
                // next app into slot i; for example, with A and C matching, [A, B, C] ends as [B]
                // after three passes.
                do {
                    AppInfo app = in.get(i);
                    if (app.isAddinType((short) 2)) {
                        in.remove(app);
                    } else {
                        i++;
                    }
                } while (in.size() > i);
            }
        }
        return in;
    }
}
