/*
 * Gives the app one shared thread pool by forwarding each IThreadPool call unchanged to a single
 * ThreadPool, which is built when the instance is first created.
 */
package com.tencent.tvgamehall.helper;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.helper.threadpool.IThreadPool;
import com.tencent.tvgamehall.helper.threadpool.TaskStateListener;
import com.tencent.tvgamehall.helper.threadpool.ThreadPool;

public class NormalThreadPool implements IThreadPool {
	private static volatile NormalThreadPool instance;
    private final String TAG = "NormalThreadPool";
    private ThreadPool pool = null;

	/**
	 * Creating the instance logs once and builds the underlying ThreadPool with TAG as its
	 * argument.
	 */
	private NormalThreadPool() {
		super();
		TvLog.log(TAG, "NormalThreadPool", true);
		pool = new ThreadPool(TAG);
	}

	/**
	 * Double-checked locking on the volatile field creates the instance once, even when several
	 * threads make the first call together.
	 */
	public static NormalThreadPool getInstance() {
		if (instance == null) {
			synchronized (NormalThreadPool.class) {
				if (instance == null) {
					instance = new NormalThreadPool();
				}
			}

		}
		return instance;
	}

	@Override
	public void post(TaskStateListener listener, Runnable r, Object asyncObject) {
		pool.post(listener, r, asyncObject);
	}

	@Override
	public void postDelay(TaskStateListener listener, Runnable r, Object asyncObject,
			int delayedMs) {
		pool.postDelay(listener, r, asyncObject, delayedMs);
	}

	@Override
	public void cancel(Runnable r) {
		pool.cancel(r);
	}

	@Override
	public void stopAll() {
		pool.stopAll();
	}

}
