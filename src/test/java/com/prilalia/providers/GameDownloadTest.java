package com.prilalia.providers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppInstallReceiver;
import com.tencent.tvgamehall.helper.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: a game's download from its detail page, the signature check, the installer, pause and resume, package added. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class GameDownloadTest {
    private static final String INSTALL_TYPE = "application/vnd.android.package-archive";

    @Before
    public void startHost() throws Exception {
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected()
                && AppManager.getInstance().getApp("com.example.tvgame.spaceracer") != null);
        // The host has its storage mounted and shows the hall's detail screen in front, so
        // installs are not put off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        HostSupport.inFront(GameDetailActivity.class);
    }

    private static Context app() {
        return HallApplication.getApplication();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private static GameDetailActivity openDetail(String packageName) {
        Intent intent = new Intent(app(), GameDetailActivity.class).putExtra("mIntentPackageName", packageName);
        return Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
    }

    private static Button button(GameDetailActivity detail) {
        return detail.findViewById(R.id.detail_download_btn);
    }

    private static TvHallDownloadInfo download(int tvgameId) {
        return TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(tvgameId);
    }

    private static void waitForStatus(int tvgameId, int status) throws InterruptedException {
        waitFor(() -> download(tvgameId) != null && download(tvgameId).getmStatus() == status);
    }

    private static Intent nextInstallIntent() {
        Intent next;
        while ((next = shadowOf(HallApplication.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void downloadedGameIsCheckedAndHandedToTheInstaller() throws Exception {
        GameDetailActivity detail = openDetail("com.example.tvgame.spaceracer");
        assertEquals("立即下载", button(detail).getText().toString());
        button(detail).performClick();
        HostSupport.runDownloadService();
        waitForStatus(1001, DownloadManager.STATUS_SUCCESSFUL);
        String apk = download(1001).getmFileName();
        assertEquals(new File(apk).length(), (long) AppManager.getInstance().getApp(1001).getApkFileSize());
        HostSupport.hostReadsArchive(apk, apk);

        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextInstallIntent()) != null);
        assertEquals(INSTALL_TYPE, install[0].getType());
        assertEquals(apk, install[0].getData().getPath());
        // The installer may read the file; no other app may write it.
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(new File(apk).toPath());
        assertTrue(mode.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(mode.contains(PosixFilePermission.OTHERS_WRITE));
        waitFor(() -> button(detail).getText().toString().equals("安装中..."));
    }

    @Test
    public void gameWhoseSignatureDoesNotMatchIsRefused() throws Exception {
        GameDetailActivity detail = openDetail("com.example.tvgame.kartrally");
        button(detail).performClick();
        HostSupport.runDownloadService();
        waitForStatus(1003, DownloadManager.STATUS_SUCCESSFUL);
        String apk = download(1003).getmFileName();
        HostSupport.hostReadsArchive(apk, apk);

        waitFor(() -> !new File(apk).exists());
        waitFor(() -> button(detail).getText().toString().equals("立即下载"));
        assertNull(nextInstallIntent());
    }

    @Test
    public void downloadPausesWithoutNetworkAndResumes() throws Exception {
        GameDetailActivity detail = openDetail("com.example.tvgame.blockpuzzle");
        button(detail).performClick();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HostSupport.runDownloadService();
        waitForStatus(1002, DownloadManager.STATUS_PAUSED);
        waitFor(() -> button(detail).getText().toString().equals("继续下载"));

        // The network comes back (the host tells the apps, as Android does); the paused download offers to go on.
        shadowOf(cm).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> NetStateHelper.getInstance().isNetEnabled());
        // A user's second press comes later than the page's 100 ms guard against double presses.
        Thread.sleep(150);
        button(detail).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HostSupport.runDownloadService();
        waitForStatus(1002, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals((long) AppManager.getInstance().getApp(1002).getApkFileSize(), download(1002).getmCurrentBytes());
        waitFor(() -> button(detail).getText().toString().equals("立即安装"));
    }

    @Test
    public void packageAddedUpdatesTheGame() throws Exception {
        String kart = "com.example.tvgame.kartrally";
        // AppManager lives for the JVM; the host registers its package receivers with this test's app.
        AppInstallReceiver.getInstance().createInstance(app());
        GameDetailActivity detail = openDetail(kart);
        assertFalse(AppManager.getInstance().getApp(kart).isInstalled);

        PackageInfo installed = new PackageInfo();
        installed.packageName = kart;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = kart;
        installed.versionCode = AppManager.getInstance().getApp(kart).getVersionCode();
        shadowOf(app().getPackageManager()).installPackage(installed);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + kart)));

        waitFor(() -> button(detail).getText().toString().equals("立即启动"));
        assertTrue(AppManager.getInstance().getApp(kart).isInstalled);
        assertTrue(AppManager.getInstance().getInstalledAppList().contains(AppManager.getInstance().getApp(kart)));
    }
}
