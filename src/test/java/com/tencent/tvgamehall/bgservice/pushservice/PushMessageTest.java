package com.tencent.tvgamehall.bgservice.pushservice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.PushMsgInfo;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.DataLoadingActivity;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.optpages.configpages.OPTConfigActivity;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.loaddata.GetXGReportData;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.server.PushEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: a message pushed before the hall starts, from the token report to the Messages tab and the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class PushMessageTest {
    private static final String CONFIG_ACTION = "com.tencent.tvgamehall.hall.OPTConfigActivity";

    @BeforeClass
    public static void operatorPushes() throws Exception {
        HostSupport.startStandIn();
        PushEndpoints.push(new JSONObject().put("title", "Weekend event").put("message", "Race this weekend for double points")
                .put("msgType", 2).put("dataType", 2).put("action", CONFIG_ACTION).put("params", "{\"OPTConfigId\":\"7\"}"));
    }

    private static Intent nextCard() {
        for (Intent next; (next = shadowOf(HallApplication.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(XGShowTipsService.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void pushedMessageReachesTokenReportMessagesTabAndCard() throws Exception {
        HallApplication app = HallApplication.getApplication();
        // The start registers with the push service and reports the token it gets for this device.
        assertTrue(HostSupport.waitFor(() -> !PushEndpoints.reportedTokens().isEmpty(), 20000));
        Map<String, String> tokens = PushEndpoints.reportedTokens();
        assertEquals(1, tokens.size());
        assertEquals(Util.getMac(app) + "|" + Util.getChannelId(), tokens.values().iterator().next());

        // The start's page fetch stores the message and hands it to the card.
        Intent[] card = new Intent[1];
        assertTrue(HostSupport.waitFor(() -> (card[0] = nextCard()) != null, 20000));
        List<PushMsgInfo> stored = DbManager.getInstance().queryAll(PushMsgInfo.class);
        assertEquals(1, stored.size());
        assertEquals("Weekend event", stored.get(0).getTitle());

        // The Messages tab lists it as unread.
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected()
                && AppManager.getInstance().getRecommendInfos() != null && !AppManager.getInstance().isLoadingNetData(), 20000));
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, hall.findViewById(R.id.tab_message_red).getVisibility());
        hall.findViewById(R.id.tab_message_txt).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup rows = hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_message)).getView()
                .findViewById(R.id.push_show_linear);
        assertEquals("Race this weekend for double points",
                ((TextView) rows.getChildAt(0).findViewById(R.id.pushmsg_tv)).getText().toString());

        // The card shows over the screen; Enter opens the message's page through the data-loading screen.
        Robolectric.buildService(XGShowTipsService.class, card[0]).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Weekend event", ((TextView) overlay.findViewById(R.id.showpush_title_tv)).getText().toString());
        overlay.requestFocus();
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, overlay.findViewById(R.id.showpush_linear).getVisibility());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.tvgamehall.hall.showDataLoadingActivity", opened.getAction());
        Bundle extra = opened.getBundleExtra("key_extra");
        assertEquals("7", extra.getString("OPTConfigId"));
        assertEquals(1, DbManager.getInstance().queryAll(PushMsgInfo.class).get(0).getIsCheck());
        Robolectric.buildActivity(DataLoadingActivity.class, opened.setClass(app, DataLoadingActivity.class)).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CONFIG_ACTION, page.getAction());
        assertEquals("7", page.getStringExtra("OPTConfigId"));
        assertEquals(OPTConfigActivity.class.getName(),
                app.getPackageManager().resolveActivity(page, 0).activityInfo.name);

        // Shown again, Back dismisses the card, stops its service and counts the dismissal.
        Robolectric.buildService(XGShowTipsService.class, card[0]).create().startCommand(0, 2);
        View again = windows.getViews().get(windows.getViews().size() - 1);
        again.requestFocus();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(XGShowTipsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, DbManager.getInstance().queryAll(PushMsgInfo.class).get(0).getCancelNum());

        // A recommend card whose image is already in memory shows with that image.
        String image = "http://cdn.example/catalog/images/event.png";
        OnGetBitmapListener loaded = (id, success, url, bitmap) -> { };
        assertTrue(HostSupport.waitFor(() -> ThumbnailManager.getThumbnail(image, loaded) != null, 20000));
        PushMsgInfo recommend = new Gson().fromJson(new JSONObject().put("guid", "r1").put("title", "New game")
                .put("message", "Kart Rally is out").put("msgType", 1).put("dataType", 1).put("imgUrl", image).toString(), PushMsgInfo.class);
        int shown = windows.getViews().size();
        XGShowTipsService tips = Robolectric.buildService(XGShowTipsService.class,
                new Intent(app, XGShowTipsService.class).putExtra("pushMsgInfo", recommend)).create().startCommand(0, 3).get();
        assertEquals(shown + 1, windows.getViews().size());
        View recommendCard = windows.getViews().get(shown);
        assertTrue(((ImageView) recommendCard.findViewById(R.id.push_game_img)).getBackground() instanceof BitmapDrawable);
        // Ten seconds on, the card's service stops itself, which takes the card off the screen.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(shadowOf(tips).isStoppedBySelf());

        // A message pushed later is fetched as the start does, and the Messages tab lists both.
        PushEndpoints.push(new JSONObject().put("title", "Cup final").put("message", "The cup final starts tonight")
                .put("msgType", 2).put("dataType", 2));
        GetXGReportData.requestnetWorkXGPageInfo();
        assertTrue(HostSupport.waitFor(() -> DbManager.getInstance().queryAll(PushMsgInfo.class).size() == 2, 20000));
        GameHallActivity later = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        later.findViewById(R.id.tab_message_txt).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, ((ViewGroup) later.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_message)).getView()
                .findViewById(R.id.push_show_linear)).getChildCount());
    }
}
