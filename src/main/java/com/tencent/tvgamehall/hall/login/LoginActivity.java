/*
 * Hosts the login screen: it inflates the fragment container and gives it to a LoginUI, which
 * handles key events first and is released on destroy. On finish, a non-empty "key_pkg_name" extra
 * is echoed back in a login result broadcast; otherwise, a caller named "GameHallActivity" gets a
 * slide-out-top exit animation.
 */
package com.tencent.tvgamehall.hall.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.FullScreenDialogActivity;

public class LoginActivity extends FullScreenDialogActivity {
	private static final String TAG = "LoginActivity";
	
	private LoginUI mUI;
	private String mFromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		mFromActivity = getIntent().getStringExtra("fromActivity");
		mUI=new LoginUI(this,R.id.fragment_container);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events that the LoginUI does not consume fall through to the normal activity
		// handling.
		return mUI.dispatchKeyEvent(event)?true:super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes login callbacks, stops the running login and recycles the QR bitmaps held by the
		// UI.
		mUI.onActivityDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		String pkgName = "";
		Intent i = getIntent();
		if(i!=null){
			pkgName=i.getStringExtra("key_pkg_name");
		}
		// The broadcast case and the exit animation never both apply; the animation is used only
		// when no package name was passed.
		if(!TextUtils.isEmpty(pkgName)){
			Intent intent = new Intent("com.tencent.hall.login.result");
			intent.putExtra("key_pkg_name", pkgName);
			sendBroadcast(intent);
		}else if("GameHallActivity".equals(mFromActivity)){
			super.overridePendingTransition(0,R.anim.slide_out_top);
		}
	}
}
