/*
 * Shows one installed game as a tile and, when clicked, opens a full-screen popup with update,
 * uninstall and detail actions for it. Callers pass the game data to initData and then call
 * update. update registers a download observer for the game's APK URL, loads the thumbnail and
 * refreshes the progress widgets. The download observer, the install listener and the
 * signature-check listener each change mAppInfo.downloadState or isInstalling, then post
 * updateToDownloadUI, which picks the bars and text to show from those fields. Observers are
 * shared through a static map keyed by URL and are removed when the view leaves its window.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.tencent.commonsdk.download.multiplex.TvGameDownloadManagerBase;
import com.tencent.commonsdk.download.multiplex.download.DownloadTask;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameDetailActivity;
import com.tencent.tvgamehall.hall.ui.dialog.MouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.hall.ui.dialog.SimpleButtonDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.util.HallFilePathHelper;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.AppUninstallHelper;
import com.tencent.tvgamehall.helper.CheckGameSignatureHelper;
import com.tencent.tvgamehall.helper.GameApkDownloadHelper;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.tencent.tvgamehall.helper.TvGameHallDownloadManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.AppOpenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingItemView extends FrameLayout {
	 /**@brief 日志tag */
	private final String TAG = SettingItemView.class.getSimpleName();
	protected boolean isHoverState = false;
	protected View mRootView = null;
	/**
	 * Set only by initData. update, the click popup, updateAction and isUpdate read it without a
	 * null check, so initData must first receive a non-null AppInfo.
	 */
	protected AppInfo mAppInfo = null;
	public TextView gameTitleTv;
	public ImageView gameImageview,settingUpdateTagImg;
	public ProgressBar gameDownloadProgressbar,gameInstallProgressbar;
	public RelativeLayout gamemanagerLayout;
	private View gamemanagerSelectedBorder;
	public View gameDownloadBackMask;
	public TextView gameDownloadProcessText;
	/**
	 * Static and shared by every tile. Both uninstall paths append the package name after
	 * requesting the uninstall. Nothing here removes entries, and a package uninstalled twice is
	 * listed twice.
	 */
	public static ArrayList<String> uninstallList = new ArrayList<String>(); //卸载列表
	
	/**
	 * Set to true only after updateAction starts a task successfully, and reset to false when the
	 * task completes. onTaskFailed reads it to decide whether to keep or drop the observer.
	 */
	private boolean isDownloadTaskCreateOwn = false; //标记任务是否是自己启动的
	public AppInfo hAppInfo;
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that constructs
	 * this view. Every UI runnable posted through it runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One observer per APK URL is kept for every SettingItemView in the process. It stays until
	 * removeListener(url) drops it, and only the view that created it reuses it.
	 */
	private static Map<String, GameManagerDownloadTaskObserver> listenerMap = new HashMap<String, GameManagerDownloadTaskObserver>();
    private PopupWindow mPopupWindow;
    private  LinearLayout popwindow_contentview;
    private Context context;
    protected AppOpenInfo mAppOpenInfo = null;
    
    /**
     * Called from onTaskStarted for any matching task that starts, not only for tasks this view
     * started.
     */
    private OnGameUpdateTaskCreatedListener mGameUpdateTaskCreatedListener = null;
    
    public interface OnGameUpdateTaskCreatedListener {
    	public void onGameUpdateTaskCreated();
    }
    
    public void setOnGameUpdateTaskCreatedListener(OnGameUpdateTaskCreatedListener listener) {
    	mGameUpdateTaskCreatedListener = listener;
    }
    
    
	/**
	 * The observer this view currently has registered with the download manager. updateUI replaces
	 * it, and removeListener() sets it back to null.
	 */
	private GameManagerDownloadTaskObserver mTaskObserver = null;
	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initUI();
	}
	/**
	 * The layout is inflated with no parent and then added. Its root therefore gets FrameLayout's
	 * default params, not the layout_* values from its XML. The same click listener goes on the
	 * inner layout and on the view itself, so a click on either opens the popup.
	 */
	protected void initUI() {
        mRootView = inflate(getContext(), R.layout.gamemanager_item_view, null);
        addView(mRootView);
        gameTitleTv = (TextView) mRootView.findViewById(R.id.game_item_title);  
        gameImageview = (ImageView) mRootView.findViewById(R.id.gamemanager_imageview);
        gamemanagerLayout = (RelativeLayout) mRootView.findViewById(R.id.gamemanager_item_layout);
        settingUpdateTagImg=(ImageView) mRootView.findViewById(R.id.setting_update_tag_img);
        gameDownloadProgressbar=(ProgressBar) mRootView.findViewById(R.id.game_download_progressbar);
        gameInstallProgressbar=(ProgressBar) mRootView.findViewById(R.id.game_item_install_pb);
        gameDownloadBackMask=mRootView.findViewById(R.id.game_item_download_BackMask);
        gameDownloadProcessText=(TextView) mRootView.findViewById(R.id.game_item_download_progressText);
        gamemanagerSelectedBorder = mRootView.findViewById(R.id.gamemanager_selected_border);
        gamemanagerLayout.setOnClickListener(mOnClickListener);
        this.setOnClickListener(mOnClickListener);
    }
	
	/**
	 * INVISIBLE rather than GONE, so the border keeps its space and the tile does not resize when
	 * focus moves.
	 */
	public void setShowBorder(boolean isShow) {
	    TvLog.log(TAG, "showBorder isShow = " + isShow, false);  
	    
	    if (gamemanagerSelectedBorder == null) {
	        TvLog.log(TAG, "gamemanagerSelectedBorder == null ", false);
		} else {
			if (isShow) {
			    gamemanagerSelectedBorder.setVisibility(View.VISIBLE);
			} else {
				gamemanagerSelectedBorder.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TvLog.log(TAG, "mOnClickListener ", false);
            showFormatPopupWindow(SettingItemView.this);
        }
    };
    
    /**
     * The state is read when the runnable fires, 200 ms later, not at call time. A show=true
     * request therefore makes the mask and the text visible only if downloadState is 2 by then.
     * show=false always hides them.
     */
    public void showDownloadMaskAndNum(final boolean show) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				final boolean isShow = show&&(mAppInfo.downloadState==2);
				gameDownloadBackMask.setVisibility(isShow?VISIBLE:INVISIBLE);
				gameDownloadProcessText.setVisibility(isShow?VISIBLE:INVISIBLE);
			}
		}, 200);		
	}
    
    /**
     * Builds a new popup on every call and overwrites mPopupWindow. The image row is added before
     * the action row, and each row gets its top margin from a dimension resource. Each action row
     * gets a tag (0 update, 1 uninstall, 2 detail) and a listener that holds the mAppInfo of this
     * moment.
     */
    public void showFormatPopupWindow(View view){
	    TvLog.log(TAG, " showFormatPopupWindow appName = " + mAppInfo.getAppName(), false);
	    View contentView = LayoutInflater.from(context).inflate(
	            R.layout.newpop_view_app_action, null);
	    popwindow_contentview = (LinearLayout) contentView.findViewById(R.id.popwindow_contentview);
	    View menuViewProgress = LayoutInflater.from(context).inflate(
	            R.layout.popub_action_view, null);
	    View menuImg = LayoutInflater.from(context).inflate(
	            R.layout.popob_action_img, null);
	    popwindow_contentview.addView(menuImg);
	    popwindow_contentview.addView(menuViewProgress);
	    LinearLayout.LayoutParams mImgViewParams = (LinearLayout.LayoutParams) menuImg.getLayoutParams();
	    
	    mImgViewParams.topMargin = (int) context.getResources().getDimension(R.dimen.manager_head_marginTop);
	    
	    LinearLayout.LayoutParams mActionViewParams = (LinearLayout.LayoutParams) menuViewProgress.getLayoutParams();
	    mActionViewParams.topMargin = (int) context.getResources().getDimension(R.dimen.manager_verticalSpacing);
	    
	    ImageView updateImg = (ImageView)popwindow_contentview.findViewById(R.id.update_img);
	    ImageView uninstallImg = (ImageView)popwindow_contentview.findViewById(R.id.uninstall_img);
	    ImageView detailImg = (ImageView) popwindow_contentview.findViewById(R.id.detail_img);
	    LinearLayout layoutActionUpdate = (LinearLayout)popwindow_contentview.findViewById(R.id.layout_action_update);
	    layoutActionUpdate.setOnFocusChangeListener(new OnFocusListener(updateImg, R.drawable.gameupdate_img, R.drawable.gameupdate_img_bg));
	    LinearLayout layoutActionUninstall = (LinearLayout)popwindow_contentview.findViewById(R.id.layout_action_uninstall);
	    layoutActionUninstall.setOnFocusChangeListener(new OnFocusListener(uninstallImg, R.drawable.uninstall_img, R.drawable.uninstall_img_bg));
	    LinearLayout layoutActionDetail= (LinearLayout) popwindow_contentview.findViewById(R.id.layout_action_detail);
	    layoutActionDetail.setOnFocusChangeListener(new OnFocusListener(detailImg, R.drawable.gamedetail_img, R.drawable.gamedetail_img_bg));
	    ImageView actionImg = (ImageView) popwindow_contentview.findViewById(R.id.action_img);
	    // Loads the same thumbnail as the tile into the popup's header image.
	    setDetailImage(actionImg);
	    layoutActionUpdate.setTag(0);
	    layoutActionUpdate.setOnClickListener(new PopubOnClickListener(mAppInfo));
	    layoutActionUninstall.setTag(1);
	    layoutActionUninstall.setOnClickListener(new PopubOnClickListener(mAppInfo));
	    layoutActionDetail.setTag(2);
	    layoutActionDetail.setOnClickListener(new PopubOnClickListener(mAppInfo));
	    
	    //若无更新 更新按钮不显示
	    layoutActionUpdate.setVisibility(mAppInfo.mUpdateType != AppInfo.UpdateType.None ? View.VISIBLE : View.GONE);

	    // Both specs are UNSPECIFIED, so the action view measures itself at the size its content
	    // asks for.
	    int leftw = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int lefth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        menuViewProgress.measure(leftw, lefth);
        // A MATCH_PARENT popup shown at 0,0 with NO_GRAVITY covers the window of the anchor view.
        mPopupWindow = new PopupWindow(contentView, 
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A non-null background lets the framework's PopupWindow close on an outside touch or the
        // back key. Together with setFocusable, it also lets the rows take key focus.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.popup_fade_in);
        popwindow_contentview.setAnimation(animation);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}
    
    /**
     * Dispatches on the Integer tag set in showFormatPopupWindow. Any row without one of the three
     * tags fails the cast or falls to default. The popup is dismissed after every branch.
     */
    class PopubOnClickListener implements OnClickListener{
        
        private AppInfo appInfo;
        public PopubOnClickListener(AppInfo appInfo){
            this.appInfo = appInfo;
        }
        
        @Override
        public void onClick(View v) {
                int tag = (Integer) v.getTag();
                switch (tag) {
                case 0:
                    // 要更新
                {
                    // When this check is true, the update does not start. A dialog offers to go to
                    // uninstall, and its negative button does nothing.
                    boolean isUninstallFirst = GameItemClickHelper.getInstance().isUninstallFirst(appInfo);
                    if (isUninstallFirst) {
                        final AppInfo installappInfo = appInfo;
                        final TransparentAlertDialog dialog = new TransparentAlertDialog(context);
                        dialog.setTitle(R.string.uninstallfirst);
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //什么也不做
                            }
                        });
                        dialog.setPositiveButton(R.string.uninstallnow, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GameItemClickHelper.getInstance().gotoUninstall(context,installappInfo);
                            }
                        });
                        dialog.show();
                    } else {
                        updateAction();
                    }
                    break;
                }

                case 1:
                    // 要卸载
                    uninstallAction();
                    break;
                    
                case 2:
                    //游戏详情
                    Intent intent = new Intent(context, GameDetailActivity.class);
                    // GameDetailActivity receives the package name under this extra key.
                    intent.putExtra("mIntentPackageName", appInfo.getPackageName());
                    context.startActivity(intent);
                    break;

                default:
                    break;
                }
            // Runs for every tag, including the dialog branch, so the popup closes before the
            // dialog is answered.
            dismissPopup();
        }
        
    }
    /**
     * Swaps the row icon's background on focus change. Losing focus applies the first resource and
     * gaining focus applies the second. For example, the update row gaining focus sets
     * gameupdate_img_bg.
     */
    class OnFocusListener implements View.OnFocusChangeListener{
        private ImageView img;
        private int focusBg;
        private int unFocusBg;
        public OnFocusListener(ImageView img,int focusBg,int unFocusBg){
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
     * 卸载
     */
    public void uninstallAction() { 
    	// When either AppHelper device check is true, reporting and uninstalling happen only after
    	// the confirm button in a MouseDialogActivity dialog. On other devices the same events are
    	// reported and the uninstall is requested at once, without asking.
    	if(AppHelper.isSelnolixTvDevice()||AppHelper.isTCLChaneel()){
    		MouseDialogActivity.show(context, "卸载", "是否卸载", new OnDialogClickListener() {
				
				@Override
				public boolean onConfirmClick() {
					Map<String, String> param = new HashMap<String, String>();
					param.put("GameName", mAppInfo.getAppName());
					StatisticsReporter.getInstance().reportEvent("UnInstallGame", true, -1, -1, param, true);
					TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UninstallGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
					AppUninstallHelper.uninstallApk(context, mAppInfo.getPackageName());
					uninstallList.add(mAppInfo.getPackageName());
					// Returning true from either button handler reports the click as handled to
					// the dialog.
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
    	}else{
    		Map<String, String> param = new HashMap<String, String>();
			param.put("GameName", mAppInfo.getAppName());
			StatisticsReporter.getInstance().reportEvent("UnInstallGame", true, -1, -1, param, true);
			TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UninstallGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
			
    		AppUninstallHelper.uninstallApk(context, mAppInfo.getPackageName());
    		 uninstallList.add(mAppInfo.getPackageName());
    	}
    	
    }
    /**
     * Detaches the current observer and deletes the download task for the APK URL, then sets
     * downloadState to 0 so a later updateAction can start again. listenerMap and mTaskObserver
     * are left as they are, so removeListener() still clears the map entry later.
     */
    public void removeObsever(){
    	if(null == mAppInfo){
    		TvLog.log(TAG, "removeObsever null == mAppInfo",false);
    	}else{
    		TvLog.log(TAG, mAppInfo.getPackageName() + "  uninstall game removeObsever", false);
    		TvGameHallDownloadManager.getInstance().removeDownloadObserver(mAppInfo.getApkFileUrl(),mTaskObserver);
    		TvGameHallDownloadManager.getInstance().deleteDownloadTask(mAppInfo.getApkFileUrl());
    		mAppInfo.downloadState = 0;
    	}
    }
    
    /**
     * Requires mAppInfo; throws NullPointerException before initData.
     */
    public boolean isUpdate() {
        return mAppInfo.mUpdateType != AppInfo.UpdateType.None;
    }
    
    /**
     * Returns null until initData has stored a non-null AppInfo.
     */
    public AppInfo getItemAppInfo() {
        if (mAppInfo != null) {
            return mAppInfo;
        } else {
            return null;
        }
    }
  
    /**
     * 更新
     */
    public void updateAction() {
         TvLog.log(TAG, "updateAction appName = " + mAppInfo.getAppName(), false);
         // State 3, set by onTaskCompleted when a file path exists, installs the downloaded file
         // without downloading again. State 0 starts a new download. Every other state leaves the
         // click with no effect.
         if (mAppInfo.downloadState == 3) {
             AppInstallHelper.getInstance().installApk(mAppInfo, mAppInfo.getAppName(),
                     mAppInfo.downloadFilePath(), null);
        } else if (mAppInfo.downloadState == 0
                || mAppInfo.downloadState == 0) {
             Map<String, String> param = new HashMap<String, String>();
             param.put("GameName", mAppInfo.getAppName());
             StatisticsReporter.getInstance().reportEvent("GameUpdate", true, -1, -1, param, true);
             TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
             // When this returns null, no task is created and no failure event is reported.
             String downloadFolder = HallFilePathHelper.getFilePathWithSpaceCheck(mAppInfo.getApkFileSize(),getContext(), mAppInfo.getApkFileUrl(), mAppInfo);
             if (downloadFolder != null) {
                 String downloadFileName = mAppInfo.getPackageName() + ".apk";
                 boolean isSuccess = TvGameHallDownloadManager.getInstance().startDownloadTask(
                         mAppInfo.getApkFileUrl(), downloadFolder, downloadFileName, mTaskObserver);
                 // Cleared before the result is known. On success, setIsDownloadTaskCreateOwn sets
                 // it back to true, and the package is added to the shared download list.
                 isDownloadTaskCreateOwn = false;
                 if (isSuccess) {
                     TvLog.logV(TAG,"GameManager download url=" + mAppInfo.getApkFileUrl());
                     setIsDownloadTaskCreateOwn(true);
                     GameApkDownloadHelper.downloadList.add(mAppInfo.getPackageName());
                 } else {
                	 TvLog.log(TAG, "isSuccess = false download is fail ",false);
                     // The failure event depends on mUpdateType: DownloadGameFail when there is no
                     // update, UpdateGameFail otherwise.
                     if (mAppInfo.mUpdateType == AppInfo.UpdateType.None) {
                         TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.DownloadGameFail.getValue(),
                                 mAppInfo.getAppName(),Long.toString(mAppInfo.getTvGameId()), 
                                 Integer.toString(mAppInfo.getVersionCode()), 0, "create task fail");
                     } else {
                         TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGameFail.getValue(),
                                 mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), 
                                 Integer.toString(mAppInfo.getVersionCode()), 0,"create task fail");
                     }
                 }
             }
        }
    }
    
    /**
     * downloadState becomes 1 at once, on the calling thread. The AppManager state change and the
     * UI refresh are posted to this view's message queue, so they run after the current call
     * returns.
     */
    public void setIsDownloadTaskCreateOwn(boolean bCreateOwn) {
        isDownloadTaskCreateOwn = bCreateOwn;
        mAppInfo.downloadState = 1;
        post(new Runnable() {
            public void run() {
                AppManager.getInstance().changeAppDownloadState(mAppInfo.getPackageName(), 1);
                updateToDownloadUI();
            }
        });
    }
    
    public boolean isShowPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }
    
    /**
     * isShowPopWindow already covers the null case. The fade-out animation is attached to the
     * content before dismiss, and only if the content exists.
     */
    public void dismissPopup() {
        if (mPopupWindow != null && isShowPopWindow()) {
            if (popwindow_contentview != null) {
                Animation animation = AnimationUtils.loadAnimation(context,
                        R.anim.popup_fade_out);
                popwindow_contentview.setAnimation(animation);
            }
            
            mPopupWindow.dismiss();
            
        }
    }
    
    /**updateUI
     * 设置界面显示
     */
	protected void updateUI(){
   		TvLog.log(TAG, "updateUI()", false);
   		// Drops the previous observer first. It stops receiving events, and its map entry is
   		// removed even if another view stored that entry.
   		if(mTaskObserver != null){
   			removeListener();
   		}
   		
		String url = mAppInfo.getApkFileUrl();

		// This reuses the observer stored for this URL only when this view created it; otherwise
		// the view creates its own.
		mTaskObserver = getListener(url);
		// Example: view A stored the observer for a URL, and view B calls update for the same URL.
		// B gets A's observer, sees mOwner == A, and creates its own. setListener then keeps A's
		// entry, so B's observer is registered with the manager only.
		if(null == mTaskObserver || mTaskObserver.mOwner != this){
			mTaskObserver = new GameManagerDownloadTaskObserver(url);
			setListener(url,mTaskObserver);
			TvLog.log(TAG, "updateUI　new GameManagerDownloadTaskObserver:"+ mTaskObserver, false);
		}
		TvGameHallDownloadManager.getInstance().addDownloadObserver(mTaskObserver.mUrl, mTaskObserver, true);
		// Shows the update tag only when mUpdateType is not None.
		settingUpdateTagImg.setVisibility(mAppInfo.mUpdateType != AppInfo.UpdateType.None?VISIBLE:INVISIBLE);
		gameTitleTv.setText(mAppInfo.getAppName());
    }
	
    /**
     * The checks run in order. State 2 shows the download bar. State 1 shows it at 0 with the
     * waiting text. Otherwise the indeterminate install bar appears only if isInstalling is true
     * and a device check holds. Any other case hides both bars, for example state 3 with
     * isInstalling false.
     */
    public void updateToDownloadUI() {
        TvLog.log(TAG, "updateToDownloadUI mAppInfo.downloadState = " + mAppInfo.downloadState + "   mAppInfo.isInstalling = " + mAppInfo.isInstalling, false);
        // Posting through mHandler means callers on any thread have the views changed on the
        // handler's looper.
        mHandler.post(new Runnable() {
            public void run() {
                TvLog.log(TAG, "updateToDownloadUI mAppInfo.downloadState = " + mAppInfo.downloadState, false);
                if (mAppInfo.downloadState == 2) {
                    gameDownloadProgressbar.setVisibility(View.VISIBLE);
                    gameInstallProgressbar.setVisibility(View.GONE);
                } else if (mAppInfo.downloadState == 1){
                    gameDownloadProgressbar.setVisibility(View.VISIBLE);
                    gameDownloadProgressbar.setProgress(0);
                    gameInstallProgressbar.setVisibility(View.GONE);
                    gameDownloadProcessText.setText("等待下载...  ");
                } else if ((mAppInfo.isInstalling)&&(AppHelper.isTCLChaneel()||AppHelper.isSelnolixTvDevice())) {
                    gameDownloadProgressbar.setVisibility(View.GONE);
                    gameInstallProgressbar.setVisibility(View.VISIBLE);
                    gameInstallProgressbar.setIndeterminate(true);
                    gameDownloadProcessText.setText("正在安装...  ");
                } else {
                    gameDownloadProgressbar.setVisibility(View.GONE);
                    gameInstallProgressbar.setVisibility(View.GONE);
                }
            }
        });
    }
	/**
	 * A null argument keeps the previous mAppInfo and shows a toast.
	 */
	public void initData(AppInfo info){
		TvLog.log(TAG, "initData", true);
        if (info != null) {
            mAppInfo = info;
        } else {
            Util.ShowToast(getContext(), "update GameItemView err info == null");
        }
	}
    /**
     * updateUI runs first, so the observer is registered before the progress widgets are
     * refreshed.
     */
    public void update(){
        if (mAppInfo != null) {
        	TvLog.log(TAG, " update" + mAppInfo.getAppName() + " " + this,false);
        	updateUI();
            setDetailImage(gameImageview);
            updateToDownloadUI();
        } else {
            Util.ShowToast(getContext(), "update GameItemView err info == null");
        }
    }
    
    /**
     * Does nothing when the settings image URL is null. A bitmap returned at once is shown
     * directly. Otherwise the default background is set, and the callback later sets whatever
     * bitmap it receives.
     */
    private void setDetailImage(ImageView showImg){
    	if (mAppInfo.getSettingImgUrl() != null) {
            // Fills the $W$ and $H$ placeholders of the URL template with 522 and 294.
            String thumbnailUrl = mAppInfo.getSettingImgUrl().replace("$W$", "522").replace("$H$", "294");
            final ImageView img = showImg;
            Bitmap bitmap = ThumbnailManager.getThumbnail(thumbnailUrl,  new OnGetBitmapListener() {  
                @Override
                public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
                    img.setImageDrawable(new BitmapDrawable(context.getResources(), bmp));
                    }
                });
            if (bitmap != null) {
                img.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            } else {
            	img.setBackgroundResource(R.drawable.bg_game_item_default_img_small);
                }
          }
    }
    
    /**
     * Removing the observer here means a tile attached again gets no progress updates until
     * update() runs again.
     */
    @Override
    protected void onDetachedFromWindow() {
		TvLog.log(TAG, "onDetachedFromWindow", false);
		super.onDetachedFromWindow();
		removeListener();
		
	}
    
	public void removeListener(){
		TvLog.log(TAG, "removeListener", false);
		if(null != mTaskObserver){
			TvGameHallDownloadManager.getInstance().removeDownloadObserver(mTaskObserver.mUrl, mTaskObserver);
			removeListener(mTaskObserver.mUrl);
			TvLog.log(TAG,"del GameManagerDownloadTaskObserver:" + mTaskObserver, false);
			mTaskObserver = null;
		}
	}
	
	/**
	 * All map access is synchronized on the map itself, so callbacks on other threads see a
	 * consistent map.
	 */
	public static GameManagerDownloadTaskObserver getListener(String url){
		synchronized (listenerMap) {
			GameManagerDownloadTaskObserver ret = null;
			if(listenerMap.containsKey(url)){
				ret = listenerMap.get(url);
			}
			return ret ;
		}
	}
	/**
	 * Put-if-absent: the first observer stored for a URL stays until removeListener(url), and
	 * later calls are ignored.
	 */
	public static void setListener(String url,GameManagerDownloadTaskObserver observer){
		synchronized (listenerMap) {
			if(!listenerMap.containsKey(url)){
				listenerMap.put(url, observer);
			}
		}
	}
	
	public static  void removeListener(String url){
		synchronized (listenerMap) {
			listenerMap.remove(url);
		}
	}
    /**
     * An inner class, so every callback acts on the mAppInfo and views of the tile that created
     * it. Each callback compares the task URL with that tile's current APK URL before changing
     * state.
     */
    public class GameManagerDownloadTaskObserver implements
            TvGameDownloadManagerBase.TvGameDownloadObserver {
        public String mUrl = null;
        private final SettingItemView mOwner = SettingItemView.this;

        public GameManagerDownloadTaskObserver(String url) {
            mUrl = url;
        }

        @Override
        public void onTaskCreated(DownloadTask task) {

        }

        @Override
        public void onTaskStarted(DownloadTask task) {
            
            // A matching start sets state 1, asks for the mask and fires the task-created
            // listener. The widget refresh is posted to the view's queue.
            if (mAppInfo != null && task.getTaskUrl().equals(mAppInfo.getApkFileUrl())) {
                mAppInfo.downloadState = 1;
                showDownloadMaskAndNum(true);            	
                if (mGameUpdateTaskCreatedListener != null) {
                	mGameUpdateTaskCreatedListener.onGameUpdateTaskCreated();
                }
                TvLog.log(TAG, "onTaskStarted　iTaskId:" + mAppInfo.downloadTaskId, false);
                post(new Runnable() {
                    public void run() {
                        updateToDownloadUI();
                    }
                });
            } else {
                TvLog.log(TAG, "onTaskStarted　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().endsWith(mAppInfo.getApkFileUrl())", true);
                }
        }
        
		@Override
		public void onTaskProgress(final DownloadTask task) {
            if (mAppInfo != null && task.getTaskUrl().equals(mAppInfo.getApkFileUrl())) {
			    // Progress callbacks are posted to the main looper explicitly, since the manager's
			    // calling thread is not shown to be the UI thread.
			    Handler mainHandler = new Handler(Looper.getMainLooper());
		        mainHandler.post(new Runnable() {
		            @Override
		            public void run() {
	                    updateToDownloadUI();
	                    // The same integer drives both the bar and the text. For example, 42 gives
	                    // a bar at 42 and the text "下载中42%  ".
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
		public void onTaskCompleted(DownloadTask task) {
            TvLog.log(TAG, "onTaskCompleted　iTaskId:" + mAppInfo.downloadTaskId + " lCode:" + task.mStatus, false);
            if (mAppInfo != null && task.getTaskUrl().equals(mAppInfo.getApkFileUrl())) {
                post(new Runnable() {
                    public void run() {
                        gameDownloadProgressbar.setProgress(100);
                        gameDownloadProcessText.setText("100%");
                    }
                });
                // Both listeners are registered before the state is updated. Later signature-check
                // and install events for this package or file path then refresh the tile.
                CheckGameSignatureHelper.getInstance().addCheckSignatureListener(mAppInfo.getPackageName(), new CheckSignatureNormalUIListener());
                AppInstallHelper.getInstance().addInstallListener(mAppInfo.downloadFilePath(),new NormalInstallListener());

                // A null path sets state 4, which updateAction ignores. A real path sets state 3,
                // so the next update click installs the file, and the mask is hidden.
                if (mAppInfo.downloadFilePath() == null) {
                    TvLog.log(TAG, "onComplete　iTaskId:" + mAppInfo.downloadTaskId + " path:" + mAppInfo.downloadFilePath(), true);
                    mAppInfo.downloadState = 4;
                } else {
                	mAppInfo.downloadState = 3;
                	showDownloadMaskAndNum(false);
                }
                isDownloadTaskCreateOwn = false; // 已经没有自己持有的下载任务了。
                
            } else {
                TvLog.log(TAG, "onComplete　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().equals(mAppInfo.getApkFileUrl())", true);
            }

        }

		@Override
        public void onTaskFailed(DownloadTask task) {
		    if (mAppInfo == null) {
		        Util.ShowToast(getContext(), "数据异常");
                return;
            }
            if (!isDownloadTaskCreateOwn && mTaskObserver != null) {
                TvGameHallDownloadManager.getInstance().addDownloadObserver(
                        mTaskObserver.mUrl, mTaskObserver,false); // 如果这个任务不是自己创建的，而是其他窗口创建的下载任务，在失败的时候，就不移除对UI刷新的监听。
			}else if(mTaskObserver != null && null!= TvGameHallDownloadManager.getInstance()){
				TvGameHallDownloadManager.getInstance().removeDownloadObserver(
                        mTaskObserver.mUrl, mTaskObserver);
			}
		    
		    TvLog.log(TAG, "SettingItemView Download Failed    mAppInfo="+mAppInfo+"    task.getTaskUrl()="+task.getTaskUrl()+"   mAppInfo.getApkFileUrl()="+mAppInfo.getApkFileUrl(), false);
		     if (mAppInfo == null || !task.getTaskUrl().equals(mAppInfo.getApkFileUrl())) {
                TvLog.log(TAG, "onTaskFailed　iTaskId:" + mAppInfo.downloadTaskId + " err:!task.getTaskUrl().endsWith(mAppInfo.getApkFileUrl())", true);
            }
            // The refresh is posted whether or not the URL matched, so the bars always reflect the
            // current state after a failure.
            post(new Runnable() {
                public void run() {
                    updateToDownloadUI();
                }
            });
        }
        
        @Override
        public void onTaskExtEvent(DownloadTask task) {
            
        }
		
    }
    
    /**
     * Of the four callbacks, only onSuccess changes the UI: it posts a refresh when the package
     * matches this tile. The others only log.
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
            if ( TextUtils.equals(packageName, mAppInfo.getPackageName())) {
                mHandler.post(new Runnable() {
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
    
	/**
	 * Sets isInstalling to true for the Installing and HasCallSystemInstall states, and to false
	 * for any other state, but only when the package matches. A refresh is then posted so
	 * updateToDownloadUI can show or hide the install bar.
	 */
	private class NormalInstallListener implements AppInstallHelper.IApkInstalledListener {
		@Override
		public void onApkInstalling(AppInstallHelper.InstallingState installState, String packageName) {
			TvLog.log(TAG, "onApkInstalling installState = " + installState + "  packageName = " + packageName, false);
			
		    if (SettingItemView.this.mAppInfo != null && packageName != null
		            && packageName.equals(SettingItemView.this.mAppInfo.getPackageName())) {
		        if (installState == AppInstallHelper.InstallingState.Installing || installState == AppInstallHelper.InstallingState.HasCallSystemInstall) {
	                SettingItemView.this.mAppInfo.isInstalling = true;
	            } else {
                    SettingItemView.this.mAppInfo.isInstalling = false;
                }
			}
			
		    if (TextUtils.equals(packageName, mAppInfo.getPackageName())) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateToDownloadUI();
                    }
                });
                 
            } 
	    }
	} // private class NormalInstallListener

}
