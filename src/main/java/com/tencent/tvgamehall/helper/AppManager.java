/*
 * Keeps one process-wide, in-memory catalogue of game apps, app sets and recommendation entries,
 * and tracks which of those games are installed and whether they need an update. At construction
 * the single instance fills its lists from the local database cache. It then asks a background
 * service for a fresh list; the reply arrives on a binder callback and is handled by reloading
 * from the database on a main-looper handler. Package install, removal and install-failure events,
 * plus storage mount changes, update each app's install and update state and are forwarded to
 * registered observers. Several getters return the internal lists themselves, so callers share
 * state with the manager.
 */
package com.tencent.tvgamehall.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppSet;
import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.gamebox.GameFilterFactory;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.report.TvHallReportFgHelper;
import com.tencent.tvgamehall.report.TvHallReportInfo;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Obtain the instance through createInstance or getInstance(Context) first; the no-argument
 * getInstance returns null until one of those has run.
 */
public class AppManager {

    private static final String TAG = "AppManager";

    /**
     * volatile, so the double-checked creation in createInstance hands other threads a fully
     * constructed object.
     */
    private volatile static AppManager instance = null;

    private Context mCtx = null;

    /**
     * Master app list that lookups resolve ids and package names against; preLoadAppDataInDB
     * replaces its contents and each changed server reply merges into it.
     */
    private List<AppInfo> mAppInfos = new ArrayList<AppInfo>();

    private List<RecommendInfo> mRecommendInfos = new ArrayList<RecommendInfo>();

    /**
     * Reused result list for getInstalledAppList, which clears and refills it; package add and
     * remove events also edit it directly.
     */
    private List<AppInfo> mInstalledAppInfos = new ArrayList<AppInfo>();

    private List<AppInfo> mMyGameRecomAppInfos = new ArrayList<AppInfo>();

    /**
     * Space-separated tvGameIds read from the shared preference "MyGameRecomAppList" during
     * preload; getMyGameRecomAppList parses it.
     */
    private String mMyGameRecomAppSet = null;

    private List<Integer> mDeveloperAppInfos = new ArrayList<Integer>();

    /**
     * Index 0 is treated as the set tagged "all" by getShowAppList, fetechInstalledApps,
     * getTvGameIdListTagAll and onAppAdded, while getAppType reads only the later indices.
     */
    private List<AppSet> mAppSetList = new ArrayList<AppSet>();

    /**
     * Every iteration and change of this set is done while synchronized on the set itself;
     * additions and removals are also posted to mHandler.
     */
    private Set<AppManagerObserver> mObservers = new HashSet<AppManagerObserver>();

    /**
     * Bound to the application's main looper, so posted work runs there one task at a time and in
     * posting order.
     */
    private Handler mHandler;

    /**
     * Static and public; getNeedUpdateAppCount refills it with the packages that still need an
     * update, and onAppAdded uses membership to report an install as an update, then removes the
     * entry.
     */
    public static List<String> mUpdatePackageName = new ArrayList<String>();

    /**
     * True from a successful listener registration in foregroundReqAppInfos until the type-500
     * reply is handled, so repeated calls do not send overlapping requests.
     */
    private boolean isLoadingNetData;

    private boolean isLoadingAppListReady = false;

    private boolean isLoadingAppSetReady = false;

    /**
     * Passed as the first argument of onAppDataUpdated; true while the lists came from the
     * database cache, false once the server has replied with changed or unchanged data.
     */
    private boolean isPreLoadLocal = true;

    private AppManager(Context ctx) {
        // Field initializers such as packageObserver and mStorageDeviceReciverObserver run before
        // this body even though they appear later, so the registrations below receive non-null
        // observers.
        this.mHandler = new Handler(HallApplication.getApplication().getMainLooper());
        this.mCtx = ctx;
        AppInstallReceiver.getInstance().createInstance(ctx);
        AppInstallReceiver.getInstance().addObserver(this.packageObserver);
        StorageDeviceReciver.getInstance().addObserver(this.mStorageDeviceReciverObserver);

        TvLog.log(TAG, "AppManager ctx=" + ctx, true);
        BgServiceHelper.getInstance().addListener(new BgServiceHelper.OnNetServiceStateChangedListener() {

            @Override
            public void onServiceDisconnected() {

            }

            @Override
            public void onServiceConnected() {
                //请求AppInfo信息
                TvLog.log(TAG, "onServiceConnected", true);
                // Every reconnection asks again; foregroundReqAppInfos itself ignores the call
                // while a request is still outstanding.
                foregroundReqAppInfos();
            }
        });

        // Runs synchronously during construction, when no observer can be registered yet, so its
        // notification reaches nobody; addObserver later replays the loaded state to each new
        // observer.
        preLoadAppDataInDB();
    }

    /**
     * Tests only the two flags set by a changed server reply, not whether the lists are non-empty.
     */
    public boolean isServiceReturnData() {
        return this.isLoadingAppSetReady && this.isLoadingAppListReady;
    }

    public boolean isLoadingNetData() {
        return isLoadingNetData;
    }

    public static AppManager getInstance() {
        return instance;
    }

    public static AppManager getInstance(Context ctx) {
        createInstance(ctx);
        return instance;
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from building two instances.
     * Only the first successful call's ctx is used; later contexts are ignored.
     */
    public static AppManager createInstance(Context ctx) {

        TvLog.log(TAG, "createInstance instan=" + instance, true);
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Appends, with a leading space, the tag of each set after index 0 whose id list contains the
     * id. Example: sets 1 and 3 tagged "a" and "b" both list id 42, so getAppType(42) returns " a
     * b". Returns "" when no set matches or only set 0 exists; a set listing the id twice adds its
     * tag twice.
     */
    public String getAppType(long appTvGameId) {
        String appType = "";
        if (this.mAppSetList != null && mAppSetList.size() >= 1) {
            for (int i = 1; i < mAppSetList.size(); i++) {
                AppSet appset = mAppSetList.get(i);
                List<Integer> tvgameIdList = appset.getTvGameIdList();
                for (Integer tvgameId : tvgameIdList) {
                    if (tvgameId == appTvGameId) {
                        appType += " " + appset.getSetTag();
                    }
                }
            }
        }

        return appType;
    }

    /**
     * Detaches packageObserver from the install receiver; any Throwable is logged and swallowed so
     * finalization does not propagate it.
     */
    @Override
    protected void finalize() {
        try {
            AppInstallReceiver.getInstance().removeObserver(this.packageObserver);
        } catch (Throwable e) {

            TvLog.logErr(TAG, "finalize err", false);
        }
    }

    /**
     * Posted to the handler so it runs in order with reply handling. A duplicate observer is
     * ignored. A new observer immediately gets onAppDataUpdated(isPreLoadLocal, true) when apps,
     * sets and recommendations are all non-empty, so it does not miss data that loaded before it
     * registered.
     */
    public void addObserver(final AppManagerObserver observer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TvLog.log(TAG,
                        "addObserver mAppInfos=" + mAppInfos.size() + ",mAppSetList=" + mAppSetList.size(), true);
                synchronized (mObservers) {
                    if (!mObservers.contains(observer)) {
                        mObservers.add(observer);
                        if (mAppInfos.size() > 0 && mAppSetList.size() > 0 && mRecommendInfos.size() > 0) {
                            observer.onAppDataUpdated(isPreLoadLocal, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Also posted, so a removal issued right after an addObserver call runs after that addition.
     */
    public void removeObserver(final AppManagerObserver observer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mObservers) {
                    mObservers.remove(observer);
                }
            }
        });
    }

    /**
     * Registered for message type 500 by foregroundReqAppInfos. It runs on a binder thread, so it
     * only reads the two status bytes there and hands all list work to mHandler.
     */
    private IGameHallServiceMsgCallbackListener.Stub mReqGameListMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connectionId, final int msgType,
                final byte encodeType, byte[] msg, int sequenceID, long systemtime)
                throws RemoteException {

            TvLog.log(TAG, "onGetMsg=" + msgType, true);
            // 游戏列表请求的回包
            if (msgType == 500) {
                // Byte 0 equal to 1 marks success, and a null message counts as failure.
                final boolean result = (null != msg && 1 == msg[0]);
                // The data counts as changed unless byte 1 is 2. Traces: {1,0} reloads from the
                // database; {1,2} gives result true but changed false, so isPreLoadLocal is
                // cleared and observers get false; null gives result false and changed true, so
                // observers get false.
                final boolean changed = (null == msg || 2 != msg[1]);

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {


                        // Cleared before the branches, so any reply, including a failure, lets the
                        // next foregroundReqAppInfos send a new request.
                        isLoadingNetData = false;

                        if (result && changed) {

                            // Makes sure the database singleton exists before the
                            // DbManager.getInstance() calls below.
                            DbManager.createInstance(mCtx.getApplicationContext());

                            // App sets and recommendations are replaced wholesale, unlike apps,
                            // which are merged below.
                            mAppSetList.clear();
                            List<AppSet> appCfgSet = DbManager.getInstance().queryAll(AppSet.class);
                            if (null != appCfgSet) {
                                mAppSetList.addAll(appCfgSet);
                                TvLog.log(TAG,
                                        "mReqGameListMsgCallbackListenerStub mAppSetList all:" + appCfgSet.size(), false);
                            } else {
                                TvLog.log(TAG, "onGetMsg mAppSetList null", false);
                            }

                            mRecommendInfos.clear();
                            List<RecommendInfo> recommendInfoList = DbManager.getInstance().queryAll(
                                    RecommendInfo.class);
                            if (null != recommendInfoList) {
                                mRecommendInfos.addAll(recommendInfoList);
                                //params2List
                                for (RecommendInfo recommendInfo : mRecommendInfos) {
                                    // Each freshly loaded recommendation has params2List called
                                    // before observers are told, as the preload path also does.
                                    recommendInfo.params2List();
                                }
                                TvLog.log(TAG, "LoadAppDataInDB recommendInfoList all:"
                                        + recommendInfoList.size(), false);
                            } else {
                                TvLog.log(TAG, "LoadAppDataInDB recommendInfoList null", false);
                            }

                            List<AppInfo> tempAppInfos = DbManager.getInstance().queryAll(AppInfo.class);

                            if ((null == tempAppInfos) || (0 == tempAppInfos.size())) {

                            } else {
                                // Merge by tvGameId: a matching existing entry is passed to
                                // AppInfo.copy with the new row and stays in the list as the same
                                // object; an unmatched row becomes a new AppInfo. Install state is
                                // recomputed either way. Entries with no new row stay in
                                // mAppInfos. The scan is linear, so n rows against m apps cost up
                                // to n×m comparisons.
                                for (int i = 0; i < tempAppInfos.size(); i++) {
                                    boolean bFindInOldList = false;
                                    AppInfo app = null;
                                    for (int j = 0; j < mAppInfos.size(); j++) {
                                        if (mAppInfos.get(j).getTvGameId() == tempAppInfos.get(i).getTvGameId()) {
                                            AppInfo.copy(mAppInfos.get(j), tempAppInfos.get(i));
                                            app = mAppInfos.get(j);
                                            bFindInOldList = true;
                                            break;
                                        }
                                    }
                                    //旧的list中没有，表示是新的需要添加的
                                    if (!bFindInOldList) {
                                        app = new AppInfo(tempAppInfos.get(i));
                                    }
                                    // check installed state
                                    initInstallState(app);
                                    // Keeps a matched entry from being appended a second time; a
                                    // new entry is added unless contains finds an equal one.
                                    if (!mAppInfos.contains(app)) {
                                        mAppInfos.add(app);
                                    }
                                }
                            }

                            // Both flags are set whenever the reply reported a change, even if a
                            // list ended up empty; isLoadingDataReady carries emptiness to
                            // observers.
                            isLoadingAppListReady = true;

                            isLoadingAppSetReady = true;

                            isPreLoadLocal = false;

                            boolean isLoadingDataReady = (mRecommendInfos.size() > 0 && mAppInfos.size() > 0 && mAppSetList.size() > 0);
                            notifyLoadDataChange(isLoadingDataReady);

                        } else {
                            // 数据未变化时，不再视为本地预加载数据
                            if (!changed) {
                                isPreLoadLocal = false;
                            }

                            // On failure or an unchanged reply observers get false; isPreLoadLocal
                            // is cleared only in the unchanged case and keeps its value on
                            // failure.
                            notifyLoadDataChange(false);
                        }
                    }

                });

            }
        }

    };

    /**
     * Returns the internal list itself, so changes a caller makes alter the manager's state.
     */
    public List<AppInfo> getAppList() {
        return this.mAppInfos;
    }

    /**
     * Appends every element without checking for entries already present.
     */
    public void setAppInfoToList(List<AppInfo> appInfo) {
        this.mAppInfos.addAll(appInfo);
    }

    public List<Integer> getDeveloperList() {
        return this.mDeveloperAppInfos;
    }

    public void setDeveloperList(List<Integer> developerAppInfos) {
        // Stores the caller's list object itself, so later changes the caller makes to it show
        // here.
        this.mDeveloperAppInfos = developerAppInfos;
    }

    public List<RecommendInfo> getRecommendInfos() {
        // Returns null rather than an empty list, so callers must check for null; otherwise the
        // internal list itself.
        return (mRecommendInfos != null && mRecommendInfos.size() > 0) ? mRecommendInfos : null;
    }

    public List<AppSet> getAppSets() {
        return (null != mAppSetList && 0 < mAppSetList.size()) ? mAppSetList : null;
    }

    /**
     * Synchronized on the instance. For channel 1004 and mode 3, filter 3 runs over all apps and
     * set 0 is not consulted. Otherwise set 0's ids are resolved in order with getApp(int), ids
     * with no app are skipped, and the result goes through filter 2. Example: ids [7, 9] with only
     * 7 known gives [app7] before filtering. Returns null when set 0 or its id list is missing, or
     * when the filter leaves nothing.
     */
    public synchronized List<AppInfo> getShowAppList(int mode) {
        TvLog.log(TAG, "getShowAppList mode = " + mode, false);
        if (Util.getChannelId() == 1004 && mode == 3) {
            List<AppInfo> tvshowApp = GameFilterFactory.getFilter(3).fiterApps(mAppInfos);
            return tvshowApp;
        }
        AppSet appSet0 = null;
        if (mAppSetList != null && mAppSetList.size() > 0) {
            appSet0 = mAppSetList.get(0); // 只取平台标签为all的游戏
        } else {
            TvLog.log(TAG, "getShowAppList mAppSetList null", false);
        }
        if (appSet0 != null) {
            TvLog.log(TAG, "getShowAppList appSet0:" + appSet0.toString(), false);
            List<Integer> appList = appSet0.getTvGameIdList();
            if (appList != null) {
                TvLog.log(TAG, "getShowAppList:" + appList.size(), false);
                List<AppInfo> apps = new ArrayList<AppInfo>();
                for (int id : appList) {
                    TvLog.log(TAG, "getShowAppList id:" + id, false);
                    AppInfo app = getApp(id);
                    if (app != null) {
                        TvLog.log(TAG, "getShowAppList getApp:" + app.getAppName(), false);
                        apps.add(app);
                    }

                }
                List<AppInfo> ret = GameFilterFactory.getFilter(2).fiterApps(apps);
                return (ret != null && ret.size() > 0) ? ret : null;
            }
        }
        return null;
    }

    /**
     * Appends to the caller's list without clearing it. An app is added only when set 0 lists its
     * id and it is marked installed; the order follows mAppInfos, not set 0. Nothing is added when
     * no set is loaded.
     */
    private void fetechInstalledApps(List<AppInfo> list) {
        if (list != null) {
            AppSet appSet0 = null;
            List<Integer> appList = null;
            if (mAppSetList.size() > 0) {
                appSet0 = mAppSetList.get(0);
            }

            if (appSet0 != null) {
                appList = appSet0.getTvGameIdList();
            }
            if (appList != null) {
                TvLog.log(TAG, "getInstalledAppList:" + appList.toString(), false);
                for (AppInfo app : mAppInfos) {
                    if (appList.contains(app.getTvGameId())) {
                        if (app.isInstalled) {
                            list.add(app);
                            TvLog.log(TAG, "getInstalledAppList add:" + app.getPackageName(), false);
                        }
                    }
                }
            }
        }

    }

    /**
     * 获取已安装的游戏列表
     */
    public synchronized List<AppInfo> getInstalledAppList() {
        TvLog.log(TAG, "getInstalledAppList    mInstalledAppInfos.size()=" + mInstalledAppInfos.size(), false);
        // The same list object is cleared and refilled on every call, so a list returned earlier
        // changes under its holder.
        mInstalledAppInfos.clear();
        fetechInstalledApps(mInstalledAppInfos);
        return mInstalledAppInfos;
    }

    /**
     * Returns false both for an unknown package and for a known one that is not installed.
     */
    public synchronized boolean getInstllStateByPackagename(String packageName) {
        AppInfo appinfo = getApp(packageName);

        return (appinfo == null) ? false : appinfo.isInstalled;
    }

    /**
     * Copies each installed app's last start time from the usage records with the same tvGameId;
     * the last matching record wins, and the shared AppInfo objects are changed in place. Apps
     * whose update type is not None are sorted into mAppList and placed first, the rest into
     * mUpdateAppList, each group newest first. Example: A(update, 100), B(none, 500), C(update,
     * 300) gives C, A, B.
     */
    public synchronized List<AppInfo> sortInstllList() {
        List<AppInfo> sortinstalllist = new ArrayList<AppInfo>();
        final List<AppUseRecordInfo> time = DbManager.getInstance().queryAll(AppUseRecordInfo.class);
        List<AppInfo> mUpdateAppList = new ArrayList<AppInfo>();
        List<AppInfo> mAppList = new ArrayList<AppInfo>();
        List<AppInfo> installapplist = getInstalledAppList();
        for (AppInfo appInfo : installapplist) {
            if (time != null && !time.isEmpty()) {
                for (AppUseRecordInfo timeinfo : time) {
                    if (timeinfo.getTvGameId() == appInfo.getTvGameId()) {
                        appInfo.setLastStartTime(timeinfo.getLastStartTime());
                    }
                }
            }

            if (appInfo.mUpdateType != AppInfo.UpdateType.None) {
                mAppList.add(appInfo);
                TvLog.log(TAG, "mAppList add", false);
            } else {
                mUpdateAppList.add(appInfo);
            }
        }
        //排序
        Collections.sort(mAppList, new SortByTime());
        Collections.sort(mUpdateAppList, new SortByTime());
        sortinstalllist.addAll(mAppList);
        sortinstalllist.addAll(mUpdateAppList);
        TvLog.log(TAG, "mAppList size : " + mAppList.size(), false);
        TvLog.log(TAG, "mUpdateAppList size : " + mUpdateAppList.size(), false);
        return sortinstalllist;
    }

    /**
     * <p>描述: 获取我的游戏列表推荐给用户但未安装的应用列表</p>
     */
    public synchronized List<AppInfo> getMyGameRecomAppList() {
        TvLog.log(TAG, "getMyGameRecomAppList mMyGameRecomAppInfos.size()=" + mMyGameRecomAppInfos.size(), false);
        // Cleared and refilled each call; the same list object is returned every time.
        mMyGameRecomAppInfos.clear();
        if (mMyGameRecomAppSet != null && !mMyGameRecomAppSet.equals("")) {
            if (mAppInfos != null) {
                // Splits on single spaces; tokens that fail to parse, including the empty token
                // between two spaces, are logged and skipped. Example: "12  x 30" gives [12, 30].
                // Only apps not yet installed are kept, in mAppInfos order.
                String[] recomAppList = mMyGameRecomAppSet.split(" ");
                List<Integer> recomAppSet = new ArrayList<Integer>();
                for (String recomAppId : recomAppList) {
                    try {
                        int recomTvGameID = Integer.parseInt(recomAppId);
                        recomAppSet.add(recomTvGameID);
                    } catch (NumberFormatException e) {
                        TvLog.logErr(TAG, "getMyGameRecomAppList NumberFormatException e=" + e.toString(), false);
                    }
                }
                for (int i = 0; i < mAppInfos.size(); i++) {
                    AppInfo appInfo = mAppInfos.get(i);
                    if (recomAppSet.contains(appInfo.getTvGameId())) {
                        if (!appInfo.isInstalled) {
                            mMyGameRecomAppInfos.add(appInfo);
                        }
                    }
                }
            }
        }
        return mMyGameRecomAppInfos;
    }

    /**
     *<p>描述: 根据应用packageName获取展示列表中的应用信息</p>
     * @param packageName
     */
    public AppInfo getShowAppByPackageName(String packageName) {
        TvLog.log(TAG, " getShowAppByPackageName packageName=" + packageName, false);
        // A null or empty name returns null before any lookup.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppInfo appInfo = getApp(packageName);
        if (appInfo == null) {
            return null;
        } else {
            // Returns null when set 0 is not loaded. Only apps listed in set 0 are
            // returned.
            List<Integer> appIdList = getTvGameIdListTagAll();
            if (appIdList != null && appIdList.contains(appInfo.getTvGameId())) {
                TvLog.log(TAG, " appIdList contains AppInfo.getTvGameId()=" + appInfo.getTvGameId(), false);
                return appInfo;
            }
        }
        return null;
    }

    /**
     * <p>
     * 描述: 根据应用的包名获取应用的信息
     * @param packageName
     */
    public AppInfo getApp(String packageName) {
        // Linear scan of mAppInfos; the first entry whose package name equals the argument wins.
        if (packageName == null) {
            TvLog.log(TAG, "getApp packageName == null", true);
            return null;
        }
        if (mAppInfos != null) {
            for (AppInfo info : mAppInfos) {
                if (packageName.equals(info.getPackageName())) {
                    return info;
                }
            }
        } else {
            TvLog.log(TAG, "mAppInfos == null", true);
        }

        return null;
    }

    /**
     * Same rule as getShowAppByPackageName but keyed by id: the app must exist and set 0 must list
     * the id.
     */
    public AppInfo getShowApp(int tvgameid) {
        TvLog.log(TAG, " getShowApp tvgameid=" + tvgameid, false);
        AppInfo appInfo = getApp(tvgameid);
        if (appInfo == null) {
            return null;
        } else {
            List<Integer> appIdList = getTvGameIdListTagAll();
            if (appIdList != null && appIdList.contains(tvgameid)) {
                TvLog.log(TAG, " appIdList contains AppInfo.getTvGameId()=" + appInfo.getTvGameId(), false);
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Builds a new list of the known apps whose download record is running or pending; apps
     * without a record are skipped.
     */
    public List<AppInfo> getAllDownApp() {

        List<AppInfo> DownloadsApp = new ArrayList<AppInfo>();
        if (mAppInfos != null) {
            for (AppInfo app : mAppInfos) {
                TvHallDownloadInfo tvHallDownloadInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(
                        app.getTvGameId());
                if (tvHallDownloadInfo != null
                        && (tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_RUNNING
                                || tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_PENDING)) {
                    DownloadsApp.add(app);
                }

            }
        } else {
            TvLog.log(TAG, "mAppInfos == null", true);
        }

        return DownloadsApp;
    }

    /**
     * <p>
     * 描述: 根据应用的tvgame 获取应用的信息
     * @param tvgameId
     */
    public AppInfo getApp(int tvgameId) {
        // Logs on every miss, so getShowAppList logs once for each id in set 0 that has no app.
        if (mAppInfos != null) {
            for (AppInfo info : mAppInfos) {
                if (tvgameId == info.getTvGameId()) {
                    return info;
                }
            }
        } else {
            TvLog.log(TAG, "mAppInfos == null", true);
        }
        TvLog.log(TAG, "app == null:" + tvgameId, true);
        return null;
    }

    /**
     * <p>描述: 根据包名获取Id</p>
     * @param packageName
     */
    public int getTvGameId(String packageName) {
        // Returns -1 when nothing matches; TextUtils.equals treats two nulls as equal.
        if (mAppInfos != null) {
            for (AppInfo info : mAppInfos) {
                if (TextUtils.equals(packageName, info.getPackageName())) {
                    return info.getTvGameId();
                }
            }
        } else {
            TvLog.log(TAG, "getTvGameId mAppInfos == null", true);
        }

        return -1;
    }

    public AppInfo getAppInfo(String downloadUrl) {
        if (mAppInfos != null) {
            for (AppInfo info : mAppInfos) {
                // Exact string match against each app's apk file URL; the first match wins.
                if (downloadUrl.equals(info.getApkFileUrl())) {
                    return info;
                }
            }
        } else {
            TvLog.log(TAG, "mAppInfos == null", true);
        }

        return null;
    }

    public int getAppCount() {
        return mAppInfos.size();
    }

    /**
     * Resets the static mUpdatePackageName. The installed list is rebuilt only when it is empty;
     * otherwise its current contents are used. An app counts when its update type is not None and
     * it has no download record, or one that is not pending, running or successful. Example: three
     * such apps with running, successful and failed downloads give a count of 1 and one package
     * name.
     */
    public synchronized int getNeedUpdateAppCount() {
        int count = 0;
        mUpdatePackageName.clear();
        if (mInstalledAppInfos.size() == 0) {
            getInstalledAppList();
        }
        for (AppInfo app : mInstalledAppInfos) {
            TvHallDownloadInfo tvGameHallInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(
                    app.getTvGameId());
            if (app.mUpdateType != AppInfo.UpdateType.None) {
                if (tvGameHallInfo == null
                        || (tvGameHallInfo != null && tvGameHallInfo.getmStatus() != DownloadManager.STATUS_PENDING
                                && tvGameHallInfo.getmStatus() != DownloadManager.STATUS_RUNNING && tvGameHallInfo
                                .getmStatus() != DownloadManager.STATUS_SUCCESSFUL)) {
                    count++;
                    mUpdatePackageName.add(app.getPackageName());
                }
            }
        }
        TvLog.log(TAG, "mUpdatePackageName size = " + mUpdatePackageName.size(), false);
        return count;
    }

    /**
     * Null when no sets are loaded or set 0 is null; otherwise set 0's own id list.
     */
    public List<Integer> getTvGameIdListTagAll() {
        if (mAppSetList != null && mAppSetList.size() > 0) {
            AppSet tagAllAppSet = mAppSetList.get(0); // 只取平台标签为all的游戏
            if (tagAllAppSet != null) {
                return tagAllAppSet.getTvGameIdList();
            }
        }
        return null;
    }

    /**
     * Turns cached rows into new AppInfo objects and computes install and update state with the
     * same rules as initInstallState. App sets load only when the app query returned a list, and
     * recommendations and the recommendation preference only when the set query did too. If apps,
     * sets or recommendations end up empty, all three are cleared, so a partial cache never counts
     * as loaded and addObserver will not replay it.
     */
    private void preLoadAppDataInDB() {
        boolean succ = false;
        TvLog.log(TAG, "preLoadAppDataInDB", false);
        // Passes the application so the database singleton can be obtained here, before any server
        // reply.
        List<AppInfo> tempAppInfos = DbManager.getInstance(HallApplication.getApplication()).queryAll(AppInfo.class);

        if (null == tempAppInfos) {
            TvLog.log(TAG, "Preload appData in DB, The tempAppInfos is null", false);
        } else {
            TvLog.log(TAG, "Preload appData in DB, The tempAppInfos length is " + tempAppInfos.size(), false);
            // Reached only when the query returned a list; on null the lists are left as they are,
            // which at construction means empty.
            mAppInfos.clear();
            for (int i = 0; i < tempAppInfos.size(); i++) {
                AppInfo app = new AppInfo(tempAppInfos.get(i));
                app.isInstalled = AppHelper.isPackageInstalledByPackageName(mCtx, app.getPackageName());
                if (app.isInstalled) {
                    TvLog.log(TAG, "appVer:" + AppHelper.getVersionCode(mCtx, app.getPackageName()), true);
                    if (AppHelper.getVersionCode(mCtx, app.getPackageName()) < app.getMinVersion()) {
                        app.mUpdateType = AppInfo.UpdateType.ForceUpdate;
                    } else if (AppHelper.getVersionCode(mCtx, app.getPackageName()) < app.getVersionCode()) {
                        app.mUpdateType = AppInfo.UpdateType.OptionalUpdate;
                    } else {
                        app.mUpdateType = AppInfo.UpdateType.None;
                    }
                }
                if (!mAppInfos.contains(app)) {
                    mAppInfos.add(app);
                }
            }

            mAppSetList.clear();
            List<AppSet> setList = DbManager.getInstance().queryAll(AppSet.class);
            if (null != setList) {
                mAppSetList.addAll(setList);
                TvLog.log(TAG, "preLoadAppDataInDB mAppSetList all:" + setList.size(), false);

                mRecommendInfos.clear();
                List<RecommendInfo> recommendInfoList = DbManager.getInstance().queryAll(RecommendInfo.class);
                if (null != recommendInfoList) {
                    mRecommendInfos.addAll(recommendInfoList);
                    for (RecommendInfo recommendInfo : mRecommendInfos) {
                        recommendInfo.params2List();
                    }
                    TvLog.log(TAG, "preLoadAppDataInDB recommendInfoList all:" + recommendInfoList.size(), false);
                    // Read with an empty default and cast to String; the value is kept even if the
                    // ready check below fails.
                    mMyGameRecomAppSet = (String) SharedPreferencesUtil.getData(mCtx,
                            "MyGameRecomAppList", "");
                    if (!mMyGameRecomAppSet.equals("")) {
                        TvLog.log(TAG, "preLoadAppDataInDB mMyGameRecomAppSet:" + mMyGameRecomAppSet, false);
                    } else {
                        TvLog.log(TAG, "preLoadAppDataInDB mMyGameRecomAppSet null", false);
                    }

                    TvLog.log(TAG, "Preload appData in DB, notifyLoadDataChange", false);
                    isPreLoadLocal = true;
                    succ = (mRecommendInfos.size() > 0 && mAppInfos.size() > 0 && mAppSetList.size() > 0);
                    if (!succ) {
                        mRecommendInfos.clear();
                        mAppInfos.clear();
                        mAppSetList.clear();
                    } else {

                        notifyLoadDataChange(true);
                    }

                } else {
                    TvLog.log(TAG, "preLoadAppDataInDB recommendInfoList null", false);
                }

            } else {
                TvLog.log(TAG, "preLoadAppDataInDB mAppSetList null", false);
            }

        }
    }

    /**
     *<p>描述: 对比已安装的版本号和数据库中记录的版本号，判断是否需要更新，并判断应用是否已安装</p>
     * @param appInfo
     */
    public void initInstallState(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        appInfo.isInstalled = AppHelper.isPackageInstalledByPackageName(mCtx, appInfo.getPackageName());
        if (appInfo.isInstalled) {
            TvLog.log(TAG, "appVer:" + AppHelper.getVersionCode(mCtx, appInfo.getPackageName()), true);
            if (AppHelper.getVersionCode(mCtx, appInfo.getPackageName()) < appInfo.getMinVersion()) {
                appInfo.mUpdateType = AppInfo.UpdateType.ForceUpdate;
            } else if (AppHelper.getVersionCode(mCtx, appInfo.getPackageName()) < appInfo.getVersionCode()) {
                appInfo.mUpdateType = AppInfo.UpdateType.OptionalUpdate;
            } else {
                appInfo.mUpdateType = AppInfo.UpdateType.None;
            }
        }
    }

    /**
     * 从服务获取应用后，需要通知上层用界面更新 isLoadingNetData 是否在加载 
     * isPreLoadLocal 是利用本地缓存还是从网络获取
     * succ 是否成功获取数据
     * @param succ
     */
    private void notifyLoadDataChange(boolean succ) {
        TvLog.log(TAG, "notifyLoadDataChange isLoadingNetData = " + isLoadingNetData + " isPreLoadLocal="
                + isPreLoadLocal + " succ=" + succ, true);
        synchronized (mObservers) {
            for (AppManagerObserver o : mObservers) {
                o.onAppDataUpdated(isPreLoadLocal, succ);
            }
        }
    }

    // 向后台服务请求游戏列表
    public boolean foregroundReqAppInfos() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TvLog.log(TAG, "foregroundReqAppInfos isLoadingNetData=" + isLoadingNetData, true);
                if (!isLoadingNetData) {
                    int listenerRet = BgServiceHelper
                            .getInstance()
                            .registerBgServiceListener(
                                    500,
                                    AppManager.class.getName(),
                                    mReqGameListMsgCallbackListenerStub);
                    if (listenerRet == 0) {
                        BgServiceHelper.getInstance().generalInterface(2, null);
                        isLoadingNetData = true;
                    }
                    TvLog.log(TAG, "foregroundReqAppInfos listenerRet=" + listenerRet, false);
                }
            }

        });

        return false;
    }

    /**
     * Receives install events for any package; each handler ignores packages that are not in
     * mAppInfos.
     */
    private AppInstallReceiver.Observer packageObserver = new AppInstallReceiver.Observer() {

        @Override
        public void onAppAdded(String pkgName) {
            TvLog.log(TAG, "onAppAdded pkgName:" + pkgName, true);


            AppInfo infoEx = getApp(pkgName);
            TvLog.log(TAG, "onAppAdded  infoEx = " + infoEx, false);
            if (null != infoEx) {
                // Reporting happens only when the install helper marks this package as in
                // progress. An entry in mUpdatePackageName turns it into an update report and is
                // then removed; otherwise it is reported as a fresh install.
                if (AppInstallHelper.getInstance().isInstallingPackage(pkgName)) {
                    TvLog.log(TAG, "onAppAdded: report InstallGameSuccess, packageName=" + pkgName
                            + "  mUpdatePackageName.contains(packageName) =" + mUpdatePackageName.contains(pkgName), true);
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("GameName", infoEx.getAppName());
                    StatisticsReporter.getInstance().reportEvent("InstallGameSuccess", true, -1, -1, param, true);
                    if (mUpdatePackageName.contains(pkgName)) {
                        TvLog.log(TAG, "update install success reportTvGameEvent", false);
                        TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGameSuccess.getValue(),
                                infoEx.getAppName(), Long.toString(infoEx.getTvGameId()),
                                Integer.toString(infoEx.getVersionCode()), 0, "NULL");
                        mUpdatePackageName.remove(pkgName);
                    } else {
                        TvLog.log(TAG, "install success reportTvGameEvent", false);
                        TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.InstallGameSuccess.getValue(),
                                infoEx.getAppName(), Long.toString(infoEx.getTvGameId()),
                                Integer.toString(infoEx.getVersionCode()), 0, "NULL");
                        //行为分析上报
                        TvHallReportFgHelper.getInstance().report(infoEx.getPackageName(),
                                String.valueOf(infoEx.getTvGameId()), TvHallReportInfo.ReportType.GAME_INSTALL_SUCCESS, null);
                    }
                    AppInstallHelper.getInstance().clearCurrentInstallingPackageName();
                } else {
                    TvLog.log(TAG, "onAppAdded: package not installed in tv hall packageName=" + pkgName, true);
                }

                // The toast is shown only while the app is in the foreground and one of the two
                // device checks passes.
                if (Util.isRunningForeground(mCtx)) {
                    if (AppHelper.isSelnolixTvDevice()
                            || AppHelper.isTCLChaneel()) {
                        Util.ShowToast(mCtx, "安装成功！");
                    }
                }

                // The finished game's download task is deleted once the package is present.
                TvGameHallDownloadNewManager.getInstance().delDownloadTask(infoEx.getTvGameId());
                List<AppInfo> mShowAppList = new ArrayList<AppInfo>();
                List<Integer> appSetTvgameidList = null;
                AppSet appSet0 = null;
                if (Util.getChannelId() == 1004) {
                    appSetTvgameidList = getDeveloperList();
                } else {
                    if (mAppSetList.size() > 0) {
                        appSet0 = mAppSetList.get(0);
                    }
                    if (appSet0 != null) {
                        appSetTvgameidList = appSet0.getTvGameIdList();
                    }
                }

                if (appSetTvgameidList != null && !appSetTvgameidList.isEmpty()) {

                    for (AppInfo appInfo : mAppInfos) {
                        if (appSetTvgameidList.contains(appInfo.getTvGameId())) {
                            mShowAppList.add(appInfo);
                        }
                    }
                }
                // State is recomputed with the initInstallState rules. Observers get onAppAdded
                // only when the app was not already in mInstalledAppInfos, so reinstalling over an
                // app already listed there updates its state without a callback.
                for (AppInfo app : mAppInfos) {
                    if (app.getPackageName().equals(pkgName)) {
                        app.isInstalled = true;
                        if (AppHelper.getVersionCode(mCtx, app.getPackageName()) < app.getMinVersion()) {
                            app.mUpdateType = AppInfo.UpdateType.ForceUpdate;
                        } else if (AppHelper.getVersionCode(mCtx, app.getPackageName()) < app.getVersionCode()) {
                            app.mUpdateType = AppInfo.UpdateType.OptionalUpdate;
                        } else {
                            app.mUpdateType = AppInfo.UpdateType.None;
                        }
                        if (!mInstalledAppInfos.contains(app)) {
                            synchronized (mInstalledAppInfos) {
                                if (!mInstalledAppInfos.contains(app)) {
                                    mInstalledAppInfos.add(app);
                                }
                            }

                            synchronized (mObservers) {
                                for (AppManagerObserver l : mObservers) {
                                    l.onAppAdded(pkgName);
                                }
                            }

                        }
                    }
                }

                // 可以触发下一个任务了
                AppInstallHelper.getInstance().installDelayTaskIfNeed();
            }

        }

        @Override
        public void onAppRemoved(String pkgName) {

            AppInfo info = getApp(pkgName);
            if (info != null) {
                //上报卸载信息
                if (AppUninstallHelper.isUninstallingPackage(pkgName)) {
                    TvLog.log(TAG, "onAppRemoved: report UnInstallGameSuccess, packageName=" + pkgName, true);
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("GameName", info.getAppName());
                    StatisticsReporter.getInstance()
                            .reportEvent("UnInstallGameSuccess", true, -1, -1, param, true);

                    TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UnInstallGameSuccess.getValue(), info
                            .getAppName(), Long.toString(info.getTvGameId()),
                            Integer.toString(info.getVersionCode()), 0, "NULL");
                    AppUninstallHelper.clearCurrentUninstallingPackageName();
                } else {
                    TvLog.log(TAG, "onAppRemoved: package not uninstalled in tv hall packageName=" + pkgName, true);
                }

                for (AppInfo app : mAppInfos) {
                    if (app.getPackageName().equals(pkgName)) {
                        // With no installed version the update type is reset to None; the entry
                        // leaves the installed list and observers are told, once for each entry
                        // with that package name.
                        app.isInstalled = false;
                        app.mUpdateType = AppInfo.UpdateType.None;
                        synchronized (mInstalledAppInfos) {
                            mInstalledAppInfos.remove(app);
                        }
                        synchronized (mObservers) {
                            for (AppManagerObserver l : mObservers) {
                                l.onAppRemoved(pkgName);
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void onAppInstallFailed(String pkgName, int reason) {

            // A null name is only logged; an unknown package also skips the next-task trigger
            // below.
            if (pkgName == null) {
                TvLog.log(TAG, "onAppInstallFailed packageName null", false);
            } else {
                AppInfo info = getApp(pkgName);
                if (info != null) {

                    if (AppInstallHelper.getInstance().isInstallingPackage(pkgName)) {
                        TvLog.log(TAG, "onAppInstallFailed: report InstallGameFail, packageName=" + pkgName, true);
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("GameName", info.getAppName());
                        StatisticsReporter.getInstance().reportEvent("InstallGameFail", true, -1, -1, param, true);
                        TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.InstallGameFail.getValue(),
                                info.getAppName(), Long.toString(info.getTvGameId()),
                                Integer.toString(info.getVersionCode()), 0, "NULL");
                        AppInstallHelper.getInstance().clearCurrentInstallingPackageName();
                    } else {
                        TvLog.log(TAG, "onAppInstallFailed: package not installed in tv hall packageName=" + pkgName,
                                true);
                    }


                    // isInstalling is cleared whether or not the hall started this install.
                    info.isInstalling = false;
                    TvLog.log(TAG, "pkgName:" + pkgName, true);
                    // This toast depends on only one of the two device checks used in onAppAdded,
                    // and on the app being in the foreground.
                    if (AppHelper.isSelnolixTvDevice()) {
                        if (Util.isRunningForeground(mCtx)) {
                            Util.ShowToast(mCtx, pkgName + "安装失败！");
                            TvLog.log(TAG, "packageName：" + pkgName + " 安装失败！", false);
                        }
                    }

                    // The download task is deleted and observers are told for each entry with this
                    // package name.
                    for (AppInfo app : mAppInfos) {
                        if (app.getPackageName().equals(pkgName)) {
                            TvGameHallDownloadNewManager.getInstance().delDownloadTask(app.getTvGameId());
                            synchronized (mObservers) {
                                for (AppManagerObserver l : mObservers) {
                                    l.onAppInstallFailed(pkgName);
                                }
                            }

                        }
                    }
                    //可以触发下一个任务了
                    AppInstallHelper.getInstance().installDelayTaskIfNeed();
                }
            }
        }

    };

    /**
     * Built during field initialization so the constructor can register it with the storage
     * receiver.
     */
    private StorageDeviceReciverObserver mStorageDeviceReciverObserver = new StorageDeviceReciverObserver();

    //SD卡挂载和拔出重新检测应用安装情况
    private class StorageDeviceReciverObserver implements StorageDeviceReciver.StorageInfoObserver {

        @Override
        public void onSDCardMounted() { // SD 卡挂载

            TvLog.log(TAG, "onSDCardMounted()", false);
            checkAppInstallState();
        }

        @Override
        public void onSDCardUnMounted() { // SD 卡被拔出
            checkAppInstallState();
        }

        /**
         * Asks the package manager for each known app, treating NameNotFoundException as absent.
         * Each mount or unmount sends onAppRemoved or onAppAdded for every known app, changed or
         * not; with 20 apps that is 20 callbacks. Only isInstalled is updated; update types and
         * mInstalledAppInfos are left as they are.
         */
        private void checkAppInstallState() {
            TvLog.log(TAG, " StorageDeviceReciverObserver checkAppInstallState ", false);
            for (AppInfo appInfo : mAppInfos) {
                String packageName = appInfo.getPackageName();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = mCtx.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    packageInfo = null;
                    e.printStackTrace();
                }
                boolean installState = appInfo.isInstalled;
                if (packageInfo == null) {
                    TvLog.log(TAG, packageName + "  disappeared!   installState  " + installState, false);
                    if (installState) {
                        appInfo.isInstalled = false;
                    }
                    synchronized (mObservers) {// SD异常挂载或者卸载，事件和应用安装事件类似。
                        for (AppManagerObserver ob : mObservers) {
                            ob.onAppRemoved(packageName);
                        }
                    }
                } else {
                    TvLog.log(TAG, packageName + "  appeared! installState  " + installState, false);
                    if (!installState) {
                        appInfo.isInstalled = true;
                    }
                    synchronized (mObservers) {
                        for (AppManagerObserver ob : mObservers) {
                            ob.onAppAdded(packageName);
                        }
                    }

                }

            }

        }

    };

    /**
     * Used by sortInstllList. Example: start times 300 and 100 return -1, so 300 comes first;
     * equal times return 0, and Collections.sort is stable, so those keep their list order.
     */
    class SortByTime implements Comparator<AppInfo> {
        /**
         * 应用使用时间降序
         */
        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            int result = 0;
            if (lhs.getLastStartTime() < rhs.getLastStartTime()) {
                result = 1;
                TvLog.log(TAG, "return 1", false);
            } else if (lhs.getLastStartTime() > rhs.getLastStartTime()) {
                result = -1;
                TvLog.log(TAG, "return -1", false);
            } else {
                result = 0;
                TvLog.log(TAG, "return 0", false);
            }
            return result;
        }

    }

    /**
     * Callbacks come from server reply handling, the addObserver replay, package events and
     * storage mount events, on whatever thread raised them.
     */
    public interface AppManagerObserver {

        /**
         * isPreLoadLocal is true when the data came from the database cache; isSucc is true only
         * when apps, sets and recommendations were all non-empty.
         */
        void onAppDataUpdated(boolean isPreLoadLocal, boolean isSucc);

        void onAppAdded(String pkgName);

        void onAppRemoved(String packageName);

        void onAppInstallFailed(String pkgName);

        void onAppDownloadChange(String pkgName, int state);
    }

    /**
     * Only tells observers; it does not change any app's install state or the installed list.
     */
    public void appRemovedBecauseofSDCardDisappear(String packageName) {
        synchronized (mObservers) {
            for (AppManagerObserver ob : mObservers) {
                ob.onAppRemoved(packageName);
            }
        }
    }
}
