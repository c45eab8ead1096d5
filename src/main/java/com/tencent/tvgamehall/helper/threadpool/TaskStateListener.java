/*
 * Callbacks a pool can fire around a task, each receiving the user data posted with it.
 */
package com.tencent.tvgamehall.helper.threadpool;

public interface TaskStateListener {
    public void onTaskBegin(Object userData);
    public void onTaskFinish(Object userData);
    public void onTaskStop(Object userData, Throwable ex);
}
