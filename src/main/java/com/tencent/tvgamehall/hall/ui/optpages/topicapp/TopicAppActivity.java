/*
 * Shows a topic page of games. The intent supplies a '|'-separated list of game ids and a poster
 * image URL, and the activity finishes at once if either is missing. onCreate parses the ids and
 * matches them against AppManager's app list to build topicApps in topic order. It then loads the
 * poster as the page background and binds topicApps to a horizontal list through TopicAppAdapter.
 * Three listeners (app manager changes, download task events, silent installs) map a package name
 * or task id to a list position with getGameIndex and update the item view there. The selected
 * game is saved and restored by package name, and the listeners are unregistered in onDestroy.
 */
package com.tencent.tvgamehall.hall.ui.optpages.topicapp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.widget.HorizontalListAppItemView;
import com.tencent.tvgamehall.hall.widget.HorizontalListView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 专题游戏页面
 */
public class TopicAppActivity extends ActivityBase {

    private static final String TAG = TopicAppActivity.class.getSimpleName();
    /**
     * Bundle key for the selected game; the value stored under it is a package name, not an index,
     * so on return it is matched again by name in selectGameItem.
     */
    private final String START_GAME_INDEX = "StartGameIndex";
    private FrameLayout topticBackgroundLayout = null;

    /**
     * Games of this topic, in the order their ids appear in the intent string; filled by initData
     * and shared with the adapter and every listener, which address items by their index in this
     * list.
     */
    private List<AppInfo> topicApps = new ArrayList<>();

    private String gameListStr = null;
    private List<Integer> gameIdList = null;

    private String topicPicUrl = null;

    private TopicAppAdapter topicAppAdapter = null;

    private HorizontalListView topicAppListView = null;

    /**
     * Package name of the game to select on resume; set from the saved state and by
     * selectGameItem, and null on a fresh start until one of those runs.
     */
    private String mSelectPkgName = null;

    /**
     * Maps a download task id to the package name of its game, so download callbacks can find the
     * list position; handed to the adapter in initUI, entries are dropped when the matching item
     * view is missing, and each remaining key is unregistered from the download manager in
     * onDestroy.
     */
    private ConcurrentHashMap<Integer, String> mDownloadObservers = new ConcurrentHashMap<>();
    private GameDownloadTaskObserver mGameDownloadTaskObserver = new GameDownloadTaskObserver();
    SilentAllInstallListener allInstallListener = new SilentAllInstallListener();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_app);
        TvLog.log(TAG, "onCreate", false);
        topticBackgroundLayout = (FrameLayout) findViewById(R.id.topic_background);
        topicAppListView = (HorizontalListView) findViewById(R.id.topic_gameListView);
        // The padding comes from a dimension resource in pixels; the cast drops any fraction.
        topicAppListView.setScrollPadding((int) getResources().getDimension(R.dimen.mygame_listview_scorllPaddingStart));

        gameListStr = getIntent().getStringExtra("topicGameList");
        topicPicUrl = getIntent().getStringExtra("topicPostUrl");

        // Registered before the intent check; onDestroy removes it on both paths, since finish()
        // still leads to onDestroy.
        AppManager.getInstance().addObserver(mAppManagerObserver);

        // Both extras are required; initData must run before initUI because initUI returns early
        // when topicApps is empty.
        if (gameListStr != null && topicPicUrl != null) {
            initData();
            initUI();
            AppInstallHelper.getInstance().addInstallListenerByAll(allInstallListener);
        } else {
            TvLog.log(TAG, "getIntent().getStringExtra(\"topicGameList\") is null or " +
                    "getIntent().getStringExtra(\"topicPostUrl\") is null!", false);
            finish();
        }

    }

    /**
     * Turns gameListStr into a fresh gameIdList, skipping tokens that are not integers.
     */
    private void resolveTopicAppListString() {
        if (gameListStr != null) {
            TvLog.log(TAG, "gameListStr = " + gameListStr, false);
            // The pipe is escaped because split takes a regex; for example "12|7|abc" gives ids
            // [12, 7], with "abc" logged and skipped by the catch below. An empty string yields
            // one empty token, which also fails to parse.
            String[] allGame = gameListStr.split("\\|");
            if (allGame != null) {
                gameIdList = new ArrayList<>();
                for (String gameStr : allGame) {
                    try {
                        TvLog.log(TAG, "gameStr = " + gameStr, false);
                        gameIdList.add(Integer.valueOf(gameStr));
                    } catch (NumberFormatException e) {
                        TvLog.logErr(TAG, "resolveTopicAppListString NumberFormatException:" + e.toString(), false);
                    }
                }
            }

        }
    }

    private void initData() {
        resolveTopicAppListString();

        // topicApps receives the very AppInfo objects held in the list returned here, not copies.
        List<AppInfo> allGameList = AppManager.getInstance().getAppList();

        if (gameIdList != null && allGameList != null) {

            // The outer loop over ids keeps the topic's order rather than AppManager's; a repeated
            // id adds its game again, an id matching no app adds nothing, and every app carrying a
            // matching id is added.
            for (Integer gameId : gameIdList) {
                for (AppInfo appInfo : allGameList) {
                    if (appInfo.getTvGameId() == gameId) {
                        topicApps.add(appInfo);
                    }

                }
            }

        } else {
            TvLog.logErr(TAG, "initData gameIdList=" + gameIdList + "\n allGameList=" + allGameList, true);
        }

    }

    private void initUI() {
        TvLog.log(TAG, "initUI topicPicUrl=" + topicPicUrl, false);
        // When getThumbnail returns a bitmap right away, it is applied through the same listener
        // with transID 0, so both paths set the background the same way.
        Bitmap layoutBitmap = ThumbnailManager.getThumbnail(topicPicUrl, mOnGetDetailLayoutListener);
        if (layoutBitmap != null) {
            mOnGetDetailLayoutListener.onGetThumbnail(0, true, topicPicUrl, layoutBitmap);
        }

        // The background is requested before this check, so a topic with no matching games still
        // shows its poster but gets an empty list and no adapter.
        if (topicAppListView == null || topicApps == null || topicApps.size() == 0) {
            TvLog.log(TAG, "initUI topicAppListView is null or topicApps is null or topicApps.size() = 0", false);
            return;
        }
        TvLog.log(TAG, "initUI topicApps size is " + topicApps.size(), false);
        // The adapter is built over topicApps itself, so a repeat call only needs
        // notifyDataSetChanged.
        if (topicAppAdapter == null) {
            topicAppAdapter = new TopicAppAdapter(TopicAppActivity.this, topicApps);
            topicAppListView.setAdapter(topicAppAdapter);
        } else {
            topicAppAdapter.notifyDataSetChanged();
        }
        topicAppAdapter.setListViewHasFocues(true);
        topicAppListView.setFocusable(true);
        // Gives the adapter the shared id-to-package map and this activity's observer; the
        // download callbacks below read the map back to locate items.
        topicAppAdapter.setDownloadObserver(mDownloadObservers, mGameDownloadTaskObserver);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (outState != null) {
            super.onSaveInstanceState(outState);

            if (topicAppAdapter != null) {
                int startGameIndex = topicAppAdapter.getStartGameIndex();
                // An out-of-range index (for example a negative one) saves nothing, so onResume
                // falls back to the adapter's current position.
                if (startGameIndex < 0 || startGameIndex >= topicApps.size()) {
                    return;
                }
                AppInfo game = topicApps.get(startGameIndex);
                if (game == null) {
                    return;
                }
                String statGamePkgName = game.getPackageName();

                outState.putString(START_GAME_INDEX, statGamePkgName);

                TvLog.log(TAG, "onSaveInstanceState statGamePkgName = " + statGamePkgName, false);
            }

        } else {
            TvLog.log(TAG, "onSaveInstanceState outState is null!", false);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Android calls this after onStart and before onResume, so the name read here is
            // already set when onResume selects it.
            mSelectPkgName = savedInstanceState
                    .getString(START_GAME_INDEX);
            super.onRestoreInstanceState(savedInstanceState);
            TvLog.log(TAG, "onRestoreInstanceState RestoreInstanceState mSelectPkgName = " + mSelectPkgName, false);
        } else {
            TvLog.log(TAG, "onRestoreInstanceState savedInstanceState is null!", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no list or no games there is nothing to select; this guard also keeps
        // selectGameItem's fallback to topicApps.get(0) within range.
        if (topicAppListView == null || topicApps == null || topicApps.size() <= 0) {
            return;
        }
        TvLog.log(TAG, "mSelectPkgName=" + mSelectPkgName, false);
        if (mSelectPkgName != null) {
            selectGameItem(mSelectPkgName);
        } else {
            if (topicAppAdapter != null) {
                // Without a saved name, the adapter's current position is reapplied, and a
                // negative position is treated as the first item.
                int index = topicAppAdapter.getSelectPos();
                if (index < 0) {
                    index = 0;
                }
                topicAppListView.setSelection(index, false);
            }
        }

    }

    @Override
    public void onDestroy(){
        TvLog.log(TAG, "onDestroy", false);
        // Removed whatever path onCreate took, including the finish path where the install
        // listener was never added.
        AppInstallHelper.getInstance().removeInstallListenerByAll(allInstallListener);
        AppManager.getInstance().removeObserver(mAppManagerObserver);

        // Unregister the observer for every task id still in the map, then clear it; this has to
        // come before nulling mGameDownloadTaskObserver because removal passes that reference.
        for (Map.Entry<Integer, String> entry : mDownloadObservers.entrySet()) {
            Integer key = entry.getKey();
            TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(key, mGameDownloadTaskObserver);
        }
        mDownloadObservers.clear();

        mGameDownloadTaskObserver = null;

        super.onDestroy();
    }

    /**
     * 选中游戏项
     *
     * @param gamePkgName 游戏pkgName
     */
    private void selectGameItem(String gamePkgName) {
        TvLog.log(TAG, "selectGameItemFocus gamePkgName=" + gamePkgName, false);
        // A null or empty name leaves the selection unchanged.
        if (gamePkgName == null || gamePkgName.equals("")) {
            return;
        }
        int index = getGameIndex(gamePkgName);
        if (topicAppListView != null) {
            if (topicAppAdapter != null) {
                topicAppAdapter.setListViewHasFocues(true);
            }
            // Found: select that index and remember the name. Not found, for example a game no
            // longer in the topic: select the first item and remember its package name instead, so
            // the next resume selects a game that exists.
            if (-1 != index) {
                TvLog.log(TAG, "selectGameItem Success index=" + index + " gamePkgName=" + gamePkgName, false);
                topicAppListView.setSelection(index, false);
                if (!gamePkgName.equals(mSelectPkgName)) {
                    mSelectPkgName = gamePkgName;
                }

            } else {
                TvLog.log(TAG, "Have no App that pkgName = " + gamePkgName, false);
                topicAppListView.setSelection(0, false);

                //Don't have this app. Set the default focus !
                String packageName = topicApps.get(0).getPackageName();
                if (!packageName.equals(mSelectPkgName)) {
                    mSelectPkgName = packageName;
                }
            }
        } else {
            TvLog.log(TAG, "topicAppListView is null", false);
        }
    }

    /**
     * Linear search returning the first index whose package name equals gamePkgName, or -1 for a
     * null, empty or unknown name; with [a, b, a], looking up a returns 0. Download callbacks pass
     * map lookups here, so an unmapped task id (a null name) also yields -1.
     */
    private int getGameIndex(String gamePkgName) {
        TvLog.log(TAG, "getGameIndex gamePkgName=" + gamePkgName, false);
        if (gamePkgName == null || gamePkgName.equals("")) {
            return -1;
        }
        for (int index = 0; index < topicApps.size(); index++) {
            AppInfo appDataItem = topicApps.get(index);
            if (gamePkgName.equals(appDataItem.getPackageName())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Sets the loaded poster as the page background; a failed or null result leaves the background
     * as it was.
     */
    private OnGetBitmapListener mOnGetDetailLayoutListener = new OnGetBitmapListener() {

        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url,
                                   Bitmap bmp) {

            TvLog.log(TAG, "onGetThumbnail  isSuccess=" + isSuccess + "   bmp=" + bmp + "   url=" + url, false);
            if (isSuccess && bmp != null) {
                Drawable imagebakground = new BitmapDrawable(
                        getResources(), bmp);
                // setBackground exists from API 16 (Jelly Bean); older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    topticBackgroundLayout.setBackground(imagebakground);
                } else {
                    topticBackgroundLayout.setBackgroundDrawable(imagebakground);
                }
            }
        }
    };

    /**
     * Receives app list changes from AppManager; registered in onCreate and removed in onDestroy.
     */
    private AppManagerObserverInGameManager mAppManagerObserver = new AppManagerObserverInGameManager();

    private class AppManagerObserverInGameManager implements AppManager.AppManagerObserver {

        @Override
        public void onAppDownloadChange(String pkgname, int stat)
        {
            TvLog.log(TAG, "onAppDownloadChange packageName = " + pkgname, false);
        }

        @Override
        public void onAppInstallFailed(String packageName) {
            TvLog.log(TAG, "onAppInstallFailed packageName = " + packageName, false);
            // The installing flag is cleared on the shared AppInfo at once, while the view change
            // is posted with runOnUiThread so it runs on the thread that owns the views.
            final int index = getGameIndex(packageName);
            if (-1 != index) {
                final AppInfo appInfo = topicApps.get(index);
                appInfo.isInstalling = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        {
                            HorizontalListAppItemView view = (HorizontalListAppItemView)topicAppListView.getChild(index);
                            if (view != null){
                                TvLog.log(TAG, "onAppInstallFailed set showDownloadProgressBar false view = "+ view, false);
                                view.showDownloadProgressBar(false);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onAppAdded(String packageName) {
            TvLog.log(TAG, "onAppAdded packageName = " + packageName, false);
            final int index = getGameIndex(packageName);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    {
                        // The child at the package's index switches to installed mode and hides
                        // its download bar.
                        HorizontalListAppItemView view = (HorizontalListAppItemView)topicAppListView.getChild(index);
                        if (view != null) {
                            TvLog.log(TAG, "onAppAdded set showDownloadProgressBar false view = "+ view, false);
                            view.updateUI(HorizontalListAppItemView.TAG_MODE.TAG_UPDATE_INSTALLED_MODE);
                            view.showDownloadProgressBar(false);
                        }
                    }
                    // Reapplies the adapter's selected position after the item view has changed.
                    if (topicAppAdapter != null) {
                        topicAppListView.setSelection(topicAppAdapter.getSelectPos(), false);
                    }
                }
            });
        }

        @Override
        public void onAppDataUpdated(boolean preLoadResponse, boolean hasData) {
            TvLog.log(TAG, "onAppDataUpdated preLoadResponse = " + preLoadResponse, false);
        }

        @Override
        public void onAppRemoved(String packageName) {
            TvLog.log(TAG, "onAppRemoved packageName = " + packageName, false);
            final int index = getGameIndex(packageName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    {
                        // Applies the same view update as onAppAdded.
                        HorizontalListAppItemView view = (HorizontalListAppItemView)topicAppListView.getChild(index);
                        if (view != null){
                            TvLog.log(TAG, "onAppAdded set showDownloadProgressBar false view = "+ view, false);
                            view.updateUI(HorizontalListAppItemView.TAG_MODE.TAG_UPDATE_INSTALLED_MODE);
                            view.showDownloadProgressBar(false);
                        }
                    }

                }
            });
        }
    }


    /**
     * Handles download task events for topic games. Each callback turns the task id into a package
     * name through mDownloadObservers, then into a list position through getGameIndex, and ignores
     * tasks whose position is -1.
     */
    private class GameDownloadTaskObserver implements TvGameHallDownloadNewManager.TvGameDownloadObserver {

        @Override
        public void onTaskCreated(TvHallDownloadInfo task) {

        }

        @Override
        public void onTaskStarted(TvHallDownloadInfo task) {
            TvLog.logV(TAG, "GameDownloadTaskObserver onTaskStarted");
            // Cast to int so it boxes to the Integer key type of mDownloadObservers.
            final Integer tvGameId = (int) task.getmId();
            final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
            TvLog.logV(TAG, "GameDownloadTaskObserver onTaskStarted position=" + position);
            if (-1 != position) {
                //可以进行更新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalListAppItemView view = (HorizontalListAppItemView)topicAppListView.getChild(position);
                        if (view != null) {
                            view.showDownloadProgressBar(true);
                            // Shows the bar with a waiting-to-download label before any progress
                            // arrives.
                            view.updateDownloadProgressNumText("等待下载...", true);
                        } else {
                            // No view at that position: the mapping is dropped, so later events
                            // for this task resolve to -1 and are ignored.
                            mDownloadObservers.remove(tvGameId);
                        }
                    }
                });
            }

        }

        @Override
        public void onTaskProgress(TvHallDownloadInfo task) {
            final int progress = task.getProgress();
            final Integer tvGameId = (int) task.getmId();
            final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
            TvLog.logV(TAG, "GameDownloadTaskObserver onTaskProgress progress=" + progress);
            if (-1 != position) {
                //可以进行更新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalListAppItemView view =(HorizontalListAppItemView) topicAppListView.getChild(position);
                        if (view != null) {
                            view.showDownloadProgressBar(true);
                            // progress was read from the task before posting, so the view shows
                            // the value from this event.
                            view.updateDownloadProgress(progress);
                        } else {
                            mDownloadObservers.remove(tvGameId);
                        }
                    }
                });
            }
        }

        @Override
        public void onTaskCompleted(TvHallDownloadInfo task) {
            Integer tvGameId = (int) task.getmId();
            final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
            TvLog.logV(TAG, "GameDownloadTaskObserver onTaskCompleted  position=" + position);
            if (-1 != position) {
                AppInfo appInfo = topicAppAdapter.getItem(position);
                TvLog.logV(TAG, "GameDownloadTaskObserver onTaskCompleted position=" + position + " appName=" + appInfo.getAppName());
                // The bar is hidden only when the finished task reports a non-empty file name, and
                // the mapping is kept.
                if (task.getmFileName() != null && !task.getmFileName().equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HorizontalListAppItemView view = (HorizontalListAppItemView)topicAppListView.getChild(position);
                            if (view != null) {
                                view.showDownloadProgressBar(false);
                            }
                        }
                    });

                }
            }
        }

        @Override
        public void onTaskFailed(TvHallDownloadInfo task) {
            //可以进行更新
            final Integer tvGameId = (int) task.getmId();
            final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));

            TvLog.log(TAG, "GameDownloadTaskObserver 0 onTaskFailed  task.getTaskUrl()=" + task.getmUri()
                    + " errCode=" + task.getReason(), false);
            if (-1 != position) {
                AppInfo appInfo = topicAppAdapter.getItem(position);
                TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName=" + appInfo.getAppName(), false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalListAppItemView view = (HorizontalListAppItemView)topicAppListView.getChild(position);
                        if (view != null) {
                            TvLog.log(TAG, "myGame ai position " +
                                            String.valueOf(position) + " download failed.", false);

                            // A failure hides the progress bar; if the view is missing, the
                            // mapping is dropped as in the start and progress callbacks.
                            view.showDownloadProgressBar(false);
                        } else {
                            mDownloadObservers.remove(tvGameId);
                        }
                    }
                });

            }
        }

        @Override
        public void onTaskPause(TvHallDownloadInfo task) {
            Integer tvGameId = (int) task.getmId();
            final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
            TvLog.log(TAG, "GameDownloadTaskObserver 0 onTaskFailed  task.getTaskUrl()=" + task.getmUri()
                    + " errCode=" + task.getReason(), false);
            if (-1 != position) {
                AppInfo appInfo = topicAppAdapter.getItem(position);
                TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName=" + appInfo.getAppName(), false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HorizontalListAppItemView view = (HorizontalListAppItemView) topicAppListView.getChild(position);
                        if (view != null) {
                            TvLog.log(TAG, "myGame ai position " +
                                    String.valueOf(position) + " download onTaskPause.", false);
                            // A pause also hides the bar, but unlike the failure path it keeps the
                            // mapping even when no view is found.
                            view.showDownloadProgressBar(false);
                        }
                    }
                });

            }
        }

        @Override
        public void onTaskExtEvent(TvHallDownloadInfo task) {

        }
    }

    /**
     * 界面进度条显示类接口
     */
    private class SilentAllInstallListener implements AppInstallHelper.IApkInstalledListener {

        /**
         * Ignores packageName and walks every topic game, changing only those that AppHelper
         * reports as silent-install APKs and that have an item view. Installing shows the
         * installing bar, and any other state hides the download bar. getGameIndex returns the
         * first index for a package name, so a game listed twice updates only its first view,
         * twice.
         */
        @Override
        public void onApkInstalling(AppInstallHelper.InstallingState installState, String packageName) {
            for (int i = 0; i < topicApps.size(); i++) {
                final AppInfo appInfo = topicApps.get(i);
                final int index = getGameIndex(appInfo.getPackageName());
                if (-1 != index) {
                    HorizontalListAppItemView appItemView = (HorizontalListAppItemView)topicAppListView.getChild(index);
                    if (AppHelper.containsSilentInstallApk(appInfo.getPackageName()) && appItemView != null) {
                        if (installState == AppInstallHelper.InstallingState.Installing) {
                            appItemView.showInstallingProgressBar();
                        } else {
                            appItemView.showDownloadProgressBar(false);
                        }
                    }
                }
            }
        }
    }

}
