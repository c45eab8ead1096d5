package com.tencent.tvgamehall.hall.percenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.report.TvHallReportFgHelper;
import com.tencent.tvgamehall.report.TvHallReportInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import standin.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: a task's points claimed, a level-up shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class PerCenterTest {
    /** Each test signs in a new player, whose tasks and points start from the server's data. */
    private static int sPlayer = 10020;

    @Before
    public void signIn() throws Exception {
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected());
        TvLoginFgHelper.getInstance().logout();
        String shown = SignIn.lastCode("qq");
        TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_QQ);
        waitFor(() -> !Objects.equals(shown, SignIn.lastCode("qq")));
        assertTrue(SignIn.scan(SignIn.lastCode("qq"), String.valueOf(++sPlayer), "玩家"));
        waitFor(() -> TvLoginFgHelper.getInstance().isLogined());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The task cards' states, in their order on screen. */
    private static String statuses(PerTaskActivity screen) {
        ViewGroup cards = screen.findViewById(R.id.pertask_item_container);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(text(cards.getChildAt(i).findViewById(R.id.pertask_item_task_status)));
        }
        return sb.toString();
    }

    @Test
    public void aFinishedTasksPointsAreClaimed() throws Exception {
        PerTaskActivity screen = Robolectric.buildActivity(PerTaskActivity.class,
                new Intent().putExtra("refresh_score", "1")).setup().get();
        waitFor(() -> screen.findViewById(R.id.pertask_item_container) != null
                && ((ViewGroup) screen.findViewById(R.id.pertask_item_container)).getChildCount() == 3);
        // The card to claim comes first.
        assertEquals("领取,未完成,已完成", statuses(screen));
        View claimable = ((ViewGroup) screen.findViewById(R.id.pertask_item_container)).getChildAt(0);

        claimable.performClick();
        waitFor(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && text(toast.getView()).equals("30 积分领取成功!");
        });
        // The reports' answer refreshes the user: the points are in and no task is left to claim.
        TextView points = screen.findViewById(R.id.pertask_user_points);
        waitFor(() -> "30".contentEquals(points.getText()) && statuses(screen).equals("未完成,已完成,已完成"));
    }

    @Test
    public void aLevelUpIsShownOverThePersonalCentre() throws Exception {
        PerCenterActivity centre = Robolectric.buildActivity(PerCenterActivity.class,
                new Intent("com.tencent.tvgamehall.percenter")).setup().get();
        // An installed game earns a level's points at the report server, which answers with the level-up.
        TvHallReportFgHelper.getInstance().report("com.example.tvgame.spaceracer", "1001",
                TvHallReportInfo.ReportType.GAME_INSTALL_SUCCESS, true, null);
        Intent[] upgrade = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(HallApplication.getApplication()).getNextStartedActivity();
            if (next != null && "com.tencent.tvgamehall.upgrade".equals(next.getAction())) upgrade[0] = next;
            return upgrade[0] != null;
        });
        assertEquals(LevelUpgradeActivity.class.getName(), centre.getPackageManager()
                .resolveActivity(upgrade[0], 0).activityInfo.name);
        LevelUpgradeActivity screen = Robolectric.buildActivity(LevelUpgradeActivity.class, upgrade[0]).setup().get();
        assertEquals(String.valueOf(upgrade[0].getIntExtra("award_score", 0)), text(screen.findViewById(R.id.upgrade_points)));
        assertEquals(String.valueOf(upgrade[0].getIntExtra("curr_level", 0)).length(),
                ((ViewGroup) screen.findViewById(R.id.upgrade_level_container)).getChildCount());

        // A zero in the middle of a level is drawn too.
        screen.setLevel(105);
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.upgrade_level_container)).getChildCount());
        ((UserLevelView) centre.findViewById(R.id.user_level)).setLevel(105);
        assertEquals(3, ((ViewGroup) centre.findViewById(R.id.user_level_digit_parent)).getChildCount());
    }
}
