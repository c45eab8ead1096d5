package com.tencent.tvgamehall.helper.threadpool;

/**
 * Supplies the next task to a worker; null tells the worker to wait.
 */
public interface WorkerStateListener {
    public RunnableTask onWorkerWaitup(int id);
}
