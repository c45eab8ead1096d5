package com.tencent.tvgamehall.hall;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.protocol.DefaultResponseMsgProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.clearcache.ClearCacheService;
import com.tencent.tvgamehall.hall.ui.optpages.OPTWebActivity;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.prilalia.providers.downloads.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1, J2, J4 and the hall's part of J5: splash to hall, the return after a game, exit, the phone's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class GameHallShellTest {
    private static final String RACER = "com.example.tvgame.spaceracer";
    private final HallApplication mApp = HallApplication.getApplication();

    @Before
    public void startHost() throws Exception {
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 20000));
    }

    private Intent nextStarted(long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        HostSupport.waitFor(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void launcherWaitsForCatalogThenShowsHall() throws Exception {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(StartUpActivity.class.getName(), screen(launch));
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();
        // The first start holds the splash until AppManager has the service's catalog.
        Intent hallIntent = nextStarted(20000);
        assertEquals(GameHallActivity.class.getName(), screen(hallIntent));
        assertTrue(splash.isFinishing());
        assertTrue(GameHallUtil.isAppDataLoadSuccess());
        assertNotNull(AppManager.getInstance().getApp(RACER));

        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class, hallIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.page_tab_panel).getVisibility());
        assertNull("no loading view", hall.findViewById(R.id.error_message));
        assertEquals("v" + mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName,
                ((TextView) hall.findViewById(R.id.textView_version)).getText().toString());
        assertTrue(hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_recommend)).isVisible());
        // A click on a tab label slides that tab's page in.
        hall.findViewById(R.id.tab_category_txt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_category)).isVisible());
        assertFalse(hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_recommend)).isVisible());
        // Restored with no tab saved, the hall opens on Recommend again.
        GameHallActivity restored = Robolectric.buildActivity(GameHallActivity.class, hallIntent).setup(new Bundle()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(restored.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_recommend)).isVisible());

        // A later launch, with the catalog there, holds the splash for 2 s only.
        Robolectric.buildActivity(StartUpActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GameHallActivity.class.getName(), screen(shadowOf(mApp).getNextStartedActivity()));
    }

    @Test
    public void gameExitReturnsToTheSavedScreen() throws Exception {
        Intent gameExit = new Intent(mApp, StartUpActivity.class).putExtra("launchReason", "gameExit");
        // Nothing saved: the game was started from outside, so the hall opens.
        Robolectric.buildActivity(StartUpActivity.class, gameExit).setup();
        assertEquals(GameHallActivity.class.getName(), screen(nextStarted(1000)));

        // Started from the hall: the hall is still beneath, so the splash just closes.
        Robolectric.buildActivity(GameHallActivity.class).setup();
        HallActivityManager.getInstance().onSaveTopActivitySimpleName();
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class, gameExit).setup().get();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(500));

        // Started from the operator page: that game's detail page opens.
        SharedPreferencesUtil.saveData(mApp, "SaveTopActivity", "OPTWebActivity");
        SharedPreferencesUtil.saveData(mApp, OPTWebActivity.OPT_START_GAME_PKG, RACER);
        Robolectric.buildActivity(StartUpActivity.class, gameExit).setup();
        Intent detail = nextStarted(1000);
        assertEquals(GameDetailActivity.class.getName(), screen(detail));
        assertEquals(RACER, detail.getStringExtra("mIntentPackageName"));
    }

    /** A phone app that has connected and shaken hands with the hall's service. */
    private PhoneClient connectPhone() throws Exception {
        PhoneClient phone = new PhoneClient(Integer.parseInt(BgServiceHelper.getInstance().generalInterface(0, null)));
        String signature = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(HostSupport.CERTIFICATE)));
        phone.handshake(signature, "phone-hall", "android 14");
        PhoneClient.Frame answer = phone.expect(11, 3000);
        assertEquals(0, DefaultResponseMsgProtocol.decode(answer.encodeType, answer.payload).mCode);
        assertNotNull(phone.expect(10, 3000));
        phone.answerHandshake((short) 0);
        assertTrue(HostSupport.waitFor(() -> UIConnectionManager.getInstance().getConnectionState(), 3000));
        return phone;
    }

    /** The next SetState the TV sends the phone, as "target,state". */
    private static String told(PhoneClient phone) throws Exception {
        PhoneClient.Frame frame = phone.expect(40, 3000);
        assertNotNull(frame);
        SetStateProtocol.RequestMsg msg = SetStateProtocol.RequestMsg.decode(frame.encodeType, frame.payload);
        return msg.mTarget + "," + msg.mState;
    }

    private static Dialog exitDialog(GameHallActivity hall) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(hall, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(hall.getString(R.string.exit), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void backShowsExitDialogCancelStaysConfirmStopsApp() throws Exception {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        try (PhoneClient phone = connectPhone()) {
            hall.onBackPressed();
            assertEquals("3,4", told(phone));
            Dialog dialog = exitDialog(hall);
            assertEquals(hall.getString(R.string.exitMsg), ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString());
            dialog.findViewById(R.id.button2).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("3,5", told(phone));
            assertFalse(dialog.isShowing());
            assertFalse(hall.isFinishing());
            assertNull(shadowOf(mApp).getNextStartedService());

            hall.onBackPressed();
            assertEquals("3,4", told(phone));
            exitDialog(hall).findViewById(R.id.button1).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("3,2", told(phone));
            assertEquals(DownloadService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
            assertEquals(ClearCacheService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
            assertTrue(hall.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void phoneOpensAndClosesExitDialogAndQuits() throws Exception {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        // A hall screen opened on top and gone again must not take the phone's commands back
        // when the service connection comes back.
        Robolectric.buildActivity(GameHallActivity.class).setup().destroy();
        BgServiceHelper.getInstance().onServerConnected();
        View phoneIcon = hall.findViewById(R.id.client_phone_state);
        assertTrue(HostSupport.waitFor(() -> !phoneIcon.isEnabled(), 3000));
        try (PhoneClient phone = connectPhone()) {
            assertTrue(HostSupport.waitFor(phoneIcon::isEnabled, 3000));
            phone.send(40, (byte) 0, SetStateProtocol.RequestMsg.encode((byte) 0, 2, (short) 4, null));
            assertTrue(HostSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 3000));
            Dialog dialog = exitDialog(hall);
            phone.send(40, (byte) 0, SetStateProtocol.RequestMsg.encode((byte) 0, 2, (short) 5, null));
            assertTrue(HostSupport.waitFor(() -> !dialog.isShowing(), 3000));
            assertFalse(hall.isFinishing());

            // Open a game: the hall starts the installed game's launcher screen.
            ComponentName game = new ComponentName(RACER, RACER + ".MainActivity");
            shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(game);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(game, launcher);
            phone.send(40, (byte) 0, SetStateProtocol.RequestMsg.encode((byte) 0, 1, (short) 1, new String[] {RACER}));
            assertEquals(game, nextStarted(3000).getComponent());

            phone.send(40, (byte) 0, SetStateProtocol.RequestMsg.encode((byte) 0, 2, (short) 2, null));
            assertTrue(HostSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 3000));
            assertTrue(hall.isFinishing());
        }
    }
}
