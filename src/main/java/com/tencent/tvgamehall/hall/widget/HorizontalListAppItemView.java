/*
 * Shows one app tile in a horizontal list: its name, a thumbnail, a corner badge, a download or
 * install progress overlay and a selection border. initData must run before updateUI or
 * updateIcon, which otherwise only show an error toast. updateUI fills the name and icon, picks
 * the badge from the TAG_MODE, then reads the app's download record from
 * TvGameHallDownloadNewManager and drives the progress helpers. showDownloadProgressBar and
 * setSelection share isDownloading and isSelected, and the mask with its progress text is visible
 * only while both are true. Thumbnails come from ThumbnailManager, and mGameIconDownload records
 * whether a real image is showing.
 */
package com.tencent.tvgamehall.hall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

public class HorizontalListAppItemView extends LinearLayout {
    /**
     * Inflates the layout at construction, so every child view is found before initData or
     * updateUI can touch them.
     */
    public HorizontalListAppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    /**
     * Selects which badge updateUI shows and which AppInfo flags decide its visibility.
     */
    public enum TAG_MODE {
        TAG_NO_MODE, TAG_UPDATE_MODE, TAG_INSTALLED_MODE, TAG_UPDATE_INSTALLED_MODE
    }

    private final String TAG = HorizontalListAppItemView.class.getSimpleName();
    protected AppInfo mAppInfo = null;
    private View mRootView = null;
    private SelectedBorderView mSelectedView = null;
    private ImageView mTagView = null;
    /**
     * True once a fetched thumbnail has been set on the image. The listener sets it back to false
     * when a fetch gives no bitmap.
     */
    private boolean mGameIconDownload = false;

    protected void initUI() {
        // The layout is inflated with no parent, so its root's XML layout params are dropped, and
        // addView gives it this LinearLayout's default params.
        mRootView = inflate(getContext(), R.layout.horizontallist_item, null);
        addView(mRootView);

        mSelectedView = (SelectedBorderView) mRootView
                .findViewById(R.id.selected_border_view);
        mGameFrameLayout = (FrameLayout) mRootView
                .findViewById(R.id.game_image_frameLayout);
        mGameItemImage = (ImageView) mRootView.findViewById(R.id.game_image_tv);
        mGameItemName = (TextView) mRootView.findViewById(R.id.game_name_tv);
        mTagView = (ImageView) mRootView.findViewById(R.id.setting_item_tag);

        mDownloadProgressBar = (ProgressBar) mRootView.findViewById(R.id.game_item_download_progressbar);
        mDownloadBackMask = mRootView.findViewById(R.id.game_item_download_BackMask);
        mDownloadProgressNum = (TextView) mRootView.findViewById(R.id.game_item_download_progressNum);
        // Only the tile itself can take focus; none of the inflated children ever receive it.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * A null info keeps whatever AppInfo was set before. Nothing is redrawn here, so callers must
     * follow with updateUI.
     */
    public void initData(AppInfo info) {
        TvLog.log(TAG, "initData", true);
        if (info != null){
            mAppInfo = info;
        } else {
            Util.ShowToast(getContext(), "initData HorizontalListAppItemView err info == null");
        }
    }

    public void updateUI(TAG_MODE tagmode) {
        TvLog.log(TAG, "updateUI", true);
        if (mAppInfo != null) {
            mGameItemName.setText(mAppInfo.getAppName());
            setIconImage(mGameItemImage, mAppInfo);
            // In TAG_UPDATE_INSTALLED_MODE an installed app with a pending update shows the update
            // badge, an installed app with no update shows the installed badge, and an app that is
            // not installed shows no badge even if an update exists.
            switch (tagmode) {
                case TAG_NO_MODE:
                    mTagView.setVisibility(View.INVISIBLE);
                    break;
                case TAG_UPDATE_MODE:
                    mTagView.setImageResource(R.drawable.ic_manager_update_bg);
                    mTagView.setVisibility(mAppInfo.mUpdateType != AppInfo.UpdateType.None ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_INSTALLED_MODE:
                    mTagView.setImageResource(R.drawable.ic_hall_installed);
                    mTagView.setVisibility(mAppInfo.isInstalled ? View.VISIBLE : View.INVISIBLE);
                    break;
                case TAG_UPDATE_INSTALLED_MODE:
                    if (mAppInfo.isInstalled) {
                        if (mAppInfo.mUpdateType != AppInfo.UpdateType.None) {
                            mTagView.setImageResource(R.drawable.ic_manager_update_bg);
                        } else {
                            mTagView.setImageResource(R.drawable.ic_hall_installed);
                        }
                        mTagView.setVisibility(View.VISIBLE);
                    } else {
                        mTagView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            // Runs after the name, icon and badge are set, so it works on a fully filled tile.
            updateProgressBarUI();
        } else {
            Util.ShowToast(getContext(), "update GameItemView err info == null");
        }
    }

    private void updateProgressBarUI(){
        // When the manager has no record for this game id, the status stays 0 and falls to the
        // default case, which hides the bar.
        TvHallDownloadInfo tvHallDownloadInfo = TvGameHallDownloadNewManager
                .getInstance().getTvGameHallInfo(mAppInfo.getTvGameId());
        int downloadStatus = 0;
        if (tvHallDownloadInfo != null) {
            downloadStatus = tvHallDownloadInfo.getmStatus();
        }
        // Status codes as reported by the download provider
        switch (downloadStatus) {
            case 2:
                showDownloadProgressBar(true);
                break;
            // The same status shows an indeterminate installing bar only while
            // mAppInfo.isInstalling is set; otherwise the bar is hidden.
            case 8:
                if (mAppInfo.isInstalling) {
                    showInstallingProgressBar();
                } else {
                    showDownloadProgressBar(false);
                }
                break;
            case 1:
                // The progress is zeroed and the bar shown, then updateDownloadProgressNumText
                // sets the progress to 2 and starts the flashing pulse with the waiting text.
                mDownloadProgressBar.setProgress(0);
                showDownloadProgressBar(true);
                updateDownloadProgressNumText("等待下载...", true);
                break;
            // Leaves the bar, mask and text exactly as they were before this call.
            case 16:
                break;
            default:
                showDownloadProgressBar(false);
                break;
        }
    }

    /**
     * Pulses alpha between 0.1 and 1.0 over 200 ms each way, reversing forever, so one full pulse
     * takes 400 ms. It runs until viewClearFlashAnimation clears it.
     */
    private void viewTriggerFlashAnimation(View curV){
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        mAlphaAnimation.setDuration(200);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        curV.setAnimation(mAlphaAnimation);
        mAlphaAnimation.start();
    }

    private void viewClearFlashAnimation(View curV){
        curV.clearAnimation();
    }

    /**
     * Does not change isDownloading, so the mask and text keep their current visibility. Only the
     * text and the indeterminate bar change, and the text gets no flash.
     */
    public void showInstallingProgressBar(){
        mDownloadProgressBar.setVisibility(View.VISIBLE);
        mDownloadProgressBar.setIndeterminate(true);
        updateDownloadProgressNumText("正在安装...", false);
    }

    public void showDownloadProgressBar(boolean isShow){
        TvLog.log(TAG, "showDownloadProgressBar show:"+isShow, false);
        // The pulse is cleared before hiding so it does not keep running on an invisible bar.
        if(!isShow) viewClearFlashAnimation(mDownloadProgressBar);
        mDownloadProgressBar.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        // Always turns indeterminate off, so this call also ends the installing spinner from
        // showInstallingProgressBar.
        mDownloadProgressBar.setIndeterminate(false);
        isDownloading = isShow;
        showDownloadMaskAndNum(isSelected&isDownloading);
    }

    /**
     * Clears any waiting pulse once real progress arrives. For example, pr = 37 sets the bar to 37
     * and the text to the download label followed by "37%" and two spaces. Visibility is left
     * unchanged.
     */
    public void updateDownloadProgress(int pr){
        viewClearFlashAnimation(mDownloadProgressBar);
        mDownloadProgressBar.setProgress(pr);
        mDownloadProgressNum.setText("下载中" + pr+"%"+"  ");
    }

    public void updateDownloadProgressNumText(String text, boolean isAnima){
        if (isAnima) {
            // A progress of 2 keeps a thin sliver of bar visible while it flashes; without the
            // animation the bar is reset to empty.
            mDownloadProgressBar.setProgress(2);
            viewTriggerFlashAnimation(mDownloadProgressBar);
        } else {
            mDownloadProgressBar.setProgress(0);
        }
        mDownloadProgressNum.setText(text+"  ");
    }

    /**
     * The mask and the progress text are always shown and hidden together.
     */
    public void showDownloadMaskAndNum(boolean isShow){
        mDownloadBackMask.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mDownloadProgressNum.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean getMyGameIconDownloadFlag() {
        return mGameIconDownload;
    }

    public void updateIcon(){
        TvLog.log(TAG, "updateIcon", true);
        if (mAppInfo != null) {
            setIconImage(mGameItemImage, mAppInfo);
        } else {
            Util.ShowToast(getContext(), "updateIcon err info == null");
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setSelection(boolean isSelected) {
        // Stored before the mask update, so showDownloadProgressBar later combines the current
        // selection with its own downloading flag.
        this.isSelected = isSelected;
        showDownloadMaskAndNum(isDownloading&isSelected);
        if (!isSelected) {
            if (mSelectedView != null) {
                // The light animation is stopped before the border is hidden, and the border is
                // made visible before its animation starts.
                mSelectedView.stopLightAnimation();
                mSelectedView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mSelectedView != null) {
                mSelectedView.setVisibility(View.VISIBLE);
                mSelectedView.startLightAnimation();
            }
        }
    }


    private FrameLayout mGameFrameLayout;
    private ImageView mGameItemImage;
    private TextView mGameItemName;
    private View mDownloadBackMask;
    private ProgressBar mDownloadProgressBar;
    private TextView mDownloadProgressNum;
    private boolean isDownloading = false;
    private boolean isSelected = false;


    /**
     * Receives thumbnails that ThumbnailManager delivers through it. A null bitmap replaces the
     * icon with the default image and clears mGameIconDownload.
     */
    private OnGetBitmapListener mOnGetBitmapListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int id, boolean success, String url, Bitmap bmp) {
            if (bmp != null) {
                mGameItemImage.setImageDrawable(new BitmapDrawable(HallApplication.getApplication().getResources(),
                        bmp));
                mGameIconDownload = true;
            } else {
                mGameItemImage.setImageResource(R.drawable.bg_game_item_default_img_big);
                mGameIconDownload = false;
            }
        }
    };

    /**
     * A null image URL leaves the icon unchanged. When getThumbnail returns null, the icon is left
     * as it is here, and the listener passed in is the only other path that sets it.
     */
    private void setIconImage(ImageView mGameImageView, AppInfo mAppInfo) {
        if (mAppInfo.getHomepageImgUrl() != null) {
            // Fill the width/height placeholders of the image URL template
            Bitmap bmp = ThumbnailManager.getThumbnail(mAppInfo.getHomepageImgUrl().replace("$W$", "354").replace("$H$", "474"), mOnGetBitmapListener);
            if (bmp != null) {
                mGameImageView.setImageDrawable(new BitmapDrawable(HallApplication.getApplication().getResources(), bmp));
                mGameIconDownload = true;
            }
        }
    }
}
