package com.tencent.tvgamehall.hall.ui.pages;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.common.data.PushMsgInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameCategoryListActivity;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.optpages.topicapp.TopicAppActivity;
import com.tencent.tvgamehall.hall.ui.pages.recommend.RecommendItemBase;
import com.tencent.tvgamehall.hall.ui.setting.AboutUsActivity;
import com.tencent.tvgamehall.hall.ui.setting.AppPermitActivity;
import com.tencent.tvgamehall.hall.ui.setting.ContactUsActivity;
import com.tencent.tvgamehall.hall.ui.setting.GameManagerActivity;
import com.tencent.tvgamehall.hall.ui.setting.HandleIntroductionActivity;
import com.tencent.tvgamehall.hall.ui.setting.OptimizeActivity;
import com.tencent.tvgamehall.hall.ui.setting.SettingPageUpdateTvHallActivity;
import com.tencent.tvgamehall.hall.util.JsonUtils;
import com.tencent.tvgamehall.hall.widget.HorizontalListView;
import com.tencent.tvgamehall.helper.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the hall's five tab pages with the stand-in's catalog, the category list, keys across tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class TabPagesTest {
    private static final String RACER = "com.example.tvgame.spaceracer";
    private static final String PUZZLE = "com.example.tvgame.blockpuzzle";
    private final HallApplication mApp = HallApplication.getApplication();

    @Before
    public void startHost() throws Exception {
        // The TV's storage, where the images from the servers are kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        HostSupport.startStandIn();
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected()
                && AppManager.getInstance().getRecommendInfos() != null && !AppManager.getInstance().isLoadingNetData(), 20000));
    }

    private GameHallActivity hall(Intent intent) {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return hall;
    }

    private static View page(GameHallActivity hall, int tabId) {
        return hall.getFragmentManager().findFragmentByTag(String.valueOf(tabId)).getView();
    }

    /** Opens a tab the way a click on its label does. */
    private static View openTab(GameHallActivity hall, int tabTextId, int tabId) {
        hall.findViewById(tabTextId).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return page(hall, tabId);
    }

    private static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void recommendTilesTopicFocusCategoryListAndSettingTiles() throws Exception {
        GameHallActivity hall = hall(new Intent(mApp, GameHallActivity.class));
        ViewGroup tiles = (ViewGroup) openTab(hall, R.id.tab_recommend_txt, R.id.tab_recommend).findViewById(R.id.view_parent);
        List<RecommendInfo> infos = AppManager.getInstance().getRecommendInfos();
        assertEquals(infos.size(), tiles.getChildCount());
        RecommendItemBase game = null;
        RecommendItemBase topic = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            RecommendItemBase tile = (RecommendItemBase) tiles.getChildAt(i);
            if (tile.info.elementType == 3 && game == null) game = tile;
            if (tile.info.elementType == 4) topic = tile;
        }
        assertEquals(AppManager.getInstance().getApp(game.info.elementId).getAppName(),
                ((TextView) game.findViewById(R.id.recommend_item_title)).getText().toString());
        ImageView image = (ImageView) game.findViewById(R.id.recommend_item_icon);
        assertTrue("tile image from the stand-in", HostSupport.waitFor(() -> image.getDrawable() != null, 10000));

        // A topic tile has no info bar: focus in and out, then its click opens the topic page.
        assertTrue(topic.requestFocus());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(game.requestFocus());
        topic.performClick();
        Intent topicPage = nextStarted();
        assertEquals(TopicAppActivity.class.getName(), topicPage.getComponent().getClassName());
        assertEquals("1001|1002", topicPage.getStringExtra("topicGameList"));

        // Category tab: one tile per game set; a tile opens the list of its set's games.
        ViewGroup sets = (ViewGroup) openTab(hall, R.id.tab_category_txt, R.id.tab_category).findViewById(R.id.category_list_container);
        assertEquals(Arrays.asList("all", "Racing", "Puzzle"), texts(sets, R.id.category_name_tv));
        sets.getChildAt(1).performClick();
        Intent listIntent = nextStarted();
        assertEquals(GameCategoryListActivity.class.getName(), listIntent.getComponent().getClassName());
        GameCategoryListActivity list = Robolectric.buildActivity(GameCategoryListActivity.class, listIntent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Racing", ((TextView) list.findViewById(R.id.category_name)).getText().toString());
        assertEquals(Arrays.asList("Space Racer", "Kart Rally"),
                texts((GridView) list.findViewById(R.id.category_game_gird), R.id.game_item_name_tv));

        // Right on the last set moves to the Messages tab, and on to Settings with its seven tiles.
        assertTrue(sets.getChildAt(sets.getChildCount() - 1).requestFocus());
        hall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_message)).isVisible());
        ViewGroup settings = (ViewGroup) openTab(hall, R.id.tab_setting_txt, R.id.tab_setting).findViewById(R.id.set_list_container);
        assertEquals(Arrays.asList("游戏管理", "游戏手柄", "清理内存", "大厅升级", "联系我们", "关于本机", "版权声明"),
                texts(settings, R.id.setting_item_name));
        Class<?>[] screens = {GameManagerActivity.class, HandleIntroductionActivity.class, OptimizeActivity.class,
                SettingPageUpdateTvHallActivity.class, ContactUsActivity.class, AboutUsActivity.class, AppPermitActivity.class};
        for (int i = 0; i < screens.length; i++) {
            settings.getChildAt(i).findViewById(R.id.setting_item).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void myGamesByUseAndSelectedGameAndMessageReadClearsDot() throws Exception {
        for (String pkg : new String[] {RACER, PUZZLE}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            installed.applicationInfo = new ApplicationInfo();
            installed.applicationInfo.packageName = pkg;
            installed.versionCode = AppManager.getInstance().getApp(pkg).getVersionCode();
            shadowOf(mApp.getPackageManager()).installPackage(installed);
        }
        AppManager.getInstance().foregroundReqAppInfos();
        assertTrue(HostSupport.waitFor(() -> AppManager.getInstance().getInstalledAppList().size() == 2
                && !AppManager.getInstance().isLoadingNetData(), 20000));
        DbManager.getInstance().insert(new AppUseRecordInfo(1002, 0, 3, 0, 0, "", ""));
        List<PushMsgInfo> messages = JsonUtils.parseJson2List("["
                + "{\"guid\":\"m1\",\"message\":\"Weekend event\",\"msgType\":1,\"dataType\":1,\"currentTime\":3},"
                + "{\"guid\":\"m2\",\"message\":\"Space Racer 1.2\",\"msgType\":1,\"dataType\":2,\"currentTime\":2},"
                + "{\"guid\":\"m3\",\"message\":\"Maintenance tonight\",\"msgType\":2,\"dataType\":2,\"currentTime\":1}]");
        DbManager.getInstance().insert(messages);

        // Opened for a game: My games, most used first, with that game selected.
        GameHallActivity hall = hall(new Intent(mApp, GameHallActivity.class)
                .putExtra("intentInterface", "MyGameFragment").putExtra("performPackageName", RACER));
        HorizontalListView games = (HorizontalListView) page(hall, R.id.tab_personal).findViewById(R.id.mygame_gameListView);
        assertEquals(Arrays.asList("Block Puzzle", "Space Racer"), texts(games, R.id.game_name_tv));
        assertTrue(games.getChild(1).isFocused());

        // Messages: the card and both rows; reading the unread rows clears the tab's dot.
        View dot = hall.findViewById(R.id.tab_message_red);
        assertEquals(View.VISIBLE, dot.getVisibility());
        View messagesPage = openTab(hall, R.id.tab_message_txt, R.id.tab_message);
        ViewGroup rows = (ViewGroup) messagesPage.findViewById(R.id.push_show_linear);
        assertEquals(1, ((ViewGroup) messagesPage.findViewById(R.id.push_recommend_linear)).getChildCount());
        assertEquals(Arrays.asList("Space Racer 1.2", "Maintenance tonight"), texts(rows, R.id.pushmsg_tv));
        rows.getChildAt(0).findViewById(R.id.push_msg_layout).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, dot.getVisibility());
        rows.getChildAt(1).findViewById(R.id.push_msg_layout).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        for (PushMsgInfo stored : DbManager.getInstance().queryAll(PushMsgInfo.class)) {
            assertEquals(stored.getDataType() == 2 ? 1 : 0, stored.getIsCheck());
        }
    }
}
