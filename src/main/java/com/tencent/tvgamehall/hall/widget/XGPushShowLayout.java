/*
 * Handles the remote-control keys for a push-message popup. On ENTER or DPAD_CENTER it hides
 * itself, builds an Intent from the stored PushMsgInfo, marks the message as checked and passes it
 * to DbManager, then starts the activity through the application. On BACK it hides itself, stops
 * XGShowTipsService and records one more cancel for the message. setPushMsgInfo must be called
 * before a key arrives for the message to be routed and saved; with none set, ENTER launches the
 * hall package's launch intent.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.anndatabase.DbManager;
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

/**
 * 处理接收信鸽推送切换游戏大厅
 * 遥控器事件分发
 */
public class XGPushShowLayout extends LinearLayout {
	private final String TAG = "PushShowLayout";
	private int mWidth;
	private PushMsgInfo pushMsgInfo;
	private LinearLayout showpushLinear;
	
	private int mRockerX, mRockerY;

	public XGPushShowLayout(Context context) {
		super(context);
	}

	public XGPushShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XGPushShowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPushMsgInfo(PushMsgInfo pushMsgInfo) {
		this.pushMsgInfo = pushMsgInfo;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = this.getMeasuredWidth();
		// Runs once, on the first measure, to record the width and find the showpush_linear child,
		// which exists only after the layout's children are in place.
		if (mWidth == 0) {
			this.mWidth = width;

			showpushLinear = (LinearLayout) findViewById(R.id.showpush_linear);

			TvLog.log(TAG, " mRockerX=" + mRockerX + "    mRockerY = " + mRockerY, false);

			invalidate();
		}
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A null event is reported as consumed.
		if (event == null)
			return true;

		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
			this.setVisibility(View.GONE);
			// Clears the static flag on XGShowTipsService so that it no longer counts this popup
			// as showing.
			XGShowTipsService.isShowDialog = false;
			
			if (showpushLinear != null) {
				showpushLinear.setVisibility(View.GONE);
			}

			Intent startGameHallIntent = null;
			Bundle bundle = null;
			
			TvLog.log(TAG, "dispatchKeyEvent  pushMsgInfo = " + pushMsgInfo, false);

			PackageManager packageManager = getContext().getPackageManager();

			if (pushMsgInfo == null) {
				startGameHallIntent = new Intent();
				try {
					startGameHallIntent = packageManager
							.getLaunchIntentForPackage("com.tencent.tvgamehall");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				boolean isToGameingress = false;
				// Only this exact action is launched directly, with the push params as plain
				// extras; any other action goes through the data loading screen with the params in
				// a Bundle.
				if (TextUtils.equals(pushMsgInfo.getAction(),
						"com.tencent.tvgamehall.hall.showGameIngressActivity")) {
					isToGameingress = true;
				} else {
					isToGameingress = false;
				}
				
				if (isToGameingress) {
					startGameHallIntent = new Intent(
							pushMsgInfo.getAction());
				} else {

					startGameHallIntent = new Intent(
							"com.tencent.tvgamehall.hall.showDataLoadingActivity");
				}
				if (pushMsgInfo != null) {
					// An empty action overrides both branches above and uses the package's launch
					// intent instead.
					if (TextUtils.isEmpty(pushMsgInfo.getAction())) {
						startGameHallIntent = packageManager
								.getLaunchIntentForPackage("com.tencent.tvgamehall");
					}
				}
				startGameHallIntent.putExtra("key_action",
						pushMsgInfo.getAction());

				bundle = new Bundle();
				
				// The message's parameter string is converted to a map; a null map means no extras
				// are copied.
				HashMap<String, String> jsonMap = Util
						.toHashMap(pushMsgInfo.getParams());
				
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

			TvLog.log(TAG,
					"dispatchKeyEvent startGameHallIntent = " + startGameHallIntent, false);

			TLogReporter.reportTvEvent(
					TLogReporter.TVEvent.ReceivePushClick.getValue(),
					"NULL", "NULL",
					"NULL");

			if (startGameHallIntent != null) {
				// isPushMsg is set on both the Intent and the Bundle so either receiving screen
				// can tell the launch came from a push.
				startGameHallIntent.putExtra("isPushMsg", true);
				// NEW_TASK is needed because startActivity is called on the application, not on an
				// Activity.
				startGameHallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (pushMsgInfo != null) {
					// Marks the message as read and not cancelled before it is inserted.
					pushMsgInfo.setIsCheck(1);
					pushMsgInfo.setCancel(false);
					DbManager.getInstance().insert(pushMsgInfo);
				}

				TvLog.log(TAG, " dispatchKeyEvent bundle =" + bundle, false);
				if (bundle != null) {
					bundle.putBoolean("isPushMsg", true);
					startGameHallIntent.putExtra("key_extra", bundle);
				}

				try {
					HallApplication.getApplication().startActivity(
							startGameHallIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 返回键
			TLogReporter.reportTvEvent(
					TLogReporter.TVEvent.ReceivePushCancel.getValue(),
					"NULL", "NULL",
					"NULL");
			this.setVisibility(View.GONE);
			XGShowTipsService.isShowDialog = false;

			Intent intent = new Intent(getContext(), XGShowTipsService.class);
			getContext().stopService(intent);
			
			DbManager dbManager = DbManager.getInstance(HallApplication.getApplication());
			
			if (pushMsgInfo != null) {
				// Each BACK press raises the stored cancel count by one, e.g. 2 becomes 3, and
				// flags the message as cancelled.
				pushMsgInfo.setCancelNum(pushMsgInfo.getCancelNum() + 1);
				pushMsgInfo.setCancel(true);
				
				dbManager.insert(pushMsgInfo);
			}
		}
		// Both handled keys still pass to the default dispatch, so the return value is whatever
		// LinearLayout returns.
		return super.dispatchKeyEvent(event);
	}
}
