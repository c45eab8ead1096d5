/*
 * A one-button confirmation screen run as its own activity and driven by remote mouse input as
 * well as keys. The static show/hide pair and the static isShow flag keep a single instance. show
 * stores the caller's listener statically and starts the activity with title and message extras.
 * hide sends HIDE_ACTION, which onNewIntent turns into finish. While resumed, the activity
 * registers with the background service and with MouseFocusManager. A pointer moving over the
 * button focuses it, a click inside presses it, and focusing moves the pointer to the button's
 * centre. onDestroy clears isShow and the listener.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import org.json.JSONException;

public class ConfirmMouseDialogActivity extends ActivityBase implements MouseFocusManager.MouseFocusStateChangedListener{
	public static final String TAG = ConfirmMouseDialogActivity.class.getSimpleName();
	public static final String SHOW_ACTION= "show."+TAG;
	public static final String HIDE_ACTION = "hide."+TAG;
	public static final String FINISH_ACTION ="com.tencent.tvgamehall.gamemanager.ui."+ TAG+".finish";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_MSG = "EXTRA_MSG";
	public static final String EXTRA_MSG_TXT_SIZE = "EXTRA_MSG_TXT_SIZE";
	/**
	 * Set by show before launch and cleared by hide, by HIDE_ACTION and by onDestroy. While it is
	 * true, further show calls are ignored.
	 */
	public static boolean isShow = false;
	private TextView mTitleText = null;
	private TextView mMsgText = null;
	private LinearLayout mContentLayout = null;
	private Button mConfirmBtn = null;
	/**
	 * Static, so it holds the listener of the last accepted show call until onDestroy clears it.
	 */
	public static OnDialogClickListener mOnClickListener = null;
	
	/**
	 * <b>描述：</b>
	 * <p>
	 * 显示ConfirmMouseDialogActivity
	 * </p>
	 * @param title
	 * @param msg
	 * @param listener
	 */
	public static void show(Context ctx,String title,String msg,OnDialogClickListener listener) {
		
		if(!isShow){
			isShow = true;
			Intent intent = new Intent();
			intent.setAction(SHOW_ACTION);
			intent.putExtra(EXTRA_TITLE, title);
			intent.putExtra(EXTRA_MSG, msg);
			intent.setClass(ctx, ConfirmMouseDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mOnClickListener = listener;
			// ctx must be the HallApplication or an Activity, because any other Context fails this
			// cast. FLAG_ACTIVITY_NEW_TASK lets the application context start the activity.
			if(ctx instanceof HallApplication){
				((Application)ctx).startActivity(intent);
			}else{
				((Activity)ctx).startActivity(intent);
			}
		}
	}
	/**
	 * <b>描述：</b>
	 * <p>
	 * 隐藏掉ConfirmMouseDialogActivity
	 * </p>
	 * @param ctx
	 */
	public static  void hide(Context ctx) {
		// Does nothing unless a dialog is marked as shown. Otherwise it re-sends the activity a
		// HIDE_ACTION intent.
		if(isShow){
			isShow = false;
			Intent intent = new Intent();
			intent.setAction(HIDE_ACTION);
			intent.setClass(ctx, ConfirmMouseDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_confirm_btn_layout);
		
		Intent intent = getIntent();
		String titleString = intent.getStringExtra(EXTRA_TITLE);
		String msgString = intent.getStringExtra(EXTRA_MSG);
		mContentLayout= (LinearLayout) findViewById(R.id.content_layout);
		mTitleText = (TextView) findViewById(R.id.title);
		mMsgText = (TextView) findViewById(R.id.msg);
		//设置时隐时显效果
		if(titleString != null && titleString.length()>0){
			mTitleText.setText(titleString);
		}else{
			// INVISIBLE, not GONE, so an empty title or message still keeps its space in the
			// layout.
			mTitleText.setVisibility(View.INVISIBLE);
		}
		if(msgString != null && msgString.length()>0){
			mMsgText.setText(msgString);
		}else{
			mMsgText.setVisibility(View.INVISIBLE);
		}
		
		mConfirmBtn= (Button) findViewById(R.id.confirm_btn);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The screen finishes before the listener runs, and the listener's boolean result
				// is not used.
				finish();
				if(mOnClickListener != null){
					mOnClickListener.onConfirmClick();
				}
			}
		});
		mConfirmBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
		            //将鼠标位置设置到确定按钮上面
		            int[] location = new int[2];
		            mConfirmBtn.getLocationInWindow(location);
		            // Window coordinates of the button's centre. For example, a button at (100,
		            // 200) sized 80×40 puts the pointer at (140, 220).
		            int x = location[0] + mConfirmBtn.getWidth()/2;
		            int y = location[1] + mConfirmBtn.getHeight()/2;
		            MouseFocusManager.getInstance().setLocation(x, y);
				}
			}
		});
		// Without a listener, the button keeps the text from the layout.
		if(mOnClickListener != null){
			mConfirmBtn.setText(mOnClickListener.getConfirmText());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers under id 40 with MouseDialogActivity's class name. onPause unregisters with
		// the same three arguments, so these must stay identical.
		BgServiceHelper.getInstance().registerBgServiceListener(
				40, MouseDialogActivity.class.getName(),
				mGameHallBackBtnCallbackListenerStub);
		MouseFocusManager.getInstance().addListener(this);
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		// Any action other than HIDE_ACTION is ignored.
		if(action.equals(HIDE_ACTION)){
			isShow = false;
			finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MouseFocusManager.getInstance().removeListener(this);
		BgServiceHelper.getInstance().unregisterBgServiceListener(
				40, MouseDialogActivity.class.getName(),
				mGameHallBackBtnCallbackListenerStub);
	}
	
	@Override
	protected void onDestroy() {
		// Resets the static state even when the screen closes by the button or a service message,
		// so a later show is accepted.
		isShow = false;
		mOnClickListener = null;
		super.onDestroy();
	}
	
	private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

		@Override
		public void onGetMsg(int connection, int msgType, byte mMsgEncodeType, byte[] mMsg, int sequenceID, long mTimeStamp) throws RemoteException {
			SetStateProtocol.RequestMsg ssrequest = null;
			try {
				// A decode failure leaves ssrequest null, and the message is ignored.
				ssrequest = SetStateProtocol.RequestMsg.decode(mMsgEncodeType, mMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Closes the dialog only when the decoded request has target 2 and state 8.
			if(ssrequest != null && ssrequest.mTarget==2
					&& ssrequest.mState==8){
				finish();
			}
		}
	};

	@Override
	public void onMouseMove(long systemTime, int aidl_duration, int socket_duration,
			final MouseFocusManager.PointerCoords... mPointerCoordsArray) {
		// Mouse callbacks are moved to the UI thread, and only the first pointer's coordinates are
		// used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mouseMove((int)mPointerCoordsArray[0].x, (int)mPointerCoordsArray[0].y);
			}
		});
	}
	
	private void mouseMove(int x,int y){
		int[] location = new int[2];
		mConfirmBtn.getLocationInWindow(location);
		// Rect.contains includes the left and top edges but excludes the right and bottom. A
		// button at (100, 200) sized 80×40 accepts x in [100, 180) and y in [200, 240).
		Rect focusRect = new Rect(location[0], location[1], location[0]+mConfirmBtn.getWidth(), location[1]+mConfirmBtn.getHeight());
		if(focusRect.contains(x, y)){
			// Focus is requested only on a change. Gaining focus fires the listener above, which
			// snaps the pointer to the button's centre.
			if(!mConfirmBtn.hasFocus()){
				mConfirmBtn.requestFocus();
			}
		}
	}

	/**
	 * Press-down is ignored; only a full click inside the button acts.
	 */
	@Override
	public void onMouseActionDown(int x, int y) {
		
	}
	@Override
	public void onMouseClick(final int x,final int y) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mouseClick(x, y);
			}
		});
	}
	private void mouseClick(int x,int y){
		int[] location = new int[2];
		mConfirmBtn.getLocationInWindow(location);
		Rect focusRect = new Rect(location[0], location[1], location[0]+mConfirmBtn.getWidth(), location[1]+mConfirmBtn.getHeight());
		if(focusRect.contains(x, y)){
			// performClick runs the same onClick handler as a key press on the button.
			mConfirmBtn.performClick();
		}
	}

}
