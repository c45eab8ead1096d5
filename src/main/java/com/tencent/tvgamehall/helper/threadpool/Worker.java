/*
 * Owns one thread that loops pulling tasks through its WorkerStateListener: it runs each task it
 * gets, and on null it waits on workerRunnable's monitor until waitup() notifies it. waitting is
 * true only while the thread sits in wait(), and isWorking reports its inverse to the pool. stop()
 * clears working and interrupts the thread, which then leaves the loop and drops its references
 * through release().
 */
package com.tencent.tvgamehall.helper.threadpool;

import com.tencent.commonsdk.log.TvLog;

public class Worker {
    private static final String TAG = "Worker";
    String wName = null;
    Thread workerThread = null;
    Runnable workerRunnable = null;
    WorkerStateListener workerStateListener = null;
    volatile Boolean waitting = false;
    private final Object waitLock = new Object();
    boolean working = true;
    int id;

    Worker(String classify, int i, WorkerStateListener l) {
        id = i;
        workerStateListener = l;
        wName = classify;
        TvLog.log(TAG, "Worker classify:" + wName + " id:" + id + " workerStateListener:"
                + workerStateListener, false);
        workerRunnable = (new Runnable() {
            @Override
            public void run() {
                while(true) {
                    // The monitor is held from fetching through running or waiting, so a notify
                    // from waitup() cannot land between finding the queue empty and entering
                    // wait().
                    synchronized (workerRunnable) {
                        try {
                            RunnableTask task = null;
                            synchronized (waitLock) {
                                task = workerStateListener.onWorkerWaitup(id);
                            }
                            if (task != null) {
                                runTask(task);
                            } else {
                                synchronized (waitLock) {
                                    waitting = true;
                                }
                                workerRunnable.wait();
                                synchronized (waitLock) {
                                    waitting = false;
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (!working) {
                        release();
                        break;
                    }
                }
            }
        });


        workerThread = new Thread(workerRunnable, "Thread Worker");
        workerThread.start();
    }

    /**
     * Also true for a thread that has not yet reached wait(); the pool only wakes workers for
     * which this is false.
     */
    public boolean isWorking() {
        TvLog.log(TAG, "classify:" + wName + " id:" + id + " isWorking waitting:" + waitting
                , false);
        return !waitting;
    }

    public int id() {
        TvLog.log(TAG, "classify:" + wName + " id:" + id, false);
        return id;
    }

    final void runTask(RunnableTask task) {
        TvLog.log(TAG, "classify:" + wName + " id:" + id + " runTask:" + task.id, false);
        if (task.listener != null) {
            task.listener.onTaskBegin(task.data);
        }

        task.runnable.run();

        if (task.listener != null) {
            task.listener.onTaskFinish(task.data);
        }
    }

    /**
     * Notifying needs workerRunnable's monitor, so this call blocks while the worker thread holds
     * it.
     */
    public void waitup(){
        TvLog.log(TAG, "classify:" + wName + " id:" + id + " waitup", false);
        synchronized (workerRunnable) {
            try {
                workerRunnable.notify();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Only flags and interrupts; the thread exits by itself once the current task or wait ends.
     */
    public void stop(){
        TvLog.log(TAG, "classify:" + wName + " id:" + id + " stop", false);
        if (workerThread != null) {
            working = false;
            workerThread.interrupt();
        }
    }

    final void release() {
        TvLog.log(TAG, "classify:" + wName + " id:" + id + " release", false);
        workerThread = null;
        workerRunnable = null;
        workerStateListener = null;
    }
}
