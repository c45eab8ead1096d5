package com.tencent.tvgamehall.hall;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.util.ComponentContext;
import com.tencent.tvgamehall.helper.AppManager;

/**
 * 游戏大厅的 Application：保存实例，在主进程里创建 AppManager 并初始化大厅（AppInitializeHelper）。
 * ClearCacheService 所在的 com.tencent.tvgamehall.clearcache 进程只保存实例。
 */
public class HallApplication extends Application {
	private static HallApplication instance;
	private static Handler mUIHandler;

	public static HallApplication getApplication() {
		return instance;
	}

	public static void runInUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mUIHandler.post(runnable);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mUIHandler = new Handler(Looper.getMainLooper());
		ComponentContext.setContext(this);
		String processName = getProcessName();
		if (processName == null || processName.equals(getPackageName())) {
			AppManager.createInstance(this);
			AppInitializeHelper.getInstance();
		}
	}
}
