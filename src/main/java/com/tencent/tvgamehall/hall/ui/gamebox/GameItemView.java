/*
 * A focusable game tile that shows a game's artwork, title, star rating and controller icons, and
 * tracks the game's download, signature check and install. update(info) stores the AppInfoEx,
 * refreshes the download overlay (updateCommonUI) and the info panel (updateNormalStateUI), loads
 * the detail image and registers GameDownloadTaskObserver for the apk URL. Download callbacks
 * refresh those two layers. On completion they register signature-check and install listeners
 * chosen by device type, and these listeners write the shared isChecking and mInstallState fields.
 * inInstalling reads those fields to decide whether the tile is busy. Most view changes go through
 * post(), so they run in order on the view's message queue.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.data.AppInfoEx;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.util.AppHelper;
import com.tencent.commonsdk.download.multiplex.TvGameDownloadManagerBase.TvGameDownloadObserver;
import com.tencent.commonsdk.download.multiplex.download.DownloadTask;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.MouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.hall.util.Blur;
import com.tencent.tvgamehall.hall.widget.RoundedDrawable;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper.IApkInstalledListener;
import com.tencent.tvgamehall.helper.AppInstallHelper.InstallingState;
import com.tencent.tvgamehall.helper.CheckGameSignatureHelper;
import com.tencent.tvgamehall.helper.CheckGameSignatureHelper.ICheckSignatureUIListener;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.ThumbnailManager;
import com.tencent.tvgamehall.helper.ThumbnailManager.OnGetThumbnailListener;
import com.tencent.tvgamehall.helper.TvGameHallDownloadManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.json.JSONException;

public class GameItemView extends GameItemCommonView {
	/**
	 * Also sent as the GUIDE_SOURCE extra when startGameActivity launches the guide.
	 */
	private final String TAG = GameItemView.class.getSimpleName();

	private View gameMessageLayout;
	private ImageView item_tag;
	private ImageView mDetailImageview;
	private TextView textView_updating;

	protected boolean isHoverState = false;
	
	protected LinearLayout mNormalLayout = null;

	protected TextView mGameTitle_n = null;
	protected RatingBar mGameLevel_n = null;

	protected View mRootView = null;

	protected RelativeLayout mDownProgressLayout = null;
	protected TextView mProgressText = null;
	protected TextView mDownloadTag = null;
	protected ProgressBar mProgressBar = null;
	/**
	 * One observer instance is used for every addDownloadObserver call, including the
	 * re-registration after error code 6, so all download callbacks for this tile share it.
	 */
	private GameDownloadTaskObserver mGameDownloadTaskObserver = new GameDownloadTaskObserver();
	private ImageView game_action_phone_img, game_action_handle_img;
	private ImageView game_action_remoteControl_img;
	/**
	 * Set to true when a matching signature check starts and back to false on success or failure;
	 * while it is true, inInstalling returns true before it looks at mInstallState.
	 */
	private boolean isChecking = false;

	public GameItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before any update call, because the update methods use the child views found here.
	 * FOCUS_BEFORE_DESCENDANTS lets the tile itself take focus, which is what drives
	 * onFocusChanged.
	 */
	protected void initUi(int layoutid) {
		mRootView = inflate(getContext(), layoutid, null);
		addView(mRootView);
		
		initCommonUI(mRootView);
		initNormalStateUI(mRootView);

		setFocusable(true);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
	}
	
	/**
	 * Encodes a state-change request with encode type 0 and sends it over the current UI
	 * connection. A JSONException is only printed, so callers such as showInstallDialog carry on
	 * either way.
	 */
	private void notifyStateChangePro(int mSubject, short mState) {
		byte encodetype = 0;
		try {
			byte[] msg = StateChangeProtocol.RequestMsg.encode(encodetype, mSubject, mState, null);
			BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
					30, encodetype, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void showInstallDialog() {
		TvLog.log(TAG, "showInstallDialog", false);
		notifyStateChangePro(2, (short) 12);
		
		MouseDialogActivity.show(getContext(), getResources().getString(R.string.dialog_install_comform_title), null,
				new OnDialogClickListener() {

					@Override
					public boolean onConfirmClick() {
						downloadTask(false);
						return true;
					}

					@Override
					public boolean onCancelClick() {
						return true;
					}

					@Override
					public String getConfirmText() {
						return getResources().getString(R.string.confirm);
					}

					@Override
					public String getCancelText() {
						return getResources().getString(R.string.cancel);
					}
				});
	}

	/**
	 * The last three lookups use this view's findViewById rather than view's; they resolve because
	 * initUi adds mRootView as a child before this runs.
	 */
	protected void initCommonUI(View view) {
		gameMessageLayout = view.findViewById(R.id.game_message_layout);
		mDownProgressLayout = (RelativeLayout) view.findViewById(R.id.download_layout);
		mProgressText = (TextView) view.findViewById(R.id.game_item_download_progress);
		mDownloadTag = (TextView) view.findViewById(R.id.game_item_downloading);
		mProgressBar = ((ProgressBar) view.findViewById(R.id.game_item_download_progressbar));
		// With a max of 100, the percentage from DownloadTask.getProgress can be written to the
		// bar unchanged.
		mProgressBar.setMax(100);
		mDetailImageview = (ImageView) findViewById(R.id.detail_imageview);
		item_tag = (ImageView) findViewById(R.id.item_tag);
		textView_updating = (TextView) findViewById(R.id.textView_updating);
	}

	/**
	 * Clears the installing label on every refresh. State 1 resets the bar to 0%. State 2 keeps
	 * the current progress, which onTaskProgress fills in. Any other state hides the overlay.
	 */
	protected void updateCommonUI() {
		post(new Runnable() {
			public void run() {
				textView_updating.setVisibility(View.INVISIBLE);
				TvLog.log(TAG, "updateCommonUI  mAppInfo.downloadState = " + mAppInfo.downloadState, false);
				switch (mAppInfo.downloadState) {
				case 1: // 等待下载
					mProgressBar.setProgress(0);
					mProgressText.setText("0%");
					mDownloadTag.setText(R.string.waiting_download);
					mDownProgressLayout.setVisibility(View.VISIBLE);
					break;
				case 2: // 下载中
					mDownloadTag.setText(R.string.cu_downloading);
					mDownProgressLayout.setVisibility(View.VISIBLE);
					break;
				default:
					mDownProgressLayout.setVisibility(View.GONE);
					break;
				}
			}
		});

	}

	/**
	 * Only looks up views; the values are filled in by updateNormalStateUI and onFocusChanged.
	 */
	protected void initNormalStateUI(View view) {
		mNormalLayout = (LinearLayout) view.findViewById(R.id.view_game_message);
		mGameTitle_n = (TextView) view.findViewById(R.id.game_item_title_n);
		mGameLevel_n = (RatingBar) view.findViewById(R.id.game_item_level_n);
		game_action_phone_img = (ImageView) view.findViewById(R.id.game_action_phone_img);
		game_action_handle_img = (ImageView) view.findViewById(R.id.game_action_handle_img);
		game_action_remoteControl_img = (ImageView) view.findViewById(R.id.game_action_remoteControl_img);
		TvLog.log(TAG, "name=" + Util.getPhoneBrand(), false);
	}

	/**
	 * The info panel is hidden in states 1 and 2 so the download overlay shows through. States 0,
	 * 3 and 4 show it, and any other value leaves its visibility as it was.
	 */
	protected void updateNormalStateUI() {
		post(new Runnable() {
			public void run() {
				if (mAppInfo != null) {
					mGameTitle_n.setText(mAppInfo.getAppName());
					mGameLevel_n.setProgress(9);
					mGameLevel_n.setRating(mAppInfo.getStarLevel());

					TvLog.log(TAG, "updateNormalStateUI  mAppInfo.downloadState = " + mAppInfo.downloadState, false);
					switch (mAppInfo.downloadState) {
					case 0:
						mNormalLayout.setVisibility(View.VISIBLE);
						break;
					case 1: // 等待下载
						mNormalLayout.setVisibility(View.INVISIBLE);
						break;
					case 2: // 下载中
						mNormalLayout.setVisibility(View.INVISIBLE);
						break;
					case 3:
						mNormalLayout.setVisibility(View.VISIBLE);
						break;
					case 4:
						mNormalLayout.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				} else {
					Util.ShowToast(getContext(), "updateNormalStateUI GameItemView err mAppInfo == null");
				}
			}
		});

	}

	/**
	 * A null info does not clear mAppInfo, so the tile keeps its previous game's data and only
	 * hides the installed tag.
	 */
	public void update(final AppInfoEx info) {
		TvLog.log(TAG, "GameItemView  update()", false);
		if (info != null) {
			mAppInfo = info;
			updateCommonUI();
			updateNormalStateUI();
			post(new Runnable() {
				public void run() {
					setDetailImage();// 设置图片

					// The flag is true here but false on the re-registration in onTaskFailed.
					TvGameHallDownloadManager.getInstance().addDownloadObserver(mAppInfo.getApkFileUrl(), mGameDownloadTaskObserver, true);
					item_tag.setVisibility(info.isInstalled ? View.VISIBLE : View.INVISIBLE);
				}
			});

		} else {
			post(new Runnable() {
				public void run() {
					item_tag.setVisibility(View.INVISIBLE);
					Util.ShowToast(getContext(), "update GameItemView err info == null");
				}
			});
		}
	}

	/**
	 * Refreshes from the stored mAppInfo without reloading the image or registering an observer;
	 * does nothing when no info has been set.
	 */
	public void update() {
		TvLog.log(TAG, "GameItemView  update()", false);
		if (mAppInfo != null) {
			updateCommonUI();
			updateNormalStateUI();// 展开层
		}
	}

	/**
	 * mInstallState is derived from isInstalled: true gives HasInstalled, false gives InstallNone.
	 * With no info it is set to InstallNone.
	 */
	public void updateInstalled() {
		post(new Runnable() {
			public void run() {
				if (mAppInfo != null) {
					updateCommonUI();
					updateNormalStateUI();// 展开层
					if (mAppInfo.isInstalled) {
						mInstallState = InstallingState.HasInstalled;
					} else {
						mInstallState = InstallingState.InstallNone;
					}
					item_tag.setVisibility(mAppInfo.isInstalled ? View.VISIBLE : View.INVISIBLE);
				} else {
					mInstallState = InstallingState.InstallNone;
					item_tag.setVisibility(View.INVISIBLE);
					Util.ShowToast(getContext(), "update GameItemView err info == null");
				}
			}
		});
	}

	/**
	 * Acts only when downloadErrorCode is 2, and resets it to 0, so a second call does nothing
	 * until the code is set again.
	 */
	public void resetUI() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mAppInfo != null && mAppInfo.downloadErrorCode == 2) {
					updateCommonUI();
					updateNormalStateUI();
					mAppInfo.downloadErrorCode = 0;
				}
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		TvLog.log(TAG, "onFocusChanged=" + gainFocus + " direction = " + direction, false);
		
		if (game_action_phone_img == null || game_action_remoteControl_img == null || game_action_handle_img == null || null == mAppInfo) {
			return;
		}
		if (gainFocus) {
			game_action_phone_img.setVisibility(mAppInfo.isPhoneAction() ? View.VISIBLE : View.GONE);
			game_action_remoteControl_img.setVisibility(mAppInfo.isRemoteAction() ? View.VISIBLE : View.GONE);
			game_action_handle_img.setVisibility(mAppInfo.isHandleAction() ? View.VISIBLE : View.GONE);
		} else {
			game_action_phone_img.setVisibility(View.GONE);
			game_action_handle_img.setVisibility(View.GONE);
			game_action_remoteControl_img.setVisibility(View.GONE);
		}
	}

	private OnGetThumbnailListener mOnGetIconListener = new OnGetThumbnailListener() {

		@Override
		public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {

		}
	};

	public void setIcon() {
		if (mAppInfo.getIconImgUrl() != null) {
			ThumbnailManager.getThumbnail(mAppInfo.getIconImgUrl(), mOnGetIconListener);
		}
	}

	/**
	 * Fills the size placeholders in the URL; for example, ".../$W$x$H$.jpg" becomes
	 * ".../302x441.jpg". When getThumbnail returns a bitmap at once, the listener is called
	 * directly with transID 0.
	 */
	public void setDetailImage() {
		TvLog.log(TAG, "setDetailImage", false);
		if (mAppInfo.getHomepageImgUrl() != null) {
			String homePageUrl = mAppInfo.getHomepageImgUrl().replace("$W$", "302").replace("$H$", "441");
			Bitmap bitmap = ThumbnailManager.getThumbnail(homePageUrl, mOnGetDetailImageListener);
			TvLog.log(TAG, "mAppInfo.getHomepageImgUrl()" +homePageUrl, false);
			if (bitmap != null)
				mOnGetDetailImageListener.onGetThumbnail(0, true, homePageUrl, bitmap);
		}
	}

	/**
	 * Sets the rounded artwork, then blurs the bottom strip of the bitmap that lies behind
	 * gameMessageLayout and uses it as that layout's background.
	 */
	private OnGetThumbnailListener mOnGetDetailImageListener = new OnGetThumbnailListener() {

		@Override
		public void onGetThumbnail(int transID, boolean isSuccess, String url, final Bitmap bmp) {
			try {
				TvLog.log(TAG, "onGetThumbnail  isSuccess=" + isSuccess + "   bmp=" + bmp + "   url=" + url, false);
				if (isSuccess && bmp != null) {
					TvLog.log(TAG, "onGetThumbnail url=" + url, true);
					mDetailImageview.setImageDrawable(new RoundedDrawable(getContext(), bmp));
					// Taken now as a fallback in case the image view has no height yet when the
					// background thread measures it.
					final int intrinsicHeight = mDetailImageview.getDrawable().getIntrinsicHeight();
					// Posting to the main looper defers the measuring until after queued work; the
					// crop and blur then run on a new thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							new Thread(new Runnable() {

								@Override
								public void run() {
									int src_height = mDetailImageview.getHeight();
									if(src_height <= 0){
										src_height = intrinsicHeight;
									}
									// The multiplication happens before the integer division.
									// Example: a bitmap 441 high, a view 441 high and a layout 120
									// high give 441 - 441*120/441 = 321. The strip then covers
									// rows 321 to 440. A layout height of 0 gives an offset equal
									// to the bitmap height, and a layout taller than the view
									// gives a negative offset; the check below skips the blur in
									// both cases.
									int normal_bottom_offset = bmp.getHeight() - bmp.getHeight() * gameMessageLayout.getHeight()/src_height;;
									// normal_bottom
									if (normal_bottom_offset > 0 && normal_bottom_offset < bmp.getHeight()) {
										try {
											final Bitmap mormal_bottom_dst;
											// Full width, with a height of bitmap height minus
											// offset, which is 120 rows in the example above.
											Bitmap mormal_bottom_src = Bitmap.createBitmap(bmp, 0, normal_bottom_offset, bmp.getWidth(), bmp.getHeight() - normal_bottom_offset);
											mormal_bottom_dst = Blur.fastblur(getContext(),mormal_bottom_src, 6);

											// The background is set back on the view's queue, not
											// on the worker thread.
											post(new Runnable() {
												@SuppressWarnings("deprecation")
												@Override
												public void run() {
													gameMessageLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), mormal_bottom_dst));
												}
											});

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}).start();
						}
					});

				} else {
					TvLog.log(TAG, "start thread fail", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void updateUIState() {
		TvLog.log(TAG, "updateUIState", false);
		updateCommonUI();
		updateNormalStateUI();
	}

	@Override
	protected void startGameActivity() {

		if (!NetStateHelper.getInstance().isNetEnabled() && mAppInfo.getNetDemand().shortValue() == 1) {
			ConfirmMouseDialogActivity.show(ComponentContext.getContext(), getContext().getString(R.string.NetDisconnect_title),
					getContext().getString(R.string.NetDisconnect_msg), new OnDialogClickListener() {

						@Override
						public boolean onConfirmClick() {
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

		} else {

			TvLog.log(TAG, "startGame showGameGuideAction", false);
			Intent intent = new Intent("com.tencent.tvgamehall.hall.showGameGuideAction");
			intent.putExtra("packagename", mAppInfo.getPackageName());
			intent.putExtra("GUIDE_SOURCE", TAG);
			getContext().startActivity(intent);

		}
	}

	@Override
	protected boolean inInstalling() {
		TvLog.log(TAG, "isChecking " + isChecking, false);
		if (isChecking) {
			return true;
		} else {
			TvLog.log(TAG, "mInstallState " + mInstallState, false);
			if (mInstallState == InstallingState.Installing || mInstallState == InstallingState.DelayInstall) {
				return true;
			}
			// A handed-off system install blocks clicks only while the hall is in the foreground,
			// and only on Selnolix devices.
			if (mInstallState == InstallingState.HasCallSystemInstall && Util.isRunningForeground(HallApplication.getApplication())) {
				return AppHelper.isSelnolixTvDevice();
			}
			// InstallFailed is collapsed to InstallNone as a side effect. HasInstalled, and
			// HasCallSystemInstall while in the background, fall through to false unchanged.
			if (mInstallState == InstallingState.InstallFailed || mInstallState == InstallingState.InstallNone) {
				mInstallState = InstallingState.InstallNone;
			}
			return false;
		}
	}

	@Override
	protected void onGameInstalling(final String updateBtnText) {
		// Selnolix and TCL builds always set the text. Others go through installText, which keeps the
		// current text when the given one is empty.
		if (!AppHelper.isSelnolixTvDevice() && !AppHelper.isTCLChaneel()) {

			installText(updateBtnText);

		} else {
			// Unlike installText, this branch sets the label even when the text is empty.
			post(new Runnable() {
				@Override
				public void run() {
					TvLog.log(TAG, "onGameInstalling done", false);
					textView_updating.setVisibility(VISIBLE);
					textView_updating.setText(updateBtnText);
					mNormalLayout.setVisibility(View.INVISIBLE);
					mDownProgressLayout.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	/**
	 * Shows the status label over the tile and hides both the info panel and the download overlay.
	 * An empty string keeps the label's previous text.
	 */
	public void installText(final String updateBtnText){
		post(new Runnable() {
			@Override
			public void run() {
				
				TvLog.log(TAG, "onGameInstalling done updateBtnText="+updateBtnText, false);
				textView_updating.setVisibility(VISIBLE);
				if (!TextUtils.isEmpty(updateBtnText)) {
					textView_updating.setText(updateBtnText);
				}
				mNormalLayout.setVisibility(View.INVISIBLE);
				mDownProgressLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Hides the label and restores only the info panel. Because updateNormalStateUI posts again,
	 * the panel's visibility changes one queue step after the label is hidden.
	 */
	public void changeNormalLayout(){
		post(new Runnable() {
			@Override
			public void run() {
				textView_updating.setVisibility(GONE);
				updateNormalStateUI();
			}
		});
	}

	@Override
	protected void onUpdateStateUI() {
		post(new Runnable() {
			@Override
			public void run() {
				textView_updating.setVisibility(GONE);
				updateNormalStateUI();
			}
		});
	}

	/**
	 * Receives download events for the URL it was registered with and keeps the tile's overlay and
	 * install flow in step with the task.
	 */
	private class GameDownloadTaskObserver implements TvGameDownloadObserver {

		@Override
		public void onTaskCreated(DownloadTask task) {
		}

		public void onTaskStarted(DownloadTask task) {
			// A task whose URL does not match is only logged; the tile is refreshed only for its
			// own URL.
			if (!task.getTaskUrl().equals(mAppInfo.getApkFileUrl())) {
				TvLog.log(TAG, "onTaskStarted　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().endsWith(mAppInfo.getApkFileUrl())", true);
			} else {
				updateCommonUI();
				updateNormalStateUI();
			}

		}

		/**
		 * There is no URL check here. The refresh posts are queued before the progress post, so
		 * when state 1 resets the bar to 0 the real percentage is still applied afterwards.
		 */
		public void onTaskProgress(final DownloadTask task) {
			updateCommonUI();
			updateNormalStateUI();
			post(new Runnable() {
				@Override
				public void run() {
					int progress = task.getProgress();
					mProgressBar.setProgress(progress);
					mProgressText.setText(progress + "%");
				}
			});
		}

		/**
		 * When a file path exists, mInstallState is reset to InstallNone and new listener
		 * instances are added on each completion. Selnolix and TCL builds get the Selnolix pair,
		 * and other devices get the normal pair.
		 */
		public void onTaskCompleted(DownloadTask task) {
			TvLog.log(TAG, "onComplete　iTaskId:" + mAppInfo.downloadTaskId + " lCode:" + (int) task.mStatus, true);

			if (mAppInfo.downloadFilePath() != null) {
				mInstallState = InstallingState.InstallNone;
				if (!AppHelper.isSelnolixTvDevice() && !AppHelper.isTCLChaneel()) {
					CheckGameSignatureHelper.getInstance().addCheckSignatureListener(mAppInfo.getPackageName(), new CheckSignatureNormalUIListener());
					AppInstallHelper.getInstance().addInstallListener(mAppInfo.downloadFilePath(), new NormalInstallListener());
				} else {
					CheckGameSignatureHelper.getInstance().addCheckSignatureListener(mAppInfo.getPackageName(), new CheckSignatureSelnolixUIListener());
					AppInstallHelper.getInstance().addInstallListener(mAppInfo.downloadFilePath(), new SelnoLixInstallListener());
				}
				updateCommonUI();
				updateNormalStateUI();
			} else {
				TvLog.log(TAG, "onComplete　iTaskId:" + mAppInfo.downloadTaskId + " path:" +  mAppInfo.downloadFilePath(), false);
				// With no file path, only the state and the ownership flag change; the tile is not
				// refreshed here.
				mAppInfo.downloadState = 4;
				isDownloadTaskCreateOwn = false;
			}
		}

		/**
		 * A URL mismatch is logged but processing continues. Error code 6 registers the same
		 * observer again with the flag false.
		 */
		public void onTaskFailed(DownloadTask task) {
			TvLog.log(TAG, "GameItemView Download Failed  task.getTaskUrl()=" + task.getTaskUrl() + "   mAppInfo.getApkFileUrl()=" + mAppInfo.getApkFileUrl(), false);
			if (!task.getTaskUrl().equals(mAppInfo.getApkFileUrl())) {
				TvLog.log(TAG, "onTaskFailed　iTaskId:" +  mAppInfo.downloadTaskId + " err:!task.getTaskUrl().endsWith(mAppInfo.getApkFileUrl())", true);
			}

			if (task.getErrorCode() == 6) {
				TvGameHallDownloadManager.getInstance().addDownloadObserver(mAppInfo.getApkFileUrl(), mGameDownloadTaskObserver, false);
			}
			// Error code 2 replaces the panels with a fixed failure label. Any other code
			// refreshes both layers from mAppInfo.
			if (task.getErrorCode() == 2) {
				installText("空间不足，下载失败");
			} else {
				updateCommonUI();
				updateNormalStateUI();
			}
			TvLog.log(TAG, "onTaskFailed isGameChannelId=false    " + this + "    itemView = " + GameItemView.this, false);
			TvLog.log(TAG, "onTaskFailed isGameChannelId changer updateStateUI ", false);
		}

		/**
		 * Only logs the task status; the tile is not changed.
		 */
		public void onTaskExtEvent(DownloadTask task) {
			int status = task.getStatus();
			TvLog.log(TAG, Integer.toString(status), false);
		}

	};// end GameDownloadTaskObserver

	/**
	 * Reacts only to the tile's own package. Installing shows the installing label and every other
	 * state restores the normal panel; the state is stored either way.
	 */
	private class NormalInstallListener implements IApkInstalledListener {

		@Override
		public void onApkInstalling(final InstallingState installState, String packageName) {
			if (mAppInfo != null && packageName != null && packageName.equals(mAppInfo.getPackageName())) {
				if (installState == InstallingState.Installing) {
					onGameInstalling("正在安装...");
				} else {
					changeNormalLayout();
				}
				mInstallState = installState;
			}
		}
	}

	/**
	 * Unlike the normal listener, this one also treats HasCallSystemInstall as installing, which
	 * matches the Selnolix rule in inInstalling.
	 */
	private class SelnoLixInstallListener implements IApkInstalledListener {

		@Override
		public void onApkInstalling(final InstallingState installState, String packageName) {
			if (mAppInfo != null && packageName != null && packageName.equals(mAppInfo.getPackageName())) {
				if (installState == InstallingState.Installing || installState == InstallingState.HasCallSystemInstall) {
					onGameInstalling("正在安装...");
				} else {
					changeNormalLayout();
				}
				mInstallState = installState;
			}
		}

	}

	/**
	 * The flag is set before the label is posted. onSuccess and onFail do not compare package
	 * names, so any reported result clears isChecking and restores the panel.
	 */
	protected class CheckSignatureNormalUIListener implements ICheckSignatureUIListener {

		@Override
		public void onIntoCheckProcess(String packageName) {
			if (TextUtils.equals(packageName, mAppInfo.getPackageName())) {
				isChecking = true;
				installText("正在校验...");
			}
		}

		@Override
		public void onSuccess(String packageName) {
			changeNormalLayout();
			isChecking = false;
		}

		@Override
		public void onFail(String packageName) {
			changeNormalLayout();
			isChecking = false;
		}
	}

	/**
	 * Differs from the normal listener only in order: the label is posted before isChecking is
	 * set.
	 */
	protected class CheckSignatureSelnolixUIListener implements ICheckSignatureUIListener {
		@Override
		public void onIntoCheckProcess(String packageName) {
			if (TextUtils.equals(packageName, mAppInfo.getPackageName())) {
				installText("正在校验...");
				isChecking = true;
			}
		}

		@Override
		public void onSuccess(String packageName) {
			changeNormalLayout();
			isChecking = false;
		}

		@Override
		public void onFail(String packageName) {
			changeNormalLayout();
			isChecking = false;
		}
	}

}
