package com.tencent.tvgamehall.hall.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.TencentSharePrefence;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.login.TvLoginBgHelper;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.percenter.PerCenterActivity;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: QR sign-in with QQ and WeChat through the background service, the failed check, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class SignInTest {
    /** Screens that a test opened; the service outlives the test and would still call their listeners. */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected());
        // The service lives for the whole JVM: each test starts signed out.
        TvLoginFgHelper.getInstance().logout();
    }

    @After
    public void closeScreens() {
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            mOpened.get(i).destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        mOpened.add(screen);
        return screen.setup();
    }

    private LoginActivity openLogin() throws Exception {
        Intent intent = new Intent("com.tencent.tvgamehall.login").putExtra("fromActivity", "GameHallActivity");
        assertEquals(LoginActivity.class.getName(),
                HallApplication.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class, intent)).get();
        ImageView qr = login.findViewById(R.id.qr_code_img);
        waitFor(() -> qr.getDrawable() != null && SignIn.lastCode("wx") != null);
        return login;
    }

    /** Scans the QQ code on show as that account and waits for the screen to close. */
    private LoginActivity signInQq(String account, String nick) throws Exception {
        LoginActivity login = openLogin();
        assertTrue(SignIn.scan(SignIn.lastCode("qq"), account, nick));
        waitFor(login::isFinishing);
        return login;
    }

    private static void assertOpensPersonalCentre(LoginActivity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PerCenterActivity.class.getName(), HallApplication.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void qqSignInReachesTheUserPanel() throws Exception {
        ActivityController<GameHallActivity> hall = open(Robolectric.buildActivity(GameHallActivity.class));
        hall.pause();
        LoginActivity login = signInQq("10001", "小明");
        assertOpensPersonalCentre(login);
        assertEquals("10001", TvLoginFgHelper.getInstance().getUserAccount());

        hall.resume();
        TextView nick = hall.get().findViewById(R.id.user_nick);
        View level = hall.get().findViewById(R.id.user_level);
        TextView tasks = hall.get().findViewById(R.id.user_task_count);
        waitFor(() -> level.getVisibility() == View.VISIBLE);
        assertEquals("小明", nick.getText().toString());
        assertEquals("1", tasks.getText().toString());
        assertEquals(1, ((ViewGroup) hall.get().findViewById(R.id.user_level_digit_parent)).getChildCount());
    }

    @Test
    public void weChatSignInByTheArrowReachesTheUserPanel() throws Exception {
        ActivityController<GameHallActivity> hall = open(Robolectric.buildActivity(GameHallActivity.class));
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_switch_btn).performClick();
        waitFor(() -> "微信登录".equals(((TextView) login.findViewById(R.id.title)).getText().toString())
                && ((ImageView) login.findViewById(R.id.qr_code_img)).getDrawable() != null);

        assertTrue(SignIn.scan(SignIn.lastCode("wx"), "wx_hong", "小红"));
        waitFor(login::isFinishing);
        assertOpensPersonalCentre(login);
        TextView nick = hall.get().findViewById(R.id.user_nick);
        waitFor(() -> "小红".contentEquals(nick.getText()));
        assertEquals(TvLoginFgHelper.getInstance().getUserAccount(), TvLoginFgHelper.getInstance().getOpenId());
        assertNotNull(TvLoginFgHelper.getInstance().getImgUrl());
    }

    @Test
    public void aFailedCheckKeepsTheUserOutAndShowsANewCode() throws Exception {
        LoginActivity login = openLogin();
        String code = SignIn.lastCode("qq");
        assertTrue(SignIn.scan(code, "20002", "冻结"));
        waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !code.equals(SignIn.lastCode("qq")));
        assertFalse(login.isFinishing());
        assertFalse(TvLoginFgHelper.getInstance().isLogined());
    }

    @Test
    public void logoutFromThePersonalCentreReachesTheService() throws Exception {
        signInQq("10003", "小刚");
        assertTrue(TvLoginBgHelper.getInstance().isLogined());
        PerCenterActivity centre = open(Robolectric.buildActivity(PerCenterActivity.class,
                new Intent("com.tencent.tvgamehall.percenter"))).get();
        ViewGroup tiles = centre.findViewById(R.id.item_container);
        tiles.getChildAt(2).performClick();

        waitFor(() -> !TvLoginBgHelper.getInstance().isLogined());
        assertTrue(centre.isFinishing());
        assertNull(TencentSharePrefence.getInstance(HallApplication.getApplication()).getString("key_login_account", null));
        assertNull(TvLoginFgHelper.getInstance().getUserAccount());
    }
}
