/*
 * Keeps one process-wide list of update watchers and passes an integer update code to each of
 * them, in the order they were added. GroupUpdate reaches it through getInstance and calls
 * notifyUpdateWatchers with 1 for a forced update and 0 otherwise.
 */
package com.tencent.tvgamehall.update;

import com.tencent.commonsdk.log.TvLog;

import java.util.ArrayList;
import java.util.List;

public class ConcreteUpdateWatched implements UpdateWatched {
    public static String TAG = "ConcreteUpdateWatched";
    private static ConcreteUpdateWatched concreteUpdateWatched = null;
    private List<UpdateWatcher> watcherList = new ArrayList<UpdateWatcher>();

    /**
     * The whole method is synchronized, so the inner null check under the class lock repeats what
     * that already guarantees. The instance is created on the first call.
     */
    public static synchronized ConcreteUpdateWatched getInstance() {
        if (null == concreteUpdateWatched) {
            synchronized (ConcreteUpdateWatched.class) {
                if (null == concreteUpdateWatched) {
                    concreteUpdateWatched = new ConcreteUpdateWatched();
                }
            }
        }
        return concreteUpdateWatched;
    }

    @Override
    public void addUpdateWatcher(UpdateWatcher updateWatcher) {
        // Duplicates are not filtered, so a watcher added twice is notified twice and needs two
        // removes.
        watcherList.add(updateWatcher);
    }

    @Override
    public void removeUpdateWatcher(UpdateWatcher updateWatcher) {
        watcherList.remove(updateWatcher);
    }

    @Override
    public void notifyUpdateWatchers(int update) {
        TvLog.log(TAG, "notifyUpdateWatchers update = " + update + "  watcherList = " + watcherList,false);
        // The list is a plain ArrayList, so a watcher that adds or removes watchers from inside
        // update makes this loop throw ConcurrentModificationException.
        for (UpdateWatcher watched : watcherList) {
            watched.update(update);
        }
    }
}
