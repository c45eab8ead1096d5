/*
 * Shows a web page in a WebView and turns links in the custom "txtvgame" scheme into native
 * navigation: launching a game or opening its detail screen. onCreate shows an offline message
 * when there is no network. Otherwise it installs a chrome client that hides the loading overlay,
 * a view client that sends scheme links to processUri, and a JavaScript bridge tied to mHandler,
 * then loads the intent's "url" with a timestamp added. processUri picks parseStartGame or
 * parseEnterDetail by host, and both look the game up by its numeric id. The static
 * WebAppInterface.isFinish flag, shared with the bridge, decides whether Back goes to the page or
 * closes the activity.
 */
package com.tencent.tvgamehall.hall.ui.optpages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.GameIngressActivity;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.hall.util.WebAppInterface;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.NetStateHelper;

public class OPTWebActivity extends ActivityBase {

    private final String TAG = OPTWebActivity.class.getSimpleName();

    /**
     * Preference key under which parseStartGame stores the package name of the game it launches;
     * public static so other classes can read the same entry.
     */
    public static String OPT_START_GAME_PKG = "OptStartGamePkg";

    private final String TX_TVGAME = "txtvgame";

    private final String START_GAME = "startgame";

    private final String ENTER_GAME_DETAIL = "entergamedetail";

    private final String TVGAME_ID = "tvgameid";


    private WebView webView;

    /**
     * Starts empty, is replaced by the intent's "url" extra (null when the extra is absent) and
     * then timestamped; parseStartGame passes this final value on to the download screen.
     */
    private String url = "";

    private View loadingProgress;

    private View loadingLayout;

    private RelativeLayout webviewLayout;

    private TextView nonetMsgTxt;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webviewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
        GameHallUtil.setNetworkBackground(webviewLayout, this);
        loadingLayout = findViewById(R.id.web_loading_layout);
        loadingProgress = findViewById(R.id.loading_progress);
        webView = (WebView) findViewById(R.id.web_webview);
        nonetMsgTxt = (TextView) findViewById(R.id.nonet_msg_txt);
        // Offline, only the message is shown: the WebView gets no clients, settings, bridge or
        // page.
        if (!NetStateHelper.getInstance().isNetEnabled()) {
            nonetMsgTxt.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            // The cast requires the loading_progress background to be an AnimationDrawable; it
            // keeps animating until the overlay is hidden.
            AnimationDrawable loadingAnima = (AnimationDrawable) loadingProgress.getBackground();
            loadingAnima.start();
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    TvLog.log(TAG, "shouldOverrideUrlLoading url = " + url, false);
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme().equals(TX_TVGAME)) {
                        processUri(uri);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });


            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            // The bridge is exposed to page scripts as "GetHallInfo" and receives mHandler, so
            // messages it sends reach handleMessage, where their arg1 decides whether the activity
            // finishes.
            WebAppInterface webAppIfc = new WebAppInterface(this, mHandler, this);

            webView.addJavascriptInterface(webAppIfc, "GetHallInfo");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);

            Intent intent = getIntent();
            if (intent != null) {
                url = intent.getStringExtra("url");
            }

            if (url != null) {
                // Adds a time parameter so the request URL differs on every open: a URL without
                // '?' gets "?time=<ms>", and one that already has a query gets "&time=<ms>".
                url = url + (url.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();
                webView.loadUrl(url);
            }
            TvLog.log(TAG, "oncreate url = " + url,false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TvLog.log(TAG, "onRestart",false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        TvLog.log(TAG, "onResume",false);

        // Posted through mHandler so it runs on the main thread after resume completes; it calls
        // the page's tvReShow so the page can react to being shown again, e.g. on return from a
        // launched game.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:tvReShow()");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A non-zero isFinish, set through the bridge, means the page handles Back itself via
        // tvGoBack; zero lets Back close the activity.
        if (WebAppInterface.isFinish != 0) {
            webView.loadUrl("javascript:tvGoBack()");
        } else {
            super.onBackPressed();
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinish is static, so it is reset here to keep the next instance from inheriting the
        // page's Back handling.
        WebAppInterface.isFinish = 0;
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The overlay is hidden 300 ms after progress reaches 100 rather than at once; later
            // page loads that reach 100 again only hide an overlay that is already gone.
            if (newProgress == 100) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 300);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TvLog.log(TAG, "handleMessage msg.arg1 = " + msg.arg1,false);
            // arg1 == 1 keeps the activity open; 0 and every other value finish it.
            switch (msg.arg1) {
                case 1:
                    break;
                case 0:
                    OPTWebActivity.this.finish();
                    break;
                default:
                    OPTWebActivity.this.finish();
            }

        }
    };

    /**
     * 广告列表html传递的txtvgame跳转协议
     * 1、跳转游戏详情 entergamedetail
     * 2、启动游戏 startgame
     * tvgameid=[xx] 必选
     */
    private void processUri(Uri uri) {
        TvLog.log(TAG, "processUri: uri=" + uri,true);
        if (uri != null) {
            String host = uri.getHost();
            // A missing or empty host is only logged, and no action is taken.
            if (host != null && !host.equals("")) {


                String tvGameId = uri.getQueryParameter(TVGAME_ID);
                // A missing id is only logged and processing continues: Integer.parseInt then
                // throws NumberFormatException on null or "", which both parse methods catch.
                if (tvGameId == null || tvGameId.equals("")) {
                    TvLog.log(TAG, "processUri: host=" + host + TVGAME_ID + " is null or ''",false);
                }

                if (host.equals(START_GAME)) {
                    parseStartGame(tvGameId);
                } else if (host.equals(ENTER_GAME_DETAIL)) {

                    parseEnterDetail(tvGameId);
                } else {
                    TvLog.log(TAG, "processUri: uri = " + uri + ", host is Error!",false);
                }
            } else {
                TvLog.log(TAG, "processUri: uri = " + uri + ", host is null or ''!",false);
            }
        } else {
            TvLog.log(TAG, "processUri: uri is null",false);
        }

    }

    /**
     * Web启动游戏
     */
    private void parseStartGame(String tvGameIdString) {
        try {
            int tvGameId = Integer.parseInt(tvGameIdString);
            // An id unknown to AppManager yields null, and then nothing happens and the page stays
            // open.
            AppInfo app = AppManager.getInstance().getApp(tvGameId);
            if (app != null) {
                // The installed flag is refreshed from the package manager before it drives the
                // choice below.
                app.isInstalled = AppHelper.isPackageInstalledByPackageName(OPTWebActivity.this, app.getPackageName());
                TvLog.log(TAG, "parseStartGame app = " + app + "  app.isInstalled = " + app.isInstalled + "  Util.getChannelId() = " + Util.getChannelId() + "   app.mUpdateType = " + app.mUpdateType, false);
                // Only on channel 200000038 does a missing or force-update game go to the download
                // screen through an implicit intent action; this activity stays open so the user
                // returns to the page. If no activity answers that action, startActivity throws
                // and the catch opens the detail screen instead.
                if (Util.getChannelId() == 200000038 && (!app.isInstalled ||
                        app.mUpdateType == AppInfo.UpdateType.ForceUpdate)) {
                    //在定制渠道，并且游戏未安装或游戏需要强制升级，导航到游戏专区去下载。
                    try {
                        Intent intent = new Intent("com.tencent.tvgamehall.prefecture.download");
                        intent.putExtra("packagename", app.getPackageName());
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(this, GameDetailActivity.class);
                        intent.putExtra("mIntentPackageName", app.getPackageName());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (app.isInstalled) {
                        TvLog.log(TAG, "parseStartGame success saveGamePkgName=" + app.getPackageName(),false);
                        // The package is saved and the current top activity recorded before
                        // GameIngressActivity is started with the package name; this activity then
                        // finishes.
                        SharedPreferencesUtil.saveData(HallApplication.getApplication(), OPT_START_GAME_PKG, app.getPackageName());
                        HallActivityManager.getInstance().onSaveTopActivitySimpleName();

                        Intent intent = new Intent(OPTWebActivity.this, GameIngressActivity.class);



                        intent.putExtra("packagename", app.getPackageName());
                        startActivity(intent);
                        finish();
                    } else {
                        // Outside the special channel, a game that is not installed opens its
                        // detail screen instead of launching.
                        Intent intent = new Intent(this, GameDetailActivity.class);
                        intent.putExtra("mIntentPackageName", app.getPackageName());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (NumberFormatException e) {
            TvLog.logErr(TAG, "parseStartGame tvGameId NumberFormatException e = " + Log.getStackTraceString(e),false);
        }
    }


    /**
     * Web导航到游戏详情页面
     */
    private void parseEnterDetail(String tvGameIdString) {
        try {
            // Same id parsing and lookup as parseStartGame; an unknown id leaves the page open.
            int tvGameId = Integer.parseInt(tvGameIdString);
            AppInfo app = AppManager.getInstance().getApp(tvGameId);
            if (app != null) {
                Intent intent = new Intent(this, GameDetailActivity.class);
                intent.putExtra("mIntentPackageName", app.getPackageName());
                startActivity(intent);
                finish();

            }
        } catch (NumberFormatException e) {
            TvLog.logErr(TAG, "parseEnterDetail tvGameId NumberFormatException e = " + Log.getStackTraceString(e),false);
        }
    }
}
