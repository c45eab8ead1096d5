/*
 * Recommend-page tile that inflates a layout, fills a game or operation info bar, loads its
 * thumbnail and, for game entries, mirrors download and install progress. updateData picks the
 * branch from info.elementType, lazily inflates the matching ViewStub through the init*Item
 * methods, then requests the image. For a game it resolves app from info.elementId and registers a
 * download observer, an install listener and an app manager observer. Their callbacks post view
 * work through handler and end in showGameModeNormal or showGameModeDownload, which switch the
 * info bar between the title-only layout and the progress layout. onFragmentDistory unregisters
 * all three.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallApplicationColorTheme;
import com.tencent.tvgamehall.hall.widget.SelectedBorderView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper.IApkInstalledListener;
import com.tencent.tvgamehall.helper.AppInstallHelper.InstallingState;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.AppManager.AppManagerObserver;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvGameHallDownloadNewManager.TvGameDownloadObserver;
import com.prilalia.providers.TvHallDownloadInfo;

public class RecommendItemModeUI extends RecommendItemBase{
	/**
	 * Log tag for every TvLog call in this class; subclasses declare their own TAG field, which
	 * hides this one only inside their own code.
	 */
	final String TAG = "RecommendItemModeGame";
	
	/**
	 * Inflated layout root; every child lookup goes through it, so initUI must run before
	 * initCommonItem, initGameItem or initOptItem.
	 */
	protected View root = null;
	
	protected ImageView imageView = null;//图片控件
	protected SelectedBorderView strokeView = null;	// 焦点框

	protected View bottomLine = null;
	/**
	 * progressBar, progressInfo and the three type icons exist only after initGameItem inflates
	 * the game ViewStub; they stay null for a tile that inflated the operation stub.
	 */
	protected ProgressBar progressBar = null;
	protected TextView progressInfo = null;
	protected View bgView = null;
	
	/**
	 * Also serves as the flag that a ViewStub was inflated: both init*Item methods skip all work
	 * once it is non-null.
	 */
	protected View infoBar = null;
	protected TextView gameTitle = null;
	protected View gameTypePhone = null;
	protected View gameTypeRemote = null;
	protected View gameTypeHandle = null;
	
	/**
	 * Its width switches between WRAP_CONTENT in normal mode and MATCH_PARENT in download mode,
	 * which is why both show methods cast its params to LinearLayout.LayoutParams.
	 */
	protected LinearLayout gameTypeBar = null;;
	
	/**
	 * Game bound to this tile, looked up by info.elementId; its game id keys the download observer
	 * and install listener, and its package name filters install and app-added events. Null for
	 * non-game tiles or ids AppManager does not know.
	 */
	protected AppInfo app = null;
	
	/**
	 * Switches the info bar to the progress layout: the type bar stretches, the title aligns left,
	 * and bar and text are reset to 0 and empty, so callers fill in the current state after
	 * calling it. Needs the game stub to be inflated.
	 */
	private void showGameModeDownload(){
		{
			TvLog.log(TAG, "showModeDownload:" + (app != null ? app.getPackageName() : null), false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gameTypeBar.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			gameTypeBar.setLayoutParams(params);
			gameTitle.setGravity(Gravity.LEFT);
			
			bottomLine.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressInfo.setVisibility(View.VISIBLE);
			progressInfo.setText("");
		}
	}
	
	/**
	 * Derives the layout from the download manager's current task status, not from the event that
	 * caused the call, so every callback uses it as a general refresh: a RUNNING or PENDING task
	 * keeps the progress layout, anything else hides it.
	 */
	private void showGameModeNormal(){
		{
			TvLog.log(TAG, "showGameModeNormal:" + (app != null ? app.getPackageName() : null), false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gameTypeBar.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			gameTypeBar.setLayoutParams(params);
			gameTitle.setGravity(Gravity.CENTER);
			
			TvHallDownloadInfo hallDownloadInfo = null;
			// Without an app there is no game id to look up, so hallDownloadInfo stays null and
			// the else branch hides the progress.
			if(app!=null){
				hallDownloadInfo = TvGameHallDownloadNewManager
						.getInstance().getTvGameHallInfo(app.getTvGameId());
			}
			
			if(hallDownloadInfo!=null 
					&& (hallDownloadInfo.getmStatus()==DownloadManager.STATUS_RUNNING
								|| hallDownloadInfo.getmStatus()==DownloadManager.STATUS_PENDING)){
				// Example: a running task at 42 shows the download layout, then the bar is set to
				// 42 and the text to 下载中42% (downloading 42%), overwriting the reset done inside
				// showGameModeDownload.
				showGameModeDownload();
				progressBar.setProgress(hallDownloadInfo.getProgress());
				progressInfo.setText("下载中"+hallDownloadInfo.getProgress()+"%");
			}else{
				// INVISIBLE rather than GONE, so the progress views keep their space in the info
				// bar.
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.setProgress(0);
				progressInfo.setVisibility(View.INVISIBLE);
				progressInfo.setText("");
			}
		}
	}
	
	/**
	 * Operation tiles carry no download or install state, so their normal mode only logs.
	 */
	private void showOptModeNormal(){
		{
			TvLog.log(TAG, "showOptModeNormal", false);
		}
	}
	
	/**
	 * Only a non-null bitmap is applied, and the view update is posted through handler like every
	 * callback in this class. The tag records the URL; the subclasses' focus handlers retry
	 * loading only while the tag is null.
	 */
	OnGetBitmapListener onGetBitmapListener= new OnGetBitmapListener() {
		@Override
		public void onGetThumbnail(int transID, boolean isSuccess, final String url, final Bitmap bmp) {
			if( bmp != null ){
				handler.post(new Runnable(){

					@Override
					public void run() {
						TvLog.log(TAG, "onGetThumbnail bmp:" + bmp, false);
						imageView.setImageBitmap(bmp);
						imageView.setTag(url);
					}
					
				});
			}
		}
	};
	
	/**
	 * Every callback posts to handler before touching views. Status changes other than start and
	 * progress just call showGameModeNormal, which re-reads the task status, so a task that is
	 * still running or pending keeps its progress layout.
	 */
	TvGameDownloadObserver onDownloadObserver = new TvGameDownloadObserver(){

		@Override
		public void onTaskExtEvent(TvHallDownloadInfo info) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					showGameModeNormal();
				}
			});
		}

		@Override
		public void onTaskCompleted(TvHallDownloadInfo info) {
			TvLog.log(TAG, "onTaskCompleted", false);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// On the two device types checked through AppHelper, completion shows a full
					// bar with 安装中 (installing) without changing the layout; elsewhere the status
					// refresh decides what stays visible.
					if(AppHelper.isTCLChaneel() || AppHelper.isSelnolixTvDevice()) {
						// 显示安装中ui
						progressBar.setProgress(100);
						progressInfo.setText("安装中");
					} else {
						showGameModeNormal();
					}
				}
			});

		}

		// Creation is ignored; the queued text appears once the task starts.
		@Override
		public void onTaskCreated(TvHallDownloadInfo info) {
			
		}

		@Override
		public void onTaskStarted(TvHallDownloadInfo info) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TvLog.log(TAG, "onTaskCreated showModeDownload", false);
					// 队列中 (queued) stays until the first progress callback replaces the text.
					showGameModeDownload();
					progressInfo.setText("队列中");
				}
			});
		}

		@Override
		public void onTaskProgress(TvHallDownloadInfo info) {
			// Captured before posting so the runnable shows this event's value. Example: 75 sets
			// the bar to 75 and the text to 下载中75%.
			final int pro = info.getProgress();
			TvLog.log(TAG, "onTaskCreated", false);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setProgress(pro);
					progressInfo.setText("下载中"+pro+"%");
					infoBar.invalidate();
				}
			});
		}

		@Override
		public void onTaskPause(TvHallDownloadInfo info) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					showGameModeNormal();
				}
			});
		}

		@Override
		public void onTaskFailed(TvHallDownloadInfo info) {
			TvLog.log(TAG, "onTaskFailed", false);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					showGameModeNormal();
				}
			});
		}};
		
		
	/**
	 * Sets the two-cell size before inflating; the subclass constructors call setViewRect again
	 * after this one returns, so their size is the one kept.
	 */
	public RecommendItemModeUI(int viewId, Context context,ViewMode mode) {
		super(context,mode);
		setViewRect(ViewModeInfo.VIEW_MODE_2_RECT.width, ViewModeInfo.VIEW_MODE_2_RECT.height);
		initUI(viewId);
	}

	protected void initUI(int viewId) {
		TvLog.log(TAG, "initUI", false);
		// Inflating with a null parent leaves the root's layout_ attributes unapplied; addView
		// then attaches it with default parameters.
		root = LayoutInflater.from(getContext()).inflate(viewId, null);
		
		initCommonItem();
		
		addView(root);
	}
	
	protected void initCommonItem(){
		TvLog.log(TAG, "initCommonItem", false);
		bgView = root.findViewById(R.id.recommend_item_bg);
		// 焦点框
		strokeView = (SelectedBorderView) root.findViewById(R.id.recommend_item_stroke);

		imageView = (ImageView) root.findViewById(R.id.recommend_item_icon);
		bottomLine = root.findViewById(R.id.recommend_item_bottom_line);
		// The divider may be missing from the layout, so its colour is only set when it is found.
		if( bottomLine != null ){
			bottomLine.setBackgroundColor(HallApplicationColorTheme.RecommendItemInfoColor);
		}
		
	}
	
	protected void initGameItem(){
		TvLog.log(TAG, "initGameItem", false);
		// Needs info set. Repeated calls are no-ops once infoBar exists, so whichever stub is
		// inflated first stays for the tile's lifetime; updateData and updateGameData both call
		// this.
		if( info != null && infoBar == null )
		{
			ViewStub viewStub = (ViewStub)root.findViewById(R.id.recommend_item_gameinfo_layout);
			// ViewStub.inflate replaces the stub in the hierarchy, so the views it adds are looked
			// up from root afterwards.
			viewStub.inflate();
			infoBar = root.findViewById(R.id.recommend_item_info_bar);
			progressBar = (ProgressBar) root.findViewById(R.id.recommend_item_progressbar);
			progressInfo = (TextView) root.findViewById(R.id.recommend_item_progressinfo);
			gameTitle = (TextView) root.findViewById(R.id.recommend_item_title);
			gameTypeHandle = root.findViewById(R.id.recommend_ctrl_handle);
			gameTypePhone = root.findViewById(R.id.recommend_ctrl_phone);
			gameTypeRemote = root.findViewById(R.id.recommend_ctrl_remote);
			gameTypeBar = (LinearLayout)root.findViewById(R.id.recommend_item_gametype_bar);
			
			infoBar.setBackgroundColor(HallApplicationColorTheme.RecommendItemInfoColor);
		}
	}
	
	protected void initOptItem(){
		TvLog.log(TAG, "initOptItem", false);
		// Same guard as initGameItem; only the title is looked up here, so the progress and type
		// fields stay as they were.
		if( info != null && infoBar == null )
		{
			ViewStub viewStub = (ViewStub)root.findViewById(R.id.recommend_item_optinfo_layout);
			viewStub.inflate();
			infoBar = root.findViewById(R.id.recommend_item_info_bar);
			gameTitle = (TextView) root.findViewById(R.id.recommend_item_title);
		}
	}
	
	/**
	 * Needs info set: without it the init guard does nothing and bgView.setBackgroundColor
	 * dereferences null info.
	 */
	public void updateGameData() {
		TvLog.log(TAG, "updateGameData", false);
		initGameItem();
		
		bgView.setBackgroundColor(info.backgroundColor);
		
		// Progress starts hidden; showGameModeNormal at the end shows it again only for a running
		// or pending task.
		infoBar.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setProgress(0);
		
		// The previous game's download observer and install listener are removed before app is
		// replaced, because they are keyed by its game id and would keep driving this tile for
		// that game.
		if( app != null ){
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(app.getTvGameId(),onDownloadObserver);
			AppInstallHelper.getInstance().removeInstallListener(app.getTvGameId(), silentInstallListener);
		}
		app = AppManager.getInstance().getApp(info.elementId);
		if (app != null && app.getAppName() != null) {
			gameTitle.setText(app.getAppName());
		} else {
			gameTitle.setText("");
		}
		// Each input icon uses GONE, so absent ones take no room in the type bar; a null app hides
		// all three and blanks the title.
		if(app != null && app.isPhoneAction()){
			gameTypePhone.setVisibility(View.VISIBLE);
		}else{
			gameTypePhone.setVisibility(View.GONE);
		}
		if( app != null && app.isHandleAction()){
			gameTypeHandle.setVisibility(View.VISIBLE);
		}else{
			gameTypeHandle.setVisibility(View.GONE);
		}
		if (app != null && app.isRemoteAction()) {
			gameTypeRemote.setVisibility(View.VISIBLE);
		} else {
			gameTypeRemote.setVisibility(View.GONE);
		}
		
		// Observers are registered only when the app is known locally. onFragmentDistory removes
		// the download and app observers and the install listener.
		if( app != null ){
			TvGameHallDownloadNewManager.getInstance().addDownloadObserver(app.getTvGameId(),onDownloadObserver);
			AppManager.getInstance().addObserver(appManagerObserver);
			// 静默安装
			AppInstallHelper.getInstance().addInstallListener(app.getTvGameId(), silentInstallListener);
		}

		showGameModeNormal();
	}

	/**
	 * Needs info set; only the title is filled, since operation tiles have no app or download
	 * state.
	 */
	public void updateOptData() {
		initOptItem();
		
		String title = info.getOptTitle();
		TvLog.log(TAG, "updateOptData:"+title, false);
		if (title != null) {
			gameTitle.setText(title);
		} else {
			gameTitle.setText("");
		}
		
		showOptModeNormal();
	}

	/**
	 * A bitmap returned at once is passed through the listener by hand with transID 0, so it is
	 * applied and tagged with the URL the same way a later callback would do it.
	 */
	public void updateImageData() {
		TvLog.log(TAG, "updateImageData", false);
		TvLog.log(TAG, "initUI  getThumbnail:" + info.imgUrl, false);
		Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
		if( bitmap != null ){
			onGetBitmapListener.onGetThumbnail(0, true, info.imgUrl, bitmap);
		}
	}

	@Override
	public void updateData(RecommendInfo data) {
		super.updateData(data);
		TvLog.log(TAG, "updateData data:" + data, false);
		if(data != null){
			info = data;
			
			if(info.elementType == 3){
				// The repeat call inside updateGameData then finds infoBar set and returns
				// straight away.
				initGameItem();
				updateGameData();
			}else if(info.elementType == 5){
				initOptItem();
				updateOptData();
			}
			
			updateImageData();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// A topic tile (elementType 4) has no info bar.
		if (!isSelected && infoBar != null) {
			// Unselected tiles start with the bar hidden; only the subclasses' focus handlers make
			// it visible.
			infoBar.setVisibility(View.INVISIBLE);
		}

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (infoBar != null) {
			// Hidden on every detach, so a reattached tile shows the bar again only once focus
			// handling sets it visible.
			infoBar.setVisibility(View.INVISIBLE);
		}

		super.onDetachedFromWindow();
	}

	@Override
	public void onFragmentDistory() {
		// Without an app no download observer or install listener was added, so there is nothing
		// to remove.
		if( app != null ){
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(app.getTvGameId(),onDownloadObserver);
			AppInstallHelper.getInstance().removeInstallListener(app.getTvGameId(), silentInstallListener);
		}
		// Removed whether or not app is set, since updateGameData may have registered it for an
		// earlier game before app became null.
		AppManager.getInstance().removeObserver(appManagerObserver);
		super.onFragmentDistory();
	}

	/**
	 * 选中焦点框动画
	 */
	protected void showItemSelectedView(boolean selected) {
		// The stroke view may be missing from the layout, in which case both visibility and
		// animation are skipped.
		if (null == strokeView) {
			return;
		}

		strokeView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		if(selected){
			strokeView.startLightAnimation();
		}else{
			strokeView.stopLightAnimation();
		}
	}

	/**
	 * A single instance per tile, so the object passed to addInstallListener is the same one later
	 * passed to removeInstallListener.
	 */
	private final SilentInstallListener silentInstallListener = new SilentInstallListener();

	private class SilentInstallListener implements IApkInstalledListener {

		public SilentInstallListener() {
		}

		@Override
		public void onApkInstalling(
				InstallingState installState, String packageName) {
			// Events for other packages, or while no game is bound, are ignored.
			if(app!=null && TextUtils.equals(packageName, app.getPackageName())){
				TvLog.logV(TAG, "RecommendItemModeGame SilentInstallListener onApkInstalling" + " installState=" + installState + " appInfo=" + packageName + " packageName=" + packageName);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TvLog.log(TAG, "onAppAdded showModeNormal:" + app, false);
						// On the two device types checked through AppHelper the progress layout
						// shows a full bar with 安装中 (installing); elsewhere the status refresh
						// decides.
						if(AppHelper.isTCLChaneel() || AppHelper.isSelnolixTvDevice()) {
							// 显示安装中ui
							showGameModeDownload();
							progressBar.setProgress(100);
							progressInfo.setText("安装中");
						} else {
							showGameModeNormal();
						}
					}
				});
			}
		}

	}
	
	/**
	 * Registered with AppManager for every app, so each event is filtered against the bound
	 * package name.
	 */
	AppManagerObserver appManagerObserver = new AppManagerObserver() {

		@Override
		public void onAppAdded(String packageName) {
			TvLog.log(TAG, "onAppAdded packageName :" + packageName, false);

			// With no app the comparison is against null, so only a null package name would match;
			// the local app below shadows the field and holds only the name for logging.
			if(TextUtils.equals(packageName, app != null ? app.getPackageName() : null)) {
				final String app= packageName;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TvLog.log(TAG, "onAppAdded showModeNormal:" + app, false);
						showGameModeNormal();
					}
				});
			}
		}

		@Override
		public void onAppRemoved(String packageName) {
			// Removal only logs; the tile keeps its current layout.
			TvLog.log(TAG, "onAppRemoved packageName= " + packageName, false);

		}
		
		@Override
		public void onAppInstallFailed(String packageName) {
			TvLog.log(TAG, "onAppInstallFailed packageName = " + packageName + "  app.getPackageName() = " + (app != null ? app.getPackageName() : null), false);
			
			// A failed install of this game falls back to whatever layout the download status
			// gives.
			if(TextUtils.equals(packageName, app != null ? app.getPackageName() : null)){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						showGameModeNormal();
					}
				});
			}
		}

		@Override
		public void onAppDownloadChange(String packagename, int postion) {
			TvLog.log(TAG, "onAppDownloadChange packageName = " + packagename, false);
		}

		@Override
		public void onAppDataUpdated(boolean isPreloadOnce, boolean isfirst) {
			TvLog.log(TAG, "onAppDataUpdated", false);
		}

	};
}
