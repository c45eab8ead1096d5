/*
 * Process-wide static record of game state that the background service reads and updates. It keeps
 * three values: a background-game flag, the last binder name that does not belong to this
 * application, and the last uinput game name. tryStartGameIfNeed brings that recorded binder back
 * to the front only if all of these hold: the background flag is set, the binder is in
 * FSMHeartbeatManager's binder list, at least one valid connection exists, and its process is
 * running. Launching does not clear the background flag here; the service's case 8 clears it
 * separately.
 */
package com.tencent.tvgamehall.bgservice;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.heartbeat.FSMHeartbeatManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppHelper;

import java.util.List;

public class GameHomebackStateRecorder {
	public static final String TAG = GameHomebackStateRecorder.class.getSimpleName();
	private static boolean hasBackgroundGame = false;
	private static String mLastBinder = null;
	private static String mUinputGame = null;
	public static boolean hasBackgroundGame() {
		return hasBackgroundGame;
	}
	public static void changeBackgroundGameState(boolean has) {
		TvLog.log(TAG, "changeBackgroundGameState:"+has, true);
		hasBackgroundGame = has;
	}
	
	public static void onAddBinder(String binder) {
		TvLog.log(TAG, "onAddBinder:"+binder, true);
		// Names that start with this app's package name are ignored, including any name that only
		// shares that prefix. Null is ignored too, so the recorded binder always names some other
		// app or is null.
		if(binder != null && !binder.startsWith(HallApplication.getApplication().getPackageName())) {
			mLastBinder = binder;
		}
	}
	
	public static void onDelBinder(String binder) {
		TvLog.log(TAG, "onDelBinder:"+binder, true);
		// Clears the record only when the removed binder is the one recorded; removing any other
		// binder leaves mLastBinder as it was.
		if (binder != null && binder.equals(mLastBinder)) {
			mLastBinder = null;
		}
	}
	
	public static String getLastBinder() {
		TvLog.log(TAG, "getLastBinder:"+mLastBinder, true);
		return mLastBinder;
	}
	
	public static void onUinputGameChange(String game) {
		TvLog.log(TAG, "onUinputGameChange:"+game, true);
		mUinputGame = game;
	}
	
	public static String getLastUinputGame() {
		TvLog.log(TAG, "getLastUinputGame:"+mUinputGame, true);
		return mUinputGame;
	}

	public static void tryStartGameIfNeed() {
		TvLog.log(TAG, "tryStartGameIfNeed", true);
		if (hasBackgroundGame()) {
			List<String> binders = FSMHeartbeatManager.getInstance().getFSMBinders();
			
			// An empty or null binder list, or zero valid connections, skips the launch entirely.
			if (binders != null && binders.size() > 0 && ConnectionManager.getInstance().getValidConnectionCount() > 0) {
				// Only a binder equal to mLastBinder can match, so at most one app is launched,
				// and the break stops the scan at that match.
				for (String binder: binders) {
					//判断游戏进程是否运行
					if (binder.equals(mLastBinder)
							&& Util.isRunningProgress(HallApplication.getApplication(), binder)) {
						TvLog.log(TAG, "runApp:"+binder, true);
						AppHelper.launchAppByPackageName(HallApplication.getApplication(), binder);
						break;
					}
				}
			}
		}
	}
}
