package com.tencent.tvgamehall.hall.ui.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalsaria.zhushouE.util.DeviceUuidFactory;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppInstallReceiver;
import com.tencent.tvgamehall.helper.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.SettingsEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the settings screens, each opened by its tile on the hall's Settings tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class SettingScreensTest {
    private static final String RACER = "com.example.tvgame.spaceracer";
    private static final String PUZZLE = "com.example.tvgame.blockpuzzle";
    private final HallApplication mApp = HallApplication.getApplication();

    @Before
    public void startHost() throws Exception {
        // The TV's storage: 1024 MB inside (512 MB free), a 4096 MB card (2048 MB free) at sdcard.
        File sdcard = new File(mApp.getFilesDir().getParentFile(), "sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 18, 1 << 17, 1 << 17);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected()
                && AppManager.getInstance().getApp(RACER) != null && !AppManager.getInstance().isLoadingNetData());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the Settings tab's tile of that name and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> fromTile(String name, Class<T> screen) {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        hall.findViewById(R.id.tab_setting_txt).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup tiles = hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_setting))
                .getView().findViewById(R.id.set_list_container);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (name.equals(((TextView) tiles.getChildAt(i).findViewById(R.id.setting_item_name)).getText().toString())) {
                tiles.getChildAt(i).findViewById(R.id.setting_item).performClick();
            }
        }
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedActivity()) != null
                && (started.getComponent() == null || !screen.getName().equals(started.getComponent().getClassName()))) {
        }
        assertNotNull(name + " opens " + screen.getSimpleName(), started);
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static void keyUps(Activity screen, int times) {
        for (int i = 0; i < times; i++) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        }
    }

    /** The download of that id, finished. */
    private static String downloaded(int tvgameId) throws Exception {
        TvGameHallDownloadNewManager downloads = TvGameHallDownloadNewManager.getInstance();
        waitFor(() -> downloads.getTvGameHallInfo(tvgameId) != null
                && downloads.getTvGameHallInfo(tvgameId).getmStatus() == DownloadManager.STATUS_SUCCESSFUL);
        return downloads.getTvGameHallInfo(tvgameId).getmFileName();
    }

    private Intent next(String action) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null && action.equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void gamePadIntroFlipsBetweenTheControllerAppAndTheShopCodes() throws Exception {
        HandleIntroductionActivity intro = fromTile("游戏手柄", HandleIntroductionActivity.class).get();
        ViewFlipper pages = intro.findViewById(R.id.handle_intro_viewpages_tv);
        ImageView qr = intro.findViewById(R.id.handle_intro_qr_tv);
        waitFor(() -> qr.getDrawable() != null);
        Drawable appCode = qr.getDrawable();
        assertEquals("扫描二维码，下载手机手柄", text(intro, R.id.handle_intro_qr_text_tv));
        assertEquals(2, ((ViewGroup) intro.findViewById(R.id.handle_intro_dots_tv)).getChildCount());

        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("扫描二维码，购买游戏手柄", text(intro, R.id.handle_intro_qr_text_tv));
        waitFor(() -> qr.getDrawable() != appCode);
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, pages.getDisplayedChild());
        assertEquals("扫描二维码，下载手机手柄", text(intro, R.id.handle_intro_qr_text_tv));
    }

    @Test
    public void contactUsShowsItsChannelOnFiveKeysAndTheLicenceComesFromItsServer() throws Exception {
        ContactUsActivity contact = fromTile("联系我们", ContactUsActivity.class).get();
        assertEquals("联系我们", text(contact, R.id.about_show_title));
        keyUps(contact, 5);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.textView_channel).getVisibility());
        assertEquals("渠道号：" + Util.getChannelId() + "\n当前版本：" + Util.getVersionCode(mApp), text(contact, R.id.textView_channel));
        contact.findViewById(R.id.about_back_btn).performClick();
        assertTrue(contact.isFinishing());

        AppPermitActivity licence = fromTile("版权声明", AppPermitActivity.class).get();
        String served = new String(Files.readAllBytes(Paths.get("stubs/standin/data/settings/license.txt")), StandardCharsets.UTF_8);
        waitFor(() -> licence.findViewById(R.id.permit_layout).getVisibility() == View.VISIBLE);
        assertEquals(served, text(licence, R.id.app_permit_tv));
        licence.findViewById(R.id.permt_back_btn).performClick();
        assertTrue(licence.isFinishing());
    }

    @Test
    public void aboutDeviceShowsItsFactsAndTheHiddenSwitchClearsTheCatalogAndStops() throws Exception {
        AboutUsActivity about = fromTile("关于本机", AboutUsActivity.class).get();
        String info = text(about, R.id.about_info_tv);
        assertTrue(info, info.startsWith("本机名称 : " + Build.BRAND + "\n安卓版本号 : "));
        assertTrue(info, info.contains("当前连入wifi : ") && info.contains("IP地址 : ") && info.contains("Mac地址 : "));

        keyUps(about, 5);
        assertEquals(View.VISIBLE, about.findViewById(R.id.per_publish_linear).getVisibility());
        assertEquals("当前为正式环境", text(about, R.id.publish_tv));
        // The catalog as the service stores it (each test has a database of its own).
        DbManager.getInstance().insert(AppManager.getInstance().getApp(RACER));
        DbManager.getInstance().insert(AppManager.getInstance().getRecommendInfos());
        about.findViewById(R.id.change_btn).performClick();
        assertNull(DbManager.getInstance().queryAll(AppInfo.class));
        assertNull(DbManager.getInstance().queryAll(RecommendInfo.class));
        assertEquals("per", TencentSharePrefence.getInstance(mApp).getString("perPublish", ""));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(about.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The installed hall, signed by the hall's publisher as the stand-in's build is. */
    private void hallInstalled(int versionCode) throws Exception {
        PackageInfo hall = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        hall.versionCode = versionCode;
        hall.signatures = new Signature[] {HostSupport.apkCertificate("stubs/standin/data/apk/com.tencent.tvgamehall_2_200000031.apk")};
    }

    @Test
    public void hallUpdateNotFoundThenFoundIsDownloadedCheckedAndInstalled() throws Exception {
        hallInstalled(2);
        ActivityController<SettingPageUpdateTvHallActivity> latest = fromTile("大厅升级", SettingPageUpdateTvHallActivity.class);
        SettingPageUpdateTvHallActivity screen = latest.get();
        assertEquals("大厅升级", text(screen, R.id.set_show_title));
        assertTrue(text(screen, R.id.textView_updatetime).startsWith("上次更新时间："));
        waitFor(() -> screen.findViewById(R.id.layout_not_update).getVisibility() == View.VISIBLE);
        assertEquals("当前已是最新版本", text(screen, R.id.textView_not_update));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_update_linear).getVisibility());
        latest.pause().stop().destroy();

        hallInstalled(1);
        HostSupport.inFront(SettingPageUpdateTvHallActivity.class);
        ActivityController<SettingPageUpdateTvHallActivity> older = fromTile("大厅升级", SettingPageUpdateTvHallActivity.class);
        SettingPageUpdateTvHallActivity update = older.get();
        waitFor(() -> update.findViewById(R.id.layout_update_linear).getVisibility() == View.VISIBLE);
        assertEquals("可升级至版本：" + Util.convertVersionCodeToVersionName(2), text(update, R.id.textView_update_title));
        assertEquals("新版大厅：游戏列表加载更快", text(update, R.id.textView_update_message));
        File apk = new File(FilePathHelper.getInstance().getDownloadFilePath(0), "com.tencent.tvgamehall_2_200000031.apk");
        HostSupport.hostReadsArchive("stubs/standin/data/apk/" + apk.getName(), apk.getPath());
        update.findViewById(R.id.button_update).performClick();
        assertEquals(View.VISIBLE, update.findViewById(R.id.layout_updateing_linear).getVisibility());
        HostSupport.runDownloadService();
        assertEquals(apk.getPath(), downloaded(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID));
        assertEquals(apk.getPath(), next(Intent.ACTION_VIEW).getData().getPath());
        assertEquals("100%", text(update, R.id.textView_updating_progress));
        older.pause().stop().destroy();
    }

    private void installed(String packageName, int versionCode) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        installed.versionCode = versionCode;
        shadowOf(mApp.getPackageManager()).installPackage(installed);
    }

    private static GameManagerItemView cell(ViewGroup grid, String packageName) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            GameManagerItemView cell = (GameManagerItemView) grid.getChildAt(i);
            if (packageName.equals(cell.getItemAppInfo().getPackageName())) return cell;
        }
        return null;
    }

    /** A cell's click shows its actions; the popup's action of that id is clicked. */
    private static void action(GameManagerItemView cell, int actionId) {
        cell.performClick();
        PopupWindow popup = shadowOf(HallApplication.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(actionId).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void gameManagerShowsStorageUpdatesAGameAndUninstallsAnother() throws Exception {
        // Space Racer 11 is older than the catalog's 12; Block Puzzle is up to date.
        installed(RACER, 11);
        installed(PUZZLE, 21);
        AppInstallReceiver.getInstance().createInstance(mApp);
        AppManager.getInstance().foregroundReqAppInfos();
        waitFor(() -> AppManager.getInstance().getInstalledAppList().size() == 2 && AppManager.getInstance().getNeedUpdateAppCount() == 1);
        HostSupport.inFront(GameManagerActivity.class);

        GameManagerActivity manager = fromTile("游戏管理", GameManagerActivity.class).get();
        ViewGroup grid = manager.findViewById(R.id.manager_gridView);
        waitFor(() -> grid.getChildCount() == 2 && text(manager, R.id.manager_sd_tv).length() > 0);
        assertEquals("512MB可用", text(manager, R.id.manager_system_tv));
        assertEquals("2048MB可用", text(manager, R.id.manager_sd_tv));
        assertEquals("1款游戏可以更新", text(manager, R.id.updatecount_tv).trim());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.allupdate_btn).getVisibility());

        File apk = new File(FilePathHelper.getInstance().getDownloadFilePath(0), RACER + ".apk");
        HostSupport.hostReadsArchive("stubs/standin/data/apk/" + apk.getName(), apk.getPath());
        action(cell(grid, RACER), R.id.layout_action_update);
        HostSupport.runDownloadService();
        assertEquals(apk.getPath(), downloaded(1001));
        assertEquals(apk.getPath(), next(Intent.ACTION_VIEW).getData().getPath());

        action(cell(grid, PUZZLE), R.id.layout_action_detail);
        Intent detail = shadowOf(mApp).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(PUZZLE, detail.getStringExtra("mIntentPackageName"));

        action(cell(grid, PUZZLE), R.id.layout_action_uninstall);
        Intent uninstall = next(Intent.ACTION_DELETE);
        assertEquals("package:" + PUZZLE, uninstall.getDataString());
        // The system's uninstaller removes the package.
        shadowOf(mApp.getPackageManager()).deletePackage(PUZZLE);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PUZZLE)));
        waitFor(() -> grid.getChildCount() == 1 && cell(grid, PUZZLE) == null);
        assertFalse(GameManagerItemView.uninstallList.contains(PUZZLE));
    }

    /** The system's memory figures of each process, which Robolectric's activity manager lacks. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) infos[i] = new Debug.MemoryInfo();
            return infos;
        }
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void memoryStatusShowsUsageAndTheCleanRunsItsSteps() throws Exception {
        // Beside the hall, a game left running in the background.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(RACER, 4242, new String[] {RACER});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        processes.add(game);
        shadowOf(am).setProcesses(processes);

        // A TV set to German, where numbers are written with a decimal comma.
        Locale shown = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        OptimizeActivity status;
        try {
            status = fromTile("清理内存", OptimizeActivity.class).get();
            waitFor(() -> text(status, R.id.sdcard_total).length() > 0 && text(status, R.id.optimize_speed).startsWith("当前网速"));
        } finally {
            Locale.setDefault(shown);
        }
        assertTrue(text(status, R.id.cpu_system_use).startsWith("已使用  "));
        assertEquals("共有  1024MB\n可用  512MB", text(status, R.id.ram_use));
        assertEquals("共有  4096MB\n可用  2048MB", text(status, R.id.sdcard_total));
        // The optimizer library's daily report of this device reached its server.
        waitFor(() -> SettingsEndpoints.dailyReports(DeviceUuidFactory.getDeviceId(mApp)) > 0);

        // A left-over 2 MB installer on the card.
        File leftover = new File(Environment.getExternalStorageDirectory(), "Download/old.apk");
        leftover.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(leftover, "rw")) {
            file.setLength(2 << 20);
        }
        status.findViewById(R.id.onekey_clean_btn).performClick();
        assertTrue(status.isFinishing());
        Intent cleanIntent = shadowOf(status).getNextStartedActivity();
        assertEquals(OptimizeCleanActivity.class.getName(), cleanIntent.getComponent().getClassName());
        ActivityController<OptimizeCleanActivity> cleaning = Robolectric.buildActivity(OptimizeCleanActivity.class, cleanIntent).create();
        OptimizeCleanActivity clean = cleaning.get();
        List<String> apkCounts = new ArrayList<>();
        ((TextView) clean.findViewById(R.id.apkclean_data_tv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                apkCounts.add(s.toString());
            }
        });
        cleaning.start().postCreate(null).resume().visible();
        waitFor(() -> "系统垃圾已经清理".equals(text(clean, R.id.startscan_tv)));
        // The installer's 2 MB were counted up, then all counts went down to zero.
        assertTrue(apkCounts.toString(), apkCounts.contains("2MB"));
        assertEquals(RACER, shadowOf(am).getBackgroundPackage());
        assertFalse(leftover.exists());
        assertEquals("0MB", text(clean, R.id.apkclean_data_tv));
    }
}
