/*
 * Opens a game or its detail screen from a txtvgame deep link, and otherwise shows a web page.
 * onCreate first tries the launching intent's data URI. When startgame or entergamedetail resolves
 * to a known app, the matching parse method starts the next screen and finishes this activity, so
 * the web views are never set up. When that fails, the "url" extra is loaded, and txtvgame links
 * clicked inside the page go through the same parse methods.
 */
package com.tencent.tvgamehall.hall;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.GameItemClickHelper;

public class OPTWebActivity extends ActivityBase{
	private final String TAG = OPTWebActivity.class.getSimpleName();
	private WebView webView;
	
	private View loadingProgress;
	private View loadingLayout;
	private String url;
	
	private final String TX_TVGAME = "txtvgame";     //txtvgame:// 
	private final String START_GAME = "startgame";   //txtvgame://startgame?tvgameid={tvgameid} 
	private final String ENTER_GAME_DETAIL = "entergamedetail";   //txtvgame://entergamedetail?tvgameid={tvgameid}
	private final String TVGAME_ID = "tvgameid";
	/**
	 * Shared-preferences key holding the package name of the last installed game started through a
	 * startgame link.
	 */
	public static String OPT_START_GAME_PKG = "OptStartGamePkg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TvLog.log(TAG, "OPTWebActivity onCreate", false);
		
        // A false result covers several cases: no data URI, an empty or unknown host, an
        // unparsable tvgameid, or an id with no known app. In each of them the activity falls back
        // to the web page.
        if (!processUri()) {
    		loadingLayout = findViewById(R.id.loading_layout);
    		GameHallUtil.setNetworkBackground(loadingLayout, this);
    		
    		loadingProgress = findViewById(R.id.loading_progress);
    		
    		webView = (WebView) findViewById(R.id.web_webview);
    		
    		// The progress view's background must be an AnimationDrawable; it keeps animating
    		// until MyWebChromeClient hides the surrounding overlay.
    		AnimationDrawable loadingAnima = (AnimationDrawable) loadingProgress.getBackground();
    		loadingAnima.start();
    		
    		webView.setWebChromeClient(new MyWebChromeClient());
    		
    		webView.setWebViewClient(new WebViewClient() {
    			@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				TvLog.log(TAG, "shouldOverrideUrlLoading url = " + url, false);
    				Uri uri = Uri.parse(url);
                   if(uri.getScheme().equals(TX_TVGAME)){
                   	//Func: process Uri.
                   	processUri(uri);
                   }else{
                       view.loadUrl(url);
                   }
                   return true;
               }
    		});
    			
    		WebSettings webSettings = webView.getSettings();
    		webSettings.setJavaScriptEnabled(true);
    		webSettings.setJavaScriptEnabled(true);
    		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    		webSettings.setUseWideViewPort(true);
    		webSettings.setDisplayZoomControls(false);
    		
    		webSettings.setJavaScriptEnabled(true);
    		webSettings.setAllowFileAccess(true);
    		// These setters exist only from API 16, so older devices keep the platform defaults.
    		if (Build.VERSION.SDK_INT >= 16) {
    			webSettings.setAllowFileAccessFromFileURLs(false);
    			webSettings.setAllowUniversalAccessFromFileURLs(false);
    		}
    		webSettings.setBuiltInZoomControls(true);
    		webSettings.setSupportZoom(true);
    		webSettings.setLoadWithOverviewMode(true);
    		Intent intent=getIntent();
    		if (intent!=null) {
    			url=intent.getStringExtra("url");
    		}
    		// Without a "url" extra nothing loads and the overlay stays visible.
    		if (url!=null) {
    			webView.loadUrl(url);
			}
        } 
	}
	
	/**
	* function: process Uri.
	*/
	private boolean processUri(){
		// Reads the launching intent rather than an argument. It returns true only when a parse
		// method found the app and has already called finish().
		boolean processSuccess = true;
		Intent intent = this.getIntent();
		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		TvLog.log(TAG, "processUri: scheme=" + scheme + ", uri=" + uri, true);
		if(uri != null){
			String host = uri.getHost();   //startgame  entergamedetail
			if (host == null || host.equals("")){
				TvLog.log(TAG, "processUri: scheme=" + scheme + ", uri = " + uri + ", host is null or ''!" , false);
				processSuccess = false;
			}else{
				// An empty or missing id is only logged here. Integer.parseInt then throws
				// NumberFormatException for it, which the parse methods catch and turn into false.
				String tvGameId = uri.getQueryParameter(TVGAME_ID);
				if (tvGameId == null || tvGameId.equals("")) {
					TvLog.log(TAG, "processUri: scheme=" + scheme + ", host="  + host  + "tvgameid is null or ''" , false);
				}
				if(host.equals(START_GAME)){
					processSuccess = parseStartGame(tvGameId);
					
				}else if(host.equals(ENTER_GAME_DETAIL)){
					processSuccess = parseEnterDetail(tvGameId);
					
				}else{
					TvLog.log(TAG, "processUri: scheme=" + scheme + ", uri = " + uri + ", host is Error!" , false);
					processSuccess = false;
				}
			}
		}else {
			TvLog.log(TAG, "processUri: scheme=" + scheme + ", uri is null" , false);
			processSuccess = false;
		}
		
		return processSuccess;
	}	
		
	/**
	 * Handles links clicked inside the page. Its outcome is ignored, so a link that fails to
	 * resolve leaves the current page showing.
	 */
	private void processUri(Uri uri){
		TvLog.log(TAG, "processUri: uri=" + uri, true);
		if(uri != null){
			String host = uri.getHost();   //startgame  entergamedetail
			if (host == null || host.equals("")){
				TvLog.log(TAG, "processUri: uri = " + uri + ", host is null or ''!" , false);
			}else{
				String tvGameId = uri.getQueryParameter(TVGAME_ID);
				if (tvGameId == null || tvGameId.equals("")) {
					TvLog.log(TAG, "processUri: host="  + host  + "tvgameid is null or ''" , false);
				}
				if(host.equals(START_GAME)){
					parseStartGame(tvGameId);
					
				}else if(host.equals(ENTER_GAME_DETAIL)){
					parseEnterDetail(tvGameId);
					
				}else{
					TvLog.log(TAG, "processUri: uri = " + uri + ", host is Error!" , false);
				}
			}
		}else {
			TvLog.log(TAG, "processUri: uri is null" , false);
		}
	}	
	
	
    /**
     * The raw query value, e.g. "42", becomes 42 for the AppManager lookup. Returns true for any
     * known app, installed or not, and false for a non-numeric id or an unknown app.
     */
    private boolean parseStartGame(String tvGameId2) {
        int tvGameId;
        try {
            tvGameId = Integer.parseInt(tvGameId2);
            AppInfo mApp = AppManager.getInstance().getApp(tvGameId);
            if (mApp != null) {
            	// Installed state is re-checked against the device here. It decides between
            	// launching the game and showing its detail page.
            	mApp.isInstalled = AppHelper.isPackageInstalledByPackageName(this, mApp.getPackageName());
            	if (mApp.isInstalled) {
            		TvLog.log(TAG, "parseStartGame success saveGamePkgName=" + mApp.getPackageName(), false);
            		SharedPreferencesUtil.saveData(HallApplication.getApplication() , OPT_START_GAME_PKG, mApp.getPackageName());
            		
            		GameItemClickHelper.getInstance().processGameItemClickEvent(OPTWebActivity.this, mApp);
            		OPTWebActivity.this.finish();
            		
				}else {
					Intent mIntent = new Intent(this,GameDetailActivity.class);
					mIntent.putExtra("mIntentPackageName", mApp.getPackageName());
					startActivity(mIntent);
					OPTWebActivity.this.finish();
				}
            	return true;
            }
        } catch (NumberFormatException e) {
            TvLog.logErr(TAG, "parseStartGame tvGameId NumberFormatException e = "+ Log.getStackTraceString(e), false);
        }
        return false;
    }
    
    /**
     * Same parsing and lookup as parseStartGame, but a known app always opens GameDetailActivity
     * regardless of install state.
     */
    private boolean parseEnterDetail(String tvGameId2) {
        int tvGameId;
        try {
            tvGameId = Integer.parseInt(tvGameId2);
            AppInfo mApp = AppManager.getInstance().getApp(tvGameId);
            if (mApp != null) {
                Intent mIntent = new Intent(this,GameDetailActivity.class);
                mIntent.putExtra("mIntentPackageName", mApp.getPackageName());
                startActivity(mIntent);
                OPTWebActivity.this.finish();
                return true;
            }
        } catch (NumberFormatException e) {
            TvLog.logErr(TAG, "parseEnterDetail tvGameId NumberFormatException e = "+ Log.getStackTraceString(e), false);
        }
        return false;
    }
    
    private class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			if (newProgress == 100) {
				// onProgressChanged runs on the UI thread, so this Handler posts back to it. The
				// overlay disappears 300 ms after full progress.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
					}
				}, 300);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		TvLog.log(TAG, "dispatchKeyEvent event:"+event.getKeyCode(), false);


		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		TvLog.log(TAG, "onBackPressed", false) ;
		super.onBackPressed();
	}
}
