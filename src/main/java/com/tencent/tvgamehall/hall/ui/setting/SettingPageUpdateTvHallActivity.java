/*
 * Settings screen that asks the update service whether a newer build of this app is offered, shows
 * the offered version and notes, then downloads, verifies and installs it. onCreate registers an
 * observer on TvGameHallUpdate; its reply, posted to the main thread, stores the download URL and
 * versionCode and reveals the update panel. The update button, or Enter/centre key, calls
 * startDownload, which hands the URL and mTaskObserver to TvGameHallDownloadNewManager.
 * mTaskObserver drives the progress bar and, on completion, checks the package signature before
 * choosing one of three install routes. onDestroy deletes the task and detaches the observer.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.CheckHallSignatureHelper;
import com.tencent.tvgamehall.update.TvGameHallUpdate;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.text.SimpleDateFormat;

/**
 * 更新TV游戏大厅
 * 游戏大厅更新Activity
 */
public class SettingPageUpdateTvHallActivity extends ActivityBase {

	protected static final String TAG = "SettingPageUpdateTvHallActivity";
	private LinearLayout layout_update_info, layout_updateing_progress;
	private LinearLayout layout_not_update;
	private Button button_update;
	private TextView textView_update_message, updateMsgTitleTv,
			textView_update_title, textView_version, textView_updatetime;
	private TextView textViewNotUpdate;
	private ProgressBar progressbar_updating_progress;
	private TextView textView_updating_progress;
	/**
	 * Stays null until an update offer arrives; startDownload sends String.valueOf(versionCode) as
	 * the task version.
	 */
	private Integer versionCode;
	private Handler mHandler = new Handler();
	/**
	 * Static, so it is shared by every instance of this screen; it holds the downloaded package
	 * path once its signature has passed, and the button handler logs it.
	 */
	public static String DownloadFileName = "";
	/**
	 * Null until an update reply with a non-zero result; both the button handler and startDownload
	 * refuse to download while it is null.
	 */
	private String hallUpdateDownloadUrl = null;
	/**
	 * Becomes true only after a download task was created, so onPause knows the progress panel
	 * replaced the update panel.
	 */
	private boolean isClickUpdataBtn = false;
	private ImageView backBtn;
	private TextView showTitle;
	private LinearLayout gamehallUpdateLayout;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamehall_update);
		gamehallUpdateLayout = (LinearLayout) findViewById(R.id.gamehall_update_layout);
		GameHallUtil.setNetworkBackground(gamehallUpdateLayout, this);
		backBtn = (ImageView) findViewById(R.id.set_back_btn);
		showTitle = (TextView) findViewById(R.id.set_show_title);
		showTitle.setText(getResources().getString(R.string.hall_update));
		layout_update_info = (LinearLayout) findViewById(R.id.layout_update_linear);
		layout_updateing_progress = (LinearLayout) findViewById(R.id.layout_updateing_linear);
		layout_not_update = (LinearLayout) findViewById(R.id.layout_not_update);
		textView_update_title = (TextView) findViewById(R.id.textView_update_title);
		textView_update_message = (TextView) findViewById(R.id.textView_update_message);
		updateMsgTitleTv = (TextView) findViewById(R.id.textView_update_message_title);
		textViewNotUpdate = (TextView) findViewById(R.id.textView_not_update);
		button_update = (Button) findViewById(R.id.button_update);
		progressbar_updating_progress = (ProgressBar) findViewById(R.id.progressbar_updating_progress);
		progressbar_updating_progress.setIndeterminate(false);
		textView_updating_progress = (TextView) findViewById(R.id.textView_updating_progress);
		textView_updatetime = (TextView) findViewById(R.id.textView_updatetime);
		TencentSharePrefence mTencentSharePrefence = TencentSharePrefence
				.getInstance(this);

		// If no time was ever stored, the current time is used, so the label shows today's date.
		long time = mTencentSharePrefence.getLong("tvhall_update_time",
				System.currentTimeMillis());
		// SimpleDateFormat.format accepts the long as a Number, turning epoch millis into a date
		// such as 2020-01-31.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
		String format_time = dateformat1.format(time);

		textView_updatetime.setText(getString(R.string.update_time) + format_time);

		textView_version = (TextView) findViewById(R.id.textView_version);
		// If the package lookup throws, the stack trace is printed and the version label keeps its
		// layout text.
		try {
			String pkName = getPackageName();
			String versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			textView_version.setText(getResources().getString(R.string.app_name) + " " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Without a network the no-update panel shows the disconnect message, but the update
		// request below is still sent.
		if (!NetHelper.isValidNetConnection(SettingPageUpdateTvHallActivity.this)) {
			layout_not_update.setVisibility(View.VISIBLE);
			textViewNotUpdate.setText(getResources().getString(R.string.NetDisconnect));

		}
		button_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TvLog.log(TAG, "button_update setOnClickListener DownloadFileName = " + SettingPageUpdateTvHallActivity.DownloadFileName +
						"    hallUpdateDownloadUrl = " + hallUpdateDownloadUrl, false);

				// A click before the update reply arrives only shows a toast, because there is no
				// URL to download yet.
				if (hallUpdateDownloadUrl != null) {
					startDownload();
				} else {
					Util.ShowToast(SettingPageUpdateTvHallActivity.this, "请稍等，正在获取更新数据...");
				}

			}
		});

		TvGameHallUpdate update = new TvGameHallUpdate();
		update.addObserver(new TvGameHallUpdate.TvGameHallUpdateObserver() {
			@Override
			public void onDownloadProgress(int progress) {
			}

			@Override
			public void onReciveUpdateProtocol(final byte result,
					final String downloadUrl, final String updateDes,
					final String update_version) {
				// The reply may come on another thread, so all view changes are posted to
				// mHandler, which was created with the activity on the main thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A result of 0 shows the no-update panel; any other value is handled as
						// an offer and fills the update panel.
						if (result == 0) {
							layout_not_update.setVisibility(View.VISIBLE);
							layout_update_info.setVisibility(View.GONE);
						} else {
							// The URL is stored before the version is parsed, so the button is
							// armed even if the parsing below throws.
							hallUpdateDownloadUrl = downloadUrl;

							layout_update_info.setVisibility(View.VISIBLE);
							button_update.setFocusable(true);
							// update_version must be a decimal integer string, otherwise
							// Integer.parseInt throws NumberFormatException.
							versionCode = Integer.parseInt(update_version);
							textView_update_title
									.setText(getString(R.string.update_to_version)
											+ Util.convertVersionCodeToVersionName(versionCode));
							// With empty notes the whole notes heading is hidden instead of
							// showing a blank message.
							if (TextUtils.isEmpty(updateDes)) {
								updateMsgTitleTv.setVisibility(View.GONE);
							} else {
								// The notes arrive with literal backslash-n pairs; for example
								// "a\nb" as typed text is turned into two lines a and b.
								textView_update_message.setText(
										updateDes.replace("\\n", "\n"));
							}
						}
					}
				});
			}

			@Override
			public void onDownloadFailed() {
				// A failed update request reuses the network-disconnect message on the no-update
				// panel.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						layout_not_update.setVisibility(View.VISIBLE);
						textViewNotUpdate.setText(getResources().getString(R.string.NetDisconnect));

					}
				});
			}

			@Override
			public void onCheckValiditySuccess(String pzPkgMd5) {
			}
		});
		// The observer is added before the request is sent, so the reply reaches it.
		update.requestIfUpdateTvGameHall(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter and D-pad centre click the update button only while the update panel is visible;
		// the key event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (layout_update_info.getVisibility() == View.VISIBLE) {
				button_update.performClick();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the download task, reports the event and swaps the update panel for the progress
	 * panel, but only when the manager accepted the task.
	 */
	private void startDownload() {
		if (hallUpdateDownloadUrl != null) {
			String downloadFolder = FilePathHelper.getInstance().getDownloadFilePath(0);
			TLogReporter.reportTvEvent(
					TLogReporter.TVEvent.SettingPageTVGameHallUpdate.getValue(), 
					"NULL", "NULL", "NULL");
			// Progress and completion for this task arrive through mTaskObserver, which is
			// registered here with the task.
			boolean isSuccess = TvGameHallDownloadNewManager.getInstance().startDownloadHallTask(
					TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID, String.valueOf(versionCode),
					downloadFolder, hallUpdateDownloadUrl, mTaskObserver);
			if (isSuccess) {
				isClickUpdataBtn = true;
				layout_update_info.setVisibility(View.GONE);
				layout_updateing_progress.setVisibility(View.VISIBLE);
			} else {
				TvLog.log(TAG, "create download task fail", false);
			}
		} else {
			TvLog.log(TAG, "hallUpdateDownloadUrl is null", false);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// On leaving the screen the update panel is restored, so returning shows the button
		// instead of a stale progress view; the download itself is left running.
		if (isClickUpdataBtn) {
			layout_update_info.setVisibility(View.VISIBLE);
			layout_updateing_progress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the hall download task and unregisters mTaskObserver so that no further
		// callbacks reach this destroyed screen.
		if (mTaskObserver != null) {
			TvGameHallDownloadNewManager.getInstance().delDownloadTask(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID);
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(
					TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID, mTaskObserver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Download callbacks; every view change is posted to mHandler, and onTaskCreated,
	 * onTaskStarted and onTaskProgress share one body that copies task.getProgress() into the bar
	 * and label.
	 */
	private TvGameHallDownloadNewManager.TvGameDownloadObserver mTaskObserver = new TvGameHallDownloadNewManager.TvGameDownloadObserver() {

		@Override
		public void onTaskPause(TvHallDownloadInfo task) {
			return;
		}

		@Override
		public void onTaskFailed(TvHallDownloadInfo task) {
			TvLog.log(TAG, "onTaskFailed ", false);
			TLogReporter.reportTvEvent(
					TLogReporter.TVEvent.SettingPageTVGameHallUpdateFail.getValue(), 
					"NULL", "NULL", "NULL");
			Util.ShowToast(SettingPageUpdateTvHallActivity.this, "下载失败!");
		}

		@Override
		public void onTaskCompleted(TvHallDownloadInfo task) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The bar is forced to 100 percent, whatever the last progress callback
					// reported.
					progressbar_updating_progress.setProgress(100);
					textView_updating_progress.setText("100" + "%");
				}
			});
			TLogReporter.reportTvEvent(
					TLogReporter.TVEvent.SettingPageTVGameHallUpdateSuccess.getValue(), 
					"NULL", "NULL", "NULL");
			TvLog.log(TAG, "onComplete errCode:" + task.getmStatus(), false);

			// A finished task whose URI differs from the current offer, such as one left from an
			// earlier request, is only logged and never installed.
			if (task.getmUri().equals(hallUpdateDownloadUrl)) {
				final String hallFilePath = task.getmFileName();

				// The package is installed only if this signature check passes; otherwise a toast
				// is shown and the failure is reported.
				boolean checkResult = CheckHallSignatureHelper.getInstance()
						.checkHallSignature(SettingPageUpdateTvHallActivity.this, hallFilePath);
				TvLog.log(TAG, "onTaskCompleted  checkResult = " + checkResult, false);
				if (checkResult) {
					StatisticsReporter.getInstance().reportEvent(
							"TheDownloadTvGameHallCheckSignatureSuccess",
							true, -1, -1, null, true);
					TLogReporter.reportTvEvent(
							TLogReporter.TVEvent.SettingPageTVGameHallUpdateCheckSignatureSuccess.getValue(), 
							"NULL", "NULL", "NULL");
					DownloadFileName = hallFilePath;
					TvLog.log(TAG, "onTaskCompleted  DownloadFileName = " + DownloadFileName, false);

					// Three install routes: on a matched device in a matched channel, a background
					// thread sends an install broadcast with the package name, path and a flag; on
					// a matched device outside that channel, a confirmation dialog installs on
					// confirm; on any other device installApk runs directly.
					if (AppHelper.isTCLTvDevice()) {
						if (AppHelper.isTCLChaneel()) {
							Thread downrootThread = new Thread(new Runnable() {
								@Override
								public void run() {
									Intent it = new Intent();
									it.putExtra("tclInstallPckName",
											"com.tencent.tvgamehall");
									it.putExtra("tclInstallPath", hallFilePath);
									it.putExtra("tclInstall", true);
									it.setAction("com.tencent.tvgamehall.TCLInstallReceiver");
									SettingPageUpdateTvHallActivity.this.sendBroadcast(it);
									Util.ShowToast(SettingPageUpdateTvHallActivity.this,
											"静默安装中...");
								}
							});
							downrootThread.start();
						} else {
							// A server-supplied install message takes priority; the bundled string
							// is used only when it is null or empty.
							String messageInstallStr = TextUtils
									.isEmpty(ClientDataRequester.tclInstallMsg) ? getResources()
									.getString(R.string.tclinstall_msg)
									: ClientDataRequester.tclInstallMsg;

							// The dialog is opened with the application-wide context from
							// ComponentContext rather than with this activity.
							ConfirmMouseDialogActivity.show(ComponentContext.getContext(),
									ComponentContext.getContext().getString(R.string.tclinstall_title),
									messageInstallStr,
									new OnDialogClickListener() {
										@Override
										public boolean onConfirmClick() {
											AppInstallHelper
													.getInstance()
													.installApk(
															null,
															HallApplication.getApplication().getResources()
																	.getString(
																			R.string.app_name),
															hallFilePath, null);
											return false;
										}

										@Override
										public boolean onCancelClick() {
											return false;
										}

										@Override
										public String getConfirmText() {
											return HallApplication.getApplication().getResources()
													.getString(R.string.confirm);
										}

										@Override
										public String getCancelText() {
											return null;
										}
									});
						}

					} else {
						AppInstallHelper
								.getInstance()
								.installApk(
										null,
										HallApplication.getApplication().getResources()
												.getString(R.string.app_name), hallFilePath, null);
					}

				} else {
					TLogReporter.reportTvEvent(
							TLogReporter.TVEvent.SettingPageTVGameHallUpdateCheckSignatureFail.getValue(), 
							"NULL", "NULL", "NULL");
					Util.ShowToast(SettingPageUpdateTvHallActivity.this,
							"签名不一致，请下载正确的腾讯电视游戏大厅。");
				}

			} else {
				TvLog.log(TAG, "task.getTaskUrl() " + task.getmUri()
						+ " hallUpdateDownloadUrl " + hallUpdateDownloadUrl, false);
			}

		}

		@Override
		public void onTaskStarted(final TvHallDownloadInfo task) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Same progress body as onTaskProgress and onTaskCreated, so the bar also
					// shows the starting percentage.
					int progress = task.getProgress();
					TvLog.log(TAG, "onTaskProgress:" + progress, false);
					progressbar_updating_progress.setProgress(progress);
					textView_updating_progress.setText(progress + "%");
				}
			});
		}

		@Override
		public void onTaskProgress(final TvHallDownloadInfo task) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int progress = task.getProgress();
					TvLog.log(TAG, "onTaskProgress:" + progress, false);
					progressbar_updating_progress.setProgress(progress);
					textView_updating_progress.setText(progress + "%");
				}
			});
		}

		@Override
		public void onTaskExtEvent(TvHallDownloadInfo task) {
			return;
		}

		@Override
		public void onTaskCreated(final TvHallDownloadInfo task) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int progress = task.getProgress();
					TvLog.log(TAG, "onTaskProgress:" + progress, false);
					progressbar_updating_progress.setProgress(progress);
					textView_updating_progress.setText(progress + "%");
				}
			});
		}

	};

}
