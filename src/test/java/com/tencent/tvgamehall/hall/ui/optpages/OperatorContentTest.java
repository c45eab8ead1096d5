package com.tencent.tvgamehall.hall.ui.optpages;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.GameIngressActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.StartUpActivity;
import com.tencent.tvgamehall.hall.ui.optpages.configpages.OPTConfigActivity;
import com.tencent.tvgamehall.hall.ui.optpages.topicapp.TopicAppActivity;
import com.tencent.tvgamehall.hall.ui.pages.recommend.RecommendItemBase;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.hall.util.WebAppInterface;
import com.tencent.tvgamehall.hall.widget.HorizontalListView;
import com.tencent.tvgamehall.helper.AppManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.ReportEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** J17: the operator's web page, config page, topic page and the hall's operator look, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class, shadows = OperatorContentTest.TvResources.class)
public class OperatorContentTest {
    /**
     * The TV's part of the host: a TV is not in touch mode by default, which Android 14+ reads for a
     * view not yet attached (Robolectric's framework resources give a phone's default).
     */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        private Resources mResources;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) return false;
            return reflector(BooleanReader.class, mResources).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface BooleanReader {
        @Direct
        boolean getBoolean(int id);
    }

    private static final String RACER = "com.example.tvgame.spaceracer";
    private final HallApplication mApp = HallApplication.getApplication();

    @Before
    public void startHost() throws Exception {
        HostSupport.startStandIn();
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected()
                && AppManager.getInstance().getRecommendInfos() != null && !AppManager.getInstance().isLoadingNetData(), 20000));
    }

    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /** The activity the manifest gives an intent, started as Android would. */
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(type, new Intent(intent).setClass(mApp, type)).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void installed(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(HallApplication.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void webPageStartGameLinkAndBridge() throws Exception {
        String url = "http://www.tvgamehall.example/opt/event.html";
        Intent page = new Intent("com.tencent.tvgamehall.hall.WebViewActivity").addCategory(Intent.CATEGORY_DEFAULT).putExtra("url", url);
        OPTWebActivity web = open(OPTWebActivity.class, page);
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.web_webview));
        String link;
        try (InputStream in = new URL(url).openStream()) {
            Matcher m = Pattern.compile("href=\"(txtvgame://startgame[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            link = m.group(1);
        }

        // The page's bridge: the hall's info; Back goes to the page while it asks; closePage(0) closes.
        WebAppInterface bridge = (WebAppInterface) view.getJavascriptInterface("GetHallInfo");
        assertEquals(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName,
                new JSONObject(bridge.getHallInfo()).getString("versionName"));
        bridge.setIsFinish(1);
        web.onBackPressed();
        assertEquals("javascript:tvGoBack()", view.getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // startgame with the game not installed opens its detail page.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading((WebView) web.findViewById(R.id.web_webview), link));
        Intent detail = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(RACER, detail.getStringExtra("mIntentPackageName"));
        assertTrue(web.isFinishing());

        // Installed, the game starts through the ingress, and the page remembers it for the return.
        installed(RACER);
        OPTWebActivity again = open(OPTWebActivity.class, page);
        WebView againView = again.findViewById(R.id.web_webview);
        shadowOf(againView).getWebViewClient().shouldOverrideUrlLoading(againView, link);
        Intent start = nextStarted();
        assertEquals(GameIngressActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(RACER, start.getStringExtra("packagename"));
        assertEquals(RACER, SharedPreferencesUtil.getData(mApp, OPTWebActivity.OPT_START_GAME_PKG, ""));
        // When the game exits, the hall reopens its detail page.
        Robolectric.buildActivity(StartUpActivity.class, new Intent(mApp, StartUpActivity.class).putExtra("launchReason", "gameExit")).setup();
        Intent back = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(RACER, back.getStringExtra("mIntentPackageName"));
        ((WebAppInterface) shadowOf(againView).getJavascriptInterface("GetHallInfo")).closePage(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(again.isFinishing());

        // A start address with its own query keeps it; the time stamp follows it.
        WebView withQuery = Robolectric.buildActivity(OPTWebActivity.class, new Intent(page).setClass(mApp, OPTWebActivity.class)
                .putExtra("url", url + "?from=hall")).create().get().findViewById(R.id.web_webview);
        assertEquals("hall", Uri.parse(shadowOf(withQuery).getLastLoadedUrl()).getQueryParameter("from"));
    }

    private static int imageWidth(View tile) {
        return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.opt_config_item_image)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void configPageBuiltFromStandInAnswer() throws Exception {
        Intent action = new Intent("com.tencent.tvgamehall.hall.OPTConfigActivity").putExtra("OPTConfigId", "7");
        OPTConfigActivity page = open(OPTConfigActivity.class, action);
        FrameLayout grid = page.findViewById(R.id.optconfig_item_parent);
        assertTrue(HostSupport.waitFor(() -> grid.getChildCount() == 3, 20000));
        assertEquals(View.GONE, page.findViewById(R.id.loading_layout).getVisibility());

        // A 4x2 grid: the second tile sits at column 2, two cells wide and one high.
        Point size = new Point();
        page.getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        FrameLayout.LayoutParams second = (FrameLayout.LayoutParams) grid.getChildAt(1).getLayoutParams();
        assertEquals(2 * (size.x / 4), second.leftMargin);
        assertEquals(2 * (size.x / 4), second.width);
        assertEquals(size.y / 2, second.height);

        // The first tile has the focus and shows its selected image; Right follows the config's link.
        View first = grid.getChildAt(0);
        assertTrue(first.isFocused());
        assertEquals(20, imageWidth(first));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(grid.getChildAt(1).isFocused());
        assertEquals(16, imageWidth(first));
        assertEquals(20, imageWidth(grid.getChildAt(1)));
        assertFalse(grid.getChildAt(2).isFocusable());

        // Enter opens the tile's action with its params and reports the click.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent opened = nextStarted();
        assertEquals(OPTWebActivity.class.getName(), mApp.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals("http://www.tvgamehall.example/opt/event.html", opened.getStringExtra("url"));
        File reports = new File(ReportEndpoints.storeDir(), "optconfig.txt");
        assertTrue(HostSupport.waitFor(() -> reports.exists(), 10000));
        assertTrue(new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8)
                .contains("|7|com.tencent.tvgamehall.hall.WebViewActivity|"));

        // A page the server doesn't know shows the error.
        OPTConfigActivity unknown = open(OPTConfigActivity.class, new Intent(action).putExtra("OPTConfigId", "99"));
        TextView text = unknown.findViewById(R.id.loading_text);
        assertTrue(HostSupport.waitFor(() -> text.getText().toString().equals(mApp.getString(R.string.ingress_download_err)), 10000));
    }

    @Test
    public void topicPageFromItsTile() throws Exception {
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup tiles = hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_recommend)).getView()
                .findViewById(R.id.view_parent);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((RecommendItemBase) tiles.getChildAt(i)).info.elementType == 4) tiles.getChildAt(i).performClick();
        }
        Intent topicIntent = nextStarted();
        TopicAppActivity topic = Robolectric.buildActivity(TopicAppActivity.class, topicIntent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The topic's picture behind its games, in the topic's order.
        View background = topic.findViewById(R.id.topic_background);
        assertTrue(HostSupport.waitFor(() -> background.getBackground() instanceof BitmapDrawable, 10000));
        HorizontalListView games = topic.findViewById(R.id.topic_gameListView);
        assertEquals(2, games.getChildCount());
        assertEquals("Space Racer", ((TextView) games.getChild(0).findViewById(R.id.game_name_tv)).getText().toString());
        assertEquals("Block Puzzle", ((TextView) games.getChild(1).findViewById(R.id.game_name_tv)).getText().toString());

        // A game that isn't installed opens its detail page; its download there shows on the tile.
        games.getChild(1).performClick();
        Intent detailIntent = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.detail_download_btn).performClick();
        View bar = games.getChild(1).findViewById(R.id.game_item_download_progressbar);
        assertTrue(HostSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void operatorLookOnTheHall() throws Exception {
        // The start fetched the operator's look; the hall shows its background and tile colours.
        assertTrue(HostSupport.waitFor(() -> HallOPTUiUtil.showBackground != null, 20000));
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BitmapDrawable background = (BitmapDrawable) hall.findViewById(R.id.hall_page_container).getBackground();
        assertEquals(32, background.getBitmap().getWidth());
        assertEquals(18, background.getBitmap().getHeight());

        hall.findViewById(R.id.tab_setting_txt).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup settings = hall.getFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_setting)).getView()
                .findViewById(R.id.set_list_container);
        assertEquals(0xFF1E3A6E, ((ColorDrawable) settings.getChildAt(0).findViewById(R.id.set_item_framelayout).getBackground()).getColor());
    }
}
