/*
 * Shows the games of one category, whose name arrives in the "key_category_name" intent extra. It
 * finds that category's id list among the app sets, matches the ids against the full app list, and
 * gives the result to the UI object. The list is rebuilt through a handler message, sent once from
 * onCreate and again whenever the app manager reports new data. Install, download and add/remove
 * events refresh a single item by package name on the UI thread. The selected and first visible
 * positions are saved across recreation and applied on the next list rebuild.
 */
package com.tencent.tvgamehall.hall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppSet;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;

import java.util.ArrayList;
import java.util.List;

public class GameCategoryListActivity extends ActivityBase {

	private final static String TAG = GameCategoryListActivity.class.getSimpleName();
	private String mTitle;
	private static final int MSG_UPDATE_GAME_LIST = 1;
	private GameCategoryListUI mUI;

	private final String CLICK_GAME_INDEX = "ClickGameIndex";
	private final String FIRST_VISIBLE_INDEX = "FirstGameIndex";
	private int mRestoreSelectedPosition = -1;
	private int mRestoreFirstPosition = -1;

	/**
	 * Created during field initialization with no Looper argument, so it uses the looper of the
	 * thread that constructs the activity; messages and posted runnables run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_GAME_LIST:
				List<AppInfo> gameList = fetchCurrentCategoryGameList(mTitle);
				if (gameList != null) {
					mUI.setGameList(gameList);
				}
				TvLog.log(TAG, "handleMessage MSG_UPDATE_GAME_LIST mRestoreFirstPosition="+mRestoreFirstPosition+" mRestorePosition="+mRestoreSelectedPosition, false);
				// Restore needs both positions, and only the selected one is reset afterwards, so
				// saved positions are applied by one rebuild at most; later rebuilds leave focus
				// alone.
				if (mRestoreSelectedPosition!=-1&&mRestoreFirstPosition!=-1) {
					mUI.restoreFocusPosition(mRestoreFirstPosition, mRestoreSelectedPosition);
					mRestoreSelectedPosition = -1;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Registered in onCreate and removed in onDestroy, so install events are received only while
	 * the activity exists.
	 */
	SilentAllInstallListener allInstallListener = new SilentAllInstallListener();

	/**
	 * Returns the id list of the first app set whose tag equals the category name, or null if no
	 * set matches or the manager has no sets.
	 */
	private List<Integer> fetchTvGameIdList(String categoryName) {
		AppManager appManager = AppManager.getInstance();
		List<AppSet> appSets = appManager.getAppSets();

		TvLog.logV(TAG, "fetchTvGameIdList categoryName=" + categoryName);
		if (appSets != null) {
			for (AppSet appSet : appSets) {
				if (appSet.getSetTag().equals(categoryName)) {
					return appSet.getTvGameIdList();
				}
			}
		}
		return null;
	}

	/**
	 * Output follows the category's id order, not the order of the full list. Ids [5, 2] against
	 * apps with ids 2, 5 and 7 give [app5, app2]. Every app whose id matches is added, so a
	 * repeated id adds its app again. Returns null if either list is missing, and an empty list if
	 * nothing matches.
	 */
	private List<AppInfo> fetchCurrentCategoryGameList(String categoryName) {
		List<Integer> gameIdList = fetchTvGameIdList(categoryName);
		List<AppInfo> allGameList = AppManager.getInstance().getAppList();
		List<AppInfo> currentCategoryGameList = null;
		if (gameIdList != null && allGameList != null) {
			currentCategoryGameList = new ArrayList<AppInfo>();
			for (Integer gameId : gameIdList) {
				for (AppInfo appInfo : allGameList) {
					if (appInfo.getTvGameId() == gameId) {
						TvLog.log(TAG,"fetchCurrentCategoryGameList gameId = "+gameId, false);
						currentCategoryGameList.add(appInfo);
					}
				}
			}
		} else {
			TvLog.logErr(TAG,
					"fetchCurrentCategoryGameList gameIdList=" + gameIdList
							+ "\n allGameList=" + allGameList, true);
		}
		return currentCategoryGameList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TvLog.log(TAG, "onCreate", true);

		setContentView(R.layout.activity_category_game_list);
		mUI = new GameCategoryListUI(this);
		mTitle = getIntent().getStringExtra("key_category_name");
		mUI.setTitle(mTitle);
		// Queued rather than run directly, so the first load happens after onCreate returns.
		mHandler.sendEmptyMessage(MSG_UPDATE_GAME_LIST);
		// The observer field is declared further down, but field initializers run before onCreate,
		// so it is already set here.
		AppManager.getInstance().addObserver(mAppManagerObserver);
		AppInstallHelper.getInstance().addInstallListenerByAll(
				allInstallListener);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Positions are read only when the UI exists; the next MSG_UPDATE_GAME_LIST applies them.
		if (savedInstanceState != null && mUI != null) {
			mRestoreFirstPosition = savedInstanceState.getInt(FIRST_VISIBLE_INDEX);
			mRestoreSelectedPosition = savedInstanceState.getInt(CLICK_GAME_INDEX);
			TvLog.log(TAG, "onRestoreInstanceState mRestoreFirstPosition = "+mRestoreFirstPosition+" mRestoreSelectedPosition="+mRestoreSelectedPosition, false);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TvLog.log(TAG, "onResume", true);
		mUI.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TvLog.log(TAG, "onPause", true);
		mUI.onActivityPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both positions are read from the list UI and saved as a pair under the keys that
		// onRestoreInstanceState reads.
		if (mUI != null) {
			int clickGameIndex = mUI.getCurrentSelectedPosition();
			int firstPosition = mUI.getFirstVisiblePosition();
			if (outState != null) {
				outState.putInt(CLICK_GAME_INDEX, clickGameIndex);
				outState.putInt(FIRST_VISIBLE_INDEX, firstPosition);
				TvLog.log(TAG, "onSaveInstanceState ClickGameIndex = "+clickGameIndex+"  firstPosition="+firstPosition, false);
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two callbacks added in onCreate before the UI is torn down, so no later
		// event reaches a destroyed UI.
		AppManager.getInstance().removeObserver(mAppManagerObserver);
		AppInstallHelper.getInstance().removeInstallListenerByAll(
				allInstallListener);
		mUI.onActivityDestroy();
	}

	private AppManagerObserverInGameHall mAppManagerObserver = new AppManagerObserverInGameHall();

	private class SilentAllInstallListener implements AppInstallHelper.IApkInstalledListener {

		@Override
		public void onApkInstalling(AppInstallHelper.InstallingState installState,
				final String packageName) {
			Log.e(TAG, "installState" + installState + "packageName"
					+ packageName);
			// The callback's thread is not fixed here, so the item refresh is posted to the
			// handler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mUI.updateGameItemUI(packageName);
				}
			});
		}
	}

	private class AppManagerObserverInGameHall implements
			AppManager.AppManagerObserver {

		@Override
		public void onAppDataUpdated(boolean preLoadResponse, boolean hasData) {
			TvLog.log(
					TAG,
					"onAppSetUpdated  preLoadResponse=" + preLoadResponse
							+ "  hasData=" + hasData, true);

			// A callback without data leaves the current list as it is.
			if (hasData) {
				mHandler.sendEmptyMessage(MSG_UPDATE_GAME_LIST);
			}
		}

		@Override
		public void onAppRemoved(final String packageName) {
			TvLog.log(TAG, "onAppRemoved", true);
			// Callbacks from the app manager may come off the main thread; the item refresh is
			// moved onto the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					AppManager.getInstance().getApp(packageName);
					updateGameItemUI(packageName);
				}
			});
		}

		@Override
		public void onAppAdded(final String packageName) {
			TvLog.log(TAG, "onAppAdded", true);
			runOnUiThread(new Runnable() {
				public void run() {
					AppManager.getInstance().getApp(packageName);
					updateGameItemUI(packageName);
				}
			});
		}

		@Override
		public void onAppInstallFailed(final String packageName) {
			TvLog.log(TAG, "onAppInstallFailed", true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateGameItemUI(packageName);
				}
			});
		}

		@Override
		public void onAppDownloadChange(final String packageName,
				final int downloadState) {
			TvLog.log(TAG, "onAppDownloadChange downloadState=" + downloadState,
					true);
			runOnUiThread(new Runnable() {
				public void run() {
					updateGameItemUI(packageName);
				}
			});
		}
	}

	private void updateGameItemUI(String packageName) {
		mUI.updateGameItemUI(packageName);
	}
}
