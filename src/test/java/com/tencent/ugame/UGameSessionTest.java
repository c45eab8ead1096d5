package com.tencent.ugame;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.ui.gamebox.GameFilterFactory;
import com.tencent.tvgamehall.hall.ui.gamebox.GameShowMode;
import com.tencent.ugame.uinputsupport.aidl.IUinputClient;
import com.tencent.ugame.uinputsupport.aidl.IUinputService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A uinput game session (J21): UGameCenter with the uinput service, driven by the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class UGameSessionTest {
    private static final String GAME = "com.example.ugame";
    private final List<String> mUinput = new CopyOnWriteArrayList<>();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 5000));
    }

    /** The phone controller connects to the TV, as the phone app does. */
    public static PhoneClient connectPhone() throws Exception {
        PhoneClient phone = new PhoneClient(Integer.parseInt(BgServiceHelper.getInstance().generalInterface(0, null)));
        String signature = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(HostSupport.CERTIFICATE)));
        phone.handshake(signature, "phone-14", "android 14");
        assertNotNull(phone.expect(11, 3000));
        assertNotNull(phone.expect(10, 3000));
        phone.answerHandshake((short) 0);
        return phone;
    }

    /** The uinput service app: installed, answering the action, recording what it is sent. */
    private void installUinputService() {
        ComponentName service = new ComponentName("com.example.uinput", "com.example.uinput.UinputService");
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.tencent.ugame.uinputservice"));
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.tencent.ugame.uinputservice").setPackage("com.example.uinput"), service,
                new IUinputService.Stub() {
                    @Override
                    public void handleMsg(int type, String data, IUinputClient client) {
                        mUinput.add(type + ":" + data);
                    }
                });
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 1, new String[] {name});
        info.importance = importance;
        return info;
    }

    /** The next state of the uinput game that the phone is told (type 30, subject 1); the main looper runs meanwhile. */
    private static int stateTold(PhoneClient phone) throws Exception {
        int[] told = {-1};
        HostSupport.waitFor(() -> {
            try {
                PhoneClient.Frame frame = phone.expect(30, 10);
                StateChangeProtocol.RequestMsg state = frame == null ? null
                        : StateChangeProtocol.RequestMsg.decode(frame.encodeType, frame.payload);
                if (state != null && state.mSubject == 1 && "com.tencent.uinput".equals(state.mParams[0])) {
                    told[0] = state.mState;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return told[0] != -1;
        }, 5000);
        return told[0];
    }

    @Test
    public void uinputSessionFromStartToPhonesStop() throws Exception {
        installUinputService();
        ComponentName game = new ComponentName(GAME, GAME + ".Main");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(game, launcher);

        try (PhoneClient phone = connectPhone()) {
            // GuideAction's start of a type-2 game.
            Robolectric.buildService(UGameCenter.class, new Intent("com.tencent.ugame.ugamecenter")
                    .putExtra("GAME_PACKAGE_NAME", GAME).putExtra("GAME_TYPE", (short) 2)).create().startCommand(0, 1);
            assertEquals(game, shadowOf(mApp).getNextStartedActivity().getComponent());

            // The game comes to the front: the phone is told and its input goes to the uinput service.
            shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                    process(GAME, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                    process(mApp.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
            assertEquals(3, stateTold(phone));

            phone.send(70, (byte) 0, KeyEventProtocol.RequestMsg.encode((byte) 0, KeyEvent.KEYCODE_DPAD_UP, (byte) 0));
            assertTrue(HostSupport.waitFor(() -> mUinput.contains("2:0_103"), 3000));
            byte[] json = "{\"action\":0,\"sensitivity\":100,\"pointers\":[{\"x\":0.5,\"y\":0.25}]}".getBytes(StandardCharsets.UTF_8);
            phone.send(60, (byte) 0, ByteBuffer.allocate(8 + json.length).putInt(json.length).put(json).putInt(0).array());
            DisplayMetrics screen = mApp.getResources().getDisplayMetrics();
            String touch = "1:0_" + screen.widthPixels / 2 + "_" + screen.heightPixels / 4;
            assertTrue(HostSupport.waitFor(() -> mUinput.contains(touch), 3000));

            // Back twice within a second on the phone ends the game: Home through uinput, the hall back.
            for (int i = 0; i < 2; i++) {
                phone.send(70, (byte) 0, KeyEventProtocol.RequestMsg.encode((byte) 0, KeyEvent.KEYCODE_BACK, (byte) 0));
                phone.send(70, (byte) 0, KeyEventProtocol.RequestMsg.encode((byte) 0, KeyEvent.KEYCODE_BACK, (byte) 1));
            }
            assertEquals(2, stateTold(phone));
            assertTrue(HostSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 3000));
            assertTrue(mUinput.containsAll(Arrays.asList("2:0_102", "2:1_102")));
            Intent hall = shadowOf(mApp).getNextStartedActivity();
            assertEquals(mApp.getPackageName(), hall.getComponent().getPackageName());
            assertEquals("gameExit", hall.getStringExtra("launchReason"));
        }
    }

    @Test
    public void uinputGamesListedOnlyWithTheUinputService() {
        AppInfo uinputGame = new AppInfo();
        uinputGame.setAddinType((short) 2);
        AppInfo padGame = new AppInfo();
        padGame.setAddinType((short) 0);
        List<AppInfo> all = Arrays.asList(uinputGame, padGame);

        assertEquals(Arrays.asList(padGame),
                GameFilterFactory.getFilter(GameShowMode.APP_SHOW_MODE_UINPUT).fiterApps(new ArrayList<>(all)));
        installUinputService();
        assertEquals(all, GameFilterFactory.getFilter(GameShowMode.APP_SHOW_MODE_UINPUT).fiterApps(new ArrayList<>(all)));
    }
}
