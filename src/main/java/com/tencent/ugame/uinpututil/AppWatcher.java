package com.tencent.ugame.uinpututil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches apps by polling the running processes every 500 ms on the main looper. A watch starts
 * from the state the app is in when it is added and reports only changes: FOREGROUND while the
 * app's main process is in front, BACKGROUND while it runs behind, STOP once it is gone.
 */
public class AppWatcher {
	private static final String TAG = AppWatcher.class.getSimpleName();
	private static final long INTERVAL = 500;

	public interface IWatchRerultListener {
		enum WatcherState {
			BACKGROUND, FOREGROUND, STOP
		}

		void onStateChange(String pkg, short appType, WatcherState state);
	}

	/** In the order the watches were added. */
	private static final List<AppWatcher> watchers = new ArrayList<AppWatcher>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Context ctx;
	private final String pkg;
	private final short type;
	private final IWatchRerultListener listener;
	/** How many polls in a row a new state must show before it is reported. */
	private final int n;
	private IWatchRerultListener.WatcherState state;
	private IWatchRerultListener.WatcherState pending;
	private int pendingCount = 0;

	private AppWatcher(Context ctx, String pkg, short type, IWatchRerultListener listener, int n) {
		this.ctx = ctx;
		this.pkg = pkg;
		this.type = type;
		this.listener = listener;
		this.n = n;
		state = check();
	}

	public static void watch(Context ctx, String pkg, short type, IWatchRerultListener l) {
		watch(ctx, pkg, type, l, 1);
	}

	public static void watch(Context ctx, String pkg, short type, IWatchRerultListener l, int n) {
		AppWatcher w = new AppWatcher(ctx, pkg, type, l, n);
		U.log(TAG, "watch " + pkg + " from " + w.state);
		synchronized (watchers) {
			watchers.add(w);
			if (watchers.size() == 1) {
				handler.removeCallbacks(poll);
				handler.postDelayed(poll, INTERVAL);
			}
		}
	}

	public static void endWatch(String pkg, IWatchRerultListener l) {
		synchronized (watchers) {
			for (int i = watchers.size() - 1; i >= 0; i--) {
				if (watchers.get(i).pkg.equals(pkg) && watchers.get(i).listener == l) {
					watchers.remove(i);
				}
			}
		}
	}

	public static void endWatchAll() {
		synchronized (watchers) {
			watchers.clear();
		}
	}

	/** Ends every watch but those of the watching app's own package. */
	public static void endWatchAllGame() {
		synchronized (watchers) {
			for (int i = watchers.size() - 1; i >= 0; i--) {
				if (!watchers.get(i).pkg.equals(watchers.get(i).ctx.getPackageName())) {
					watchers.remove(i);
				}
			}
		}
	}

	/** Packages of the watched apps that still run, in the order they were watched. */
	public static List<String> lastRunningAppWatcher() {
		List<String> apps = new ArrayList<String>();
		synchronized (watchers) {
			for (AppWatcher w : watchers) {
				if (w.state != IWatchRerultListener.WatcherState.STOP && !apps.contains(w.pkg)) {
					apps.add(w.pkg);
				}
			}
		}
		return apps;
	}

	private static final Runnable poll = new Runnable() {
		@Override
		public void run() {
			List<AppWatcher> all;
			synchronized (watchers) {
				all = new ArrayList<AppWatcher>(watchers);
			}
			for (AppWatcher w : all) {
				// A listener may end watches, its own or all of them, while this loop runs.
				synchronized (watchers) {
					if (!watchers.contains(w)) {
						continue;
					}
				}
				w.update();
			}
			synchronized (watchers) {
				if (!watchers.isEmpty()) {
					handler.postDelayed(this, INTERVAL);
				}
			}
		}
	};

	private void update() {
		IWatchRerultListener.WatcherState now = check();
		if (now == state) {
			pendingCount = 0;
			return;
		}
		if (now != pending) {
			pending = now;
			pendingCount = 0;
		}
		if (++pendingCount >= n) {
			state = now;
			pendingCount = 0;
			listener.onStateChange(pkg, type, now);
		}
	}

	private IWatchRerultListener.WatcherState check() {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (pkg.equals(p.processName)) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							? IWatchRerultListener.WatcherState.FOREGROUND
							: IWatchRerultListener.WatcherState.BACKGROUND;
				}
			}
		}
		return IWatchRerultListener.WatcherState.STOP;
	}
}
