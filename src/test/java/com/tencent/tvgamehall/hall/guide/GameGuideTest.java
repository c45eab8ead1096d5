package com.tencent.tvgamehall.hall.guide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameIngressActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.SignIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the game launch guide, from its start by action to the game's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class GameGuideTest {
    private static final String RACER = "com.example.tvgame.spaceracer";   // joypad
    private static final String PUZZLE = "com.example.tvgame.blockpuzzle"; // remote
    private static final String KART = "com.example.tvgame.kartrally";     // phone

    @Before
    public void startHost() throws Exception {
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected() && AppManager.getInstance().getApp(KART) != null);
        PhoneClient.awaitNoPhone();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    /** The game as installed on the TV, with its launcher activity. */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(HallApplication.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(HallApplication.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** Starts the guide screen the action resolves to, as the ingress, detail page and tiles do. */
    private static GameGuideActivity openGuide(Intent intent) {
        String target = HallApplication.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        if (target.equals(NativeGameGuideActivity.class.getName())) {
            return Robolectric.buildActivity(NativeGameGuideActivity.class, intent).setup().get();
        }
        assertEquals(GameGuideActivity.class.getName(), target);
        return Robolectric.buildActivity(GameGuideActivity.class, intent).setup().get();
    }

    private static Intent guideIntent(String pkg) {
        return new Intent("com.tencent.tvgamehall.hall.showGameGuideAction").putExtra("packagename", pkg)
                .putExtra("GUIDE_SOURCE", "GameIngressActivity");
    }

    /** The launch of that game, once the guide has started it. */
    private static Intent awaitGameStart(String pkg) throws InterruptedException {
        Intent[] game = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(HallApplication.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && pkg.equals(next.getComponent().getPackageName())) game[0] = next;
            }
            return game[0] != null;
        });
        return game[0];
    }

    private static AppUseRecordInfo useRecord(int tvGameId) {
        List<AppUseRecordInfo> records = DbManager.getInstance().query(AppUseRecordInfo.class, "tvGameId", tvGameId);
        return records == null ? null : records.get(0);
    }

    /** The hall's signature as a phone knows it: the MD5 of its signing certificate. */
    private static String hallSignature() throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(HostSupport.CERTIFICATE)));
    }

    /** The next SetState (type 40) to the phone for that target and state; the main looper runs meanwhile. */
    private static SetStateProtocol.RequestMsg expectSetState(PhoneClient phone, int target, int state) throws Exception {
        SetStateProtocol.RequestMsg[] msg = new SetStateProtocol.RequestMsg[1];
        waitFor(() -> {
            try {
                PhoneClient.Frame frame = phone.expect(40, 10);
                msg[0] = frame == null ? null : SetStateProtocol.RequestMsg.decode(frame.encodeType, frame.payload);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return msg[0] != null && msg[0].mTarget == target && msg[0].mState == state;
        });
        return msg[0];
    }

    @Test
    public void phoneGameFromTheDetailPageConnectsChecksTheControllerAndStarts() throws Exception {
        install(KART);
        GameGuideActivity guide = openGuide(new Intent("com.tencent.tvgamehall.hall.showNativeGameGuideAction")
                .putExtra("packagename", KART).putExtra("GUIDE_SOURCE", "GameDetailActivity"));
        assertTrue(guide instanceof NativeGameGuideActivity);
        waitFor(() -> guide.findViewById(R.id.qr_code_img) != null
                && ((ImageView) guide.findViewById(R.id.qr_code_img)).getDrawable() != null);
        assertEquals("使用【腾讯游戏手柄】畅玩游戏", ((TextView) guide.findViewById(R.id.connect_phone_text)).getText().toString());

        int port = Integer.parseInt(BgServiceHelper.getInstance().generalInterface(0, null));
        try (PhoneClient phone = new PhoneClient(port)) {
            phone.handshake(hallSignature(), "phone-guide", "android 14");
            assertNotNull(phone.expect(10, 3000));
            phone.answerHandshake((short) 0);

            // The controller check: the phone is asked to install the game's controller, and says it has.
            SetStateProtocol.RequestMsg check = expectSetState(phone, 4, 6);
            assertArrayEquals(new String[] {"0", KART, "3", "http://dl.example/apk/com.example.tvgame.kartrally.controller.apk"},
                    check.mParams);
            phone.send(30, (byte) 0, StateChangeProtocol.RequestMsg.encode((byte) 0, 4, (short) 6, new String[] {"ok"}));
            // Then it is told to open the game's controller, and verifies it.
            SetStateProtocol.RequestMsg open = expectSetState(phone, 4, 1);
            assertEquals(KART, open.mParams[1]);
            phone.send(30, (byte) 0, StateChangeProtocol.RequestMsg.encode((byte) 0, 4, (short) 24, new String[] {"ok"}));

            Intent game = awaitGameStart(KART);
            assertEquals(1003, game.getIntExtra("tvGameId", 0));
            assertEquals(10, game.getIntExtra("selectedController", 0));
            assertEquals(0, game.getIntExtra("gameType", -1));
            assertTrue(game.getBooleanExtra("isDrawTouchPoint", false));
            waitFor(guide::isFinishing);
            assertEquals(1, useRecord(1003).getStartCount());
        }
    }

    @Test
    public void joypadGameStartsOnTheJoypadsOk() throws Exception {
        install(RACER);
        GameGuideActivity guide = openGuide(guideIntent(RACER));
        waitFor(() -> guide.findViewById(R.id.title_view) != null);
        assertEquals("使用 游戏手柄 畅玩游戏", ((TextView) guide.findViewById(R.id.title_view)).getText().toString());

        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent game = awaitGameStart(RACER);
        assertEquals(1001, game.getIntExtra("tvGameId", 0));
        assertTrue(game.getBooleanExtra("is_start_hall", false));
        // A joypad game without add-in also gets the game session service.
        Intent session = shadowOf(HallApplication.getApplication()).getNextStartedService();
        assertEquals("com.tencent.ugame.ugamecenter", session.getAction());
        assertEquals(RACER, session.getStringExtra("GAME_PACKAGE_NAME"));
        waitFor(guide::isFinishing);
        assertNotNull(useRecord(1001));
    }

    @Test
    public void phoneAndRemoteGameShowsBothWaysBackClosesItAndOkStartsIt() throws Exception {
        AppInfo kart = AppManager.getInstance().getApp(KART);
        Byte controllers = kart.getControllerType();
        kart.setControllerType((byte) 0x30);
        try {
            GameGuideActivity guide = openGuide(guideIntent(KART));
            waitFor(() -> guide.findViewById(R.id.connect_method_logo) != null);
            ImageView qr = guide.findViewById(R.id.qr_code_img);
            waitFor(() -> qr.getDrawable() != null);
            View phoneWay = (View) qr.getParent();
            View remoteWay = (View) guide.findViewById(R.id.connect_method_logo).getParent();
            assertEquals("方式一  手机扫码，变身游戏手柄",
                    ((TextView) phoneWay.findViewById(R.id.connect_operation_hint)).getText().toString());
            assertEquals("方式二  按遥控器确认键开始游戏",
                    ((TextView) remoteWay.findViewById(R.id.connect_operation_hint)).getText().toString());

            guide.onBackPressed();
            waitFor(guide::isFinishing);
            assertNull(FSMGuide.getInstance());

            // Without a phone, the remote's OK on the connect screen starts the game.
            install(KART);
            GameGuideActivity again = openGuide(guideIntent(KART));
            waitFor(() -> again.findViewById(R.id.connect_method_logo) != null);
            again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            assertEquals(1003, awaitGameStart(KART).getIntExtra("tvGameId", 0));
            waitFor(again::isFinishing);
        } finally {
            kart.setControllerType(controllers);
        }
    }

    @Test
    public void changeOfAccountAndSavedAccountAuthoriseTheGameThroughTheService() throws Exception {
        install(PUZZLE);
        GameGuideActivity guide = openGuide(guideIntent(PUZZLE).putExtra(GameIngressActivity.ISCHANGEACCOUNT, true)
                .putExtra("requiredAccountType", 1));
        waitFor(() -> guide.findViewById(R.id.qr_code_img) != null
                && ((ImageView) guide.findViewById(R.id.qr_code_img)).getDrawable() != null && SignIn.lastCode("qq") != null);
        assertEquals("QQ登录", ((TextView) guide.findViewById(R.id.title)).getText().toString());

        assertTrue(SignIn.scan(SignIn.lastCode("qq"), "10001", "小明"));
        Intent game = awaitGameStart(PUZZLE);
        assertEquals("qq_m", game.getStringExtra("platformId"));
        assertEquals(10001L, game.getLongExtra("account", 0));
        assertEquals(1, game.getIntExtra("gameType", 0));
        assertNotNull(game.getStringExtra("atoken"));
        assertEquals("小明", game.getStringExtra("nick"));
        waitFor(guide::isFinishing);
        assertEquals(1, useRecord(1002).getLoginAccountType());

        // A game that lets the user choose, started again with that QQ account saved, is authorised
        // silently; the authorisation's timeout then ends no later guide.
        AppInfo puzzle = AppManager.getInstance().getApp(PUZZLE);
        Short needLogin = puzzle.getNeedLogin();
        puzzle.setNeedLogin((short) 2);
        try {
            DbManager.getInstance().insert(new AppUseRecordInfo(1002, System.currentTimeMillis(), 1, 1, 0, null, "10001"));
            GameGuideActivity silent = openGuide(guideIntent(PUZZLE));
            awaitGameStart(PUZZLE);
            waitFor(silent::isFinishing);
            assertEquals(2, useRecord(1002).getStartCount());

            install(RACER);
            GameGuideActivity next = openGuide(guideIntent(RACER));
            FSMGuide running = FSMGuide.getInstance();
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            assertSame(running, FSMGuide.getInstance());
            next.onBackPressed();
        } finally {
            puzzle.setNeedLogin(needLogin);
        }
    }

    @Test
    public void newIntentForAWeChatOnlyGameAsksForWeChatAfterAQQOnlyOne() throws Exception {
        install(RACER);
        ActivityController<GameGuideActivity> controller = Robolectric.buildActivity(
                GameGuideActivity.class, guideIntent(PUZZLE).putExtra(GameIngressActivity.ISCHANGEACCOUNT, true)
                        .putExtra("requiredAccountType", 1)).setup();
        GameGuideActivity guide = controller.get();
        waitFor(() -> guide.findViewById(R.id.title) != null);

        AppInfo racer = AppManager.getInstance().getApp(RACER);
        Integer appId = racer.getAppId();
        String wxAppId = racer.getWxAppId();
        racer.setAppId(0);
        racer.setWxAppId("wx1");
        try {
            String wxCode = SignIn.lastCode("wx");
            controller.newIntent(guideIntent(RACER).putExtra(GameIngressActivity.ISCHANGEACCOUNT, true));
            waitFor(() -> !Objects.equals(wxCode, SignIn.lastCode("wx"))
                    && "微信登录".equals(((TextView) guide.findViewById(R.id.title)).getText().toString()));
            guide.onBackPressed();
        } finally {
            racer.setAppId(appId);
            racer.setWxAppId(wxAppId);
        }
    }

    @Test
    public void guideForAnUnknownGameClosesAtOnce() throws Exception {
        GameGuideActivity guide = openGuide(guideIntent("com.example.tvgame.unknown"));
        waitFor(guide::isFinishing);
        assertNull(shadowOf(HallApplication.getApplication()).getNextStartedActivity());
    }
}
