/*
 * Handles a click on a game item in the hall: it reports the click, then shows a maintenance
 * notice, resumes installing a finished download, opens the game detail screen, or runs the launch
 * checks. processGameItemClickEvent is the entry point; it stores the AppInfo in mAppInfo, which
 * the login-result receiver reads later to restart a download after a forced login.
 * tryToLaunchGame routes an installed game to the must-update dialog, the optional-update dialog,
 * the hall-update dialog or the game guide, according to its update type and minimum hall version.
 * The two game-update dialogs call isUninstallFirst to choose between offering a download and
 * offering an uninstall. Instances come from the lazily created singleton.
 */
package com.tencent.tvgamehall.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.GameDriveUpdateTvHallActivity;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.HallFilePathHelper;
import com.tencent.tvgamehall.hall.util.pelmelix.PELMELIXOptimizeClearHelper;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.update.DefaultUpdateInfoResolver;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GameItemClickHelper {
    private final static String TAG = GameItemClickHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static GameItemClickHelper sInstance;

    /**
     * Last AppInfo passed to processGameItemClickEvent and the only place it is set; mReceiver
     * compares its package name with the one in the login result.
     */
    private AppInfo mAppInfo;

    /**
     * One-shot listener for the login-result broadcast that downloadTask registers when a forced
     * login is needed. If the user is now logged in and the broadcast names the stored game's
     * package, the download is started again through downloadTask.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TvLoginFgHelper.getInstance().isLogined() && null != mAppInfo) {
                String pkgName = intent
                        .getStringExtra("key_pkg_name");
                if (pkgName.equals(mAppInfo.getPackageName())) {
                    downloadTask(context, mAppInfo, false);
                }
            }
            // Unregisters after the first broadcast, whatever its outcome, so each registration
            // handles exactly one result; Android throws if the receiver is no longer registered,
            // and that is swallowed here.
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Throwable t) {

            }
        }
    };

    private GameItemClickHelper() {
    }

    /**
     * Double-checked creation: the unsynchronized check skips locking once the instance exists,
     * and the second check stops two threads that both saw null from creating two instances.
     */
    public static GameItemClickHelper getInstance() {
        if (null == sInstance) {
            synchronized (GameItemClickHelper.class) {
                if (null == sInstance) {
                    sInstance = new GameItemClickHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * 发送协议改变消息
     */
    private static void notifyStateChangePro(int mSubject, short mState) {
        // The same encode type is passed to both encode and responseBgServiceMsg so that the
        // payload and its header agree; if encoding fails, the stack trace is printed and nothing
        // is sent.
        byte encodetype = 0;
        try {
            byte[] msg = StateChangeProtocol.RequestMsg.encode(encodetype, mSubject, mState, null);
            BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
                    30, encodetype, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the hall forces a login, this opens the login screen for the package and waits for the
     * result broadcast instead of downloading. Otherwise it picks a download path that has enough
     * space for the APK and starts the download there.
     */
    protected void downloadTask(Context context, AppInfo appInfo, boolean isUpdate) {
        String filePath = null;
        if (GameHallUtil.isForceLoginHall(appInfo)) {
            Intent intent = new Intent("com.tencent.tvgamehall.login");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("key_pkg_name", appInfo.getPackageName());
            context.startActivity(intent);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.hall.login.result");
            // Registration must follow startActivity so the broadcast sent when login ends reaches
            // mReceiver, which then unregisters itself.
            context.registerReceiver(mReceiver, filter);
        } else {
            filePath = HallFilePathHelper.getFilePathWithSpaceCheck(appInfo.getApkFileSize(), context,
                    appInfo.getApkFileUrl(), appInfo, TAG);
            // A null path means no location has room for the APK, so no download is started.
            if (null != filePath)
                TvGameHallDownloadNewManager.getInstance().startDownloadTask(appInfo, filePath, null);
        }
    }

    /**
     * Cancel only closes the dialog and the game is not launched, so for a forced update the
     * player's only ways forward are updating or, when space is short, uninstalling the old
     * version first.
     */
    protected void showMustUpdateDialog(final Context context, final AppInfo appInfo) {
        boolean isUninstallFirst = isUninstallFirst(appInfo);
        if (!isUninstallFirst) {
            // 不需要先卸载
            notifyStateChangePro(2, (short) 12);
            TransparentAlertDialog dialog = new TransparentAlertDialog(context);
            dialog.setTitle(R.string.dialog_update_comform_title);
            dialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadTask(context, appInfo, true);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        } else {
            notifyStateChangePro(2, (short) 12);
            TransparentAlertDialog dialog = new TransparentAlertDialog(context);
            dialog.setTitle(R.string.uninstallfirst);
            dialog.setPositiveButton(R.string.uninstallnow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoUninstall(context, appInfo);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Unlike the forced case, the positive button still lets the installed version start, while
     * the other button either downloads the update or uninstalls first when there isn't room for
     * both copies.
     */
    protected void showUpdateDialog(final Context context, final AppInfo appInfo) {
        boolean isUninstallFirst = isUninstallFirst(appInfo);
        if (!isUninstallFirst) {
            // 不需要先卸载
            notifyStateChangePro(2, (short) 12);
            TransparentAlertDialog dialog = new TransparentAlertDialog(context);
            dialog.setTitle(R.string.dialog_update_comform_title);
            dialog.setPositiveButton(R.string.start_launcher_game, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same hall-version gate as in tryToLaunchGame: a game needing hall version
                    // 320 on a hall at 310 shows the hall-update dialog instead of the guide.
                    if (appInfo.getMinHallVersion() > Util.getVersionCode(context)) {
                        showUpdateHallDialog(context, appInfo);
                    } else {
                        startGameGuide(context, appInfo);
                    }
                }
            });
            dialog.setNegativeButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadTask(context, appInfo, true);
                }
            });
            dialog.show();
        } else {
            notifyStateChangePro(2, (short) 12);
            TransparentAlertDialog dialog = new TransparentAlertDialog(context);
            dialog.setTitle(R.string.uninstallfirst);
            dialog.setPositiveButton(R.string.start_launcher_game, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (appInfo.getMinHallVersion() > Util.getVersionCode(context)) {
                        showUpdateHallDialog(context, appInfo);
                    } else {
                        startGameGuide(context, appInfo);
                    }
                }
            });
            dialog.setNegativeButton(R.string.uninstallnow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoUninstall(context, appInfo);
                }
            });
            dialog.show();
        }
    }

    public void gotoUninstall(Context context, AppInfo appInfo) {
        AppUninstallHelper.uninstallApk(context, appInfo.getPackageName(),appInfo.getTvGameId());
    }

    /**
     * Returns true when no download location is found with room for twice the APK size. For
     * example, a 100 MB APK needs 200 MB, or 400 MB when isSelnolixTvDevice() is true (100 × 2 +
     * 200).
     */
    public boolean isUninstallFirst(AppInfo mAppInfo) {
        // Starts false and turns true only when no path is left after the space lookup and the
        // channel check below.
        boolean isUninstallFirst = false;
        String downloadFilePath = null;
        // The size is cast to long before doubling and adding 200 MB, so the sum is computed in
        // long arithmetic.
        if (AppUninstallHelper.isSelnolixTvDevice()) {
            downloadFilePath = FilePathHelper.getInstance().getDownloadFilePath(
                    (long) mAppInfo.getApkFileSize() * 2 + (long) 200 * 1024 * 1024);
        } else {
            downloadFilePath = FilePathHelper.getInstance().getDownloadFilePath((long) mAppInfo.getApkFileSize() * 2);
        }
        // On the SELNOLIX channel, a path containing "disk", "sda" or "rive" is treated as
        // unusable, so the result becomes true even though space was found; for example, a path
        // under ".../sda1/..." leads to uninstall-first.
        if (Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID
                && (downloadFilePath != null && (downloadFilePath.contains("disk") || downloadFilePath.contains("sda") || downloadFilePath
                        .contains("rive")))) {
            downloadFilePath = null;
        }
        if (null == downloadFilePath) {
            isUninstallFirst = true;
        }

        return isUninstallFirst;
    }

    /**
     * Informational dialog with only a confirm button that does nothing else; it is used here for
     * maintenance tips.
     */
    public void showGameStatusDialog(final Context context, String title) {
        TvLog.log(TAG, "showGameStatusDialog title = " + title, false);
        notifyStateChangePro(2, (short) 12);
        TransparentAlertDialog dialog = new TransparentAlertDialog(context);
        dialog.setTitle(title);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    public void showUpdateHallDialog(final Context context, final AppInfo appInfo) {
        TvLog.log(TAG, "showUpdateHallDialog", false);
        TransparentAlertDialog dialog = new TransparentAlertDialog(context);
        dialog.setTitle("电视版【" + appInfo.getAppName() + "】游戏需要最新版腾讯电视游戏才能痛快畅玩,请下载更新");
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes the larger of the game's minimum hall version and
                // DefaultUpdateInfoResolver.MaxTVVersion, e.g. 320 and 300 give 320, so the hall
                // offered is new enough for this game.
                int maxVersion = (appInfo.getMinHallVersion() >= DefaultUpdateInfoResolver.MaxTVVersion) ? appInfo
                        .getMinHallVersion() : DefaultUpdateInfoResolver.MaxTVVersion;
                String hallApkUrlPattern = DefaultUpdateInfoResolver.hallApkUrl;
                // Only the version placeholder is filled here; the URL with $C$ filled in serves
                // as the key into filenameMap.
                String hallApkUrl = hallApkUrlPattern.replace("$V$", maxVersion + "");
                // look up the file name for the current channel first, then for channel 200000031
                String hallFilename = GameDriveUpdateTvHallActivity.filenameMap.get(
                        hallApkUrl.replace("$C$", Util.getChannelId() + ""));
                String hallFilename2 = GameDriveUpdateTvHallActivity.filenameMap.get(
                        hallApkUrl.replace("$C$", 200000031 + ""));
                String hallFile = "";
                // A non-empty name for the current channel wins; otherwise the fallback name is
                // used, which may itself be null or empty.
                if(!TextUtils.isEmpty(hallFilename)){
                    hallFile = hallFilename;
                }else {
                    hallFile = hallFilename2;
                }
                
                // With no known file name, GameDriveUpdateTvHallActivity is shown to fetch the
                // hall APK; otherwise the named file is installed directly, labelled with the app
                // name and with no AppInfo or listener.
                if (TextUtils.isEmpty(hallFile)) {
                    GameDriveUpdateTvHallActivity.show(context, hallApkUrl, appInfo, maxVersion);
                } else {
                    AppInstallHelper.getInstance().installApk(
                            null,
                            HallApplication.getApplication().getResources()
                                    .getString(R.string.app_name), hallFile,
                            null);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Games are started through an implicit action that opens the native game guide; it gets the
     * package name, and TAG as the source.
     */
    private void startGameGuide(Context context, AppInfo appInfo) {
        TvLog.log(TAG, "startGameGuide", false);
        Intent intent = new Intent("com.tencent.tvgamehall.hall.showNativeGameGuideAction");
        intent.putExtra("packagename", appInfo.getPackageName());
        intent.putExtra("GUIDE_SOURCE", TAG);
        context.startActivity(intent);
    }

    protected void startGameActivity(final Context context, final AppInfo appInfo) {
        // Only games whose net demand is 1 are blocked when the network is off; every other case
        // goes on to the guide.
        if (!NetStateHelper.getInstance().isNetEnabled() && appInfo.getNetDemand() == 1) {
            TransparentAlertDialog dialog = new TransparentAlertDialog(context);
            dialog.setTitle(R.string.NetDisconnect_title);
            dialog.setMessage(R.string.NetDisconnect_msg);
            dialog.setPositiveButton(R.string.confirm, null);
            dialog.show();
        } else {
            TvLog.log(TAG, "startGame", false);
            startGameGuide(context, appInfo);
        }
    }

    /**
     * Status decides the screen: a successful download whose file still exists is installed,
     * unless the package is in the silent-install set; a successful download whose file is gone
     * opens the detail screen; no record, or any status other than failed or pending, also opens
     * the detail screen; failed or pending records lead to nothing at all.
     */
    protected void excuteNonInstalledAppInfo(final Context context, AppInfo appInfo) {
        TvHallDownloadInfo item = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(appInfo.getTvGameId());
        // 如果状态为可安装，直接进入安装界面
        if (null != item && item.getmStatus() == DownloadManager.STATUS_SUCCESSFUL) {
            File file = new File(item.getmFileName());
            if (file.exists()) {
                TvLog.log(TAG, "AppInstallHelper.getInstance().installApk", false);

                // Packages in the silent-install set are not installed through this path.
                if (!AppHelper.containsSilentInstallApk(appInfo.getPackageName())) {
                    AppInstallHelper.getInstance().installApk(appInfo, appInfo.getAppName(), item.getmFileName(),
                            new AppInstallHelper.IApkInstalledListener() {

                                @Override
                                public void onApkInstalling(AppInstallHelper.InstallingState installState, String pkgName) {
                                    TvLog.log(TAG, "onApkInstalled succ:" + installState, false);
                                }
                            });
                }
            } else {
                Intent intent = new Intent(context, GameDetailActivity.class);
                intent.putExtra("mIntentPackageName", appInfo.getPackageName());
                context.startActivity(intent);
            }
        } else if (null == item
                || (item.getmStatus() != DownloadManager.STATUS_FAILED && item.getmStatus() != DownloadManager.STATUS_PENDING)) {
            Intent intent = new Intent(context, GameDetailActivity.class);
            intent.putExtra("mIntentPackageName", appInfo.getPackageName());
            context.startActivity(intent);
        }
    }

    /**
     * Checks run in a fixed order: not installed goes to the download-state handling; a forced
     * update beats an optional one; and only a game with no pending update whose minimum hall
     * version is met is reported as started and launched.
     */
    protected void tryToLaunchGame(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            TvLog.log(TAG, "TryToLaunchGame: mAppInfo is null", true);
        } else {
            TvLog.log(TAG, "TryToLaunchGame: mAppInfo.isInstalled=" + appInfo.isInstalled + ", appid="
                    + appInfo.getAppId(), true);
            TvLog.logV(TAG, "MinHallVersion=" + appInfo.getMinHallVersion()
                    + "  gamehall versionCode=" + Util.getVersionCode(context));
            if (!appInfo.isInstalled) {
                TvLog.log(TAG, "TryToLaunchGame: not installed", true);
                excuteNonInstalledAppInfo(context, appInfo);
            } else {
                if (appInfo.mUpdateType == AppInfo.UpdateType.ForceUpdate) {
                    showMustUpdateDialog(context, appInfo);
                } else if (appInfo.mUpdateType == AppInfo.UpdateType.OptionalUpdate) {
                    showUpdateDialog(context, appInfo);
                } else {
                    if (appInfo.getMinHallVersion() > Util.getVersionCode(context)) {
                        showUpdateHallDialog(context, appInfo);
                    } else {

                        String gameName = appInfo.getAppName();
                        Map<String, String> eventAttributes = new HashMap<String, String>();
                        eventAttributes.put("GameName", gameName);
                        // The StartUpGame event is sent only on this path, just before launching,
                        // so games stopped by an update dialog are not counted.
                        StatisticsReporter.getInstance().reportEvent("StartUpGame", true, -1, -1, eventAttributes, true);
                        startGameActivity(context, appInfo);
                    }
                }
            }
        }
    }

    public void processGameItemClickEvent(Context context, AppInfo appInfo) {
        TvLog.log(TAG, "processGameItemClickEvent enter", true);
        if (appInfo == null) {
            TvLog.logErr(TAG, "processGameItemClickEvent appInfo==null", true);
        } else {
            mAppInfo = appInfo;
            // Before acting on the click, this saves the name of the top activity and kills
            // running processes, passing this game's package as the one to keep.
            HallActivityManager.getInstance().onSaveTopActivitySimpleName();
            ArrayList<String> saveProcessList = new ArrayList<String>();
            saveProcessList.add(appInfo.getPackageName());
            PELMELIXOptimizeClearHelper.getInstance().killRunningProcess(saveProcessList);
            // 添加游戏点击率的统计
            reportClickEvent(appInfo);

            // Outside channel 1001, with an iOS controller, the literal package name ends with the
            // clicked package name only when they match, and that game then gets a toast instead
            // of starting.
            if (Util.getChannelId() != 1001
                    && UIConnectionManager.getInstance().isIOSCntroller()
                    && "com.tencent.qqgame.qqlord.tv".endsWith(appInfo.getPackageName())) {
                Util.ShowToast(context, "斗地主暂不支持iOS控制，敬请期待！");
                TvLog.log(TAG, "iso start com.tencent.qqgame.qqlord.tv", true);
            } else {
                TvHallDownloadInfo hallDownloadInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(
                        appInfo.getTvGameId());
                // Branch order matters: a maintenance tip overrides any download state; a
                // successful download goes to the install flow; any other existing record that is
                // not failed (e.g. running) opens the detail screen; and only a missing or failed
                // record reaches tryToLaunchGame.
                if (!TextUtils.isEmpty(appInfo.getMaintenanceTips())) {
                    TvLog.log(TAG, "mAppInfo.getAppName()" + appInfo.getAppName() + "     mAppInfo.getMaintenanceTips()="
                            + appInfo.getMaintenanceTips(), false);
                    showGameStatusDialog(context, appInfo.getMaintenanceTips());
                } else if (null != hallDownloadInfo && hallDownloadInfo.getmStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                    excuteNonInstalledAppInfo(context, appInfo);
                } else if (null != hallDownloadInfo
                        && (null == hallDownloadInfo || hallDownloadInfo.getmStatus() != DownloadManager.STATUS_FAILED)) {
                    Intent intent = new Intent(context, GameDetailActivity.class);
                    intent.putExtra("mIntentPackageName", appInfo.getPackageName());
                    context.startActivity(intent);
                } else {
                    tryToLaunchGame(context, appInfo);
                }
            }
        }
    }

    /**
     * 用于上报点击游戏统计
     */
    public void reportClickEvent(AppInfo appInfo) {
        if (appInfo != null) {
            // gamePosition is the 1-based index of the matching entry in the tag list, taking the
            // last match if the id repeats; it stays -1 when the list is null or no entry matches.
            Integer gamePosition = -1;
            List<Integer> tagIds = AppManager.getInstance().getTvGameIdListTagAll();
            if (tagIds != null) {
                for (int i = 0; i < tagIds.size(); i++) {
                    if (tagIds.get(i).equals(appInfo.getTvGameId())) {
                        gamePosition = i + 1;
                    }
                }
            }
            String gameName = appInfo.getAppName();
            String gameId = Long.toString(appInfo.getTvGameId());
            Map<String, String> eventAttributes = new HashMap<String, String>();
            eventAttributes.put("GameName", gameName);
            eventAttributes.put("GamePosition", gamePosition.toString());
            eventAttributes.put("UIN", Long.toString(TvLoginFgHelper.getInstance().getUin()));
            // The login platform attribute is always the QQ account type value, whatever the
            // login.
            eventAttributes.put("loginPlatform", Integer.toString(Constant.AccountType.ACCOUNT_QQ.getValue()));
            eventAttributes.put("MAC", Util.getMac(HallApplication.getApplication()));
            StatisticsReporter.getInstance().reportEvent("GameItemClickCount", true, -1, -1, eventAttributes, true);
        }

    }

}
