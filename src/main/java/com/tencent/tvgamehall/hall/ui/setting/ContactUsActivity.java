/*
 * Shows a contact-us screen whose only focusable control is a back button. Five Enter or Up key
 * releases within two seconds reveal channel and version text. Pointer events from
 * MouseFocusManager move focus to the back button or click it, and a set-state message from the
 * background service closes the page. Both listeners are added in onResume and removed in onPause.
 * The last pointer position kept in mLpX/mLpY is put back on resume.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ContactUsActivity extends ActivityBase {

	public static final String TAG = ContactUsActivity.class.getSimpleName();

	private RelativeLayout aboutLayout;
	private ImageView aboutBackBtn;
	private TextView showTitle;
	/**
	 * Views the pointer can focus or click, hit-tested in list order so the first match wins;
	 * onCreate adds only the back button.
	 */
	private List<View> mFocusViews = new ArrayList<View>();
	/**
	 * Created with the activity, so posted pointer work runs on the thread that built the views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last pointer position; (0,0) counts as none recorded, so a real point at the origin is not
	 * restored on resume.
	 */
	private int mLpX, mLpY;
	/**
	 * Back-button clicks finish the page only while this is false; it starts false.
	 */
	private boolean lockLongPressKey = false;
	private TextView textView_channel; // 调试获取channel
	int clickCount = 0;		// 点击确认键或上键的次数 5次
	long firClick;			// 第一次单击事件发生的时间
	long secClick;			// 第五次单击事件发生的时间

	public ContactUsActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);
		setContentView(R.layout.activity_contactus);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		GameHallUtil.setNetworkBackground(aboutLayout,this);
		textView_channel = (TextView)findViewById(R.id.textView_channel);

		aboutBackBtn = (ImageView) findViewById(R.id.about_back_btn);
		showTitle = (TextView) findViewById(R.id.about_show_title);
		showTitle.setText(getResources().getString(R.string.contact_us));

		mFocusViews.add(aboutBackBtn);

		aboutBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!lockLongPressKey) {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		TvLog.log(TAG, "onKeyLongPress event.getAction()="+event.getAction(), false);
		if (event.getAction() == KeyEvent.ACTION_UP) {
			TvLog.log(TAG, "KeyEvent.ACTION_UP", false);
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		View focusView = this.getWindow().getCurrentFocus();
		TvLog.log(TAG, "onKeyUp keyCode=" + keyCode + ",view=" + focusView, true);
		// Only Enter and Up reach the counter; other keys fall straight to the superclass.
		switch(keyCode){
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_UP:
				// Example: releases at 0, 400, 800, 1200 and 1500 ms give 1500 < 2000 and show the
				// text; a fifth release at 2500 ms shows nothing, but the counter still resets for
				// a new try.
				clickCount++;		// 2秒内点击5次，显示版本号和channel
				if(clickCount == 1){
					firClick = System.currentTimeMillis();
				}else if(clickCount == 5){
					secClick = System.currentTimeMillis();
					if (secClick - firClick < 2000)
					{
						TencentSharePrefence.getInstance(HallApplication.getApplication()).getString("XGToken","");
						textView_channel.setText(getString(R.string.update_channel) + Util.getChannelId() + "\n当前版本：" + Util.getVersionCode(this));
						textView_channel.setVisibility(View.VISIBLE);

						// Fades the revealed text in from transparent to opaque over 500 ms.
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
						alphaAnimation.setDuration(500);
						textView_channel.setAnimation(alphaAnimation);
					}
					clickCount = 0;
					firClick = 0;
					secClick = 0;
				}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Arguments must match the registration in onResume so the same listener is removed.
		BgServiceHelper.getInstance().unregisterBgServiceListener(40, ContactUsActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
		MouseFocusManager.getInstance().removeListener(mMouseFocusStateChangedListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TvLog.log(TAG, "onResume", false);
		MouseFocusManager.getInstance().newMoveEvent();
		// Restores the saved pointer position only if one was recorded.
		if (mLpX != 0 || mLpY != 0) {
			MouseFocusManager.getInstance().setLocation(mLpX, mLpY);
		}
		MouseFocusManager.getInstance().newMoveEvent();
		BgServiceHelper.getInstance().registerBgServiceListener(40, ContactUsActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
		MouseFocusManager.getInstance().addListener(mMouseFocusStateChangedListener);
	}

	MouseFocusManager.MouseFocusStateChangedListener mMouseFocusStateChangedListener = new MouseFocusManager.MouseFocusStateChangedListener() {

		@Override
		public void onMouseMove(final long systemtime, int aidl_duration, int socket_duration, final MouseFocusManager.PointerCoords... mPointerCoordsArray) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Events with more than one pointer are ignored; only a single pointer moves
					// focus.
					if (mPointerCoordsArray.length > 1) {
						return;
					}
					long start = System.nanoTime();
					int x = (int) mPointerCoordsArray[0].x;
					int y = (int) mPointerCoordsArray[0].y;
					mLpX = x;
					mLpY = y;
					// Change time is measured from the systemtime the caller passed in, in
					// milliseconds.
					TvLog.log(TAG, "paint time=" + (System.nanoTime() - start)/1000000 + ",change time=" + (System.nanoTime() - systemtime)/1000000, false);
					checkFocus(x, y);
				}
			});
		}

		// Builds each view's window rectangle from its position and size; Rect.contains excludes
		// the right and bottom edges. Example: a view at (40,30) sized 80x60 gives 40..120 by
		// 30..90, so (119,89) takes focus and (120,60) does not.
		public void checkFocus(int x, int y) {
			for(View view : mFocusViews) {
				int[] xy = new int[2];
				view.getLocationInWindow(xy);
				Rect outRect = new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
				if(outRect.contains(x, y)) {
					view.requestFocus();
					break;
				}
			}
		}

		@Override
		public void onMouseClick(int x, int y) {
			final int fx = x;
			final int fy = y;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for(View view : mFocusViews) {
						int[] xy = new int[2];
						view.getLocationInWindow(xy);
						Rect outRect = new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
						if(outRect.contains(fx, fy))
						{
							// The position is saved only when a view is hit, so a miss leaves the
							// restored position unchanged.
							mLpX = fx;
							mLpY = fy;
							view.performClick();
							break;
						}
					}
				}
			});

		}

		// Press events are ignored; only moves and clicks act.
		@Override
		public void onMouseActionDown(int x, int y) {
		}
	};

	/**
	 * Called by the background service with encoded set-state messages while the page is resumed.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {
		@Override
		public void onGetMsg(int connection, int msgType, byte encodeType,
							 byte[] msg, int sequenceID, long time)
				throws RemoteException
		{
			SetStateProtocol.RequestMsg ssrequest = null;
			try {
				// A JSON decode failure is printed and leaves ssrequest null, so the page stays
				// open.
				ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 收到目标2、状态8的设置状态消息时关闭页面
			if (ssrequest != null && ssrequest.mTarget == 2 && ssrequest.mState == 8) {
				finish();
			}
		}
	};
}
