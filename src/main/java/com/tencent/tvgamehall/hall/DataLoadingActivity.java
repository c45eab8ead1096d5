/*
 * Shows a loading screen until the hall's app data is loaded and the background service is
 * connected, then forwards to the activity named in its own intent extras and finishes. The
 * waiting is driven by one Runnable posted on mHandler, which polls the service connection once a
 * second and forwards anyway after eleven reposts. AppManager data updates restart that poll, and
 * onStop cancels it along with the observer. With no data and no network it shows a retry dialog
 * instead.
 */
package com.tencent.tvgamehall.hall;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.NetStateHelper;

public class DataLoadingActivity extends ActivityBase {
	private static final String TAG = "DataLoadingActivity";

	private static final String KEY_ACTION = "key_action";
	private static final String KEY_EXTRA = "key_extra";
	private static final String KEY_FLAGS = "key_flags";

	private Handler mHandler = new Handler();
	private AlertDialog dialog;
	/**
	 * Counts one-second repolls in runnableRef. It is never reset, so attempts already used by
	 * this instance carry over to later waits.
	 */
	private int mRetryCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameingress_main);
		TvLog.log(TAG, "onCreate", true);
		if (!GameHallUtil.isAppDataLoadSuccess()) {
			if (NetStateHelper.getInstance().isNetEnabled()) {
				AppManager.getInstance().addObserver(mAppManagerObserver);
				// The 15 s delay is the longest wait for data; an onAppDataUpdated callback cuts
				// it to one second.
				mHandler.postDelayed(runnableRef, 15000);
				startProgressDialog(this, getResources().getString(R.string.progressloading_msg));
			} else {
				stopProgressDialog();
				showDialog(getResources().getString(R.string.ingress_download_err));
			}
		} else if (BgServiceHelper.getInstance().isServerConnected()) {
			toIntent();
		} else {
			// Data is already there but the service is not, so polling starts after 2 s.
			mHandler.postDelayed(runnableRef, 2000);
			startProgressDialog(this, getResources().getString(R.string.progressloading_msg));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TvLog.log(TAG, "onResume", false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		TvLog.log(TAG, "onRestart", false);
		// Skips the restart while the error dialog is showing, so returning to a failed screen
		// does not start a hidden wait.
		if (dialog == null || !dialog.isShowing()) {
			AppManager.getInstance().addObserver(mAppManagerObserver);
			mHandler.postDelayed(runnableRef, 1000);
			startProgressDialog(this, getResources().getString(R.string.progressloading_msg));
		}
	}

	@Override
	public void onBackPressed() {
		TvLog.log(TAG, "onBackPressed", true);
		super.onBackPressed();
	}

	private void toIntent() {
		TvLog.log(TAG, "toIntent", true);
		mHandler.removeCallbacks(runnableRef);
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getStringExtra(KEY_ACTION);
			String bundleAcion = "";
			Bundle intentBundle = intent.getExtras();
			Bundle bundle = intent.getBundleExtra(KEY_EXTRA);
			// 额外从extras中读取一次Action
			if (intentBundle != null) {
				bundleAcion = intentBundle.getString(KEY_ACTION);
			}
			TvLog.log(TAG, "toIntent intentBundle = " + intentBundle + "  bundleAcion = " + bundleAcion,
					false);

			// The KEY_ACTION string extra wins; if it is empty, the same key read from the extras
			// bundle is used.
			action = TextUtils.isEmpty(action) ? bundleAcion : action;
			// Without a KEY_EXTRA bundle, all of this activity's extras, including its key_
			// entries, are passed on.
			bundle = bundle != null ? bundle : intentBundle;

			int flags = intent.getIntExtra(KEY_FLAGS, 0);
			// URI permission grant bits are stripped from the caller-supplied flags, so the
			// forwarded intent carries none of those grants.
			flags &= ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

			TvLog.log(TAG, "toIntent action=" + action, true);
			if (action != null) {
				Intent in = new Intent(action);
				in.setFlags(flags);
				if (bundle != null) {
					in.putExtras(bundle);
				}
				try {
					startActivity(in);
				} catch (ActivityNotFoundException e) {
					TvLog.log(TAG, "toIntent ActivityNotFoundException", true);
				}
			}
		}
		// Finishes in every case, including when there is no intent, no action or no matching
		// activity.
		finish();
	}

	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			if (!BgServiceHelper.getInstance().isServerConnected()
					&& mRetryCount <= 10) {
				TvLog.log(TAG, "isHallBackgroundServiceConnected false", true);
				mRetryCount++;
				mHandler.postDelayed(runnableRef, 1000);
			} else {
				toIntent();
			}
		}
	};

	/** 游戏库数据发生变化的监听 */
	private AppManager.AppManagerObserver mAppManagerObserver = new AppManager.AppManagerObserver() {

		@Override
		public void onAppDataUpdated(boolean preLoadResponse, boolean lastSuccess) {
			TvLog.log(TAG, "onAppDataUpdated  preLoadResponse=" + preLoadResponse, false);
			// Removing first keeps a single pending run, so repeated updates only push the
			// deadline to one second after the latest update.
			mHandler.removeCallbacks(runnableRef);
			mHandler.postDelayed(runnableRef, 1000);
		}

		@Override
		public void onAppAdded(String pkgName) {
		}

		@Override
		public void onAppRemoved(String pkgName) {
		}

		@Override
		public void onAppDownloadChange(String pkgName, int progress) {
		}

		@Override
		public void onAppInstallFailed(String pkgName) {
			TvLog.log(TAG, "onAppInstallFailed", false);
		}
	};

	private void showDialog(String dialogString) {
		if (dialog == null || (!dialog.isShowing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(dialogString)
					.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Asks AppManager for the data again before the observer is
									// re-registered.
									AppManager.getInstance().foregroundReqAppInfos();
									// Forward once the requested data arrives, or after the wait.
									AppManager.getInstance().addObserver(mAppManagerObserver);
									mHandler.postDelayed(runnableRef, 15000);
									dialog.dismiss();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									finish();
									dialog.dismiss();
								}
							});
			dialog = builder.show();
			// Not cancelable, so only the two buttons close the dialog.
			dialog.setCancelable(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		TvLog.log(TAG, "onStop", false);
		if (mAppManagerObserver != null) {
			AppManager.getInstance().removeObserver(mAppManagerObserver);
			// Kept so that it can be registered again when the activity returns.
		}
		stopProgressDialog();
		// Pending polls are dropped here; onRestart posts a new one.
		mHandler.removeCallbacks(runnableRef);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TvLog.log(TAG, "onDestroy", false);
	}
}
