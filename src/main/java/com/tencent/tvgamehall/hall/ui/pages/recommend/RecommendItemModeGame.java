/*
 * Game tile shared by the small, middle and big recommendation items. initUI inflates the given
 * layout and caches its views. updateData binds a RecommendInfo; for elementType 3 it looks up the
 * AppInfo, shows its control-type icons and registers download and app-manager observers. The tile
 * switches between normal mode (centered title, bottom line) and download mode (full-width type
 * bar, progress bar and text). Observer callbacks post every view change through handler.
 * updateData unregisters the previous app's download observer before binding a new one, and
 * onFragmentDistory removes both observers.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.download.multiplex.TvGameDownloadManagerBase;
import com.tencent.commonsdk.download.multiplex.download.DownloadTask;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallApplicationColorTheme;
import com.tencent.tvgamehall.hall.widget.SelectedBorderView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.TvGameHallDownloadManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendItemModeGame extends RecommendItemBase {
    final String TAG = "RecommendItemModeGame";

    protected ImageView imageView; //游戏背景图片

    protected SelectedBorderView strokeView; //选中时的游戏框

    protected View bottomLine;

    protected ProgressBar progressBar;
    protected TextView progressInfo;

    protected View bgView;
    protected View infoLayout;
    protected View infoBar;

    protected TextView gameTitle;
    protected View gameTypePhone;
    protected View gameTypeRemote;
    protected View gameTypeHandle;

    protected LinearLayout gameTypeBar;

    /**
     * Set only by updateData for elementType 3, and otherwise kept from the previous bind. Its APK
     * URL is the key under which onDownloadObserver is registered and removed.
     */
    protected AppInfo app = null;

    public RecommendItemModeGame(int layoutId, Context context, ViewMode mode) {
        super(context, mode);
        // Default size. Subclass constructors may set their own size once this returns.
        setViewRect(ViewModeInfo.VIEW_MODE_2_RECT.width, ViewModeInfo.VIEW_MODE_2_RECT.height);
        initUI(layoutId);
    }

    protected void initUI(int layoutId) {
        TvLog.log(TAG, "initUI", false);

        // Inflating with a null parent means the layout's root layout_ attributes are not applied.
        // addView then gives the root the container's default params.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);

        bgView = view.findViewById(R.id.recommend_item_bg);
        strokeView = (SelectedBorderView) view.findViewById(R.id.recommend_item_stroke);

        imageView = (ImageView) view.findViewById(R.id.recommend_item_icon);
        infoLayout = view.findViewById(R.id.recommend_item_info_layout);

        infoBar = view.findViewById(R.id.recommend_item_info_bar);

        bottomLine = view.findViewById(R.id.recommend_item_bottom_line);

        progressBar = (ProgressBar) view.findViewById(R.id.recommend_item_progressbar);
        progressInfo = (TextView) view.findViewById(R.id.recommend_item_progressinfo);

        gameTitle = (TextView) view.findViewById(R.id.recommend_item_title);
        gameTypeHandle = view.findViewById(R.id.recommend_ctrl_handle);
        gameTypePhone = view.findViewById(R.id.recommend_ctrl_phone);
        gameTypeRemote = view.findViewById(R.id.recommend_ctrl_remote);

        gameTypeBar = (LinearLayout) view.findViewById(R.id.recommend_item_gametype_bar);

        infoBar.setBackgroundColor(HallApplicationColorTheme.RecommendItemInfoColor);
        bottomLine.setBackgroundColor(HallApplicationColorTheme.RecommendItemInfoColor);

        addView(view);
    }

    /**
     * The null check lets layouts without a stroke view use this method.
     */
    protected void showItemSelectedView(boolean gainFocus) {
        // stroke
        if (strokeView != null) {
            strokeView.setVisibility(gainFocus ? View.VISIBLE : View.INVISIBLE);
            if (gainFocus) {
                strokeView.startLightAnimation();
            } else {
                strokeView.stopLightAnimation();
            }
        }
    }

    @Override
    public void updateData(RecommendInfo data) {
        super.updateData(data);
        TvLog.log(TAG, "updateData data:" + data, false);
        if (null != data) {
            info = (RecommendInfo) data;

            bgView.setBackgroundColor(info.backgroundColor);

            // Visible state is reset first because a tile can be rebound to new data. The info bar
            // is shown again by the subclasses' focus handlers.
            infoBar.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            progressBar.setProgress(0);

            // The tile starts in normal mode; an app already downloading then shows its progress
            // bar.
            showModeNormal();

            // elementType 3 is the only case that binds an app. Other types show only the
            // background color and image.
            if (info.elementType == 3) {
                infoLayout.setVisibility(View.VISIBLE);

                // The old URL's observer must be removed before app is replaced. Otherwise the
                // previous download would keep updating this tile.
                if (null != app) {
                    TvGameHallDownloadManager.getInstance().removeDownloadObserver(app.getApkFileUrl(), onDownloadObserver);
                }
                // getApp may return null. In that case the title is blank and all three
                // control-type icons are GONE.
                app = AppManager.getInstance().getApp(info.elementId);
                if (null != app && null != app.getAppName()) {
                    gameTitle.setText(app.getAppName());
                } else {
                    gameTitle.setText("");
                }

                if (null != app && app.isPhoneAction()) {
                    gameTypePhone.setVisibility(View.VISIBLE);
                } else {
                    gameTypePhone.setVisibility(View.GONE);
                }

                if (null != app && app.isHandleAction()) {
                    gameTypeHandle.setVisibility(View.VISIBLE);
                } else {
                    gameTypeHandle.setVisibility(View.GONE);
                }

                if (null != app && app.isRemoteAction()) {
                    gameTypeRemote.setVisibility(View.VISIBLE);
                } else {
                    gameTypeRemote.setVisibility(View.GONE);
                }

                if (null != app) {
                    TvGameHallDownloadManager.getInstance().addDownloadObserver(app.getApkFileUrl(), onDownloadObserver,
                            true);

                    AppManager.getInstance().addObserver(appManagerObserver);

                    // A nonzero downloadState shows the progress bar right away, without the
                    // download-mode layout or text, until a download callback switches modes.
                    if (app.downloadState != 0) {
                        bottomLine.setVisibility(INVISIBLE);
                        progressBar.setVisibility(VISIBLE);
                    }
                }
            }

            TvLog.log(TAG, "initUI  getThumbnail:" + info.imgUrl, false);
            // A cached bitmap returned immediately goes to the same listener, which posts it to
            // the UI thread. The listener is also passed to getThumbnail2.
            Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
            if (null != bitmap) {
                onGetBitmapListener.onGetThumbnail(0, true, info.imgUrl, bitmap);
            }
        }
    }

    /**
     * Widening the type bar to MATCH_PARENT and left-aligning the title switch the tile to its
     * download layout. setLayoutParams is called so the width change takes effect.
     */
    private void showModeDownload() {
        TvLog.log(TAG, "showModeDownload:" + ((null != app) ? app.getPackageName() : null), false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gameTypeBar.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        gameTypeBar.setLayoutParams(lp);

        gameTitle.setGravity(Gravity.LEFT);

        bottomLine.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(0);
        progressInfo.setVisibility(VISIBLE);
        progressInfo.setText("");
    }

    /**
     * Reverses showModeDownload and also zeroes the progress and clears the text, so a later
     * download starts from an empty bar.
     */
    private void showModeNormal() {
        TvLog.log(TAG, "showModeNormal:" + ((null != app) ? app.getPackageName() : null), false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gameTypeBar.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        gameTypeBar.setLayoutParams(lp);

        gameTitle.setGravity(Gravity.CENTER);

        bottomLine.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        progressBar.setProgress(0);
        progressInfo.setVisibility(INVISIBLE);
        progressInfo.setText("");
    }

    @Override
    public void onFragmentDistory() {
        // Both observers are detached before super.onFragmentDistory runs. Removing the
        // app-manager observer does not depend on app being set.
        if (null != app) {
            TvGameHallDownloadManager.getInstance().removeDownloadObserver(app.getApkFileUrl(), onDownloadObserver);
        }

        AppManager.getInstance().removeObserver(appManagerObserver);

        super.onFragmentDistory();
    }

    OnGetBitmapListener onGetBitmapListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int requestID, boolean isNewBitmap, final String url, final Bitmap bmp) {
            // Null bitmaps are ignored. The tag is set to url after display. When url is null the
            // tag stays null, so the focus handlers fetch again on the next focus gain.
            if (null != bmp) {
                handler.post(new Runnable() {
                    public void run() {
                        TvLog.log(TAG, "onGetThumbnail bmp:" + bmp, false);
                        imageView.setImageBitmap(bmp);
                        imageView.setTag(url);
                    }
                });
            }
        }
    };

    TvGameDownloadManagerBase.TvGameDownloadObserver onDownloadObserver = new TvGameDownloadManagerBase.TvGameDownloadObserver() {

        @Override
        public void onTaskCreated(DownloadTask downloadTask) {
            TvLog.log(TAG, "onTaskCreated", false);
            // Task creation is the only download callback that enters download mode. The later
            // callbacks update text or return to normal mode.
            handler.post(new Runnable() {
                public void run() {
                    TvLog.log(TAG, "onTaskCreated showModeDownload", false);
                    showModeDownload();
                    progressInfo.setText("队列中");
                }
            });
        }

        @Override
        public void onTaskStarted(DownloadTask downloadTask) {
            TvLog.log(TAG, "onTaskStarted", false);
            handler.post(new Runnable() {
                public void run() {
                    progressInfo.setText("下载中" + 0 + "%");
                }
            });
        }

        @Override
        public void onTaskProgress(DownloadTask downloadTask) {
            // Progress is read on the callback thread and captured in a final local. The posted
            // Runnable shows that exact value even if the task moves on.
            final int pro = downloadTask.getProgress();
            handler.post(new Runnable() {
                public void run() {
                    progressBar.setProgress(pro);
                    progressInfo.setText("下载中" + pro + "%");
                }
            });
        }

        @Override
        public void onTaskCompleted(DownloadTask downloadTask) {
            TvLog.log(TAG, "onTaskCompleted", false);
            handler.post(new Runnable() {
                public void run() {
                    // On devices matched by either AppHelper check, the bar stays at 100 until
                    // onAppAdded or onAppInstallFailed calls showModeNormal. On other devices
                    // normal mode returns as soon as the download completes.
                    if (AppHelper.isTCLChaneel() || AppHelper.isSelnolixTvDevice()) {
                        // TCL, 康佳下载完成后仍然显示进度条，直到onAppAdded被回调
                        progressBar.setProgress(100);
                        progressInfo.setText("安装中");
                    } else {
                        showModeNormal();
                    }
                }
            });
        }

        @Override
        public void onTaskFailed(DownloadTask downloadTask) {
            TvLog.log(TAG, "onTaskFailed", false);
            handler.post(new Runnable() {
                public void run() {
                    showModeNormal();
                }
            });
        }

        @Override
        public void onTaskExtEvent(DownloadTask downloadTask) {
            // Any extended event is handled like a failure: the tile returns to normal mode.
            handler.post(new Runnable() {
                public void run() {
                    showModeNormal();
                }
            });
        }

    };

    AppManager.AppManagerObserver appManagerObserver = new AppManager.AppManagerObserver() {

        @Override
        public void onAppAdded(String packageName) {
            TvLog.log(TAG, "onAppAdded packageName :" + packageName, false);
            // TextUtils.equals accepts nulls. With no app bound, only a null packageName matches.
            if (TextUtils.equals(packageName, (app != null) ? app.getPackageName() : null)) {
                // The parameter is copied to a final local so the anonymous Runnable can read it.
                final String addedPackage = packageName;
                handler.post(new Runnable() {
                    public void run() {
                        TvLog.log(TAG, "onAppAdded showModeNormal:" + addedPackage, false);
                        showModeNormal();
                    }
                });
            }
        }

        @Override
        public void onAppRemoved(String packageName) {
            // Removals are only logged and change no tile state.
            TvLog.log(TAG, "onAppRemoved packageName= " + packageName, false);
        }

        @Override
        public void onAppInstallFailed(String packageName) {
            TvLog.log(TAG, "onAppInstallFailed packageName = " + packageName + "  app.getPackageName() = " + ((app != null) ? app.getPackageName() : null), false);
            if (TextUtils.equals(packageName, (app != null) ? app.getPackageName() : null)) {
                handler.post(new Runnable() {
                    public void run() {
                        showModeNormal();
                    }
                });
            }

        }

        @Override
        public void onAppDownloadChange(String packageName, int downloadState) {
            // Download-state changes arrive through onDownloadObserver instead, so this callback
            // only logs.
            TvLog.log(TAG, "onAppDownloadChange packageName = " + packageName, false);
        }

        @Override
        public void onAppDataUpdated(boolean fromPreload, boolean isSuccess) {
            TvLog.log(TAG, "onAppDataUpdated", false);
        }
    };

}
