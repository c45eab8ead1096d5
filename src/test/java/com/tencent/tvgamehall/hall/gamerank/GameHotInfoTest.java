package com.tencent.tvgamehall.hall.gamerank;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.login.LoginActivity;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J23: the friend ranking of a game, asked over HTTPS through the service, on the detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class GameHotInfoTest {
    private static final String RACER = "com.example.tvgame.spaceracer";

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(HostSupport.waitFor(condition, 20000));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInUserSeesTheTopFourAndHisOwnPlace() throws Exception {
        HostSupport.startStandIn();
        waitFor(() -> BgServiceHelper.getInstance().isServerConnected() && AppManager.getInstance().getApp(RACER) != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent("com.tencent.tvgamehall.login").putExtra("fromActivity", "GameHallActivity")).setup().get();
        waitFor(() -> ((ImageView) login.findViewById(R.id.qr_code_img)).getDrawable() != null && SignIn.lastCode("qq") != null);
        assertTrue(SignIn.scan(SignIn.lastCode("qq"), "10001", "小明"));
        waitFor(() -> TvLoginFgHelper.getInstance().getUin() == 10001L);

        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent().putExtra("mIntentPackageName", RACER)).setup().get();
        ListView ranks = detail.findViewById(R.id.detail_game_rank_list);
        waitFor(() -> ranks.getVisibility() == View.VISIBLE && ranks.getAdapter() != null);
        assertEquals(View.GONE, detail.findViewById(R.id.detail_game_intro).getVisibility());
        assertEquals(5, ranks.getAdapter().getCount());
        View first = ranks.getAdapter().getView(0, null, ranks);
        assertEquals("01", text(first, R.id.game_rank_item_index));
        assertEquals("小行星带", text(first, R.id.game_rank_item_user_name));
        assertEquals("1,204,350", text(first, R.id.game_rank_item_user_score));
        // The user, sixth, takes the fifth row, in the highlight colour.
        View own = ranks.getAdapter().getView(4, null, ranks);
        assertEquals("06", text(own, R.id.game_rank_item_index));
        assertEquals("小明", text(own, R.id.game_rank_item_user_name));
        assertEquals(0xff66cd00, ((TextView) own.findViewById(R.id.game_rank_item_user_score)).getCurrentTextColor());
    }
}
