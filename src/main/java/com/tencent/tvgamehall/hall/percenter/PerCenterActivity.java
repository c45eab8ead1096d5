/*
 * Personal-center screen. It finishes at once when the user is not logged in; otherwise it
 * inflates its layout, records the "fromActivity" extra and hands all view work to PerCenterUI.
 * Each resume calls startLevelUpgradeActivity.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.os.Bundle;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

public class PerCenterActivity extends ActivityBase {

	private String mFromActivity;
	private PerCenterUI mUI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!TvLoginFgHelper.getInstance().isLogined()) {
			finish();
			// The early return leaves mUI null, which is why onDestroy checks it.
			return;
		}
		
		setContentView(R.layout.percenter_main);
		mFromActivity = getIntent().getStringExtra("fromActivity");

		GameHallUtil.setNetworkBackground(findViewById(R.id.percenter_container),
				this);
		mUI = new PerCenterUI(this);
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	GameHallUtil.startLevelUpgradeActivity(this);
    }
	
	@Override
	public void finish() {
		super.finish();
		// The slide-out transition is used only when the caller set this extra value.
		if ("GameHallActivity".equals(mFromActivity)) {
			overridePendingTransition(0, R.anim.slide_out_top);
		}
	}

	@Override
	protected void onDestroy() {
		if (mUI != null) {
			mUI.onActivityDestroy();
		}
		super.onDestroy();
	}
}
