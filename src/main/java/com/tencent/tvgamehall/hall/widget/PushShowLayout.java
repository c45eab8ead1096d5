/*
 * A LinearLayout that shows a push message box and reacts to remote-control keys. On its first
 * measure it moves the child showpush_linear to offsets read from integer resources. On Enter or
 * D-pad center it hides itself, clears XGShowTipsService.isShowDialog, builds an activity intent
 * from the PushMsgInfo given to setPushMsgInfo, reports a click event and starts that activity. On
 * Back it reports a cancel, hides itself and stops XGShowTipsService; if no message was set, Enter
 * falls back to the hall's launch intent.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.data.PushMsgInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.pushservice.XGShowTipsService;
import com.tencent.tvgamehall.hall.HallApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushShowLayout extends LinearLayout {
	
	private final String TAG = PushShowLayout.class.getSimpleName();
	
	/**
	 * Offsets for showpush_linear, read once from resources in onMeasure.
	 */
	private int mRockerX;
	private int mRockerY;
	/**
	 * Zero until the first measure that yields a width, so it also marks whether positioning has
	 * run.
	 */
	private int mWidth;
	private LinearLayout showpushLinear;
	private PushMsgInfo pushMsgInfo;

	public PushShowLayout(Context context) {
		super(context);
	}

	public PushShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushShowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPushMsgInfo(PushMsgInfo pushMsgInfo) {
		this.pushMsgInfo = pushMsgInfo;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();

		// If the measured width is 0, mWidth stays 0 and the positioning repeats on the next
		// measure.
		if (mWidth == 0) {
			mWidth = width;
			mRockerX = getResources().getInteger(R.integer.push_show_mRockerX);
			mRockerY = getResources().getInteger(R.integer.push_show_mRockerY);
			// showpushLinear stays null until this runs, which is why dispatchKeyEvent checks it
			// for null.
			showpushLinear = (LinearLayout)findViewById(R.id.showpush_linear);
			TvLog.log(TAG, " mRockerX=" + mRockerX + "    mRockerY = " + mRockerY, false);
			showpushLinear.setX(mRockerX);
			showpushLinear.setY(mRockerY);
			invalidate();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is acted on, so the matching key-up does not trigger a second launch or
		// report.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event
						.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
			this.setVisibility(View.GONE);
			XGShowTipsService.isShowDialog = false;
			if (showpushLinear != null) {
				showpushLinear.setVisibility(View.GONE);
			}
			Intent startGameHallIntent = null;
			Bundle bundle = null;
			TvLog.log(TAG, "dispatchKeyEvent  pushMsgInfo = " + pushMsgInfo, false);
			// getLaunchIntentForPackage can return null, in which case no activity is started but
			// the click is still reported.
			if (pushMsgInfo == null) {
				final PackageManager packageManager = this.getContext()
						.getPackageManager();
				startGameHallIntent = new Intent();
				try {
					startGameHallIntent = packageManager
							.getLaunchIntentForPackage("com.tencent.tvgamehall");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A game-ingress action is used as the intent action itself; any other action
				// opens the data-loading activity, and the original action travels under
				// key_action in both cases.
				boolean isToGameingress = TextUtils.equals(pushMsgInfo.getAction(), "com.tencent.tvgamehall.hall.showGameIngressActivity");
				if (isToGameingress) {
					startGameHallIntent = new Intent(pushMsgInfo.getAction());
				} else {
					startGameHallIntent = new Intent("com.tencent.tvgamehall.hall.showDataLoadingActivity");
				}
				startGameHallIntent.putExtra("key_action", pushMsgInfo.getAction());
				
				// POP dialog jump with parameter
				bundle = new Bundle();
				// For game ingress each pair becomes a top-level extra; otherwise pairs go into
				// the bundle attached under key_extra, e.g. a map {id=5} gives extra id="5" or
				// key_extra {id="5", isPushMsg=true}.
				HashMap<String, String> jsonMap = Util.toHashMap(pushMsgInfo.getParams());
				TvLog.log(TAG, "jsonMap = " + jsonMap, false);
				if (jsonMap != null) {
					Iterator iter = jsonMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = entry.getKey().toString();
						String value = entry.getValue().toString();
						if (isToGameingress) {
							startGameHallIntent.putExtra(key, value);
						} else {
							bundle.putString(key, value);
						}
					}
				}
			}
			TvLog.log(TAG, "dispatchKeyEvent startGameHallIntent = " + startGameHallIntent, false);
			TLogReporter.reportTvEvent(TLogReporter.TVEvent.ReceivePushClick.getValue(), "NULL", "NULL", "NULL");
			if (startGameHallIntent != null) {
				startGameHallIntent.putExtra("isPushMsg", true);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				startGameHallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TvLog.log(TAG, " dispatchKeyEvent bundle =" + bundle, false);
				if (bundle != null) {
					bundle.putBoolean("isPushMsg", true);
					startGameHallIntent.putExtra("key_extra", bundle);
				}
				try {
					HallApplication.getApplication().startActivity(startGameHallIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			TLogReporter.reportTvEvent(TLogReporter.TVEvent.ReceivePushCancel.getValue(), "NULL", "NULL", "NULL");
			this.setVisibility(View.GONE);
			// 取消静止窗口时,stopService
			XGShowTipsService.isShowDialog = false;
			// Unlike the Enter path, Back also stops the tips service.
			Intent intent = new Intent(this.getContext(), XGShowTipsService.class);			
			this.getContext().stopService(intent);
		}
		// The event is always passed on to super, so child views still receive every key.
		return super.dispatchKeyEvent(event);
	}
}
