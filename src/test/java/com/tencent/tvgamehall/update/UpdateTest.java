package com.tencent.tvgamehall.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.tencent.common.protocol.DefaultResponseMsgProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.DownloadProgressDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.GameDriveUpdateTvHallActivity;
import com.tencent.tvgamehall.hall.ui.dialog.SimpleImageDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.UpdataGameDialogActivity;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the hall's update at start, the controller's forced update, a game that needs a newer hall. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class UpdateTest {
    /** The stand-in's hall build (data/update.json: version 2) for this TV's channel. */
    private static final String HALL_APK = "http://dl.example/apk/com.tencent.tvgamehall_2_200000031.apk";
    private final HallApplication mApp = HallApplication.getApplication();

    @Before
    public void startHost() throws Exception {
        HostSupport.startStandIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 20000));
    }

    /** Handing itself to the installer ends the hall's process: the next start watches its download afresh. */
    @After
    public void hallProcessEnds() {
        TvGameHallDownloadNewManager.getInstance().removeContentObserver(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private Intent nextStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The installed hall as the host has it, in front: signed by the hall's publisher, as the stand-in's build is. */
    private void hallInstalled(int versionCode, Class<? extends Activity> top) throws Exception {
        hallInstalled(versionCode, top, HostSupport.apkCertificate("stubs/standin/data/apk/com.tencent.tvgamehall_2_200000031.apk"));
    }

    private void hallInstalled(int versionCode, Class<? extends Activity> top, Signature signedBy) {
        PackageInfo hall = shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName());
        hall.versionCode = versionCode;
        hall.signatures = new Signature[] {signedBy};
        HostSupport.inFront(top);
    }

    /**
     * The host's package manager reads the hall build that the download will write, the stand-in's
     * file of that name, before the host runs the download service: the app checks the file as soon
     * as it has been downloaded.
     */
    private String downloadHall() throws Exception {
        String served = "stubs/standin/data/apk/com.tencent.tvgamehall_2_200000031.apk";
        String apk = new File(FilePathHelper.getInstance().getDownloadFilePath(0), new File(served).getName()).getPath();
        HostSupport.hostReadsArchive(served, apk);
        HostSupport.runDownloadService();
        return apk;
    }

    private Intent installIntent() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(next[0].getAction()));
        return next[0];
    }

    @Test
    public void updateFoundAtStartIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // Older than the lowest version the update server accepts: a forced update.
        hallInstalled(0, DownloadProgressDialogActivity.class);
        Robolectric.buildActivity(GameHallActivity.class).setup();
        Intent prompt = nextStarted(DownloadProgressDialogActivity.class);
        assertEquals(HALL_APK, prompt.getStringExtra(DownloadProgressDialogActivity.EXTRA_URL));
        assertEquals("2", prompt.getStringExtra(DownloadProgressDialogActivity.EXTRA_MSG));

        ActivityController<DownloadProgressDialogActivity> dialog = Robolectric.buildActivity(DownloadProgressDialogActivity.class, prompt).setup();
        assertTrue(((TextView) dialog.get().findViewById(R.id.update_msg_tv)).getText().toString().endsWith("升级至 2"));
        String apk = downloadHall();
        assertEquals(apk, installIntent().getData().getPath());
        assertEquals("100%", ((TextView) dialog.get().findViewById(R.id.showValue)).getText().toString());
        dialog.pause().stop().destroy();
    }

    @Test
    public void hallBuildSignedByAnotherKeyIsNotInstalled() throws Exception {
        // The installed hall keeps the host's own certificate, which the stand-in's build lacks.
        hallInstalled(1, DownloadProgressDialogActivity.class, new Signature(HostSupport.CERTIFICATE));
        DownloadProgressDialogActivity.show(mApp, HALL_APK, "2", false);
        ActivityController<DownloadProgressDialogActivity> dialog = Robolectric.buildActivity(DownloadProgressDialogActivity.class,
                nextStarted(DownloadProgressDialogActivity.class)).setup();
        String apk = downloadHall();
        waitFor(() -> "签名不一致，请下载正确的腾讯电视游戏大厅。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new java.io.File(apk).exists());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        dialog.pause().stop().destroy();
    }

    /** The phone controller app, connected and handshaken. */
    private static PhoneClient connectPhone() throws Exception {
        PhoneClient phone = new PhoneClient(Integer.parseInt(BgServiceHelper.getInstance().generalInterface(0, null)));
        phone.handshake(Util.getSignature(), "phone-update", "android 14");
        assertEquals(0, DefaultResponseMsgProtocol.decode((byte) 1, phone.expect(11, 3000).payload).mCode);
        assertNotNull(phone.expect(10, 3000));
        phone.answerHandshake((short) 0);
        waitFor(() -> UIConnectionManager.getInstance().getConnectionState());
        return phone;
    }

    @Test
    public void forcedControllerUpdateEndsTheGuideShowsThePromptAndTellsThePhone() throws Exception {
        List<Integer> watched = new CopyOnWriteArrayList<>();
        UpdateWatcher guide = watched::add;
        ConcreteUpdateWatched.getInstance().addUpdateWatcher(guide);
        // The hall's own check has answered without a forced update, so controllers are checked at once.
        new TvGameHallUpdate().requestIfUpdateTvGameHall(mApp);
        waitFor(() -> !TvGameHallUpdate.getIsUpdating());
        try (PhoneClient phone = connectPhone()) {
            // The phone reports its controller version (QueryState, target 2, state 2), older than
            // the lowest the update server accepts.
            byte[] json = "{\"target\":2,\"state\":2,\"params\":[\"2004000\",\"1\"]}".getBytes(StandardCharsets.UTF_8);
            phone.send(50, (byte) 0, ByteBuffer.allocate(8 + json.length).putInt(json.length).put(json).putInt(0).array());

            PhoneClient.Frame told = phone.expect(40, 5000);
            assertNotNull(told);
            SetStateProtocol.RequestMsg update = SetStateProtocol.RequestMsg.decode(told.encodeType, told.payload);
            assertEquals(3, update.mTarget);
            assertEquals(6, update.mState);
            assertEquals("http://dl.example/apk/com.example.phonecontroller.apk", update.mParams[1]);
            assertEquals("2004264", update.mParams[3]);
            assertTrue(watched.contains(1));

            Intent prompt = nextStarted(SimpleImageDialogActivity.class);
            ActivityController<SimpleImageDialogActivity> dialog = Robolectric.buildActivity(SimpleImageDialogActivity.class, prompt).setup();
            assertEquals(mApp.getString(R.string.dialog_update_gall),
                    ((TextView) dialog.get().findViewById(R.id.simple_title)).getText().toString());
            dialog.pause().stop().destroy();
        } finally {
            ConcreteUpdateWatched.getInstance().removeUpdateWatcher(guide);
        }
    }

    @Test
    public void gameNeedingANewerHallDownloadsTheHallForThisChannel() throws Exception {
        hallInstalled(1, GameDriveUpdateTvHallActivity.class);
        String racer = "com.example.tvgame.spaceracer";
        waitFor(() -> AppManager.getInstance().getApp(racer) != null && !BaseUpdateInfoResolver.hallApkUrl.isEmpty());
        AppManager.getInstance().getApp(racer).setMinHallVersion(2);
        try {
            Intent intent = new Intent(mApp, GameDetailActivity.class).putExtra("mIntentPackageName", racer);
            GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
            detail.findViewById(R.id.detail_download_btn).performClick();

            ActivityController<UpdataGameDialogActivity> ask = Robolectric.buildActivity(UpdataGameDialogActivity.class,
                    nextStarted(UpdataGameDialogActivity.class)).setup();
            ask.get().findViewById(R.id.confirm_btn).performClick();
            ask.pause().stop().destroy();
            Intent drive = nextStarted(GameDriveUpdateTvHallActivity.class);
            assertEquals("http://dl.example/apk/com.tencent.tvgamehall_2_$C$.apk", drive.getStringExtra(GameDriveUpdateTvHallActivity.EXTRA_URL));

            ActivityController<GameDriveUpdateTvHallActivity> download = Robolectric.buildActivity(GameDriveUpdateTvHallActivity.class, drive).setup();
            String apk = downloadHall();
            assertEquals(apk, installIntent().getData().getPath());
            assertEquals(apk, GameDriveUpdateTvHallActivity.filenameMap.get(HALL_APK));
            download.pause().stop().destroy();
        } finally {
            AppManager.getInstance().getApp(racer).setMinHallVersion(0);
        }
    }
}
