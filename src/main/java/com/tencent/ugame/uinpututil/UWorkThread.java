/*
 * Holds one process-wide handler, backed by either the main looper or a dedicated HandlerThread,
 * that runnables can be posted to, posted to with a delay, or cancelled from. prepare must run
 * first; before prepare or after release, post and cancel do nothing.
 */
package com.tencent.ugame.uinpututil;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class UWorkThread {
	private static String TAG = UWorkThread.class.getSimpleName();
	static HandlerThread handlerThread = null;
	static Handler workHandler = null;

	/**
	 * Only the first call creates a handler. Later calls keep the existing handler, even with a
	 * different isMainThread, until release clears it.
	 */
	public static void prepare(boolean isMainThread) {
		U.log(TAG, "prepare");
		synchronized (UWorkThread.class) {
			if (workHandler == null) {
				if (isMainThread) {
					workHandler = new Handler(Looper.getMainLooper());
				} else {
					handlerThread = new HandlerThread(TAG);
					handlerThread.start();
					workHandler = new Handler(handlerThread.getLooper());
				}
			}
		}
	}

	public static void post(Runnable r) {

		// Reading the field once into a local means a concurrent release between the null check
		// and the post cannot cause a null dereference.
		Handler h = workHandler;
		if (h != null)
			h.post(r);
	}

	public static void post(Runnable r, long delayMillis) {
		Handler h = workHandler;
		if (h != null)
			h.postDelayed(r, delayMillis);
	}

	public static void cancel(Runnable r) {
		Handler h = workHandler;
		if (h != null)
			h.removeCallbacks(r);
	}

	public static void release() {
		U.log(TAG, "release");
		synchronized (UWorkThread.class) {
			if (handlerThread != null) {
				// Quitting discards runnables still pending on the dedicated thread. In
				// main-looper mode handlerThread is null, so runnables that were already posted
				// still run.
				handlerThread.quit();
				handlerThread = null;
			}
			if (workHandler != null) {
				workHandler = null;
			}

			U.log(TAG, "quit");
		}
	}
}
