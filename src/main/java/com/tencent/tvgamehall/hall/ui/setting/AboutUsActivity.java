/*
 * Shows device details (brand, OS, model, Wi-Fi SSID, IP and MAC address) and a hidden panel for
 * switching the stored "perPublish" environment. Five ENTER or DPAD_UP key-ups within 2 seconds
 * reveal the panel. Its button clears three database tables, flips the preference between "per"
 * and "formal", and stops the app 100 ms later. environmentType is read once in onCreate and
 * drives both the panel labels and the flip direction.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppSet;
import com.tencent.common.data.RecommendInfo;
import com.tencent.common.util.Constant;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.GameHallUtil;

public class AboutUsActivity extends ActivityBase {
	private static final String TAG = AboutUsActivity.class.getSimpleName();
	private RelativeLayout aboutusLayout;
	private TextView aboutInfoTv;
	private StringBuilder infoSB;

	public Handler mHandler = new Handler();

	public TextView publishTv;
	public Button changeBtn;
	public String environmentType;
	private LinearLayout perPublishLinear;

	/**
	 * Timestamps of the first and fifth counted key-ups; clickCount counts key-ups toward five.
	 */
	long firClick, secClick;
	int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_main);
		TvLog.log(TAG, "onCreate", false);
		aboutusLayout = (RelativeLayout) findViewById(R.id.aboutus_layout);
		perPublishLinear = (LinearLayout) findViewById(R.id.per_publish_linear);
		publishTv = (TextView) findViewById(R.id.publish_tv);
		changeBtn = (Button) findViewById(R.id.change_btn);

		GameHallUtil.setNetworkBackground(aboutusLayout, this);

		infoSB = new StringBuilder();

		aboutInfoTv = (TextView) findViewById(R.id.about_info_tv);

		infoSB.append("本机名称 : " + Util.getPhoneBrand() + "\n");
		infoSB.append("安卓版本号 : " + Util.getPhoneOS() + "\n");
		infoSB.append("Model : " + Util.getPhoneModel() + "\n");

		String net = Util.getNetConnectState(this);
		TvLog.log(TAG, "net = " + net, false);
		// The SSID line is added only when the connection state string equals "TYPE_WIFI".
		if (TextUtils.equals(net, "TYPE_WIFI")
				) {
			infoSB.append("当前连入wifi : " + Util.getConnectWifiSsid(this) + "\n");
		}
		infoSB.append("IP地址 : " + Util.getLocalAddress(this) + "\n");
		infoSB.append("Mac地址 : " + Util.getMac(this) + "\n");

		TvLog.log(TAG, "infoSB = " + infoSB, false);
		aboutInfoTv.setText(infoSB);
		// Read once, so the flip in the button handler does not update this field during the
		// activity's lifetime.
		environmentType = TencentSharePrefence.getInstance(this).getString(
				"perPublish", "");
		TvLog.log(TAG, "onCreate environmentType = " + environmentType,
				false);
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tables are cleared before the channel check, so they are emptied even on the
				// test channel, where no switch follows.
				DbManager.getInstance(AboutUsActivity.this).deleteAll(
						AppInfo.class);
				DbManager.getInstance(AboutUsActivity.this).deleteAll(
						AppSet.class);
				DbManager.getInstance(AboutUsActivity.this).deleteAll(
						RecommendInfo.class);
				if (Util.getChannelId() == Constant.TEST_CHANNEL_ID) {
					TvLog.log(TAG, "TEST_CHANNEL_ID is true return", false);
					Util.ShowToast(AboutUsActivity.this, "测试环境木有预发布环境");
					return;
				} else if (TextUtils.equals(environmentType, "per")) {
					TencentSharePrefence.getInstance(
							HallApplication.getApplication()).putString(
							"perPublish", "formal");

				} else {
					TencentSharePrefence.getInstance(
							HallApplication.getApplication()).putString(
							"perPublish", "per");
				}
				// The app stop runs 100 ms later on mHandler, after the preference write has been
				// issued.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						HallActivityManager.getInstance().stopApp();
					}
				}, 100);

			}
		});

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		View view = this.getWindow().getCurrentFocus();
		TvLog.log(TAG, "onKeyUp keyCode=" + keyCode + ",view=" + view, true);
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_UP:
			// Only the first and fifth key-ups are timed. For example, key-ups at 0, 300, 700,
			// 1200 and 1800 ms give 1800 < 2000, so the panel appears. The counter resets after
			// the fifth key-up either way.
			clickCount++;
			if (clickCount == 1) {
				firClick = System.currentTimeMillis();
			} else if (clickCount == 5) {
				secClick = System.currentTimeMillis();
				if ((secClick - firClick) < 2000) {
					if (TextUtils.equals(environmentType, "per")) {
						publishTv.setText("当前为预发布环境");
						changeBtn.setText("切换正式环境");
					} else {
						publishTv.setText("当前为正式环境");
						changeBtn.setText("切换预发布环境");
					}
					perPublishLinear.setVisibility(View.VISIBLE);
					// Fades the panel in from transparent to opaque over 500 ms.
					AlphaAnimation alpha = new AlphaAnimation(0, 1);
					alpha.setDuration(500);
					perPublishLinear.setAnimation(alpha);
				}
				clickCount = 0;
				firClick = 0;
				secClick = 0;
			}
			break;

		default:
			break;
		}

		// Counted keys are still passed to the base class.
		return super.onKeyUp(keyCode, event);
	}

	private void restartApplication() {
		Intent i = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

}
