/*
 * Shows a title-and-message dialog as its own activity, opened and closed through the static show
 * and hide calls, which each start this activity with an action. The static isShow flag blocks a
 * second launch while a dialog is up. show sets it before starting the activity. hide, a
 * hide-action intent reaching onNewIntent, and onDestroy each clear it. hide closes the visible
 * instance by sending it the hide action, and onNewIntent finishes it.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;

/**
 * 简单Dialog
 */
public class SimpleDialogActivity extends ActivityBase{

	public static final String TAG = SimpleDialogActivity.class.getSimpleName();
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_MSG = "EXTRA_MSG";
	public static final String SHOW_ACTION = "show.SimpleDialogActivity";
	public static final String HODE_ACTION = "hide.SimpleDialogActivity";
	/**
	 * Shared process-wide and set before the activity is started, so two quick show calls open
	 * only one dialog even before onCreate runs.
	 */
	public static boolean isShow = false; // Activity 是否显示flag
	
	public static void show(Context ctx, String title, String msg){

		if(isShow){
			return;
		}
		isShow = true;
		
		Intent intent = new Intent();
		intent.setAction(SHOW_ACTION);	
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MSG, msg);
		intent.setClass(ctx, SimpleDialogActivity.class);
		// Needed because ctx may be a non-activity context such as a service or the application;
		// Android requires a new task flag there.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public static void hide(Context ctx){
		// When the flag is already false nothing is sent, so a second hide call is a no-op.
		if(isShow){
			isShow = false;
			Intent intent = new Intent();
			intent.setAction(HODE_ACTION);	
			intent.setClass(ctx, SimpleDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);	
		}
	}
	
	private TextView mTitleText = null;
	private TextView mMsgText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple_layout);
		
		Intent intent = getIntent(); // 获取 Intent
		String titleString  = intent.getStringExtra(EXTRA_TITLE);
		String msgString = intent.getStringExtra(EXTRA_MSG);
		
		mTitleText = (TextView)findViewById(R.id.title);
		mMsgText = (TextView)findViewById(R.id.msg);
		
		// Both extras must be present; if either is null, both views keep the text from the
		// layout.
		if(titleString != null && msgString != null){
			mTitleText.setText(titleString);
			mMsgText.setText(msgString);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Any other action, such as a repeated show intent, is ignored and the current title and
		// message stay.
		if(intent.getAction().equals(HODE_ACTION)){
			isShow = false;
			SimpleDialogActivity.this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	protected void onPause() {
		super.onPause();

			
	}

	@Override
	protected void onDestroy() {
		// Covers closing by back key or by the system, so the next show call is not blocked.
		isShow = false;

		super.onDestroy();
	}
}
