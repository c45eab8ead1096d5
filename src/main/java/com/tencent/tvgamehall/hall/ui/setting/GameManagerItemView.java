/*
 * A FrameLayout tile for one game in a game-management grid. It shows the game's picture, title,
 * update badge and download or install progress, and a click opens a full-screen popup with
 * update, uninstall and detail actions. Callers hand the game in with initData and then call
 * update, which registers a download observer and an install listener and refreshes the views;
 * nearly every other method dereferences mAppInfo, so initData with a non-null value must come
 * first. Download state is not cached here: each refresh asks TvGameHallDownloadNewManager for the
 * task by tvGameId. Observers live in a static map shared by all tiles and keyed by tvGameId, and
 * the static onDestroy detaches them all.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.ui.dialog.MouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.hall.ui.dialog.SimpleButtonDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.util.AppInfoDownloadStateCheckHelper;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.HallApplicationColorTheme;
import com.tencent.tvgamehall.hall.util.HallFilePathHelper;
import com.tencent.tvgamehall.hall.widget.SelectedBorderView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppUninstallHelper;
import com.tencent.tvgamehall.helper.CheckGameSignatureHelper;
import com.tencent.tvgamehall.helper.GameApkDownloadHelper;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.prilalia.providers.DownloadError;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only an XML-inflation constructor exists, so the tile is created from a layout or with an
 * explicit AttributeSet.
 */
public class GameManagerItemView extends FrameLayout {
    private static final String TAG = GameManagerItemView.class.getSimpleName();
    /**
     * 控制被点“卸载”按钮对应的 包名 list
     */
    public static ArrayList<String> uninstallList = new ArrayList<String>();
    /**
     * key ：tvGameId
     * value: GameManagerDownloadTaskObserver的实例
     */
    private static Map<Integer, GameManagerDownloadTaskObserver> listenerMap = new HashMap<Integer, GameManagerDownloadTaskObserver>();
    /**
     * Icon
     */
    public ImageView gameImageview;
    /**
     * Inner container of the inflated layout; it shares the tile's click listener.
     */
    public RelativeLayout gamemanagerLayout;
    public TextView gameTitleTv;

    /**
     * Determinate bar for download percent; updateToDownloadUI decides its visibility, the
     * observer callbacks set its value.
     */
    public ProgressBar gameDownloadProgressbar;
    /**
     * Indeterminate bar shown only during a silent install.
     */
    public ProgressBar gameInstallProgressbar;

    /**
     * The mask and the percent text are shown or hidden together by showDownloadMaskAndNum, and
     * only while a task is running.
     */
    public View gameDownloadBackMask;
    public TextView gameDownloadProcessText;

    private SelectedBorderView gamemanagerSelectedBorder;
    public ImageView settingUpdateTagImg;
    protected boolean isHoverState = false;

    public AppInfo hAppInfo;
    /**
     * Root of the inflated item layout; every view field below is looked up inside it.
     */
    protected View mRootView = null;
    /**
     * Game this tile stands for; stays null until initData receives a non-null AppInfo, and it is
     * the id source for every download and install lookup.
     */
    protected AppInfo mAppInfo = null;
    /**
     * Called only from onTaskStarted, once a matching task starts.
     */
    private OnGameUpdateTaskCreatedListener mGameUpdateTaskCreatedListener = null;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the view; the delayed and posted UI refreshes all go through it.
     */
    private Handler mHandler = new Handler();
    /**
     * 下载是否由用户点击发起
     */
    private boolean isClickFalg = false;
    /**
     * 登录结果的广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Registered by updateAction for the login-result broadcast. It starts the download only
        // when the user is now logged in and the broadcast's key_pkg_name extra equals this tile's
        // package, so the extra is expected to be present. It then unregisters itself in every
        // case, so one login round triggers at most one download. The catch swallows the error
        // thrown when the receiver is no longer registered.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TvLoginFgHelper.getInstance().isLogined()) {
                if (mAppInfo != null) {
                    String pkgName = intent.getStringExtra("key_pkg_name");
                    if (pkgName.equals(mAppInfo.getPackageName())) {
                        downloadTask();
                    }
                }
            }
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Throwable ex) {
            }
        }
    };
    /**
     * Rebuilt on every showFormatPopupWindow call; isShowPopWindow and dismissPopup only see the
     * latest instance.
     */
    private PopupWindow mPopupWindow;
    /**
     * Observer taken from or put into listenerMap by updateUI and cleared by removeListener;
     * downloadTask passes it to startDownloadTask, so it is null there if updateUI never ran.
     */
    private GameManagerDownloadTaskObserver mTaskObserver;
    /*
     * 条目点击事件，显示操作弹窗
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Any click on the tile opens the action popup anchored to the tile itself.
        @Override
        public void onClick(View v) {
            TvLog.log(TAG, "mOnClickListener ", false);
            showFormatPopupWindow(GameManagerItemView.this);
        }
    };
    /**
     * Kept from the last popup so dismissPopup can attach the fade-out animation to it.
     */
    private LinearLayout popwindow_contentview;
    private Context context;

    /**
     * initUI runs here, so the view fields exist before initData; no game data is shown until
     * update is called.
     */
    public GameManagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    public void setOnGameUpdateTaskCreatedListener(OnGameUpdateTaskCreatedListener l) {
        mGameUpdateTaskCreatedListener = l;
    }

    /**
     * 初始化UI的方法
     */
    protected void initUI() {
        // Inflated with no parent, so the layout root's own width and height attributes are not
        // applied; addView then gives it FrameLayout's default parameters.
        mRootView = inflate(getContext(), R.layout.gamemanager_item_view, null);
        addView(mRootView);

        gameTitleTv = ((TextView) mRootView.findViewById(R.id.game_item_title));
        gameImageview = (ImageView) mRootView.findViewById(R.id.gamemanager_imageview);
        gamemanagerLayout = (RelativeLayout) mRootView.findViewById(R.id.gamemanager_item_layout);
        settingUpdateTagImg = (ImageView) mRootView.findViewById(R.id.setting_update_tag_img);
        gameDownloadProgressbar = (ProgressBar) mRootView.findViewById(R.id.game_download_progressbar);
        gameInstallProgressbar = (ProgressBar) mRootView.findViewById(R.id.game_item_install_pb);
        gameDownloadBackMask = mRootView.findViewById(R.id.game_item_download_BackMask);
        gameDownloadProcessText = (TextView) mRootView.findViewById(R.id.game_item_download_progressText);
        gamemanagerSelectedBorder = (SelectedBorderView) mRootView.findViewById(R.id.gamemanager_selected_border);
        // The same listener goes on both the inner layout and the frame, so a click on either
        // opens the popup.
        gamemanagerLayout.setOnClickListener(mOnClickListener);
        setOnClickListener(mOnClickListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the border's space in the layout, so toggling selection
     * does not shift the tile's contents.
     */
    public void setShowBorder(boolean isShow) {
        if (gamemanagerSelectedBorder == null) {
            TvLog.log(TAG, "gamemanagerSelectedBorder == null ", false);
        } else {
            if (isShow) {
                gamemanagerSelectedBorder.setVisibility(VISIBLE);
            } else {
                gamemanagerSelectedBorder.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * Waits 200 ms and then reads the task status, so the decision uses the state at that moment
     * rather than at call time. Passing false always hides both views. Passing true shows them
     * only if a task exists for this game and is STATUS_RUNNING; for example, a task that is still
     * pending stays hidden.
     */
    public void showDownloadMaskAndNum(final boolean show) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TvHallDownloadInfo task = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(mAppInfo.getTvGameId());
                boolean isShow = show && task != null
                        && task.getmStatus() == DownloadManager.STATUS_RUNNING; //正在下载
                gameDownloadBackMask.setVisibility(isShow ? VISIBLE : INVISIBLE);
                gameDownloadProcessText.setVisibility(isShow ? VISIBLE : INVISIBLE);
            }
        }, 200);
    }

    /**
     * 显示弹窗
     */
    public void showFormatPopupWindow(View locationView) {
        // Dereferences mAppInfo at once, so this must not be called before initData.
        TvLog.log(TAG, " showFormatPopupWindow appName = " + mAppInfo.getAppName(), false);
        // The popup content is assembled at run time: a container, then an image row and an action
        // row added to it in that order.
        View v = LayoutInflater.from(context).inflate(R.layout.newpop_view_app_action, null);
        popwindow_contentview = (LinearLayout) v.findViewById(R.id.popwindow_contentview);
        popwindow_contentview.setBackgroundColor(HallApplicationColorTheme.GameManagerPopwindowContentviewColor);

        View mActionView = LayoutInflater.from(context).inflate(R.layout.popub_action_view, null);
        View imgView = LayoutInflater.from(context).inflate(R.layout.popob_action_img, null);

        popwindow_contentview.addView(imgView);
        popwindow_contentview.addView(mActionView);

        //设置间距
        LinearLayout.LayoutParams mImgViewParams = (LinearLayout.LayoutParams) imgView.getLayoutParams();
        // The children were inflated without a parent and had no layout params until addView gave
        // them LinearLayout defaults, which is why these casts succeed only after the addView
        // calls above.
        mImgViewParams.topMargin = (int) context.getResources().getDimension(R.dimen.manager_head_marginTop);
        LinearLayout.LayoutParams mActionViewParams = (LinearLayout.LayoutParams) mActionView.getLayoutParams();
        mActionViewParams.topMargin = (int) context.getResources().getDimension(R.dimen.manager_verticalSpacing);

        ImageView updateImg = (ImageView) popwindow_contentview.findViewById(R.id.update_img);
        ImageView uninstallImg = (ImageView) popwindow_contentview.findViewById(R.id.uninstall_img);
        ImageView detailImg = (ImageView) popwindow_contentview.findViewById(R.id.detail_img);
        /*
        设置diaolg的焦点变化
         */
        LinearLayout layoutActionUpdate = (LinearLayout) popwindow_contentview.findViewById(R.id.layout_action_update);
        // Each action row swaps its icon's background as D-pad focus enters or leaves it; see
        // OnFocusListener for which drawable goes with which state.
        layoutActionUpdate.setOnFocusChangeListener(new OnFocusListener(updateImg, R.drawable.gameupdate_img, R.drawable.gameupdate_img_bg));
        LinearLayout layoutActionUninstall = (LinearLayout) popwindow_contentview.findViewById(R.id.layout_action_uninstall);
        layoutActionUninstall.setOnFocusChangeListener(new OnFocusListener(uninstallImg, R.drawable.uninstall_img, R.drawable.uninstall_img_bg));
        LinearLayout layoutActionDetail = (LinearLayout) popwindow_contentview.findViewById(R.id.layout_action_detail);
        layoutActionDetail.setOnFocusChangeListener(new OnFocusListener(detailImg, R.drawable.gamedetail_img, R.drawable.gamedetail_img_bg));

        ImageView actionImg = (ImageView) popwindow_contentview.findViewById(R.id.action_img);

        // The popup header shows the same setting image the tile uses, loaded the same way.
        setDetailImage(actionImg);

        // The tags 0, 1 and 2 are the case values PopubOnClickListener switches on (update,
        // uninstall, detail); changing one here requires changing the switch.
        layoutActionUpdate.setTag(0);
        layoutActionUpdate.setOnClickListener(new PopubOnClickListener(mAppInfo));
        layoutActionUninstall.setTag(1);
        layoutActionUninstall.setOnClickListener(new PopubOnClickListener(mAppInfo));
        layoutActionDetail.setTag(2);
        layoutActionDetail.setOnClickListener(new PopubOnClickListener(mAppInfo));

        // The update row is removed from the layout (GONE) when the game has no update, so focus
        // cannot land on it.
        layoutActionUpdate.setVisibility(mAppInfo.mUpdateType != AppInfo.UpdateType.None ? View.VISIBLE : View.GONE);
        /*
        测量actionView的宽高
         */
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mActionView.measure(w, h);

        // The popup fills the whole window; where the action panel sits is decided by the inflated
        // layout, not by the show coordinates.
        mPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A non-null background lets the popup process outside touches and the back key for
        // dismissal on platform versions that require one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Focusable so that D-pad navigation and key events go to the popup rows rather than the
        // grid behind it.
        mPopupWindow.setFocusable(true);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_fade_in);
        popwindow_contentview.setAnimation(animation);
        // The anchor view only supplies the window token; with NO_GRAVITY at 0,0 and full-screen
        // size the popup covers the window.
        mPopupWindow.showAtLocation(locationView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * On Selnolix devices and the TCL channel the uninstall waits for a confirmation dialog.
     * Everywhere else it starts at once. Both paths report the event and then record the package
     * in uninstallList. The list records requests, not finished uninstalls, and repeated requests
     * add duplicates.
     */
    public void uninstallAction() {
        if (AppHelper.isSelnolixTvDevice() || AppHelper.isTCLChaneel()) {
            // On confirm this reports the event, starts the uninstall and records the package,
            // then returns true from the handler; cancel only hides the dialog.
            MouseDialogActivity.show(context, "卸载", "是否卸载", new OnDialogClickListener() {
                @Override
                public boolean onConfirmClick() {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("GameName", mAppInfo.getAppName());
                    // The statistics event carries only the game name; the TLog event adds the
                    // game id and version code as strings.
                    StatisticsReporter.getInstance().reportEvent("UnInstallGame", true, -1, -1, param, true);
                    TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UninstallGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()),
                            0, "NULL");
                    AppUninstallHelper.uninstallApk(context, mAppInfo.getPackageName());
                    uninstallList.add(mAppInfo.getPackageName());
                    return true;
                }

                @Override
                public boolean onCancelClick() {
                    SimpleButtonDialogActivity.hide(context);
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
        } else {
            // Same reporting, uninstall and bookkeeping as the confirm branch, without asking
            // first.
            Map<String, String> param = new HashMap<String, String>();
            param.put("GameName", mAppInfo.getAppName());
            StatisticsReporter.getInstance().reportEvent("UnInstallGame", true, -1, -1, param, true);
            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UninstallGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()),
                    0, "NULL");
            AppUninstallHelper.uninstallApk(context, mAppInfo.getPackageName());
            uninstallList.add(mAppInfo.getPackageName());
        }
    }

    /**
     * Deletes this game's download task and detaches mTaskObserver from the manager, but leaves
     * the listenerMap entry and the mTaskObserver field in place; removeListener is what clears
     * those.
     */
    public void removeObsever() {
        if (null == mAppInfo) {
            TvLog.log(TAG, "removeObsever null == mAppInfo", false);
        } else {
            TvLog.log(TAG, "" + mAppInfo.getPackageName() + "  uninstall game removeObsever", false);
            TvGameHallDownloadNewManager.getInstance().delDownloadTask(mAppInfo.getTvGameId());
            TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(mAppInfo.getTvGameId(), mTaskObserver);
        }
    }

    /**
     * True for any update type other than None; throws if initData has not supplied a game.
     */
    public boolean isUpdate() {
        if (mAppInfo.mUpdateType != AppInfo.UpdateType.None) {
            return true;
        }
        return false;
    }

    /**
     * Returns mAppInfo as is, which is null before a successful initData.
     */
    public AppInfo getItemAppInfo() {
        if (mAppInfo != null) {
            return mAppInfo;
        } else {
            return null;
        }
    }

    /**
     * 升级操作
     */
    public void updateAction() {
        // Chooses by current task state. SUCCESSFUL with an apk that passes checkApkAvail installs
        // it. SUCCESSFUL with a failing apk removes the task and downloads again. No task, or any
        // status other than SUCCESSFUL or RUNNING (pending, paused, failed), starts a download,
        // through the login screen if the game forces login. A RUNNING task matches no branch, so
        // a click during a download does nothing.
        TvHallDownloadInfo task = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(mAppInfo.getTvGameId());
        if (task != null && task.getmStatus() == DownloadManager.STATUS_SUCCESSFUL) { //下载完成
            if (AppInfoDownloadStateCheckHelper.checkApkAvail(new File(task.getmFileName()), mAppInfo)) {
                AppInstallHelper.getInstance().installApk(mAppInfo, mAppInfo.getAppName(), task.getmFileName(), null);
            } else {
                //下载完成Apk不可用
                TvGameHallDownloadNewManager.getInstance().remove(mAppInfo.getTvGameId());
                downloadTask();
            }
        } else if (task == null || (task != null
                && (task.getmStatus() != DownloadManager.STATUS_SUCCESSFUL
                && task.getmStatus() != DownloadManager.STATUS_RUNNING))) {
            //未下载或暂停，重新开始Task
            if (GameHallUtil.isForceLoginHall(mAppInfo)) {
                // The login activity gets the package name, which the result broadcast must carry
                // back for mReceiver to accept it.
                Intent intent = new Intent("com.tencent.tvgamehall.login");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_pkg_name", mAppInfo.getPackageName());
                context.startActivity(intent);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.tencent.hall.login.result");
                // Registered on the same Context that mReceiver later unregisters itself from.
                context.registerReceiver(mReceiver, intentFilter);
            } else {
                downloadTask();
            }
        }
    }

    /**
     * 下载task
     */
    private void downloadTask() {
        // The GameUpdate event is reported before any checks, so it counts attempts, including
        // ones that fail for lack of space.
        Map<String, String> param = new HashMap<String, String>();
        param.put("GameName", mAppInfo.getAppName());
        StatisticsReporter.getInstance().reportEvent("GameUpdate", true, -1, -1, param, true);

        // Null when the space check finds no usable folder; in that case no task is started and
        // nothing else in this method runs.
        String downloadFolder = HallFilePathHelper.getFilePathWithSpaceCheck(mAppInfo.getApkFileSize(), getContext(),
                mAppInfo.getApkFileUrl(), mAppInfo, TAG);
        TvLog.log(TAG, "updateAction downloadFolder = " + downloadFolder, false);
        if (downloadFolder != null) {
            boolean isSuccess = TvGameHallDownloadNewManager.getInstance().startDownloadTask(mAppInfo, downloadFolder, mTaskObserver);
            TvLog.log(TAG, "updateAction isSuccess = " + isSuccess + "GameManager download url=" + mAppInfo.getApkFileUrl(), false);
            if (isSuccess) {
                // Marks the download as user-started so the next onTaskFailed shows the error
                // toast once.
                isClickFalg = true;
                // The boolean is not read by setIsDownloadTaskCreateOwn; the call only schedules a
                // progress refresh.
                setIsDownloadTaskCreateOwn(true);
                // Records the package in the shared download list only when the manager accepted
                // the task.
                GameApkDownloadHelper.downloadList.add(mAppInfo.getPackageName());
            } else {
                TvLog.log(TAG, "isSuccess = false download is fail ", false);
            }
        }
    }

    public void setIsDownloadTaskCreateOwn(boolean bCreateOwn) {
        // View.post and then mHandler.post inside updateToDownloadUI, so the refresh runs two
        // message-loop turns later on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                updateToDownloadUI();
            }
        });
    }

    /**
     * False until a popup has been created, then reflects whether the latest one is still on
     * screen.
     */
    public boolean isShowPopWindow() {
        if (null != mPopupWindow) {
            return mPopupWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * The fade-out is attached to the content just before dismiss; nothing happens if no popup
     * exists or it is already closed.
     */
    public void dismissPopup() {
        if (null != mPopupWindow) {
            if (isShowPopWindow()) {
                if (null != popwindow_contentview) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_fade_out);
                    popwindow_contentview.setAnimation(animation);
                }
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * 注册下载和安装监听，并根据AppInfo更新UI显示的状态(updateTagImg/GameTilte)
     */
    protected void updateUI() {
        // Called from update after initData has set mAppInfo.
        TvLog.log(TAG, "updateUI()", false);
        // Detaches the previous observer first, using the id of whatever mAppInfo now holds.
        if (mTaskObserver != null) {
            removeListener();
        }
        // Another tile for the same tvGameId may already have stored an observer; that instance is
        // reused, so its callbacks act on the tile that created it.
        mTaskObserver = getListener(mAppInfo.getTvGameId());
        if (mTaskObserver == null) {
            mTaskObserver = new GameManagerDownloadTaskObserver();
            setListener(mAppInfo.getTvGameId(), mTaskObserver);
            TvLog.log(TAG, "updateUI　new GameManagerDownloadTaskObserver:" + mTaskObserver, false);
        }
        // 添加下载和安装监听
        TvGameHallDownloadNewManager.getInstance().addDownloadObserver(mAppInfo.getTvGameId(), mTaskObserver);
        // A fresh install listener is passed on every call, keyed by the same game id.
        AppInstallHelper.getInstance().addInstallListener(mAppInfo.getTvGameId(), new NormalInstallListener());
        // INVISIBLE keeps the badge's space so the title does not move when the badge toggles.
        settingUpdateTagImg.setVisibility(mAppInfo.mUpdateType != AppInfo.UpdateType.None ? View.VISIBLE : View.INVISIBLE);
        gameTitleTv.setText(mAppInfo.getAppName());

    }

    /**
     * 根据下载和安装状态改变进度条和文字的显示
     */
    public void updateToDownloadUI() {
        // Order of precedence: downloading (status 2), then waiting (status 1, bar reset to 0),
        // then silent install on TCL or Selnolix, and otherwise both bars hidden. The text view's
        // visibility is left to showDownloadMaskAndNum.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Status is fetched anew on each run, so several queued refreshes all draw the
                // latest state.
                TvHallDownloadInfo task = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(mAppInfo.getTvGameId());
                if (task != null && task.getmStatus() == DownloadManager.STATUS_RUNNING) {
                    gameDownloadProgressbar.setVisibility(VISIBLE);
                    gameInstallProgressbar.setVisibility(GONE);
                } else if (task != null && task.getmStatus() == DownloadManager.STATUS_PENDING) {
                    gameDownloadProgressbar.setVisibility(VISIBLE);
                    // Reset to 0 so a waiting task does not show the previous download's percent.
                    gameDownloadProgressbar.setProgress(0);
                    gameInstallProgressbar.setVisibility(GONE);
                    gameDownloadProcessText.setText("等待下载...  ");
                } else if (AppHelper.containsSilentInstallApk(mAppInfo.getPackageName()) &&
                        (AppHelper.isTCLChaneel() || AppHelper.isSelnolixTvDevice())) {
                    gameDownloadProgressbar.setVisibility(GONE);
                    gameInstallProgressbar.setVisibility(VISIBLE);
                    gameInstallProgressbar.setIndeterminate(true);
                    gameDownloadProcessText.setText("正在安装...  ");
                } else {
                    gameDownloadProgressbar.setVisibility(GONE);
                    gameInstallProgressbar.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * A null argument keeps the previous mAppInfo and only shows an error toast.
     */
    public void initData(AppInfo info) {
        TvLog.log(TAG, "initData", true);
        if (info != null) {
            mAppInfo = info;
        } else {
            Util.ShowToast(getContext(), "update GameItemView err info == null");
        }
    }

    /**
     * Order: updateUI registers the observers and sets title and badge, then the picture loads,
     * then the progress views are refreshed from the manager's current task.
     */
    public void update() {
        if (mAppInfo != null) {
            TvLog.log(TAG, " update" + mAppInfo.getAppName() + " " + this, false);
            updateUI();
            setDetailImage(gameImageview);
            updateToDownloadUI();
        } else {
            Util.ShowToast(getContext(), "update GameItemView err info == null");
            return;
        }
    }

    /**
     * Returns early when getHomepageImgUrl is null; otherwise it loads getSettingImgUrl, with no
     * null check on that value.
     */
    private void setDetailImage(final ImageView showImg) {
        if (mAppInfo.getHomepageImgUrl() == null) {
            return;
        }
        // 网络加载图片
        final String url = mAppInfo.getSettingImgUrl();
        // Fills the size placeholders, so a URL ending in img_$W$x$H$.jpg becomes img_522x294.jpg.
        String replaceUrl = url.replace("$W$", "522").replace("$H$", "294");
        // A non-null return is shown at once. The listener sets whatever bitmap it receives,
        // regardless of the success flag.
        Bitmap bmp = ThumbnailManager.getThumbnail(replaceUrl, new OnGetBitmapListener() {
            @Override
            public void onGetThumbnail(int nRequestID, boolean success, String imgourl, Bitmap bitmap) {
                showImg.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        });
        if (bmp != null) {
            showImg.setImageDrawable(new BitmapDrawable(context.getResources(), bmp));
        } else {
            // The default is set as a background, not as the image, so a bitmap delivered later
            // draws over it without clearing it.
            showImg.setBackgroundResource(R.drawable.bg_game_item_default_img_small);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        TvLog.log(TAG, "onDetachedFromWindow", false);
        super.onDetachedFromWindow();
        removeListener();
    }

    /**
     * 删除监听
     */
    public void removeListener() {
        // The null check makes repeated calls harmless; after the first call mTaskObserver is
        // null.
        TvLog.log(TAG, "removeListener", false);
        if (mTaskObserver != null) {
            TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(mAppInfo.getTvGameId(), mTaskObserver);
            // The static overload removes the map entry for this id even if another tile of the
            // same game is sharing that observer.
            removeListener(mAppInfo.getTvGameId());
            TvLog.log(TAG, "del GameManagerDownloadTaskObserver:" + mTaskObserver, false);
            mTaskObserver = null;
        }
    }

    /**
     * Returns null for an unknown id; reads are synchronized on the map, the same lock setListener
     * and removeListener use.
     */
    public static GameManagerDownloadTaskObserver getListener(int tvGameid) {
        synchronized (listenerMap) {
            if (listenerMap.containsKey(tvGameid)) {
                return listenerMap.get(tvGameid);
            }
        }
        return null;
    }

    /**
     * Hands out the live static map; callers that iterate it must lock it themselves to match the
     * other accessors.
     */
    public static Map<Integer, GameManagerDownloadTaskObserver> getGameManagerObserver() {
        return listenerMap;
    }

    /**
     * The first observer stored for an id wins; a later call with the same id is ignored.
     */
    public static void setListener(Integer tvGameId, GameManagerDownloadTaskObserver ob) {
        synchronized (listenerMap) {
            if (!listenerMap.containsKey(tvGameId)) {
                listenerMap.put(tvGameId, ob);
            }
        }
    }

    /**
     * Removing an absent id is a no-op.
     */
    public static void removeListener(Integer tvGameId) {
        synchronized (listenerMap) {
            listenerMap.remove(tvGameId);
        }
    }

    /**
     * Detaches every stored observer from the download manager while holding the map lock, but
     * leaves the entries in listenerMap.
     */
    public static void onDestroy() {
        TvLog.log(TAG, "onDestroy", false);
        synchronized (listenerMap) {
            for (Map.Entry<Integer, GameManagerDownloadTaskObserver> entry : listenerMap.entrySet()) {
                TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Fired from onTaskStarted when a task for this tile's game starts.
     */
    public interface OnGameUpdateTaskCreatedListener {
        public void onGameUpdateTaskCreated();
    }

    /**
     * The names are inverted relative to use: on losing focus the second constructor argument is
     * applied, on gaining focus the third. For the update row that means the _bg drawable shows
     * while the row is focused.
     */
    class OnFocusListener implements OnFocusChangeListener {
        private ImageView img;
        private int focusBg, unFocusBg;

        public OnFocusListener(ImageView img, int focusBg, int unFocusBg) {
            this.img = img;
            this.focusBg = focusBg;
            this.unFocusBg = unFocusBg;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                img.setBackgroundResource(focusBg);
            } else {
                img.setBackgroundResource(unFocusBg);
            }
        }
    }

    /**
     * Holds the AppInfo captured when the popup was built, so a later initData does not change the
     * popup's target.
     */
    class PopubOnClickListener implements OnClickListener {
        private AppInfo appInfo;

        public PopubOnClickListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in showFormatPopupWindow; a row without a tag would fail
            // this unboxing.
            int tag = (Integer) v.getTag();

            switch (tag) {
                case 0:
                    // Without a network the popup is closed here and the method returns before the
                    // shared dismiss at the end.
                    if (!NetStateHelper.getInstance().isNetEnabled()) {
                        Util.ShowToast(context, "无网络连接，请检查网络后重试！");
                        dismissPopup();
                        return;
                    }

                    // When the installed copy has to be removed before updating, the user is asked
                    // to uninstall; Cancel does nothing and no update starts.
                    boolean isUninstallFirst = GameItemClickHelper.getInstance().isUninstallFirst(appInfo);
                    if (isUninstallFirst) {
                        final AppInfo installappInfo = appInfo;
                        TransparentAlertDialog dialog = new TransparentAlertDialog(context);
                        dialog.setTitle(R.string.uninstallfirst);
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.setPositiveButton(R.string.uninstallnow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GameItemClickHelper.getInstance().gotoUninstall(context, installappInfo);

                            }
                        });
                        dialog.show();
                    } else {
                        updateAction();
                    }

                    break;
                case 1:
                    uninstallAction();
                    break;

                case 2:
                    // GameDetailActivity receives only the package name under the key
                    // mIntentPackageName.
                    Intent detailIntent = new Intent(context, GameDetailActivity.class);
                    detailIntent.putExtra("mIntentPackageName", appInfo.getPackageName());
                    context.startActivity(detailIntent);
                    break;
                default:
                    break;
            }
            // Runs after each case that does not return, so the popup closes even while the
            // uninstall-first dialog is showing.
            GameManagerItemView.this.dismissPopup();
        }

    }

    /**
     * Every callback except onTaskPause ignores tasks whose id differs from mAppInfo's tvGameId;
     * created and external events are not acted on.
     */
    public class GameManagerDownloadTaskObserver implements TvGameHallDownloadNewManager.TvGameDownloadObserver {
        @Override
        public void onTaskCreated(TvHallDownloadInfo task) {
        }

        @Override
        public void onTaskStarted(TvHallDownloadInfo task) {
            if (mAppInfo != null && task.getmId() == mAppInfo.getTvGameId()) {
                // The mask appears after 200 ms, and only if the task is still running then.
                showDownloadMaskAndNum(true);
                if (mGameUpdateTaskCreatedListener != null) {
                    mGameUpdateTaskCreatedListener.onGameUpdateTaskCreated();
                }
                TvLog.log(TAG, "onTaskStarted　iTaskId:" + mAppInfo.downloadTaskId, false);
                // Progress bars switch to download mode through a posted refresh rather than
                // directly on the callback thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateToDownloadUI();
                    }
                });
            } else {
                TvLog.log(TAG, "onTaskStarted　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().endsWith(mAppInfo.getApkFileUrl())", true);
            }
        }

        @Override
        public void onTaskExtEvent(TvHallDownloadInfo task) {
        }

        @Override
        public void onTaskProgress(final TvHallDownloadInfo task) {
            // The update runs on the main Looper. For a progress of 42 the bar is set to 42 and
            // the text to 下载中42%, after updateToDownloadUI has decided which bar is visible.
            if (mAppInfo != null && task.getmId() == mAppInfo.getTvGameId()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateToDownloadUI();
                        int progress = task.getProgress();
                        gameDownloadProgressbar.setProgress(progress);
                        gameDownloadProcessText.setText("下载中" + progress + "%  ");
                    }
                });
            } else {
                TvLog.log(TAG, "onTaskProgress　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().endsWith(mAppInfo.getApkFileUrl())", true);
            }
        }

        @Override
        public void onTaskCompleted(final TvHallDownloadInfo task) {
            TvLog.log(TAG, "onTaskCompleted　iTaskId:" + mAppInfo.downloadTaskId + " lCode:" + task.getmStatus(), false);
            if (mAppInfo != null && task.getmId() == mAppInfo.getTvGameId()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Forced to 100 on completion, whatever the last progress event reported.
                        gameDownloadProgressbar.setProgress(100);
                        gameDownloadProcessText.setText("100%");
                    }
                });
                // The signature check listener is what refreshes the tile after the finished apk
                // has been verified.
                CheckGameSignatureHelper.getInstance().addCheckSignatureListener(mAppInfo.getPackageName(), new CheckSignatureNormalUIListener());
                // An empty or null file name hides the mask; with a file present the mask stays
                // until another refresh hides it.
                if (task.getmFileName() == null || task.getmFileName().equals("")) {
                    showDownloadMaskAndNum(false);
                } else {
                    TvLog.log(TAG, "onComplete　iTaskId:" + mAppInfo.downloadTaskId + " path:" + task.getmFileName(), true);
                }

            } else {
                TvLog.log(TAG, "onComplete　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().equals(mAppInfo.getApkFileUrl())", true);
            }
        }

        @Override
        public void onTaskFailed(TvHallDownloadInfo task) {
            // The toast appears only for a user-started download, and the flag is cleared so later
            // failures of automatic downloads stay silent.
            TvLog.log(TAG, "onTaskFailed ErrorCode : " + DownloadError.getErrInfo((int) task.getReason()), false);
            if (mAppInfo == null) {
                Util.ShowToast(getContext(), "数据异常");
            } else {
                if (isClickFalg) {
                    Util.ShowToast(getContext(), "" + DownloadError.getErrInfo((int) task.getReason()));
                    isClickFalg = false;
                }
                // Deletes the failed task and detaches the observer from the manager, but the
                // listenerMap entry stays, so the next updateUI reuses this observer.
                if (mTaskObserver != null && TvGameHallDownloadNewManager.getInstance() != null) {
                    TvLog.log(TAG, "onTaskFailed removeDownloadObserver task.getmId() = " + (int) task.getmId(), false);
                    TvGameHallDownloadNewManager.getInstance().delDownloadTask((int) task.getmId());
                    TvGameHallDownloadNewManager.getInstance().removeDownloadObserver((int) task.getmId(), mTaskObserver);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        updateToDownloadUI();
                    }
                });

            }
        }

        @Override
        public void onTaskPause(TvHallDownloadInfo task) {
            // Pause is not filtered by game id; it only triggers a refresh that reads this tile's
            // own task.
            post(new Runnable() {
                @Override
                public void run() {
                    updateToDownloadUI();
                }
            });
        }
    }

    /**
     * Keeps mAppInfo.isInstalling in step with install progress: true while Installing or
     * HasCallSystemInstall, false for any other state of this package.
     */
    private class NormalInstallListener implements AppInstallHelper.IApkInstalledListener {

        @Override
        public void onApkInstalling(AppInstallHelper.InstallingState installState,
                                    String packageName) {
            TvLog.log(TAG, "onApkInstalling installState = "
                    + installState + "  packageName = " + packageName, false);
            if (mAppInfo != null && packageName != null
                    && packageName.equals(mAppInfo.getPackageName())) {
                if (installState == AppInstallHelper.InstallingState.Installing
                        || installState == AppInstallHelper.InstallingState.HasCallSystemInstall) {
                    mAppInfo.isInstalling = true;
                } else {
                    mAppInfo.isInstalling = false;
                }
            }
            // Any install event for this package triggers a refresh, so the silent-install bar can
            // appear or go away.
            if (TextUtils.equals(packageName, mAppInfo.getPackageName())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateToDownloadUI();
                    }
                });
            }
        }

    }

    /**
     * Of the four callbacks, only onSuccess changes the tile, by refreshing the progress views;
     * the others only log.
     */
    protected class CheckSignatureNormalUIListener implements CheckGameSignatureHelper.ICheckSignatureUIListener {

        @Override
        public void onIntoCheckProcess(String packageName) {
            TvLog.log(TAG, "CheckSignatureNormalUIListener onIntoCheckProcess packageName = " + packageName, false);
            if (TextUtils.equals(packageName, mAppInfo.getPackageName())) {
            }
        }

        @Override
        public void onSuccess(String packageName) {
            TvLog.log(TAG, "CheckSignatureNormalUIListener onSuccess packageName = " + packageName, false);
            if (TextUtils.equals(packageName, mAppInfo.getPackageName())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateToDownloadUI();
                    }
                });

            }
        }

        @Override
        public void onFail(String packageName) {
            TvLog.log(TAG, "CheckSignatureNormalUIListener onFail packageName = " + packageName, false);
        }

        @Override
        public void onCheckCancel(String packageName) {
            TvLog.log(TAG, "CheckSignatureNormalUIListener onCheckCancel packageName = " + packageName, false);
        }
    }
}
