/*
 * Shows a full-screen progress dialog that downloads an update of the hall app itself and then
 * installs it. The static show and hide methods start this activity with SHOW_ACTION or
 * HODE_ACTION, and the static isShow flag keeps repeated calls from sending duplicate intents.
 * onCreate reads the URL and version text, renders the version line and starts the download task.
 * mTvGameDownloadObserver then drives the progress bar; on completion it checks the APK signature
 * and starts installation, and on failure it offers a retry. A background-service listener is
 * registered in onResume and removed in onDestroy; it reacts to type 40 state requests by exiting,
 * asking to exit, or hiding the retry dialog.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.protocol.SetStateProtocol.RequestMsg;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.tlog.TLogReporter.TVEvent;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.CheckHallSignatureHelper;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.prilalia.providers.DownloadError;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import org.json.JSONException;

/**
 * 大厅版本更新下载进度
 */

public class DownloadProgressDialogActivity extends ActivityBase {
	public final static String TAG = DownloadProgressDialogActivity.class.getSimpleName();
	public final static String EXTRA_URL = "EXTRA_URL";
	public final static String EXTRA_MSG = "EXTRA_MSG";
	public final static String EXTRA_CANCEL = "EXTRA_CANCEL";
	/**
	 * Process-wide flag shared by show, hide, onNewIntent and onDestroy; while true, show does
	 * nothing, and it is reset by hide, by onNewIntent on HODE_ACTION and by destruction.
	 */
	public static boolean isShow = false;
	private TransparentAlertDialog mExitDialog;
	private ProgressBar mProgressBar = null;
	private TextView mProgressMsg = null;
	private TextView mMsgText = null;
	/**
	 * When false, Back opens the exit confirmation instead of the default handling; it stays true
	 * if the intent carries no EXTRA_CANCEL.
	 */
	private boolean isCanCancel = true;
	private Handler mHandler = new Handler();
	private String mDownloadUrl = null;
	private String mDownloadFileAbsolutePath = null;
	private Animation mLoadingAnimation = null;
	private String mFilenameString = null;
	private boolean isDownload = false;
	/**
	 * Set true once a signature-checked APK is handed to an install path, and cleared when the
	 * exit dialog is dismissed without confirming; onResume needs it true, with 100% progress and
	 * a file name, before it exits the app.
	 */
	private boolean isUnInstall = false;
	private String sourceMsg = "";

	public static final String SHOW_ACTION = "show.DownloadProgressDialogActivity";
	public static final String HODE_ACTION = "hide.DownloadProgressDialogActivity";

	public String msgString;
	/**
	 * Does nothing while isShow is already true. FLAG_ACTIVITY_NEW_TASK is what Android requires
	 * when ctx is not an activity.
	 */
	public static void show(Context ctx, String url, String msg, boolean cancelAble) {
		if (isShow == false) {
			isShow = true;
			Intent intent = new Intent();
			intent.setAction(SHOW_ACTION);
			intent.putExtra(EXTRA_URL, url);// 下载地址
			intent.putExtra(EXTRA_MSG, msg);// 升级版本号
			intent.putExtra(EXTRA_CANCEL, cancelAble);// 是否可以取消
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(ctx, DownloadProgressDialogActivity.class);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Sends HODE_ACTION to this activity class; onNewIntent finishes the activity when it receives
	 * that action. Does nothing unless isShow is true.
	 */
	public static void hide(Context ctx) {
		if (isShow == true) {
			isShow = false;
			Intent intent = new Intent();
			intent.setAction(HODE_ACTION);
			intent.setClass(ctx, DownloadProgressDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Every exit path ends here: exit-dialog confirm, retry-dialog cancel, onExitConfirm and
	 * service state 2. It reports the cancel event and then stops the whole app through
	 * HallActivityManager, not just this activity.
	 */
	private void over() {
		TvLog.log(TAG, "over HomePageTVGameHallRepeatUpdateCancel", false);
		TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallRepeatUpdateCancel.getValue(), "NULL", "NULL", "NULL");
		HallActivityManager.getInstance().stopApp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress_layout);
		Intent intent = getIntent();
		String urlString = intent.getStringExtra(EXTRA_URL);// 升级下载地址
		msgString = intent.getStringExtra(EXTRA_MSG);// 升级版本号
		isCanCancel = intent.getBooleanExtra(EXTRA_CANCEL, isCanCancel);// 是否可以点击返回
		mProgressMsg = (TextView)findViewById(R.id.showValue);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_horizontal);
		mProgressBar.setIndeterminate(false);
		mMsgText = (TextView)findViewById(R.id.update_msg_tv);
		TvLog.log(TAG, "urlString = " + urlString + "  msgString = " + msgString, false);
		if (urlString != null && msgString != null) {
			mDownloadUrl = urlString;
			int versionCode = 0;
			try {
				// Version text is turned into digits, e.g. " 1.2.3 " trims and drops dots to 123.
				// Text that is not numeric leaves versionCode at 0, and 0 is still converted and
				// shown.
				versionCode = Integer.parseInt(msgString.trim().replace(".", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String versionName = Util.convertVersionCodeToVersionName(versionCode);
			// The font tags colour the Util.getVersionName text white and the converted target
			// name blue; Html.fromHtml turns them into styled text for mMsgText.
			String sourceMsg = "<font color='#FFFFFF'>腾讯电视游戏" + Util.getVersionName(this) + "升级至</font>"
					+ "<font color='#0ABAFF'> " + versionName + "</font>";
			mMsgText.setText(Html.fromHtml(sourceMsg));
		}
		mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator gives the rotation a constant speed instead of easing at each
		// turn.
		mLoadingAnimation.setInterpolator(lin);

		// Runs even when an extra was missing, in which case mDownloadUrl stays null and a null
		// msgString is passed on.
		startDownload(msgString);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only HODE_ACTION is acted on; any other action, such as a second SHOW_ACTION, is
		// ignored.
		if (intent.getAction().equals(HODE_ACTION)) {
			isShow = false;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is intercepted only when cancelling is disallowed; otherwise super decides, which
		// normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isCanCancel == false) {
			handle = true;
			showExit();
		}
		if (handle == false) {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	private void showExit() {
		// A new dialog is built only if none exists or the last one is no longer showing, so
		// repeated Back presses do not stack dialogs.
		if (mExitDialog == null || (mExitDialog.isShowing() == false)) {
			mExitDialog = new TransparentAlertDialog(this);
			mExitDialog.setTitle(R.string.exit);
			mExitDialog.setMessage(R.string.exitMsg);
			mExitDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					byte encodetype = 0;
					byte[] m = null;
					try {
						// Same payload as onExitConfirm: a set-state request with 3 and (short) 2,
						// sent as message type 40 on the current UI connection before the app
						// stops. If encoding throws, m stays null and is still sent.
						m = RequestMsg.encode(encodetype, 3, (short) 2, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
							40, encodetype, m);
					over();
				}
			});
			mExitDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the flag keeps onResume from exiting the app after the user
					// declined to exit.
					isUnInstall = false;
				}
			});
			mExitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isUnInstall = false;
				}
			});

			mExitDialog.show();
		}
	}
	/**
	 * View changes go through runOnUiThread, so these callbacks can arrive on a non-UI thread.
	 */
	private TvGameHallDownloadNewManager.TvGameDownloadObserver mTvGameDownloadObserver = new TvGameHallDownloadNewManager.TvGameDownloadObserver() {

		@Override
		public void onTaskStarted(TvHallDownloadInfo info) {
		}

		@Override
		public void onTaskProgress(final TvHallDownloadInfo info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One value feeds both the percent label and the bar; onResume later compares
					// the bar with 100.
					mProgressMsg.setText(info.getProgress() + "%");
					mProgressBar.setProgress(info.getProgress());
				}
			});
		}

		@Override
		public void onTaskPause(TvHallDownloadInfo info) {
		}

		@Override
		public void onTaskFailed(final TvHallDownloadInfo info) {
			TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallUpdateFail.getValue(), "NULL", "NULL", "NULL");
			// The observer detaches itself and deletes the task by its id, so a retry through
			// startDownload creates a new task and registers the observer again.
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver((int)info.getmId(), this);
			TvGameHallDownloadNewManager.getInstance().delDownloadTask((int)info.getmId());
			TvLog.logErr(TAG, "download apk failed" + "errcode:" + info.getmStatus(), true);
			// The message comes from the failure reason. Confirm restarts the download on the UI
			// thread and cancel exits the app; both return true.
			SimpleButtonDialogActivity.show(DownloadProgressDialogActivity.this, "下载失败", DownloadError.getErrInfo((int)info.getReason())
					+ ",重新试试？", new OnDialogClickListener() {

				@Override
				public boolean onConfirmClick() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallRepeatUpdateConfirm.getValue(), "NULL", "NULL", "NULL");
							startDownload(msgString);
						}
					});

					return true;
				}

				@Override
				public boolean onCancelClick() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							over();
						}
					});
					return true;
				}

				@Override
				public String getConfirmText() {
					return null;
				}

				@Override
				public String getCancelText() {
					return null;
				}
			});
		}

		@Override
		public void onTaskExtEvent(TvHallDownloadInfo info) {
		}

		@Override
		public void onTaskCreated(TvHallDownloadInfo info) {
		}

		@Override
		public void onTaskCompleted(final TvHallDownloadInfo info) {
			TvLog.log(TAG, "onComplete errCode:" + info.getmStatus(), true);
			StatisticsReporter.getInstance().reportEvent("TvGameHallUpdateDownloadComplete", true, -1, -1, null, true);
			TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallUpdateSuccess.getValue(), "NULL", "NULL", "NULL");
			// The status is appended to the event name, e.g. status 200 gives the event
			// "TvGameHallUpdateDownloadResult200".
			String downloadResult = "TvGameHallUpdateDownloadResult" + info.getmStatus();
			StatisticsReporter.getInstance().reportEvent(downloadResult, true, -1, -1, null, true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setProgress(100);
					mProgressMsg.setText(100 + "%");
				}
			});
			// Only a task whose URI equals mDownloadUrl is checked and installed; any other
			// completion just gets the progress update and reports above.
			if (info.getmUri().equals(mDownloadUrl)) {
				final String filenameString = info.getmFileName();
				// 此处添加APK签名校验
				if (CheckHallSignatureHelper.getInstance().checkHallSignature(DownloadProgressDialogActivity.this, filenameString)) {
					StatisticsReporter.getInstance()
							.reportEvent("TheDownloadTvGameHallCheckSignatureSuccess", true, -1, -1, null, true);
					TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallUpdateCheckSignatureSuccess.getValue(), "NULL", "NULL", "NULL");
					// Install starts only for a non-empty file name that passed the signature
					// check.
					if (filenameString != null && filenameString.length() > 0) {
						isUnInstall = true;
						mFilenameString = filenameString;
						// Three install paths. When AppHelper.isTCLChaneel() holds, a broadcast
						// carrying the package name, path and flag is sent from a new thread. On
						// other devices of that type, a confirm dialog installs on confirm. Every
						// other device calls installApk directly.
						if (AppHelper.isTCLTvDevice()) {
							if ((AppHelper.isTCLChaneel())) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										Intent mIntent = new Intent();
										mIntent.putExtra("tclInstallPckName", "com.tencent.tvgamehall");
										mIntent.putExtra("tclInstallPath", filenameString);
										mIntent.putExtra("tclInstall", true);
										mIntent.setAction("com.tencent.tvgamehall.TCLInstallReceiver");
										DownloadProgressDialogActivity.this.sendBroadcast(mIntent);
										Util.ShowToast(DownloadProgressDialogActivity.this, "静默安装中...");
									}
								}).start();
							} else {
								// Uses ClientDataRequester.tclInstallMsg unless it is null or
								// empty, in which case the R.string.tclinstall_msg resource is
								// shown.
								String contentMsg = TextUtils.isEmpty(ClientDataRequester.tclInstallMsg) ? getResources().getString(
										R.string.tclinstall_msg) : ClientDataRequester.tclInstallMsg;
								ConfirmMouseDialogActivity.show(ComponentContext.getContext(), ComponentContext.getContext()
										.getString(R.string.tclinstall_title), contentMsg, new OnDialogClickListener() {
									@Override
									public boolean onConfirmClick() {
										AppInstallHelper.getInstance().installApk(
												null,
												HallApplication.getApplication().getResources().getString(R.string.app_name),
												filenameString, null);
										// Both buttons return false; confirm first starts
										// installApk with the same file.
										return false;
									}

									@Override
									public boolean onCancelClick() {
										return false;
									}

									@Override
									public String getConfirmText() {
										return HallApplication.getApplication().getResources().getString(R.string.confirm);
									}

									@Override
									public String getCancelText() {
										return null;
									}
								});
							}
						} else {
							AppInstallHelper.getInstance().installApk(null,
									HallApplication.getApplication().getResources().getString(R.string.app_name), filenameString, null);
						}
					}
				} else {
					TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallUpdateCheckSignatureFail.getValue(), "NULL", "NULL", "NULL");
					// On a signature mismatch the task is deleted under the fixed hall id rather
					// than info's id, and a toast is shown; isUnInstall stays unset, so onResume
					// will not exit.
					TvGameHallDownloadNewManager.getInstance().delDownloadTask(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID);
					Util.ShowToast(DownloadProgressDialogActivity.this, "签名不一致，请下载正确的腾讯电视游戏大厅。");

				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		BgServiceHelper.getInstance().registerBgServiceListener(40,
				DownloadProgressDialogActivity.class.getName(), mGameHallServiceMsgCallbackListenerStub);
		// Covers the return from the installer: once the bar is at 100, a file name is set and
		// install was triggered, onExitConfirm notifies the service and stops the app.
		if (mProgressBar.getProgress() == 100 && mFilenameString != null && isUnInstall == true) {
			onExitConfirm();
		}
	}

	private void onExitConfirm() {
		TvLog.log(TAG, "showExit onExitConfirm()", false);
		byte encodetype = 0;
		byte[] m = null;
		try {
			m = RequestMsg.encode(encodetype, 3, (short) 2, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
				40, encodetype, m);
		// over() is posted to the handler, so it runs after onResume has returned rather than
		// inside it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DownloadProgressDialogActivity.this.over();
			}
		});
	}

	/**
	 * AIDL stub methods run on a binder thread, so every UI action here is posted to mHandler,
	 * which was created with this activity on the main thread.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

		@Override
		public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time)
				throws RemoteException {
			RequestMsg ssrequest = null;
			try {
				// If decoding fails, ssrequest stays null and the type 40 case does nothing.
				ssrequest = RequestMsg.decode(encodeType, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TvLog.log(TAG, "SetStateProtocol.RequestMsg", false);
			switch (msgType) {
				case 40:
					if (null != ssrequest) {
						// Only target 2 is handled. State 2 hides the retry dialog and exits after
						// 100 ms, state 4 shows the exit prompt, and state 5 only hides the retry
						// dialog; other states are ignored.
						if (ssrequest.mTarget == 2) {
							TvLog.log(TAG, "SetStateProtocol.RequestMsg :" + (int) ssrequest.mState, false);
							switch (ssrequest.mState) {
								case 2:
									mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											SimpleButtonDialogActivity.hide(DownloadProgressDialogActivity.this);
											over();
										}
									}, 100);
									break;
								case 4:
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											showExit();
										}
									});
									break;
								case 5:
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											SimpleButtonDialogActivity.hide(DownloadProgressDialogActivity.this);
										}
									});
									break;
							}
						}

					}
					break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// isShow is reset before anything else, so a later show call starts a new instance even if
		// hide was never called. The listener and observer removed below match the registrations
		// in onResume and startDownload.
		isShow = false;
		super.onDestroy();
		BgServiceHelper.getInstance().unregisterBgServiceListener(40,
				DownloadProgressDialogActivity.class.getName(), mGameHallServiceMsgCallbackListenerStub);
		TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID,
				mTvGameDownloadObserver);
	}

	/**
	 * Needs a download directory: a null path shows a toast and starts nothing. A true result from
	 * startDownloadHallTask sets isDownload; false is only logged. The observer is passed in with
	 * the task, so progress and completion come back through it.
	 */
	private void startDownload(final String msgString) {
		String storagePath = FilePathHelper.getInstance().getDownloadFilePath(0L);
		if (storagePath == null) {
			Util.ShowToast(DownloadProgressDialogActivity.this, "无法修改存储文件夹权限！");
		} else {
			String filename = Util.getMyPackageName(DownloadProgressDialogActivity.this) + ".apk";
			// The manager gets the directory; the full path is kept here, e.g. "/data/dl/" plus
			// package "a.b" gives "/data/dl/a.b.apk".
			mDownloadFileAbsolutePath = storagePath + filename;
			TvLog.log(TAG, "mDownloadUrl==" + mDownloadUrl, true);
			TLogReporter.reportTvEvent(TVEvent.HomePageTVGameHallUpdate.getValue(), "NULL", "NULL", "NULL");
			if (TvGameHallDownloadNewManager.getInstance().startDownloadHallTask(TvGameHallDownloadNewManager.TVGAMEHALLTVGAMEID,
					msgString, storagePath, mDownloadUrl, mTvGameDownloadObserver)) {
				isDownload = true;

			} else {
				TvLog.log(TAG, "create download task fail", false);
			}
		}
	}

}
