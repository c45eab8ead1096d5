/*
 * Bundles a Runnable with its listener, user data and delay, and stamps each instance with a
 * sequential id.
 */
package com.tencent.tvgamehall.helper.threadpool;

import com.tencent.commonsdk.log.TvLog;

public class RunnableTask {
    public Runnable runnable;
    public TaskStateListener listener;
    public Object data;
    public int delay;
    public int id;
    private static int _id=0;

    public RunnableTask(Runnable task, TaskStateListener l, Object data, int delay) {
        TvLog.log("RunnableTask", "RunnableTask Runnable:" + task + " TaskStateListener:"
                + l + " data:" + data, false);
        this.runnable = task;
        this.listener = l;
        this.data = data;
        this.delay = delay;
        // The class-level lock keeps ids distinct when tasks are built on several threads; the int
        // counter wraps negative after Integer.MAX_VALUE.
        synchronized (RunnableTask.class) {
            this.id = _id++;
        }
    }
}
