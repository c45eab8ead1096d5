/*
 * Runs a four-step junk scan as a relay between a background worker thread and the UI thread,
 * while also showing the live download speed. The worker loops on the shared volatile cleanWay,
 * runs the dalsaria call for the current step, and posts the result through sendHandler. mHandler
 * then updates the text and starts a CountView count-up whose CountViewAnimator, when it ends,
 * moves the spinner to the next row and hands the next step back to the worker. The steps run in
 * order: RAM, leftover APKs, uninstall leftovers, cache; after the last one every counter counts
 * back down to zero.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.zhushouE.util.dalsaria;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.NetWorkListen;
import com.tencent.tvgamehall.hall.util.NetWorkMonitor;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.NetStateHelper.NetStateChangeListener;

public class OptimizeCleanActivity extends ActivityBase {
	
	private final String TAG = "OptimizeCleanActivity";
	
	/**
	 * Steps of the scan state machine; NULL means the worker has no step to run until the UI
	 * thread sets the next one.
	 */
	public enum CleanWay {
		STARTCLENA, CLENAEND, CLEANRAM, CLEANAPK, CLEANUNISTALL, CLEANCACHE, NULL
	}
	
	/**
	 * Written by both the worker thread and the UI thread, hence volatile; each hand-off is one
	 * side setting a step and the other reading it.
	 */
	public volatile CleanWay cleanWay;
	
	/**
	 * The worker loop keeps running until the CLEANCACHE step or onDestroy clears this.
	 */
	private volatile boolean isRun = true;
	/**
	 * Per-step results, already divided by 1024; kept so the final count-down can start each row
	 * from its own value.
	 */
	private long killAll;
	private long scanAllApk;
	private long scanCache;
	private long computeCacheSize;
	private CountView ramcleanDataTv;
	private CountView apkcleanDataTv;
	private CountView uninstallcleanDataTv;
	private CountView cachecleanDataTv;
	private CountView countViewTv;
	private ImageView ramcleanRoundImg;
	private ImageView apkcleanImg;
	private ImageView apkcleanRoundImg;
	private ImageView uninstallcleanImg;
	private ImageView uninstallcleanRoundImg;
	private ImageView cachecleanImg;
	private ImageView cachecleanRoundImg;
	private LinearLayout numberLinear;

	private TextView optimizeCleanSpeed;
	private TextView startscanTv;
	private AlphaAnimation mAlphaAnimation;
	private Animation rotateAnimation;
	/**
	 * Running total of every value the handler receives, shown with an MB suffix once the cache
	 * step reports.
	 */
	private int endNum = 0;
	private String networkState;
	private NetWorkMonitor netWorkMonitor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optimize_clean_mian);
		TvLog.log(TAG, "onCreate", false);
		
		GameHallUtil.setNetworkBackground(findViewById(R.id.optimize_clean_layout), this);
		initView();
		// The first step must be set before the worker starts, because a switch on a null enum
		// value throws.
		cleanWay = CleanWay.STARTCLENA;
		startSan();
		startscanTv.setText("正在扫描内存...");
		startscanTv.setVisibility(View.VISIBLE);
		numberLinear.setVisibility(View.INVISIBLE);
		// Speed monitoring starts here only if the network is already up; otherwise
		// onNetworkEnabled creates the monitor later.
		if (NetStateHelper.getInstance().isNetEnabled()) {
			netWorkMonitor = new NetWorkMonitor(OptimizeCleanActivity.this, new NetWorkSpeed());
		} else {
			optimizeCleanSpeed.setText("网络未连接!");
		}
		NetStateHelper.getInstance().addListener(mWifiStateChangeListener);
	}
	
	public void initView() {
		optimizeCleanSpeed = (TextView) findViewById(R.id.optimize_clean_speed);
		startscanTv = (TextView) findViewById(R.id.startscan_tv);
		numberLinear = (LinearLayout) findViewById(R.id.number_linear);
		
		countViewTv = (CountView) findViewById(R.id.clean_number);
		ramcleanRoundImg = (ImageView) findViewById(R.id.ramclean_round_img);
		ramcleanDataTv = (CountView) findViewById(R.id.ramclean_data_tv);
		setAnimationView(ramcleanRoundImg);
		
		apkcleanImg = (ImageView) findViewById(R.id.apkclean_img);
		apkcleanRoundImg = (ImageView) findViewById(R.id.apkclean_round_img);
		apkcleanDataTv = (CountView) findViewById(R.id.apkclean_data_tv);
		
		uninstallcleanImg = (ImageView) findViewById(R.id.uninstallclean_img);
		uninstallcleanRoundImg = (ImageView) findViewById(R.id.uninstallclean_round_img);
		uninstallcleanDataTv = (CountView) findViewById(R.id.uninstallclean_data_tv);
		
		cachecleanImg = (ImageView) findViewById(R.id.cacheclean_img);
		cachecleanRoundImg = (ImageView) findViewById(R.id.cacheclean_round_img);
		cachecleanDataTv = (CountView) findViewById(R.id.cacheclean_data_tv);
	
	}
	
	/**
	 * Fades a view from opaque to transparent over duration milliseconds; fillAfter keeps it
	 * transparent after the fade ends.
	 */
	public void alphaView(View view, int duration) {
		mAlphaAnimation = new AlphaAnimation(1, 0);
		mAlphaAnimation.setDuration(duration);
		mAlphaAnimation.setFillAfter(true);
		view.startAnimation(mAlphaAnimation);
	}
	
	public void setViewRes(ImageView view, int resid) {
		if (view != null) {
			view.setBackgroundResource(resid);
		}
		
	}
	
	/**
	 * Shows the view and starts a fresh linear rotation on it, replacing the shared
	 * rotateAnimation field each time.
	 */
	public void setAnimationView(ImageView view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
			LinearInterpolator lin = new LinearInterpolator();
			rotateAnimation.setInterpolator(lin);
			view.startAnimation(rotateAnimation);
		}
	}
	
	/**
	 * Stops the spin and removes the view from layout, so a finished row no longer shows its
	 * spinner.
	 */
	public void stopAnimationView(View view) {
		if (view != null) {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each step runs once because every case except CLEANCACHE puts cleanWay back to NULL, and
	 * only the UI thread moves it off NULL again.
	 */
	public void startSan() {
		new Thread() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				while (isRun) {
					switch (cleanWay) {
						case STARTCLENA:
							// NULL is set before posting, so the handler's later switch to
							// CLEANRAM cannot be overwritten by this thread.
							cleanWay = CleanWay.NULL;
							sendHandler(-1, 0L);
							break;
						case CLEANRAM:
							// Each result is divided by 1024 before it is stored and sent, so the
							// UI shows the scaled value.
							killAll = dalsaria.killAll(OptimizeCleanActivity.this) / 1024;
							sendHandler(0, killAll);
							cleanWay = CleanWay.NULL;
							break;
						case CLEANAPK:
							scanAllApk = dalsaria.scanAllApkFile(OptimizeCleanActivity.this) / 1024;
							sendHandler(1, scanAllApk);
							cleanWay = CleanWay.NULL;
							break;
						case CLEANUNISTALL:
							try {
								scanCache = dalsaria.scanCache(OptimizeCleanActivity.this) / 1024;
								sendHandler(2, scanCache);
								// If the scan throws, the step reports 0 and the scan moves on.
								cleanWay = CleanWay.NULL;

							} catch (Exception e) {
								e.printStackTrace();
								cleanWay = CleanWay.NULL;
								sendHandler(2, 0L);
							}
							break;
						// cleanWay is left as CLEANCACHE here rather than reset to NULL, and
						// CountViewAnimator.onAnimationEnd reads it to tell that the last step has
						// finished. Clearing isRun ends the loop after this pass, and the case
						// falls through to NULL's break.
						case CLEANCACHE:
							computeCacheSize = dalsaria.computeCacheSize(OptimizeCleanActivity.this) / 1024;
							sendHandler(3, computeCacheSize);
							isRun = false;
						case NULL:
							break;
						default:
							break;
					}
				}
			}
			
		}.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Stops speed sampling and unregisters the network listener whenever the activity leaves the
	 * screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (netWorkMonitor != null) {
			netWorkMonitor.stopThread();
		}
		NetStateHelper.getInstance().removeListener(mWifiStateChangeListener);
	}
	
	@Override
	protected void onDestroy() {
		// Lets the worker loop exit at its next check if the scan is still running.
		isRun = false;
		super.onDestroy();
	}
	
	// 网络的变化
	private NetStateChangeListener mWifiStateChangeListener = new NetStateChangeListener() {
		
		// Builds a new monitor each time the network comes back, replacing any earlier reference.
		@Override
		public void onNetworkEnabled() {
			netWorkMonitor = new NetWorkMonitor(OptimizeCleanActivity.this, new NetWorkSpeed());
		}
		
		@Override
		public void onNetworkDisabled() {
			optimizeCleanSpeed.setText("网络未连接!");
			if (netWorkMonitor != null) {
				netWorkMonitor.stopThread();
			}

		}
	};
	
	/**
	 * Packs one step's result for the UI thread. what is the step (-1 start, 0 RAM, 1 APK, 2
	 * uninstall, 3 cache), arg2 is the value as an int, and arg1 is the count-up duration picked
	 * from the value. For example, 350 falls in the 200 to 499 band and animates for 1000 ms, 150
	 * gets 500 ms and 800 gets 2000 ms.
	 */
	public void sendHandler(int what, long num) {
		Message msg = new Message();
		int showTime;
		if (num < 200) {
			showTime = 500;
		} else if (num < 500) {
			showTime = 1000;
		} else {
			showTime = 2000;
		}
		msg.arg1 = showTime;
		msg.arg2 = (int) num;
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int time = msg.arg1;
			int num = msg.arg2;
			endNum += num;
			switch (msg.what) {
				case -1:
					startscanTv.setText("正在扫描残余安装包...");
					// The start step only updates the text and hands CLEANRAM straight back to the
					// worker, with no animation.
					cleanWay = CleanWay.CLEANRAM;
					break;
				case 0:
					// When the RAM count-up ends, the animator stops the RAM spinner, sets the APK
					// row icon, starts its spinner and hands CLEANAPK to the worker; steps 1 and 2
					// chain the same way.
					ramcleanDataTv.showNumberWithAnimation(0f, num, new CountViewAnimator(ramcleanRoundImg, apkcleanImg, R.drawable.icon_canliuapk_ing, apkcleanRoundImg, CleanWay.CLEANAPK), time);
					break;
				case 1:
					startscanTv.setText("正在扫描卸载残留...");
					apkcleanDataTv.showNumberWithAnimation(0f, num, new CountViewAnimator(apkcleanRoundImg, uninstallcleanImg, R.drawable.icon_canliuwenjian_ing, uninstallcleanRoundImg, CleanWay.CLEANUNISTALL), time);
					break;
				case 2:
					startscanTv.setText("正在扫描缓存垃圾...");
					uninstallcleanDataTv.showNumberWithAnimation(0f, num, new CountViewAnimator(uninstallcleanRoundImg, cachecleanImg, R.drawable.icon_huancunqingli_ing, cachecleanRoundImg, CleanWay.CLEANCACHE), time);
					break;
				case 3:
					startscanTv.setVisibility(View.INVISIBLE);
					numberLinear.setVisibility(View.VISIBLE);
					// endNum already includes this final value, since it was added at the top of
					// handleMessage.
					countViewTv.setText(endNum + "MB");
					// The null views and the NULL next step go unused, because cleanWay is still
					// CLEANCACHE when this animation ends and the final branch runs instead.
					cachecleanDataTv.showNumberWithAnimation(0f, num, new CountViewAnimator(cachecleanRoundImg, null, 0, null, CleanWay.NULL), time);
					break;
			}
		}
	};
	
	/**
	 * Listener that advances the scan when one row's count-up finishes; it holds the spinner to
	 * stop, the next row's icon and spinner, and the step to hand to the worker.
	 */
	public class CountViewAnimator implements Animator.AnimatorListener {
		private ImageView stopAnimationImg;
		private ImageView nextShowImg;
		private ImageView startAnimationImg;
		private CleanWay nextCleanWay;
		private int nextImgRes;
		
		public CountViewAnimator(ImageView stopAnimationImg, ImageView nextShowImg, int nextImgRes, ImageView startAnimationImg, CleanWay nextCleanWay) {
			this.stopAnimationImg = stopAnimationImg;
			this.nextShowImg = nextShowImg;
			this.nextImgRes = nextImgRes;
			this.startAnimationImg = startAnimationImg;
			this.nextCleanWay = nextCleanWay;
		}
		
		@Override
		public void onAnimationStart(Animator animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			stopAnimationView(stopAnimationImg);
			// The last step is detected from the shared cleanWay, not from this listener's own
			// fields.
			if (cleanWay != CleanWay.CLEANCACHE) {
				setViewRes(nextShowImg, nextImgRes);
				setAnimationView(startAnimationImg);
				cleanWay = nextCleanWay;
			} else {
				// In the final branch, the total and all four rows count down to zero together
				// over 2000 ms, each from the value its step stored. Only the total's listener
				// switches the header to the finished text.
				countViewTv.showNumberWithAnimation(endNum, 0f, new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
						startscanTv.setVisibility(View.VISIBLE);
						numberLinear.setVisibility(View.INVISIBLE);
						startscanTv.setText("系统垃圾已经清理");
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
				}, 2000);
				ramcleanDataTv.showNumberWithAnimation(killAll, 0f, null, 2000);
				apkcleanDataTv.showNumberWithAnimation(scanAllApk, 0f, null, 2000);
				uninstallcleanDataTv.showNumberWithAnimation(scanCache, 0f, null, 2000);
				cachecleanDataTv.showNumberWithAnimation(computeCacheSize, 0f, null, 2000);
				
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
	}
	
	/**
	 * Receives speed samples from NetWorkMonitor and reposts the display update onto mHandler, so
	 * the TextView is updated on the UI thread.
	 */
	public class NetWorkSpeed implements NetWorkListen {

		@Override
		public float onDownloadSpeed(final float speed) {
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// The connection is checked again at display time, since the network may have
					// dropped after the sample was taken.
					if (NetStateHelper.getInstance().isNetEnabled()) {
						// Speed bands are below 0.2, below 0.5, below 1.2, then anything higher;
						// for example, 0.8 lands in the third band.
						if (speed < 0.2) {
							networkState = "较差";
						} else if (speed < 0.5) {
							networkState = "良好";
						} else if (speed < 1.2) {
							networkState = "优";
						} else {
							networkState = "火箭";
						}
						String str = "当前网速   " + speed + "M/S  ";
						String strTotal = str + networkState;
						SpannableString msp = new SpannableString(strTotal);
						// The color span starts where the speed text ends, so only the rating word
						// is colored.
						msp.setSpan(new ForegroundColorSpan(0xFF1FD4C1), str.length(), strTotal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						optimizeCleanSpeed.setText(msp);
					} else {
						optimizeCleanSpeed.setText("网络未连接!");
					}
				}
			});
			// The return value is 0 whatever the sample.
			return 0;
		}
		
	}
	
}
