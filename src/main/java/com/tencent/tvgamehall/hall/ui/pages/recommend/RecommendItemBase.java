/*
 * A focusable tile for the recommend page. It sends D-pad moves to an IFragment host and tells
 * that host when its focus changes. It also builds the scale and slide animations used for
 * selection, and turns a click into one of three actions chosen by the RecommendInfo elementType:
 * a game launch, a topic page or an intent action. The host must be attached with setFragment
 * before the item can take focus, and the public info field must be assigned before a click,
 * because the click path reads it directly.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.login.LoginActivity;
import com.tencent.tvgamehall.hall.ui.optpages.topicapp.TopicAppActivity;
import com.tencent.tvgamehall.hall.ui.setting.GameManagerActivity;
import com.tencent.tvgamehall.hall.util.Rectangle;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.GameItemClickHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecommendItemBase extends FrameLayout {
	final String TAG = "RecommendItemBase";
	
	/**
	 * Scale factors for the selection zoom; DEFAULT_SCALE is the same value as SCALE_12, so
	 * passing either gives a 1.2x zoom.
	 */
	public static final float SCALE_11 = 1.1f;
	public static final float SCALE_12 = 1.2f;
	public static final float DEFAULT_SCALE = SCALE_12;
	
	/**
	 * Static handler bound to the main looper and shared by every instance, so anything posted to
	 * it runs on the UI thread.
	 */
	protected static Handler handler = new Handler(Looper.getMainLooper());
	
	//Module view style
	enum ViewMode {
		SMALL, SQUARE, LONG, IMAGE_OUT, OTHER
	}
	
	/**
	 * Host contract: hasItem returns the neighbouring item in a direction or null, toDirection
	 * handles a move with no neighbour, and onItemSelected receives focus changes. Direction
	 * values are KeyEvent D-pad key codes, not View FOCUS_ constants.
	 */
	public interface IFragment {
		public void onItemSelected(RecommendItemBase item, boolean select);
		
		public void toDirection(int direction);
		
		public RecommendItemBase hasItem(RecommendItemBase from, int direction);
	}
	
	protected IFragment iFragment = null;
	
	//Views mode
	protected ViewMode viewMode;
	
	//View type
	protected int elementType;
	
	//View item height and width.
	public int _width;
	public int _height;
	
	public RecommendInfo info = null;
	
	//It is the item rectangle that decide the display of item in screen.
	public Rectangle location = null;
	
	//If this item is be focused.
	public boolean isSelected = false;
	
	public ViewMode getViewMode() {
		return viewMode;
	}
	
	public int getElementType() {
		return elementType;
	}
	
	/**
	 * Focusable so D-pad focus can land on the tile; the click listener is attached here, so every
	 * instance uses the elementType dispatch below.
	 */
	public RecommendItemBase(Context context, ViewMode mode) {
		super(context);
		viewMode = mode;
		setFocusable(true);
		
		setOnClickListener(onClickListener);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		
		TvLog.log(TAG, "dispatchKeyEvent:" + keyCode, false);
		
		// Every arrow key is consumed, both down and up, so the framework's own focus search never
		// runs for this view. Only ACTION_DOWN moves focus, so each press moves once. With no host
		// attached, arrow keys are swallowed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || 
			keyCode == KeyEvent.KEYCODE_DPAD_UP ||
			keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || 
			keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { 
					
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				if (iFragment != null) {
					//If edge has item, let it be focused.
					RecommendItemBase item = iFragment.hasItem(this, keyCode);
					if (item != null) {
						item.requestFocus();
						TvLog.log(TAG, "dispatchKeyEvent item requestFocus", false);
					} else {
						TvLog.log(TAG, "dispatchKeyEvent iFragment toDirection", false);
						iFragment.toDirection(keyCode);
					}
				}
			}
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	public void setFragment(IFragment iFragment) {
		this.iFragment = iFragment;
	}
	
	/**
	 * Only elementType is copied; a null argument keeps the previous value, and the info field is
	 * not assigned here.
	 */
	public void updateData(RecommendInfo info) {
		TvLog.log(TAG, "updateData", false);	
		if (info != null) {
			this.elementType = info.elementType;	
		}
	}
	
	public void onFragmentDistory() {
		TvLog.log(TAG, "onFragmentDistory", false);
	}
	
	protected void setViewRect(int width, int height) {
		_width = width;
		_height = height;
	}
	
	/**
	 * Zoom around the centre that lasts 200 ms and keeps its end state. For example, select=true
	 * with 1.2 scales from 1.0 to 1.2, and select=false with 1.2 scales from 1.2 back to 1.0.
	 */
	public Animation getSelectedAnimation(boolean select, float scaleIndex) {
		float from = 1.0f;
		float to = 1.0f;
		from = select? from : scaleIndex;
		to = select? scaleIndex : to;
		
		TvLog.log(TAG, "getSelectedAnimation:" + select + "scale:" + scaleIndex + " from:" + from + " to:" + to, false);
		Animation animationSelected = new ScaleAnimation(
				from, to,
				from, to, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		animationSelected.setFillAfter(true);
		animationSelected.setDuration(200);
		return animationSelected;
	}
	

	/**
	 * Kept as fields so every slide animation built by this item reuses the same interpolator
	 * instances.
	 */
	private Interpolator accelerateInterpolator = new AccelerateInterpolator();
	private Interpolator decelerateInterpolator = new AccelerateDecelerateInterpolator();
	 
	/**
	 * Worked case: select=true gives fromYValue 0 and toYValue 1. These are passed swapped, so Y
	 * runs from 1.0 to 0.0 parent heights using the accelerate interpolator. select=false runs
	 * from 0.0 to 1.0 using the accelerate-decelerate one. X never moves, and fill-after holds the
	 * final offset.
	 */
	public Animation getSelectedAnimation(boolean select) {
    	float fromYValue = 1.0f;
    	float toYValue = 1.0f;
    	fromYValue = select? 0.0f : 1.0f;
    	toYValue = select? 1.0f : 0.0f;
    	
    	TvLog.log(TAG, "getSelectedAnimation:" + select + " from:" + fromYValue + " to:" + toYValue, false);
		// Y deltas are applied in reverse order: a selected item slides in from below
		Animation animationSelected = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.f,
				Animation.RELATIVE_TO_PARENT, 0.f,
				Animation.RELATIVE_TO_PARENT, toYValue, 
				Animation.RELATIVE_TO_PARENT, fromYValue);
		animationSelected.setFillAfter(true);
		animationSelected.setInterpolator(select? accelerateInterpolator : decelerateInterpolator);
		animationSelected.setDuration(200);
		return  animationSelected;
	}
	
    /**
     * Reports the header click, then opens the login screen. FLAG_ACTIVITY_NEW_TASK is required
     * because the view's context need not be an Activity.
     */
    private void toUser() {
    	TvLog.log(TAG, "toUser", false);
    	TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickHeaderToLogin);
    	getContext().startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    /**
     * Records the focus state in isSelected and forwards it to the host. iFragment is dereferenced
     * without a check, so setFragment must come first.
     */
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    	isSelected = gainFocus;
        iFragment.onItemSelected(this, gainFocus);
    }
    
    /**
     * Only reports the settings click; no screen is opened.
     */
    private void toSetting() {
    	TvLog.log(TAG, "toSetting", false);
    	TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickSetting);
    }
    
    /**
     * Reports the game-manager click, then opens GameManagerActivity in a new task.
     */
    private void toManager() {
    	TvLog.log(TAG, "toManager", false);
    	TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickGameManger);
    	getContext().startActivity(new Intent(getContext(), GameManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    /**
     * Opens TopicAppActivity with each params entry copied as a string extra. If params does not
     * parse into a map, the error is logged and the activity still starts without extras. Any
     * Throwable is logged and not rethrown, so a click never crashes the view.
     */
    private void toGameSet() {
    	TvLog.log(TAG, "toGameSet", false);
        try {  
            Intent intent = new Intent();
            intent.setClass(getContext(), TopicAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HashMap<String, String> hashMap  = Util.toHashMap(info.params);
            if(null != hashMap){ 
		       	 Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();  
		       	 while (iter.hasNext()) {  
			   		 Map.Entry entry = (Map.Entry) iter.next();    
			   		 String key = entry.getKey().toString();    
			   		 String val = entry.getValue().toString(); 
	               	 intent.putExtra(key, val);
	               	 TvLog.log(TAG, "toGameSet Params [" + key + ":" + val + "]", false);
	           }
            }
            else{
           	 TvLog.logErr(TAG, "toGameSet err: params format error, params:" + info.params, false);
            }
            
            getContext().startActivity(intent);
        } catch (Throwable e) { 
        	TvLog.logErr(TAG, "toGameSet ActivityNotFoundException e = " + Log.getStackTraceString(e), true);
        }  
    }
    
    /**
     * Looks up the app by elementId among the apps AppManager shows. When none matches, a toast is
     * shown and nothing is reported. Otherwise the ad click is reported with name, game id,
     * "HomePage" and the slot index, and the launch is left to GameItemClickHelper.
     */
    private void toGame(int index) {
    	TvLog.log(TAG, "toGame gameid:" + info.elementId + "  index = " + index, false);
		AppInfo appInfo = AppManager.getInstance().getShowApp(info.elementId);
		if(appInfo == null){
			TvLog.log(TAG, "toGame not found!", false);
			String text = getContext().getString(R.string.no_surported_game);
			Util.ShowToast(getContext(), text);
	    	return;
		}
		
        TLogReporter.reportTvAdert(appInfo.getAppName(), "" + appInfo.getTvGameId(), 
        		"HomePage", ""+index, 
        		"NULL", 
        		"NULL");
		
		GameItemClickHelper clickHelper = GameItemClickHelper.getInstance();
		clickHelper.processGameItemClickEvent(getContext(), appInfo);
    }
    
    /**
     * A null or empty action returns before any intent is built.
     */
    private void toAction() {
    	if(info.action == null || info.action.equals("")){
        	TvLog.log(TAG, "toAction action is null" , false);
    		return;
    	}

        try {   
            // Implicit intent resolved by the action string. Extras are copied from params the
            // same way as in toGameSet, and launch failures are caught and logged.
            Intent intent = new Intent(info.action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           	TvLog.log(TAG, "toAction action:" + info.action, false);
        	HashMap<String, String> hashMap  = Util.toHashMap(info.params);
             if(null != hashMap){ 
               	 Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();  
               	 while (iter.hasNext()) {  
               		 Map.Entry entry = (Map.Entry) iter.next();    
               		 String key = entry.getKey().toString();    
               		 String val = entry.getValue().toString(); 
                   	 intent.putExtra(key, val);
                   	 TvLog.log(TAG, "toAction Params [" + key + ":" + val + "]", false);
               	 }
             }
             else{
            	 TvLog.logErr(TAG, "toAction err: params format error, params:" + info.params, false);
             }
            getContext().startActivity(intent);
        } catch (Throwable e) { 
        	TvLog.logErr(TAG, "toAction ActivityNotFoundException e = " + Log.getStackTraceString(e), true);
        } 
    }
    
    /**
     * Dispatch by elementType: 3 launches a game, 4 opens a topic page, 5 fires the configured
     * action, and any other value is ignored.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	TvLog.log(TAG, "onClickListener:" + RecommendItemBase.this.info.elementType + "  info.location = " + info.location, false);
        	// info.location is the tile's slot position, sent as the index string in the reports.
        	int index = info.location;
        	
            switch (info.elementType) {
                case 3:
                    // start game activity
                	toGame(index);
                	break;
                case 4:
                	// For types 4 and 5 the report comes before navigation, so the click is
                	// counted even if the launch then fails. Type 3 reports only inside toGame,
                	// after the app is found.
                	TLogReporter.reportTvAdert("GAME_SET", "NULL", "HomePage", 
                			"" + index, 
                			"NULL", 
                			"NULL");
                	toGameSet();
                	break;
                case 5:
                	TLogReporter.reportTvAdert("OPT_ACT", "NULL", "HomePage", 
                			"" + index, 
                			"NULL", 
                			"NULL");
                	toAction();
                	break;
                default:
                	break;
            }
        }
    };
}
