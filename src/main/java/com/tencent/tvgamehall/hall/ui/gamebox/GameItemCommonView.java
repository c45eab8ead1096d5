/*
 * Base for a game tile that, when clicked, decides from the AppInfoEx in mAppInfo whether to show
 * a notice, install a downloaded package, launch or update the game, or open its detail page.
 * Subclasses supply the installing check, the game start and the UI refresh hooks. A click reports
 * statistics, then routes through tryToLaunchGame or excuteNonInstalledAppInfo. The launch path
 * checks for a forced update, then an optional update, then the minimum hall version, and only
 * then starts the game. Each update or notice dialog first sends a state-change message to the
 * connected controller, and downloadTask starts an APK download and updates downloadState and the
 * shared download list.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.data.AppInfoEx;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.GameDriveUpdateTvHallActivity;
import com.tencent.tvgamehall.hall.ui.dialog.MouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.MouseSingleDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.hall.ui.dialog.UpdataGameDialogActivity;
import com.tencent.tvgamehall.hall.util.HallFilePathHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.GameApkDownloadHelper;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.TvGameHallDownloadManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.login.TvForegroundLoginHelper;
import com.tencent.tvgamehall.update.DefaultUpdateInfoResolver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class GameItemCommonView extends FrameLayout {
	private static final String TAG = "GameItemCommonView";
	protected static final int STATE_INSTALLING_NO = 0;
	protected static final int STATE_INSTALLING_PRE = 1;
	protected static final int STATE_INSTALLING = 2;
	protected static final int STATE_WAITING_INSTALL = 3;
	/**
	 * Becomes true only after downloadTask creates a task successfully; each download attempt
	 * first resets it to false.
	 */
	protected boolean isDownloadTaskCreateOwn = false;

	// 游戏安装当前的状态：没安装，正在安装，安装完毕
	protected AppInstallHelper.InstallingState mInstallState = AppInstallHelper.InstallingState.InstallNone;

	/**
	 * When this returns true, excuteNonInstalledAppInfo ignores the click entirely.
	 */
	protected abstract boolean inInstalling();

	protected abstract void startGameActivity();
	protected abstract void showInstallDialog();
	protected abstract void onGameInstalling(String packagename);
	protected abstract void onUpdateStateUI();

	/**
	 * 更新游戏列表图标(正在下载，等待安装，等多按钮的改变)
	 */
	protected void updateUIState() {

	}

	/**
	 * The game this tile shows; clicks are ignored while it is null, but most other methods read
	 * it directly and need it set.
	 */
	protected AppInfoEx mAppInfo = null;

	public GameItemCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAppInfo != null) {

					TvLog.log(TAG, "GameItemCommonView onclick packagename = "
							+ mAppInfo.getPackageName(), false);
					reportClickEvent();
					// The order of checks decides the action: the iOS/channel case first, then
					// maintenance tips, then downloadState 3, then 0, and otherwise the detail
					// page. For example, a game with maintenance tips and downloadState 3 shows
					// the tips rather than installing. This first case applies only when the
					// channel id isn't 1001, the controller is iOS and the fixed package string
					// ends with this game's package name; it shows only a toast.
					if (Util.getChannelId() != 1001
							&& UIConnectionManager.getInstance()
									.isIOSCntroller()
							&& "com.tencent.qqgame.qqlord.tv"
									.endsWith(mAppInfo.getPackageName())) {
						// 特殊处理，当手机端为ios版本的时候，另外androidtv端不是卡巴渠道包时不能打开斗地主
						Util.ShowToast(getContext(), "斗地主暂不支持iOS控制，敬请期待！");
						TvLog.log(TAG,"iso start com.tencent.qqgame.qqlord.tv" , true);
					} else // 游戏在维护中
					if (!TextUtils.isEmpty(mAppInfo.getMaintenanceTips())) {
						TvLog.log(TAG, "mAppInfo.getAppName()" + mAppInfo.getAppName() + "     mAppInfo.getMaintenanceTips()=" + mAppInfo.getMaintenanceTips(), false);
						showGameStatusDialog(mAppInfo.getMaintenanceTips());
					} else
					// 安装包已经下载，可以安装
					if (mAppInfo.downloadState == 3) {
						excuteNonInstalledAppInfo();
					} else
					// 空闲状态
					if (mAppInfo.downloadState == 0) {
						// 此时将整个view作为运行启动按钮
						tryToLaunchGame();
					} else
					// 其他，跳转详情页
					{
						// Any downloadState other than 0 or 3 opens the detail page, keyed by the
						// "mIntentPackageName" extra.
						Intent intent = new Intent(getContext(),
								GameDetailActivity.class);
						intent.putExtra("mIntentPackageName",
								mAppInfo.getPackageName());
						getContext().startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * 显示游戏状态弹窗
	 * 
	 *  @param  gameMaintenanceTips 弹窗文字提示信息
	 *  
	 */
	public void showGameStatusDialog(String gameMaintenanceTips) {
		// Sends subject 2, state 12 to the controller before the dialog appears; both buttons just
		// close it, and a null cancel text leaves only the confirm button label.
		notifyStateChangePro(2, (short) 12);
		MouseSingleDialogActivity.show(getContext(), gameMaintenanceTips, null, new OnDialogClickListener() {
		@Override
		public boolean onConfirmClick() {
			return true;
		}

		@Override
		public boolean onCancelClick() {
			return true;
		}

		@Override
		public String getConfirmText() {
			return GameItemCommonView.this.getResources().getString(R.string.confirm);
		}

		@Override
		public String getCancelText() {
			return null;
		}
		});
	}

	/**
	 * 上报点击事件
	 */
	private void reportClickEvent() {
		if (mAppInfo != null) {
			// GamePosition stays -1 unless an entry in the full tag id list equals this game's id,
			// in which case it becomes that entry's 1-based index; with several matches the last
			// one wins.
			Integer position = -1;
			List<Integer> idList = AppManager.getInstance()
					.getTvGameIdListTagAll();
			if (idList != null) {
				for (int i = 0; i < idList.size(); ++i) {
					if (idList.get(i).equals(mAppInfo.getTvGameId())) {
						position = i + 1;
					}
				}
			}
			String gameName = mAppInfo.getAppName();
			String tvGameId = Long.toString(mAppInfo.getTvGameId());
			Map<String, String> param = new HashMap<String, String>();
			param.put("GameName", gameName);
			param.put("GamePosition", position.toString());
			param.put("UIN", Long.toString(TvForegroundLoginHelper
					.getInstance().getUin()));
			param.put("loginPlatform", Integer.toString(Constant.AccountType.ACCOUNT_QQ.getValue()));
			param.put("MAC", Util.getMac(HallApplication.getApplication()));
			StatisticsReporter.getInstance().reportEvent(
					"GameItemClickCount", true, -1, -1, param, true);
			TLogReporter.reportTvAdert(gameName, tvGameId, "HomePage",
					position.toString(), "NULL", "NULL");
		}
	}

	public String getPackageName() {
		// Reads mAppInfo without a null check, so it must be set before this is called.
		return mAppInfo.getPackageName();
	}

	/**
	 * 显示电视大厅升级弹框
	 */
	public void showUpdateHallDialog() {
		TvLog.log(TAG, "showUpdateHallDialog", false);
		UpdataGameDialogActivity.show(getContext(), "电视版【" + mAppInfo.getAppName()
						+ "】游戏需要最新版腾讯电视游戏才能痛快畅玩,请下载更新", "",
						new OnDialogClickListener() {
							@Override
							public boolean onConfirmClick() {
								// The target hall version is the larger of the game's minimum hall
								// version and MaxTVVersion, and it replaces $V$ in the URL
								// template; for example, a minimum of 40 with MaxTVVersion 35
								// gives 40.
								int maxHallValue = mAppInfo.getMinHallVersion() >= DefaultUpdateInfoResolver.MaxTVVersion ? mAppInfo.getMinHallVersion()
										: DefaultUpdateInfoResolver.MaxTVVersion;
								String hallApkUrl = DefaultUpdateInfoResolver.hallApkUrl;
								hallApkUrl = hallApkUrl.replace("$V$",
										maxHallValue + "");
								String filename = null;
								// Looks up an already downloaded hall file keyed by the URL with
								// $C$ set to the current channel id, falling back to channel
								// 200000031. If neither is known it opens the download activity;
								// otherwise it installs that file directly with no listener.
								String filename1 = GameDriveUpdateTvHallActivity.filenameMap.get(hallApkUrl.replace("$C$", Util.getChannelId() + ""));//正常获取到的渠道
								String filename2 = GameDriveUpdateTvHallActivity.filenameMap.get(hallApkUrl.replace("$C$", "200000031"));
								if(!TextUtils.isEmpty(filename1)){
									filename = filename1;
								}else{
									filename = filename2;
								}
								if (TextUtils.isEmpty(filename)) {
									GameDriveUpdateTvHallActivity.show(
											getContext(), hallApkUrl, mAppInfo);
								} else {
									AppInstallHelper
											.getInstance()
											.installApk(
													null,
													HallApplication
															.getApplication()
															.getResources()
															.getString(
																	R.string.app_name),
													filename, null);
								}

								return true;
							}

							@Override
							public boolean onCancelClick() {
								return true;
							}

							@Override
							public String getConfirmText() {
								return "确定";
							}

							@Override
							public String getCancelText() {
								return "取消";
							}
						});
	}

    /**
     * 状态改变的协议事件
     * 
     * @param mSubject 主题
     * @param mState 状态
     */
    private void notifyStateChangePro(int mSubject, short mState) {
        // Encode type 0 is used both to encode and to send. The message goes to the current UI
        // connection as message type 30; a JSON failure only logs, and the caller still shows its
        // dialog.
        byte encodetype = 0;
        try {
            byte[] msg = StateChangeProtocol.RequestMsg.encode(encodetype, mSubject, mState, null);
            BgServiceHelper.getInstance().responseBgServiceMsg(
            		UIConnectionManager.getInstance().getConnectionId(), 30,
            		encodetype, msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

	/**
	 * 必须更新的窗口
	 */
	protected void showMustUpdateDialog() {
		// Forced update: confirm downloads the update with isUpdate true, cancel only closes, and
		// in neither case does the game launch.
		notifyStateChangePro(2, (short) 12);
		MouseDialogActivity.show(
				getContext(),
						getResources()
								.getString(R.string.dialog_update_comform_title),
						null, new OnDialogClickListener() {

							@Override
							public boolean onConfirmClick() {
								downloadTask(true);
								return true;
							}

							@Override
							public boolean onCancelClick() {
								return true;
							}

							@Override
							public String getConfirmText() {
								return getResources().getString(
										R.string.update_now);
							}

							@Override
							public String getCancelText() {
								return getResources().getString(R.string.cancel);
							}
						});
	}

	/**
	 * 可选更新窗口
	 */
	protected void showUpdateDialog() {
		TvLog.log(TAG, "showUpdateDialog()", false);
		notifyStateChangePro(2, (short) 12);
		MouseDialogActivity.show(
				getContext(),
						getResources()
								.getString(R.string.dialog_update_comform_title),
						null, new OnDialogClickListener() {

							@Override
							public boolean onConfirmClick() {
								// The confirm button (start game) still checks the hall version,
								// showing the hall update or the guide action with the package and
								// source. The cancel button, labelled update, starts the update
								// download.
								if (mAppInfo.getMinHallVersion() > Util
										.getVersionCode(getContext())) {
									showUpdateHallDialog();
								} else {
									Intent intent = new Intent(
											"com.tencent.tvgamehall.hall.showGameGuideAction");
									intent.putExtra("packagename",
											mAppInfo.getPackageName());
									intent.putExtra("GUIDE_SOURCE",TAG);
									getContext().startActivity(intent);
									TvLog.log(TAG,"showUpdateDialog to gameguideactivity ", false);
								}
								return true;
							}

							@Override
							public boolean onCancelClick() {
								downloadTask(true);
								return true;
							}

							@Override
							public String getConfirmText() {
								return getResources().getString(
										R.string.start_launcher_game);
							}

							@Override
							public String getCancelText() {
								return getResources().getString(
										R.string.update);
							}
						});
	}

	/**
	 * 下载任务
	 */
	protected void downloadTask(boolean isUpdate) {
		String downloadFolder = HallFilePathHelper.getFilePathWithSpaceCheck(
				mAppInfo.getApkFileSize(), getContext(),
				mAppInfo.getApkFileUrl());
		// A null folder from the space check makes the whole method a no-op: no task, no reports
		// and no UI refresh.
		if (downloadFolder != null) {
			boolean isSuccess = TvGameHallDownloadManager.getInstance()
					.startDownloadTask(mAppInfo.getApkFileUrl(),
							downloadFolder,
							mAppInfo.getPackageName() + ".apk", null);
			// Reset before the result is known, so a failed attempt leaves it false.
			isDownloadTaskCreateOwn = false;
			// 上报游戏下载上报
			String gameName = mAppInfo.getAppName();
			String tvGameID = Long.toString(mAppInfo.getTvGameId());
			String gameVersion = Integer.toString(mAppInfo.getVersionCode());
			Map<String, String> param1 = new HashMap<String, String>();
			param1.put("GameName", gameName);
			StatisticsReporter.getInstance().reportEvent("DownloadGame", true,
					-1, -1, param1, true);
			// isUpdate picks the DownloadGame or UpdateGame event; the "DownloadGame" statistic
			// above is sent in both cases, even if the task could not be created.
			if (!isUpdate) {
				TLogReporter.reportTvGameEvent(
						TLogReporter.TVGameEvent.DownloadGame.getValue(),
						gameName, tvGameID, gameVersion, 0, "NULL");
			} else {
				TLogReporter.reportTvGameEvent(
						TLogReporter.TVGameEvent.UpdateGame.getValue(),
						mAppInfo.getAppName(),
						Long.toString(mAppInfo.getTvGameId()),
						Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
			}

			// 创建下载任务失败的话，弹toast提示用户失败,同时UI状态更新
			if (isSuccess) {
				// On success the state becomes 1 and the package joins the shared download list.
				isDownloadTaskCreateOwn = true;
				mAppInfo.downloadState = 1;

				// 将新下载的应用添加到下载列表中
				GameApkDownloadHelper.downloadList.add(mAppInfo.getPackageName());
			} else {
				Util.ShowToast(getContext(),
						"下载错误:" + mAppInfo.getAppName());
				// On failure the state returns to idle (0), and the failure event is chosen from
				// mUpdateType rather than from isUpdate.
				mAppInfo.downloadState = 0;
				TvLog.log(TAG,"onTaskFailed isGameChannelId=false" , false);
				if (mAppInfo.mUpdateType == AppInfoEx.UpdateType.None) {
					TLogReporter.reportTvGameEvent(
							TLogReporter.TVGameEvent.DownloadGameFail
									.getValue(), mAppInfo.getAppName(),
							Long.toString(mAppInfo.getTvGameId()), Integer
									.toString(mAppInfo.getVersionCode()), 0,
							"create task fail");
				} else {
					TLogReporter.reportTvGameEvent(
							TLogReporter.TVGameEvent.UpdateGameFail.getValue(),
							mAppInfo.getAppName(),
							Long.toString(mAppInfo.getTvGameId()), Integer
									.toString(mAppInfo.getVersionCode()), 0,
							"create task fail");
				}
			}
			// Empty by default; subclasses override it to refresh the tile after either outcome.
			updateUIState();
		}
	}

	/**
	 * 尝试去启动游戏
	 */
	protected void tryToLaunchGame() {
		if (mAppInfo == null) {
			TvLog.log(TAG,"TryToLaunchGame: mAppInfo is null" , true);
			return;
		}
		TvLog.log(TAG,"TryToLaunchGame: mAppInfo.isInstalled="
						+ mAppInfo.isInstalled + ", appid="
						+ mAppInfo.getAppId(), true);
		TvLog.logV(TAG,"MinHallVersion="
						+ mAppInfo.getMinHallVersion()
						+ "  gamehall versionCode="
						+ Util.getVersionCode(getContext())
						);
		// An installed game launches only when mUpdateType is neither ForceUpdate nor
		// OptionalUpdate and the hall meets the game's minimum version; for example, a minimum of
		// 50 against an installed hall code of 48 shows the hall update dialog.
		if (!mAppInfo.isInstalled) {
			// 未安装
			TvLog.log(TAG,"TryToLaunchGame: not installed" , true);
			excuteNonInstalledAppInfo();
		} else {
		
			// 启动游戏优先判断游戏版本是否需要强制更新
			// 强制更新优先于可选更新
			if (mAppInfo.mUpdateType == AppInfoEx.UpdateType.ForceUpdate) {
				// 强制更新
				showMustUpdateDialog();
				
			} else if (mAppInfo.mUpdateType == AppInfoEx.UpdateType.OptionalUpdate) {
				// 游戏为可选更新
				showUpdateDialog();
				
			} else {
				// 当游戏大厅的版本号小于游戏要求的最低版本号的时候必须更新游戏大厅
				if (mAppInfo.getMinHallVersion() > Util
						.getVersionCode(getContext())) {
					// 更新大厅
					showUpdateHallDialog();
				} else {
					// 启动游戏
					String gameName = mAppInfo.getAppName();
					Map<String, String> param = new HashMap<String, String>();
					param.put("GameName", gameName);
					// The StartUpGame statistic is reported just before the subclass starts the
					// game.
					StatisticsReporter.getInstance().reportEvent(
							"StartUpGame", true, -1, -1, param, true);
					startGameActivity();
				}
			}
		}
	}

	/**
	 * 处理未安装的游戏
	 */
	protected void excuteNonInstalledAppInfo() {
		TvLog.log(TAG, "excuteNonInstalledAppInfo " + mAppInfo.downloadState, false);
		// 安装中，什么事件都不处理
		if (inInstalling()) {
			TvLog.log(TAG, "excuteNonInstalledAppInfo  inInstalling()=true", false);

		} else if (mAppInfo.downloadState == 3) {
			// 如果本地有文件，那么就开启安装。
			if (new File(mAppInfo.downloadFilePath()).exists()) {
				TvLog.log(TAG,"AppInstallHelper.getInstance().installApk" , false);
				mInstallState = AppInstallHelper.InstallingState.InstallNone;
				AppInstallHelper.getInstance().installApk(mAppInfo,
						mAppInfo.getAppName(), mAppInfo.downloadFilePath(),
						new AppInstallHelper.IApkInstalledListener() {
							@Override
							public void onApkInstalling(
									final AppInstallHelper.InstallingState installState,
									final String packagename) {
								if (mAppInfo != null
										&& packagename != null
										&& packagename.equals(mAppInfo
												.getPackageName())) {
									TvLog.log(TAG,"onApkInstalled\u3000succ:" + installState , false);
									mInstallState = installState;
								}
							}
						});
			} else {
				// 文件不存在那么将下载状态改为空闲状态
				mAppInfo.downloadState = 0;
				mAppInfo.setDownloadFilePath(null);
				// 跳转到游戏详情页
				Intent intent = new Intent(getContext(), GameDetailActivity.class);
				intent.putExtra("mIntentPackageName", mAppInfo.getPackageName());
				getContext().startActivity(intent);
			}
		} else {
			// Only idle games (downloadState 0) are handled here; other states fall through with
			// no action.
			if (mAppInfo.downloadState == 0) {
				// 先去判断网络,在决定是否启动游戏详情页
				if(!NetStateHelper.getInstance().isNetEnabled()){
					// The offline notice is shown with the context from ComponentContext rather
					// than the view's own context, and both buttons return false.
					ConfirmMouseDialogActivity.show(ComponentContext.getContext(),
							getContext().getString(R.string.NetDisconnect_title), getContext().getString(R.string.NetDisconnect_msg_1), new OnDialogClickListener() {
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
					
				}else{
					Intent intent = new Intent(getContext(), GameDetailActivity.class);
					intent.putExtra("mIntentPackageName", mAppInfo.getPackageName());
					getContext().startActivity(intent);
				}
			}
		}

	}

}
