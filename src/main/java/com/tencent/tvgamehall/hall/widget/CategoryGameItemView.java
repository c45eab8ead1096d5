/*
 * Fills one game tile in a category grid from an AppInfo and keeps it in step with download state
 * and a cover image that loads asynchronously. Views are looked up once in onFinishInflate, so
 * setContent and the other public methods need the inflated layout first. setContent writes the
 * text, icons, rating and install flag, and asks the download manager for a status that drives the
 * progress bar. It then shows a cached cover or a default image, and stores the cover URL as a
 * view tag so the listener can drop a late bitmap after the tile has been given another game.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallApplicationColorTheme;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

public class CategoryGameItemView extends GameItemLayout {
	private static final String TAG = CategoryGameItemView.class.getSimpleName();

	private ImageView mGameLogoView;
	private TextView mGameTitleView;
	private ImageView mPhoneImageView; 
	private ImageView mRemoteImageView;
	private ImageView mJoyPadImageView;
	private ImageView mGameInstallFlagView;
	private MyRatingBar mRatingBar;
	private ProgressBar mDownloadProgressBar;
	private View mRatingBarParent;

	public CategoryGameItemView(Context context) {
		this(context, null);
	}

	public CategoryGameItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CategoryGameItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGameLogoView = (ImageView)findViewById(R.id.game_item_logo);
		mGameTitleView = (TextView)findViewById(R.id.game_item_name_tv);
		mPhoneImageView = (ImageView)findViewById(R.id.game_action_phone_img);
		mRemoteImageView = (ImageView)findViewById(R.id.game_action_remoteControl_img);
		mJoyPadImageView = (ImageView)findViewById(R.id.game_action_handle_img);
		
		mGameInstallFlagView = (ImageView)findViewById(R.id.game_item_install_flag);
		mRatingBar = (MyRatingBar)findViewById(R.id.game_item_level_n);
		mDownloadProgressBar = (ProgressBar)findViewById(R.id.game_item_download_progressbar);
		mRatingBarParent = findViewById(R.id.game_detail_layout);
		
		// The details strip takes its background from the app-wide color theme, overriding any
		// background set in the layout.
		mRatingBarParent.setBackgroundColor(HallApplicationColorTheme.CategoryGameInfoColor);
	}
	
	private void setClientControlPicture(AppInfo appInfo) {
	    // Each input method the game supports shows its icon, and unsupported ones are GONE, so
	    // the remaining icons close up.
	    mPhoneImageView.setVisibility(appInfo.isPhoneAction() ? VISIBLE : GONE);
        mRemoteImageView.setVisibility(appInfo.isRemoteAction() ? VISIBLE : GONE);
        mJoyPadImageView.setVisibility(appInfo.isHandleAction() ? VISIBLE : GONE);
	}
	
	private void updateProgressBarUI(AppInfo appInfo) {
        TvHallDownloadInfo tvHallDownloadInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(appInfo.getTvGameId());
        // No download record counts as status 0, which falls to the default branch and hides the
        // bar.
        int status = tvHallDownloadInfo != null ? tvHallDownloadInfo.getmStatus() : 0; 
        switch (status) {
        // Status 1 resets progress to 0 before showing the bar, so no old value appears; status 2
        // shows the bar but keeps its current progress.
        case 1:
            mDownloadProgressBar.setProgress(0);
            showDownloadProgressBar(true);
            break;
        case 2:
            showDownloadProgressBar(true);
            break;
        case 8:
            showDownloadProgressBar(false);
            break;
        case 16:
            // 保持当前进度条状态
            break;
        default:
            showDownloadProgressBar(false);
            break;
        }
	}
	

    private void setDefaultImage() {
    	if(mGameLogoView != null) {
    		mGameLogoView.setScaleType(ImageView.ScaleType.CENTER);
    		mGameLogoView.setBackgroundResource(R.color.category_default_bgcolor);
    		mGameLogoView.setImageResource(R.drawable.ic_category_default);
    	}
    }
    
    private void setImagePicture(Bitmap bmp) {
    	if(mGameLogoView != null) {
    		// Resource 0 clears the placeholder background set by setDefaultImage, and FIT_XY
    		// stretches the cover over the whole view, ignoring its aspect ratio.
    		mGameLogoView.setBackgroundResource(0);
    		mGameLogoView.setScaleType(ImageView.ScaleType.FIT_XY); 
    		mGameLogoView.setImageBitmap(bmp);
    	}
    }
    
	public void setContent(AppInfo appInfo) {
		// A null AppInfo leaves the tile showing whatever it showed before.
		if(appInfo != null) {
			mGameTitleView.setText(appInfo.getAppName());
			setClientControlPicture(appInfo);

			mRatingBar.setRating(appInfo.getStarLevel());
			mGameInstallFlagView.setVisibility(appInfo.isInstalled ? View.VISIBLE:View.GONE);
			updateProgressBarUI(appInfo);
			
			// Every occurrence of each placeholder is replaced. Example: "img_$W$x$H$.jpg" is
			// requested as "img_354x474.jpg".
			String url = appInfo.getHomepageImgUrl().replace("$W$", "354").replace("$H$", "474");
			// A non-null result is shown at once; otherwise the default image stays until the
			// listener delivers the bitmap for this same URL.
			Bitmap bmp = ThumbnailManager.getThumbnail(url, mGetGameImageListener);
			if(bmp != null) {
				setImagePicture(bmp);
			} else {
				setDefaultImage();
			}
			// 记录当前图片url，回调时用于校验
			setTag(R.id.view_tag_key_id, url);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Selection also drives the rating strip, on top of the border and zoom done by
		// GameItemLayout.
		showRatingBar(selected);
	}
	
	/**
	 * 根据选中状态显示或隐藏ratingbar
	 * */
	public void showRatingBar(boolean bShow) {
		// INVISIBLE rather than GONE keeps the strip's space, so the tile does not shift when
		// selection changes.
		mRatingBarParent.setVisibility(bShow?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * 显示安装中的进度条
	 * */
	public void showInstallingProgressBar() {
		mDownloadProgressBar.setVisibility(View.VISIBLE);
		// Indeterminate mode ignores the progress value; showDownloadProgressBar switches it off
		// again.
		mDownloadProgressBar.setIndeterminate(true);
	}

	/**
	 * 显示下载中的进度及设置进度条的状态
	 * @param bShow
	 * */
	public void showDownloadProgressBar(boolean bShow) {
		// Clearing indeterminate mode first means a bar left in installing mode goes back to real
		// progress or is hidden.
		mDownloadProgressBar.setIndeterminate(false);
		mDownloadProgressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置进度条的进度
	 * @param progress
	 * */
	public void updateDownloadProgress(int progress) {
		mDownloadProgressBar.setProgress(progress);
	}
	
    private OnGetBitmapListener mGetGameImageListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url, Bitmap bmp) {
            // The tag check drops bitmaps for a URL this tile no longer shows, for example after
            // setContent ran again for another game before the first load finished.
            if(isSuccess && bmp != null) {
            	String tag = (String)getTag(R.id.view_tag_key_id);
            	if (tag != null && tag.equals(url)) {
            		setImagePicture(bmp);
            	}                
            } else {
                // Failed or empty loads leave the default image in place and are only logged.
                TvLog.log(TAG, "onGetThumbnail isSuccess=" + isSuccess + " url=" + url, true);
            }
        }
    };
}
