/*
 * Shows live CPU, storage and SD card usage as three CircleProgress rings, plus a rated network
 * download speed, and offers a button to open OptimizeCleanActivity. Each onResume finds the
 * views, registers a network listener and starts a poll thread that reads usage through dalsaria
 * about once a second. That thread stores the values in fields and messages mHandler, which
 * redraws the rings on the UI thread. NetWorkMonitor reports speed through NetWorkSpeed, and
 * network on/off events create or stop that monitor. onStop ends polling by clearing isRun and
 * unregisters the listener.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsaria.zhushouE.util.dalsaria;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.FilePathHelper;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.NetWorkListen;
import com.tencent.tvgamehall.hall.util.NetWorkMonitor;
import com.tencent.tvgamehall.helper.NetStateHelper;

import java.text.NumberFormat;

public class OptimizeActivity extends ActivityBase {
	private final String TAG = "OptimizeActivity";
	private TextView optimizeSpeed;
	private CircleProgress optimizeCpuPg;
	private TextView cpuSystemUseTv;
	private CircleProgress optimizeRamPg;
	private CircleProgress optimizeSdcardPg;
	private TextView ramUseTv;
	private TextView sdcardTotalTv;
	private Button onekeyCleanBtn;

	private String networkState;
	private NetWorkMonitor netWorkMonitor;
	/**
	 * Checked by the poll loop on each pass; onStop clears it so the thread exits after its
	 * current sleep, and onResume sets it again.
	 */
	public volatile boolean isRun = true;
	/**
	 * Identifies the current poll thread; starting a new one replaces it, so an older thread sees
	 * it is no longer current and exits.
	 */
	private volatile Thread mPollThread;

	private int totalRAM;
	private long totalRom;
	private long totalSdCard;
	private Float[] rom;
	private Float[] sdCard;
	private int[] cpu;
	private long[] RAM;

	private int cpuSysUse;
	private int cpuAppUse;
	private int ramUse;
	private int romUse;
	private int sdcardUse;
	private final int UPDATE_SPEED = 1;
	NumberFormat format = NumberFormat.getPercentInstance();
	/**
	 * Cleared only when the clean button is pressed, so onPause and onDestroy then skip stopping
	 * the network monitor.
	 */
	private boolean isStopThread = true;
	/**
	 * Written by the poll thread and read in mHandler; false makes the SD ring show an empty 0/100
	 * state.
	 */
	private boolean isSdcard = true;

	/**
	 * Returns "0" when either value is zero, which also avoids dividing by zero; otherwise it
	 * gives a rounded whole-number percentage, e.g. 300 of 1200 gives "25".
	 */
	public String percent(float num1, float num2) {
		if (num1 == 0 || num2 == 0) {
			return "0";
		} else {
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(0);
			String percent = format.format((num1 / num2) * 100);
			return percent;
		}
	}

	/**
	 * Maps a percent string to a ring colour: below 50 gives the first colour, 50 to 69 the
	 * second, and 70 or more the third.
	 */
	public int percentColor(String percent) {
		TvLog.log(TAG, "percentColor percent = " + percent, false);
		String colorStr = "";
		// Keeps only the digits, so "75%" becomes "75" and any grouping separators from
		// NumberFormat are dropped; a string with no digits counts as 0.
		for (int i = 0; i < percent.length(); i++) {
			if (Character.isDigit(percent.charAt(i))) {
				colorStr = colorStr + percent.charAt(i);
			}
		}

		colorStr = colorStr.trim();
		TvLog.log(TAG, " percentColor colorStr =" + colorStr,
				false);
		int ramP = 0;
		if (TextUtils.equals("0", colorStr) || TextUtils.isEmpty(colorStr)
				|| TextUtils.equals("?", colorStr)) {
			ramP = 0;
		} else {
			ramP = Integer.valueOf(colorStr);
		}

		int color;
		if (ramP < 50) {
			color = 0xFF24CDB8;
		} else if (ramP < 70) {
			color = 0xFFF7712A;
		} else {
			color = 0xFFE85280;
		}

		return color;

	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The CPU sum is capped at 98 once it exceeds 99, e.g. 60 + 45 = 105 is shown as 98%.
			int cputotal = cpuSysUse + cpuAppUse;
			if (cputotal > 99) {
				cputotal = 98;
			}
			optimizeCpuPg.setMainProgress(cputotal);
			String cpuPercent = cputotal + "%";
			optimizeCpuPg.setPercent(cpuPercent, percentColor(cpuPercent));
			cpuSystemUseTv.setText("已使用  " + cputotal + "%");

			// The storage ring uses the sum of both total fields as its maximum and the sum of
			// both use fields as its progress; the text shows the total and total minus used, in
			// MB.
			long Ramtotal = totalRom + totalRAM;
			long RamUsetotal = romUse + ramUse;
			optimizeRamPg.setMaxProgress((int) Ramtotal);
			optimizeRamPg.setMainProgress((int) RamUsetotal);

			String RamPercent = percent(RamUsetotal, Ramtotal);
			optimizeRamPg
					.setPercent(RamPercent + "%", percentColor(RamPercent));
			ramUseTv.setText("共有  " + Ramtotal + "MB\n可用  "
					+ (Ramtotal - RamUsetotal) + "MB");

			// If the poll thread judged that no separate card exists, a fixed empty ring and zero
			// text replace the computed values.
			if (isSdcard) {
				optimizeSdcardPg.setMaxProgress((int) totalSdCard);
				optimizeSdcardPg.setMainProgress(sdcardUse);
				String sdcardPercent = percent(sdcardUse, totalSdCard);
				optimizeSdcardPg.setPercent(sdcardPercent + "%",
						percentColor(sdcardPercent));
				sdcardTotalTv.setText("共有  " + totalSdCard + "MB\n可用  "
						+ (totalSdCard - sdcardUse) + "MB");
			} else {
				optimizeSdcardPg.setMaxProgress(100);
				optimizeSdcardPg.setMainProgress(0);
				sdcardTotalTv.setText("共有  " + 0 + "MB\n可用  " + 0 + "MB");
			}

		}

	};

	private void initView() {
		optimizeSpeed = (TextView) findViewById(R.id.optimize_speed);
		optimizeCpuPg = (CircleProgress) findViewById(R.id.optimize_cpu);
		cpuSystemUseTv = (TextView) findViewById(R.id.cpu_system_use);
		optimizeRamPg = (CircleProgress) findViewById(R.id.optimize_ram);
		ramUseTv = (TextView) findViewById(R.id.ram_use);
		optimizeSdcardPg = (CircleProgress) findViewById(R.id.optimize_sdcard);
		sdcardTotalTv = (TextView) findViewById(R.id.sdcard_total);
		onekeyCleanBtn = (Button) findViewById(R.id.onekey_clean_btn);
		onekeyCleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag before finish() keeps onPause and onDestroy from stopping the
				// network monitor.
				isStopThread = false;
				Intent intent = new Intent(OptimizeActivity.this,
						OptimizeCleanActivity.class);
				startActivity(intent);
				OptimizeActivity.this.finish();
			}
		});

		// A monitor is created only when the network is up; otherwise the speed label shows the
		// offline text straight away.
		if (NetStateHelper.getInstance().isNetEnabled()) {
			netWorkMonitor = new NetWorkMonitor(this, new NetWorkSpeed());
		} else {
			optimizeSpeed.setText("网络未连接!");
		}

		// Registered on every onResume through initView and removed in onStop, so the two calls
		// stay paired.
		NetStateHelper.getInstance().addListener(mWifiStateChangeListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TvLog.log(TAG, "onCreate", false);
		setContentView(R.layout.optimize_main);
		GameHallUtil.setNetworkBackground(findViewById(R.id.optimize_layout),
				OptimizeActivity.this);

		String isSdcard = FilePathHelper.getInstance()
				.getDownloadFilePath(0L);
		TvLog.log(TAG, " isSdcard = " + isSdcard, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (netWorkMonitor != null) {
			// Skipped after the clean button is pressed, since isStopThread is then false.
			if (isStopThread) {
				netWorkMonitor.stopThread();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isStopThread) {
			if (netWorkMonitor != null) {
				netWorkMonitor.stopThread();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ending polling here, not in onPause, keeps the rings updating while the activity is
		// still visible.
		isRun = false;
		NetStateHelper.getInstance().removeListener(mWifiStateChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isRun must be true before startThread, or the new thread's loop would exit at once.
		isRun = true;
		initView();
		startThread();
	}

	public void startThread() {
		mPollThread = new Thread() {
			@Override
			public void run() {
				// Each pass reads CPU, internal storage and SD values, decides whether an SD card
				// is present, sleeps a second, then asks mHandler to redraw.
				while (isRun && mPollThread == this) {
					cpu = dalsaria.getCpu(OptimizeActivity.this);
					cpuSysUse = cpu[0];
					cpuAppUse = cpu[1];

					// Both totals are divided by 1024 twice, while the used amounts from getRom
					// and getSD are divided once; the UI shows all of them as MB.
					totalRom = dalsaria.getTotalInternalMemorySize() / 1024 / 1024;// 内存大小
					rom = dalsaria.getRom(OptimizeActivity.this);
					romUse = (int) (rom[0] / 1024);

					totalSdCard = dalsaria.getTotalExternalMemorySize() / 1024 / 1024;
					sdCard = dalsaria.getSD(OptimizeActivity.this);
					sdcardUse = (int) (sdCard[0] / 1024);
					// Equal internal and external totals are taken to mean there is no separate SD
					// card.
					if (totalRom == totalSdCard) {
						TvLog.log(TAG, "sdcard is null ",
								false);
						isSdcard = false;
					} else {
						isSdcard = true;
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The message is sent even if the sleep was interrupted, so one redraw still
					// follows each pass.
					mHandler.sendEmptyMessage(UPDATE_SPEED);
				}
			};
		};
		mPollThread.start();
	}

	public class NetWorkSpeed implements NetWorkListen {

		@Override
		public float onDownloadSpeed(final float speed) {
			// Posted to mHandler so the label is changed on the UI thread, whichever thread
			// NetWorkMonitor calls from.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (NetStateHelper.getInstance().isNetEnabled()) {
						// Example: 0.3 is not below 0.2 but is below 0.5, so the second rating
						// word is chosen; 1.5 and above get the last one.
						if (speed < 0.2) {
							networkState = "较差";
						} else if (speed < 0.5) {
							networkState = "良好";
						} else if (speed < 1.5) {
							networkState = "优";
						} else {
							networkState = "火箭";
						}
						String str = "当前网速   " + speed + "M/S  ";
						String strTotal = str + networkState;

						SpannableString msp = new SpannableString(strTotal);
						// Colours only the rating word, from the end of the speed prefix to the
						// end of the text.
						msp.setSpan(
								new ForegroundColorSpan(0xFF1FD4C1),
								str.length(),
								strTotal.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						optimizeSpeed.setText(msp);
					} else {
						optimizeSpeed.setText("网络未连接!");
					}
				}
			});
			// The returned value is always 0; the result is delivered only through the posted
			// label update.
			return 0;
		}

	}

	private NetStateHelper.NetStateChangeListener mWifiStateChangeListener = new NetStateHelper.NetStateChangeListener() {

		@Override
		public void onNetworkEnabled() {
			// Each time the network comes back, a new monitor replaces the field;
			// onNetworkDisabled stops whichever monitor is current.
			netWorkMonitor = new NetWorkMonitor(OptimizeActivity.this,
					new NetWorkSpeed());
		}

		@Override
		public void onNetworkDisabled() {
			optimizeSpeed.setText("网络未连接!");
			if (netWorkMonitor != null) {
				netWorkMonitor.stopThread();
			}
		}
	};
}
