/*
 * Contract for running Runnables now or after a delay, with listener callbacks, single-task cancel
 * and a full stop.
 */
package com.tencent.tvgamehall.helper.threadpool;

public interface IThreadPool {
    public void post(TaskStateListener listener, Runnable task, Object userData);
    public void postDelay(TaskStateListener listener,Runnable task, Object userData, int delay);
    public void cancel(Runnable task);
    public void stopAll();
}
