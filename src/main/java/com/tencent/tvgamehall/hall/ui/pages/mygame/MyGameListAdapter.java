/*
 * Feeds a horizontal list of the user's games. Each row is a HorizontalListAppItemView bound to
 * one AppInfo, with padding that depends on its position and its own click and focus listeners. On
 * focus, triggerItemAnim scales the row, clears the previously focused row through lastView and
 * requests the item's large background image. The bitmap reaches the fragment through
 * mOnGetBitmapListener only if it still matches the selected item. Clicks record startGameIndex,
 * may mark a downloaded game as installing, and hand the game to GameItemClickHelper.
 * setDownloadObserver must run before the first getView.
 */
package com.tencent.tvgamehall.hall.ui.pages.mygame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.HorizontalListAdapter;
import com.tencent.tvgamehall.hall.widget.HorizontalListAppItemView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.tencent.tvgamehall.helper.thumbnail.BigBitmapCacheManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.prilalia.providers.DownloadManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MyGameListAdapter extends HorizontalListAdapter {

	private String TAG = MyGameListAdapter.class.getSimpleName();

	private Context context = null;
	
	private MyGameFragment mGameFragment = null;
	
	private List<AppInfo> sortMyGameList = null;//我的游戏列表
	
	private Animation mItemAnimation = null;//过渡动画
	
	private static final int ZOOM_ANIMATION = 200;//动画时间
	
	private static final float ZOOM_FACTOR = 1.15f;//缩放效果比例
	
	/**
	 * Row that last received the zoom; lets the next focused row, or viewClearAnimation(null),
	 * undo its scale and selection mark.
	 */
	private View lastView = null;
	
	private int paddingFirst;//左边留白
	private int paddingCenter;//中间留白
	private int paddingLast;//右边留白
	
	private int startGameIndex = 0;//点击启动(想玩)的游戏icon
	
    /**
     * Maps game id to package name for every bound row; getView uses its keys to register the
     * download observer once per game id.
     */
    private ConcurrentHashMap<Integer, String> mDownloadObservers = null;//下载观察者
    
    private TvGameHallDownloadNewManager.TvGameDownloadObserver mGameDownloadTaskObserver = null;//下载观察者
	
	/**
	 * Reads the three padding dimensions once from the fragment's activity resources. The list is
	 * kept by reference, so later changes to it show up through getCount and getItem.
	 */
	public MyGameListAdapter(MyGameFragment fragment, List<AppInfo> sortMyGameList) {
		mGameFragment = fragment;
		this.context = fragment.getActivity();
		this.sortMyGameList = sortMyGameList;
		paddingCenter = (int) context.getResources().getDimension(R.dimen.mygame_list_item_padding);
		paddingFirst  = (int) context.getResources().getDimension(R.dimen.mygame_list_item_paddingFirst);
		paddingLast   = (int) context.getResources().getDimension(R.dimen.mygame_list_item_paddingLast);
	}

	@Override
	public int getCount() {
		// Stays zero for both a null and an empty list.
		int count = 0;
		if ( sortMyGameList != null && sortMyGameList.size() > 0 ) {
			count = sortMyGameList.size();
		}
		return count;
	}

	@Override
	public AppInfo getItem(int positon) {
		AppInfo item = null;
		if ( sortMyGameList != null ) {
			int listSize = sortMyGameList.size();
			// Negative or out-of-range positions give null instead of throwing; onGetThumbnail
			// checks for that null when mSelectPosition does not match a row.
			if ( listSize > 0 && positon >= 0 && positon < listSize ) {
				item = sortMyGameList.get(positon);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int arg0) {
		// The position itself serves as the id, so ids shift when the list changes.
		return arg0;
	}
	
	public void setDownloadObserver(ConcurrentHashMap<Integer, String> mDownloadObservers, TvGameHallDownloadNewManager.TvGameDownloadObserver mGameDownloadTaskObserver) {
		this.mDownloadObservers = mDownloadObservers;
		this.mGameDownloadTaskObserver = mGameDownloadTaskObserver;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are and only new ones are created; every row is then
		// rebound below.
		if (convertView == null) {
			convertView = new HorizontalListAppItemView(context, null);
		}
		
		AppInfo appDataItem = getItem(position);
		((HorizontalListAppItemView) convertView).initData(appDataItem);//初始化数据
		((HorizontalListAppItemView) convertView).updateUI(HorizontalListAppItemView.TAG_MODE.TAG_UPDATE_MODE);
		
		// Listeners are rebuilt on every bind, so a recycled view acts on its current position
		// rather than the one it was first created for.
		MyOnClickListener myOnClickListener = new MyOnClickListener(position);
		MyOnFoucusChangeListener myOnFoucusChangeListener = new MyOnFoucusChangeListener(position);
		
		convertView.setOnClickListener(myOnClickListener);
		convertView.setOnFocusChangeListener(myOnFoucusChangeListener);
		
		// Position 0 wins over the last-position test, so a one-item list gets paddingFirst on the
		// left and paddingCenter on the right, never paddingLast.
		if (position == 0) {
			convertView.setPadding(paddingFirst, 0, paddingCenter, 0);
		} else if (position == getCount() - 1) {
			convertView.setPadding(paddingCenter, 0, paddingLast, 0);
		} else {
			convertView.setPadding(paddingCenter, 0, paddingCenter, 0);
		}

		// mSelectPosition is the inherited selection index. The row at that index is made
		// focusable and takes focus; if focus moves, MyOnFoucusChangeListener fires, which starts
		// the zoom and the background load.
		if ( position == mSelectPosition ) {
			// 设置默认选中项
			if (!convertView.isFocusable())
				convertView.setFocusable(true);
			convertView.requestFocus();
			TvLog.log(TAG, "requestFocus adapter getView(),position:" + position
					+ " view:" + convertView + " Focusable:"
					+ convertView.isFocusable() + " IsShown:"
					+ convertView.isShown() + " hasFocus:"
					+ convertView.hasFocus(), false);
		}
		
		// Registers with the download manager only for game ids not yet in the shared map, so
		// rebinding the same game does not add the observer twice; put then records or refreshes
		// the package name. The map must be set through setDownloadObserver first, or this line
		// throws.
		if(!mDownloadObservers.containsKey(appDataItem.getTvGameId())){
			TvGameHallDownloadNewManager.getInstance().addDownloadObserver(
			appDataItem.getTvGameId(), mGameDownloadTaskObserver);
		}
		mDownloadObservers.put(
				appDataItem.getTvGameId(),
				appDataItem.getPackageName());
		
		//先恢复状态  查询是否有安装任务
		if (AppHelper.containsSilentInstallApk(appDataItem.getPackageName())) {
			((HorizontalListAppItemView) convertView).showInstallingProgressBar();
		}
		return convertView;
	}
	
	/**
	 * Holds the bound position and, on focus change, zooms and selects the row or clears it.
	 */
	private class MyOnFoucusChangeListener implements View.OnFocusChangeListener {
		
		private int appIndex;
		
		public MyOnFoucusChangeListener(int appIndex){
			this.appIndex = appIndex;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TvLog.log(TAG, "onFocusChange View is " + v, false);
			if (hasFocus) {
				// Uses List.get directly, so a position that has left the list since binding
				// throws instead of giving null.
				triggerItemAnim(v, appIndex, sortMyGameList.get(appIndex));
			} else {
				viewClearAnimation(v);
			}
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		
		private int appIndex = -1;
		
		public MyOnClickListener(int appIndex) {
			this.appIndex = appIndex;
		}

		@Override
		public void onClick(View view) {
			// Uses List.get rather than getItem, so the null check below only catches a null
			// stored in the list.
			final AppInfo appInfo = sortMyGameList.get(appIndex);
			if (appInfo == null) {
				TvLog.log(TAG, "this game not found!", false);
				return;
			}
			// Remembered for getStartGameIndex, which reports the last clicked position.
			startGameIndex = appIndex;
			TvLog.log(TAG,
					"MyOnClickListener-onClick game = " + appInfo
							+ "  startGameIndex = " + startGameIndex, false);
			
			TLogReporter.reportTvAdert(appInfo.getAppName(), "" + appInfo.getTvGameId(), "MyGamePage", "" + startGameIndex, "NULL", "NULL");
			if (view instanceof HorizontalListAppItemView) {
				//已下载完成但尚未安装时 主动触发一次安装
				TvHallDownloadInfo tvHallDownloadInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(appInfo.getTvGameId());
				// Shows the installing bar at once when the game is not already installing, its
				// download record is successful with a file name, and one of the two AppHelper
				// device checks passes. Setting isInstalling keeps repeat clicks from doing this
				// again.
				if(!appInfo.isInstalling && tvHallDownloadInfo != null && tvHallDownloadInfo.getmStatus() == DownloadManager.STATUS_SUCCESSFUL && tvHallDownloadInfo.getmFileName() != null &&( AppHelper.isSelnolixTvDevice() || AppHelper.isTCLChaneel())){
					appInfo.isInstalling = true;
					((HorizontalListAppItemView) view).showInstallingProgressBar();
				}
			}
			// Runs for every non-null game, whether or not the installing bar was shown.
			GameItemClickHelper.getInstance().processGameItemClickEvent(context, appInfo);
		}
		
	}
	
	/**
	 * 停止当前小icon动画过渡并且打标
	 * 
	 * @param view
	 */
	public void viewClearAnimation(View view) {
		TvLog.log(TAG, "viewClearAnimation view = " + view, false);
		// A null view falls back to lastView; the cast expects every row to be a
		// HorizontalListAppItemView.
		if (view != null) {
			view.clearAnimation();
			((HorizontalListAppItemView) view).setSelection(false);
		} else if (lastView != null) {
			lastView.clearAnimation();
			((HorizontalListAppItemView) lastView).setSelection(false);
		}
	}
	
	/**
	 * 触发小icon动画过渡
	 * 
	 * @param view
	 * @param position
	 * @param mAppInfo
	 */
	public void triggerItemAnim(View view, int position, AppInfo mAppInfo) {
		TvLog.log(TAG, "triggerItemAnim view= " + view, false);
		if (view != null) {
			// One ScaleAnimation is built lazily and shared by all rows: it scales from 1.0 to
			// 1.15 around the row's centre over 200 ms, and fillAfter keeps the end state.
			if (mItemAnimation == null) {
					mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR,
							1.0f, ZOOM_FACTOR, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mItemAnimation.setFillAfter(true);
				mItemAnimation.setDuration(ZOOM_ANIMATION);
			}
			view.startAnimation(mItemAnimation);
			// Only a different previous row is cleared; refocusing the same row just restarts its
			// zoom. Both branches store the new row.
			if ((lastView != null) && (lastView != view)) {
				viewClearAnimation(lastView);
				lastView = view;
			} else {
				lastView = view;
			}
			
			// 图标尚未下载时重新加载图标
			if (!((HorizontalListAppItemView) view).getMyGameIconDownloadFlag()) {
				TvLog.log(TAG, "triggerItemAnim updateIcon position = " + position + " mAppInfo=" + mAppInfo, false);
				((HorizontalListAppItemView) view).updateIcon();
			}
			((HorizontalListAppItemView) view).setSelection(true);
			// Loads the large background for the focused game; with a null AppInfo it only logs.
			setBackgroundImage(mAppInfo);
		}
	}
	
	/**
	 * 展示背景大图
	 * 
	 */
	public void setBackgroundImage(AppInfo mAppInfo) {
		TvLog.log(TAG, "setBackgroundImage", false);
		if (mAppInfo == null) {
			TvLog.log(TAG, "setBackgroundImage mAppInfo == null", false);
			return;
		}
		// The URL is the image prefix plus the post image name with $N$ replaced by 1, so prefix
		// A/ and post image b_$N$.jpg give A/b_1.jpg.
		if(mAppInfo.getImgUrlPrefix()!=null){
			String bgUrl = mAppInfo.getImgUrlPrefix() + mAppInfo.getPostImg().replace("$N$", "1");
			Bitmap bitmap = BigBitmapCacheManager.getInstance().getThumbnail(
					bgUrl, mOnGetBitmapListener);
			// A cached bitmap is delivered at once through the same listener with transaction id
			// 0; a miss only logs here.
			if (bitmap != null) {
				mOnGetBitmapListener.onGetThumbnail(0, true, bgUrl, bitmap);
			} else {
				TvLog.log(TAG, "setBackgroundImage bitmap == null", false);
			}
		}else {
			TvLog.log(TAG, "setBackgroundImage getImgUrlPrefix == null", false);
		}
	}
	
	public int getStartGameIndex() {
		return startGameIndex;
	}
	
	/**
	 * Drops results unless the list has focus and the URL starts with the image prefix of the item
	 * at mSelectPosition, so a bitmap for a row no longer selected does not replace the
	 * background. A matching null bitmap falls back to the default drawable.
	 */
	private OnGetBitmapListener mOnGetBitmapListener = new OnGetBitmapListener() {

		@Override
		public void onGetThumbnail(int transID, boolean isSuccess, String url,
				Bitmap bmp) {
			TvLog.log(TAG,
					"onGetThumbnail mSelectPosition:" + mSelectPosition
							+ " url:" + url, false);
			AppInfo app = getItem(mSelectPosition);
			if (app != null) {
				if (listViewHasFocues && (url != null) && (app.getImgUrlPrefix() != null)
						&& url.startsWith(app.getImgUrlPrefix())) {
					if (bmp != null) {
						mGameFragment.changeBackground(bmp, true);
						TvLog.log(TAG, "onGetThumbnail BackgroundRecorder change", false);
					} else {
						mGameFragment.changeBackground(R.drawable.bg_gamemanager, false);
					}
				} else {
					TvLog.log(TAG,
							"onGetThumbnail this app is not current select position. mSelectPosition = "
									+ mSelectPosition, false);
				}
			} else {
				TvLog.log(TAG,
						"onGetThumbnail the current is null.", false);
			}
		}
	};
}
