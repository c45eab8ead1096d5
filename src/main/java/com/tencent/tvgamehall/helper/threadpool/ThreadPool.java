/*
 * Runs posted Runnables on at most pSize Worker threads, timing delayed posts on the main thread's
 * Looper. An immediate post appends a RunnableTask to a first-in first-out queue, then wakes an
 * idle worker or starts a new one; workers pull tasks back through workerStateListener and wait
 * when the queue is empty. A delayed post sits in delayTasks as a DelayRunnable until its time
 * comes, then joins the same queue. Workers, queued tasks and delayed tasks each have their own
 * lock object.
 */
package com.tencent.tvgamehall.helper.threadpool;

import android.os.Handler;
import android.os.Looper;

import com.tencent.commonsdk.log.TvLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class ThreadPool implements IThreadPool{
    private static final String TAG = "ThreadPool";
    public static final short POOL_DEFAULT_SIZE = 3;
    //workers
    private HashSet<Worker> workers = null;
    private final Object mWorkersLock = new Object();
    //tasks
    private LinkedList<RunnableTask> tasks = new LinkedList<RunnableTask>();
    private final Object mTaskLock = new Object();
    //delayTasks
    private LinkedList<DelayRunnable> delayTasks = new LinkedList<DelayRunnable>();
    private final Object mDelayTasksLock = new Object();
    private String tName = null;
    private int pSize = POOL_DEFAULT_SIZE;
    /**
     * Delayed entries fire on the main thread, but DelayRunnable.run only queues the task, so the
     * Runnable itself still runs on a worker thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());//for delay

    public ThreadPool (String name) {
        TvLog.log(TAG, "ThreadPool name:" + name , false);
        init(name, POOL_DEFAULT_SIZE);
    }

    public ThreadPool (String name, int size) {
        TvLog.log(TAG, "ThreadPool name:" + name + " size:" + size , false);
        init(name, size);
    }

    private void init(String name, int size) {
        TvLog.log(TAG, "init name:" + name + " size:" + size , true);
        tName = name;
        pSize = size;
        // A size of zero or below falls back to POOL_DEFAULT_SIZE, so new ThreadPool("x", 0)
        // allows up to 3 workers.
        if (pSize <= 0)	{
            pSize = POOL_DEFAULT_SIZE;
        }
        workers = new HashSet<Worker>(pSize);
    }

    /**
     * Called on a worker's own thread whenever it looks for work; null tells the worker to wait.
     */
    private WorkerStateListener workerStateListener = new WorkerStateListener() {

        @Override
        public RunnableTask onWorkerWaitup(int wId) {
            TvLog.log(TAG, tName + " onTaskDone id:" + wId, false);
            return getTask();
        }
    };

    private void addTask(RunnableTask task) {
        TvLog.log(TAG, tName + " addTask", false);
        synchronized (mTaskLock) {
            tasks.add(task);
        }
    }

    /**
     * Taking the head gives first-in first-out order; an empty queue yields null, which idles the
     * asking worker.
     */
    private RunnableTask getTask() {
        TvLog.log(TAG, tName + " getTask", false);
        synchronized (mTaskLock) {
            if (tasks.size() > 0) {
                return tasks.pollFirst();
            }
        }
        TvLog.logErr(TAG,tName + " getTask null", true);
        return null;
    }

    private void addDelayTask(DelayRunnable task, int delay) {
        TvLog.log(TAG, tName + " addDelayTask:" + task, false);
        synchronized (mDelayTasksLock) {
            delayTasks.add(task);
            mainThreadHandler.postDelayed(task, delay);
        }
    }

    private boolean removeDelayTask(DelayRunnable task) {
        TvLog.log(TAG, tName + " remoceDelayTask:" + task, false);
        synchronized (mDelayTasksLock) {
            return delayTasks.remove(task);
        }
    }

    /**
     * Matches by identity and removes only the first delayed entry for this Runnable, dropping it
     * from both the list and the handler; returns null when none matches.
     */
    private DelayRunnable removeDelayTask(Runnable task) {
        TvLog.log(TAG, tName + " remoceDelayTask:" + task, false);
        DelayRunnable r = null;
        synchronized (mDelayTasksLock) {
            for (DelayRunnable dr : delayTasks) {
                if (dr.rightRunnable(task)) {
                    delayTasks.remove(dr);
                    r = dr;
                    mainThreadHandler.removeCallbacks(dr);

                    dr.clear();

                    // Leaving the loop right after remove keeps the for-each iterator from
                    // advancing over the changed list.
                    break;
                }
            }
        }
        if (r == null) {
            TvLog.log(TAG, tName + " remoceDelayTask null:" + task, true);
        }
        return r;
    }

    /**
     * The Worker constructor starts its thread, which asks for a task at once, so a new worker
     * picks up the task just queued.
     */
    private void addWorker(int id) {
        TvLog.log(TAG, tName + " addWorker:" + id, true);
        synchronized (mWorkersLock) {
            workers.add(new Worker(tName, id, workerStateListener));
        }
    }

    /**
     * Ensures someone will take the newest task: it notifies the first idle worker found, else
     * grows the pool by one up to pSize, else leaves the task queued for the next worker that
     * polls.
     */
    private void waitupWorker() {
        TvLog.log(TAG, tName + " waitupWorker", false);
        synchronized (mWorkersLock) {
        if (workers.size() > 0) {
            boolean workerWaitup = false;
            synchronized (mWorkersLock) {
                for (Worker w: workers) {
                    if (!w.isWorking()) {
                        workerWaitup = true;
                        w.waitup();
                        TvLog.log(TAG, tName + " waitupWorker Worker:" + w.id(), false);
                        break;
                    }
                }
            }
            if (!workerWaitup) {
                int workersSize = workers.size();
                // The new worker's id is the current count; with pSize 3 and two busy workers
                // addWorker(2) runs, while three busy workers means the task waits.
                if (workersSize < pSize) {
                    addWorker(workersSize);
                } else {
                    TvLog.log(TAG, tName + " waitupWorker no worker free, task delay", false);
                }
            }
        } else {
            addWorker(0);
        }
        }
    }

    private void schedule(TaskStateListener listener, Runnable runnable, Object userData, int delay){
        TvLog.log(TAG, tName + " handle listener:" + listener + " runnable:" + runnable, false);
        // A null runnable is ignored; a delay of zero or below queues at once, a positive one goes
        // through the main-thread handler.
        if (runnable != null) {
            if (delay <= 0) {
                addTask(new RunnableTask(runnable, listener, userData, 0));
                waitupWorker();
            } else{
                addDelayTask(new DelayRunnable(new RunnableTask(runnable, listener, userData, delay)), delay);
            }
        }
    }

    @Override
    public void post(TaskStateListener listener, Runnable task, Object userData) {
        TvLog.log(TAG, tName + " post", true);
        schedule(listener, task, userData, 0);
    }

    @Override
    public void postDelay(TaskStateListener listener, Runnable task, Object userData, int delay) {
        TvLog.log(TAG, tName + " postDelay:" + delay, true);
        schedule(listener, task, userData, delay);
    }

    @Override
    public void cancel(Runnable task) {
        TvLog.log(TAG, tName + " cancel:" + task, true);
        removeDelayTask(task);
        synchronized (mTaskLock) {
            Iterator<RunnableTask> it = tasks.iterator();
            while (it.hasNext()) {
                if (it.next().runnable == task) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void stopAll() {
        TvLog.log(TAG, tName + " stopAll", true);
        synchronized (mDelayTasksLock) {
            for (DelayRunnable dr : delayTasks) {
                mainThreadHandler.removeCallbacks(dr);
            }
            delayTasks.clear();
        }
        synchronized (mWorkersLock) {
            for (Worker w: workers) {
                w.stop();
            }
            workers.clear();
        }
        synchronized (mTaskLock) {
            tasks.clear();
        }
    }

    private class DelayRunnable implements Runnable {
        RunnableTask task = null;
        DelayRunnable(RunnableTask t) {
            task = t;
        }

        @Override
        public void run() {
            boolean found = removeDelayTask(this);//not found means it was cancelled

            if (found) {
                // The task joins the tail behind anything posted meanwhile, so it can start later
                // than the requested delay.
                addTask(task);
                waitupWorker();
            }
        }

        public void clear() {
            task = null;
        }

        public boolean rightRunnable(Runnable runnable) {
            return task == null ? false : task.runnable == runnable;
        }
    };

}
