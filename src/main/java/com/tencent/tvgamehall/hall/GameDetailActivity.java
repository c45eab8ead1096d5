/*
 * Shows one game's detail page and drives a single action button through download, signature
 * check, install, launch and forced update. init reads the package name from the launching intent,
 * looks up its AppInfo, fills the views and asks the package manager whether the game is
 * installed. onResume registers the download observer and install listener keyed by the game id,
 * and onPause and onDestroy remove them again. Every download callback goes through getAllPoints,
 * which turns the download status and versions into the shared UiState field uist, and showStatus
 * turns uist into button text. A click runs excuteListenerAppInfo, which picks the next step from
 * that same uist.
 */
package com.tencent.tvgamehall.hall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.qr.QrHelper;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.gamehotinfo.GameHotInfo;
import com.tencent.tvgamehall.hall.gamerank.GameHotInfoHelper;
import com.tencent.tvgamehall.hall.gamerank.IOnGameHotInfoResponseListener;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.GameDriveUpdateTvHallActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.ui.dialog.UpdataGameDialogActivity;
import com.tencent.tvgamehall.hall.util.AppInfoDownloadStateCheckHelper;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.HallFilePathHelper;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.hall.util.pelmelix.PELMELIXOptimizeClearHelper;
import com.tencent.tvgamehall.hall.widget.GameHotInfoItemView;
import com.tencent.tvgamehall.hall.widget.MyRatingBar;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.CheckGameSignatureHelper;
import com.tencent.tvgamehall.helper.GameItemClickHelper;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.update.DefaultUpdateInfoResolver;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * TV游戏详情界面
 *
 */

public class GameDetailActivity extends ActivityBase{

    private static final String TAG = "GameDetailActivity";
    private static final String REPORT_URL = "http://report.tvgamehall.example/CheckTVGameDownloadInfo?";
    /**
     * Static handle on the live detail screen: onCreate sets it and onDestroy clears it to null,
     * so it is null whenever no instance is alive.
     */
    public static GameDetailActivity detailInstance = null;
    /**
     * Stays null when the intent has no package name or AppManager does not know the package; in
     * that case init leaves the page, and onResume and onDestroy check this field before touching
     * anything else.
     */
    private AppInfo mAppInfo = null;
    private ListView detailAppRankList;
    private TextView detailAppDeveloperTv, detailAppNameTv, detailAppSizeTv, detailAppTypeTv, detailInstallintTv;
    private TextView detailActionTv01, detailActionTv02, detailActionTv03, detailAppIntro, detailProgressBarMessage;
    private Button detailDownloadBtn;
    private Button moreGameBtn;
    private MyRatingBar detailAppRatingBar;
    private FrameLayout detailDownloadLayout;
    /**
     * Rows shown by MyAdapter in place of the intro text, rebuilt by the hot-info callback and
     * holding at most five entries (four top rows plus one more).
     */
    private List<GameHotInfo> rankDataList = new ArrayList<GameHotInfo>();
    private List<View> mFocusViews = new ArrayList<View>();
    /**
     * Created while the activity is constructed, which happens on the main thread, so runnables
     * posted to it from callback threads touch views on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to true only after startDownloadTask reports success inside downloadTask.
     */
    protected boolean isDownloadTaskCreateOwn = false;//是否在本界面创建了自己的下载任务
    // 本地文件名
    private String mFilenameString = null;
    /**
     * Decided in init by a PackageManager lookup and set again by onAppAdded; getAllPoints uses it
     * to choose between Installed and Normal when no usable download exists.
     */
    private boolean isInstall = false;      //是否已安装
    /**
     * Logged-in uin; the hot-rank request is sent only when it is nonzero, and rank entries are
     * compared with its decimal string to find the user's own row.
     */
    private long uin;
    private String mIntentPackageName;
    private MyAdapter myAdapter;
    private ProgressBar detailProgressBar;
    public String filename;
    /**
     * versionCode of the installed package as read in init, reset to 0 by onAppRemoved.
     */
    public int installVersionCode;
    public int isr;
    /**
     * True when AppInfo reports gamepad support; it decides whether the gamepad-purchase QR code
     * and its caption are shown.
     */
    private boolean handleGame = false;
    private ImageView buyHandleQR;
    private TextView buyHandleText;
    private String buyHandleUrl = "";
    /**
     * One observer instance per screen, so the same object is passed to startDownloadTask, added
     * in onResume and removed in showStatus and onDestroy.
     */
    private GameDetailDownloadNewTaskObserver gameDetailNewDownloadTaskObserver = new GameDetailDownloadNewTaskObserver();

    //--------------------ui States-----------------------
    public enum UiState {
        Normal, DownloadWating, DownloadPause, Downloading, DownloadFailed, DownloadComplete, 
        InstallPrepare, Installing, Installed, ForceUpdate
    }

    public UiState uist = UiState.Normal;

    /**
     * init must run before getAddObserver and updateAppInfoFromDesktop because both rely on
     * mAppInfo; if init found no AppInfo, the update check returns at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamedetail_main);

        detailInstance = this;
        TvLog.log(TAG, "onCreate()", false);
        TLogReporter.reportTvEvent(TLogReporter.TVEvent.StartGameDetail.getValue(), "NULL", "NULL", "NULL");
        init();

        getAddObserver();
        
        // The optional update check runs only when the launcher put mShowUpdate=true into the
        // intent.
        boolean showUpdate = getIntent().getBooleanExtra("mShowUpdate", false);
        if (showUpdate) {
            TvLog.log(TAG, "call updateAppInfoFromDesktop", false);
            updateAppInfoFromDesktop();
        }
    }

    private String intentChannel;

    public String version = "1";
    /**
     * Converts one download record into uist and refreshes the button. A null record or download
     * version 0 means no usable download, so only install state counts. Otherwise the file name
     * and progress are copied, and a download at least as new as the catalog version keeps its
     * status: version 5 against catalog 5 while PAUSED gives DownloadPause, shown as "continue
     * download". An older download (version 4 against 5) is deleted, falling back to Installed or
     * Normal. An Installed result becomes ForceUpdate when the catalog marks a forced update.
     */
    public void getAllPoints(TvHallDownloadInfo info) {
    	int downloadVersion = 0;
     	if (info == null || info.getDownloadVersion() == 0) {
     		if (isInstall) {
     			uist = UiState.Installed;
     		}else{
     			uist = UiState.Normal;
     	    }
		}else{
    	filename = info.getmFileName();
    	progress = info.getProgress();
    	downloadVersion = info.getDownloadVersion();
    	// The progress frame stays visible for any non-final status and is hidden once the
    	// download has failed or finished.
    	if (info.getmStatus() == DownloadManager.STATUS_FAILED
    			|| info.getmStatus() == DownloadManager.STATUS_SUCCESSFUL) {
    		detailDownloadLayout.setVisibility(View.GONE);
    	} else {
    		detailDownloadLayout.setVisibility(View.VISIBLE);
    		uist = UiState.Downloading;
    	}

        if (downloadVersion != 0 ) {
        	TvLog.log(TAG, "downloadVersion != 0" + downloadVersion, false);
            // Only a download whose version reaches the catalog version is kept; anything older is
            // dropped in the else branch below.
            if (downloadVersion >= mAppInfo.getVersionCode()) {
            	TvLog.log(TAG, "downloadVersion > installVersionCode && downloadVersion >= mAppInfo.getVersionCode()" + downloadVersion, false);
            	uist = UiState.Downloading;
                switch (info.getmStatus()) {
                    case DownloadManager.STATUS_FAILED:
                        uist = UiState.DownloadFailed;
                        break;

                    case DownloadManager.STATUS_PAUSED:
                        uist = UiState.DownloadPause;
                        break;

                    case DownloadManager.STATUS_PENDING:
                        uist = UiState.DownloadWating;
                        break;

                    case DownloadManager.STATUS_RUNNING:
                        uist = UiState.Downloading;
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        // A finished download is trusted only while its file still exists; if the
                        // file is gone, the task record is deleted so the next click can start a
                        // fresh download.
                        if (filename != null) {
                            File mTempFile = new File(filename);
                            if (mTempFile.exists()) {
                                uist = UiState.DownloadComplete;
                            } else {
                                TvLog.log(TAG, "file not exist deleteDownload  ", false);
                                deleteDownload(mAppInfo.getTvGameId());
                                if (isInstall) {
                                    uist = UiState.Installed;
                                } else {
                                    uist = UiState.Normal;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else{
            	TvLog.log(TAG, "下载的版本小于/等于当前安装的版本", false);
            	deleteDownload(mAppInfo.getTvGameId());
            	if (isInstall) {
            		uist = UiState.Installed;
            	} else {
            		uist = UiState.Normal;
            	}
            }
        } else if(isInstall){
        	uist = UiState.Installed;
        } else{
        	uist = UiState.Normal;
        }

		}
		// Runs for both branches above, so an installed game whose catalog entry demands a forced
		// update always ends in ForceUpdate, with the button reading "update now".
		if (uist == UiState.Installed) {
       		if (mAppInfo.mUpdateType == AppInfo.UpdateType.ForceUpdate) {
				uist = UiState.ForceUpdate;
       		}
		}
        showStatus();
    }

	/**
	 * Maps uist to the button text; Downloading also shows the frame and the progress value copied
	 * in getAllPoints. DownloadFailed also deletes the task and detaches this observer, so no more
	 * events for that id reach this screen until onResume or downloadTask attaches it again.
	 */
	private void showStatus() {
		switch (uist) {
		case Normal:
			detailDownloadBtn.setText("立即下载");
			break;
		case DownloadWating:
			detailDownloadBtn.setText("等待下载");
			break;
		case DownloadPause:
			detailDownloadBtn.setText("继续下载");
			break;
		case Downloading:
			detailDownloadBtn.setText(progress + "%");
			detailDownloadLayout.setVisibility(View.VISIBLE);
			detailProgressBar.setProgress(progress);
			break;
		case DownloadFailed:
			detailDownloadBtn.setText("重新下载");
			TvGameHallDownloadNewManager.getInstance().delDownloadTask(mAppInfo.getTvGameId());
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(mAppInfo.getTvGameId(), gameDetailNewDownloadTaskObserver);
			break;
		case DownloadComplete:
			detailDownloadBtn.setText("立即安装");
			break;
		case InstallPrepare:
			detailDownloadLayout.setVisibility(View.VISIBLE);
			detailDownloadBtn.setText("校验中");
			break;
		case Installing:
			detailDownloadBtn.setText("安装中");
			break;
		case Installed:
			detailDownloadBtn.setText("立即启动");
			break;
		case ForceUpdate:
			detailDownloadBtn.setText("立即更新");
			break;
		}
	}

	int progress = 0;

	/**
	 * Integer percentage done from byte counts, with -1 standing for an unknown total and giving
	 * 0. Example: total 200 and written 50 give 50*100/200 = 25. The multiplication is done in
	 * long before the cast.
	 */
	public int getProgressValue(long totalLength, long writedLength) {
		int pv = 0;
		if (totalLength != -1L)
			pv = (int) (writedLength * 100 / totalLength);
		return pv;
	}

    /**
     * 删除正在下载的任务
     *
     * @param gameId
     */
    private void deleteDownload(long gameId) {
        Log.e("deleteDownload", "取消下载");
		detailDownloadLayout.setVisibility(View.GONE);
		TvGameHallDownloadNewManager.getInstance().delDownloadTask((int) gameId);
    }

    /**
     * 初始化界面
     */
    public void init() {
        TvLog.log(TAG, "init()", false);
        mIntentPackageName = getIntent().getStringExtra("mIntentPackageName");
        intentChannel = getIntent().getStringExtra(GameIngressActivity.INTENTCHANNEL);
        TvLog.log(TAG, "mIntentPackageName=" + mIntentPackageName, false);
        if (!TextUtils.isEmpty(mIntentPackageName)) {
            mAppInfo = AppManager.getInstance().getApp(mIntentPackageName);
        }

        if (mAppInfo == null) {
            TvLog.log(TAG, "mAppInfo=null", false);
            toTvGameHall();
        } else {
            // Bound before the thumbnail request because the bitmap listener writes the background
            // into this layout and may be called right below.
            gamedetailLayout = (FrameLayout) findViewById(R.id.gamedetail_layout);
            String postImg = mAppInfo.getPostImg();
            // The post image name is a template whose $N$ is replaced with 1 and which is then
            // prefixed with the image URL prefix, so "bg_$N$.jpg" becomes "<prefix>bg_1.jpg".
            postImg = postImg.replace("$N$", "1");
            String detailLayoutUrl = mAppInfo.getImgUrlPrefix() + postImg;
            TvLog.log(TAG, "detailLayoutUrl=" + detailLayoutUrl, false);
            // When the thumbnail manager already returns a bitmap, it is applied at once through
            // the same listener that was handed to the manager.
            Bitmap layoutBitmap = ThumbnailManager.getThumbnail(detailLayoutUrl, mOnGetDetailLayoutListener);
            if (layoutBitmap != null) {
                mOnGetDetailLayoutListener.onGetThumbnail(0, true, detailLayoutUrl, layoutBitmap);
            }
            detailAppDeveloperTv = (TextView) findViewById(R.id.detail_app_developer_tv);
            String developer = mAppInfo.getDeveloper();
            if (developer == null) {
                developer = getString(R.string.game_developer_null);
            }
            detailAppDeveloperTv.setText(getString(R.string.game_developer) + developer);

            detailAppNameTv = (TextView) findViewById(R.id.detail_app_name_tv);
            detailAppNameTv.setText(mAppInfo.getAppName());

            detailAppSizeTv = (TextView) findViewById(R.id.detail_app_size_tv);
            detailAppSizeTv.setText(Util.filesizeToString(mAppInfo.getApkFileSize()) + "   "+mAppInfo.getDownloadCount()+"次下载");

            detailAppRatingBar = (MyRatingBar) findViewById(R.id.game_detail_app_level);
            detailAppRatingBar.setFocusable(false);
            detailAppRatingBar.setRating(mAppInfo.getStarLevel());

            detailAppTypeTv = (TextView) findViewById(R.id.detail_app_type_tv);
            detailAppTypeTv.setText(getString(R.string.game_type) + AppManager.getInstance().getAppType(mAppInfo.getTvGameId()));

            detailActionTv01 = (TextView) findViewById(R.id.detail_action_01_tv);
            detailActionTv02 = (TextView) findViewById(R.id.detail_action_02_tv);
            detailActionTv03 = (TextView) findViewById(R.id.detail_action_03_tv);

            // Counts filled control slots: phone, gamepad and remote are checked in that order and
            // each present control takes the next free text view. Example: gamepad and remote only
            // puts gamepad in the first view and remote in the second, with a 10-pixel left
            // margin. The remote check is last, so it does not increment the count.
            int controlCount = 0;
            if (mAppInfo.isPhoneAction()) {
                detailActionTv01.setVisibility(View.VISIBLE);
                Drawable img_off = getResources().getDrawable(R.drawable.ic_detail_action_phone);
                // Icons are drawn at 80% of their minimum size, so a 50x40 drawable gets bounds of
                // 40x32.
                img_off.setBounds(0, 0, (int) (img_off.getMinimumWidth() * 0.8), (int) (img_off.getMinimumHeight() * 0.8));
                detailActionTv01.setCompoundDrawables(img_off, null, null, null);
                detailActionTv01.setText("手机");
                controlCount++;
            }

            if (mAppInfo.isHandleAction()) {
            	handleGame = true;
                Drawable img_off = getResources().getDrawable(R.drawable.ic_detail_action_handle);
                img_off.setBounds(0, 0, (int) (img_off.getMinimumWidth() * 0.8), (int) (img_off.getMinimumHeight() * 0.8));
                if (controlCount == 0) {
                    detailActionTv01.setVisibility(View.VISIBLE);
                    detailActionTv01.setText("手柄");
                    detailActionTv01.setCompoundDrawables(img_off, null, null, null);
                } else if (controlCount == 1) {
                    detailActionTv02.setVisibility(View.VISIBLE);
                    detailActionTv02.setText("手柄");
                    detailActionTv02.setCompoundDrawables(img_off, null, null, null);
                    ((LinearLayout.LayoutParams) detailActionTv02.getLayoutParams()).setMargins(10, 0, 0, 0);
                }
                controlCount++;
            }

            if (mAppInfo.isRemoteAction()) {
                Drawable img_off = getResources().getDrawable(R.drawable.ic_detail_action_remote);
                img_off.setBounds(0, 0, (int) (img_off.getMinimumWidth() * 0.8), (int) (img_off.getMinimumHeight() * 0.8));
                if (controlCount == 0) {
                    detailActionTv01.setVisibility(View.VISIBLE);
                    detailActionTv01.setText("遥控器");
                    detailActionTv01.setCompoundDrawables(img_off, null, null, null);
                } else if (controlCount == 1) {
                    detailActionTv02.setVisibility(View.VISIBLE);
                    detailActionTv02.setText("遥控器");
                    detailActionTv02.setCompoundDrawables(img_off, null, null, null);
                    ((LinearLayout.LayoutParams) detailActionTv02.getLayoutParams()).setMargins(10, 0, 0, 0);
                } else if (controlCount == 2) {
                    detailActionTv03.setText("遥控器");
                    detailActionTv03.setVisibility(View.VISIBLE);
                    detailActionTv03.setCompoundDrawables(img_off, null, null, null);
                }
            }

            detailAppIntro = (TextView) findViewById(R.id.detail_game_intro);
            detailAppRankList = (ListView) findViewById(R.id.detail_game_rank_list);
            detailAppIntro.setVisibility(View.VISIBLE);
            detailAppRankList.setVisibility(View.GONE);
            detailAppRankList.setFocusable(false);

            // Installed games with any update type other than None show their update notes; a null
            // note and every other case fall back to the plain description.
            String info = null;
            if (mAppInfo.isInstalled && mAppInfo.mUpdateType != AppInfo.UpdateType.None) {
                info = mAppInfo.getUpdateInfo();
            }
            if (info == null) {
                info = mAppInfo.getDesc();
            }

            detailAppIntro.setText(info);
            uin = TvLoginFgHelper.getInstance().getUin();
            TvLog.log(TAG, "the login uin is " + uin, false);
            // The rank reply may later hide the intro and show the rank list in its place.
            if (uin != 0) {
                GameHotInfoHelper.getInstance().getGameHotInfo(Long.toString(uin), mIntentPackageName, mOnGameHotInfoResponseListener);
            }

            detailDownloadBtn = (Button) findViewById(R.id.detail_download_btn);
            detailDownloadLayout = (FrameLayout) findViewById(R.id.detail_Download_FrameLayout);
            detailProgressBar = (ProgressBar) findViewById(R.id.detail_progressBar);
            detailProgressBar.setIndeterminate(false);
            detailProgressBarMessage = (TextView) findViewById(R.id.detail_progressBar_message);
            detailInstallintTv = (TextView) findViewById(R.id.detail_installint_tv);
            mFocusViews.add(detailDownloadBtn);

            // Clicks pass through DetailBtnListener's short debounce before excuteListenerAppInfo
            // picks the action.
            detailDownloadBtn.setOnClickListener(new DetailBtnListener());

            moreGameBtn = (Button) findViewById(R.id.detail_button_moregame);
            // The more-games button appears only when the launch channel is present and differs
            // from this app's own channel id; that case is also reported as a cooperation launch.
            // Focus swaps the button's text color and icon, and a click returns to the hall.
            if ((!TextUtils.isEmpty(intentChannel)) &&
                    !TextUtils.equals(intentChannel, (Util.getChannelId() + ""))) {
            	TvLog.log(TAG, "intentChannel = " + intentChannel, false);
                TLogReporter.report2ChannelIdTvEvent(TLogReporter.TVEvent.CooperationStartGameDetail.getValue(),
                        "NULL", mAppInfo.getTvGameId() + "", "NULL", intentChannel);
                moreGameBtn.setVisibility(View.VISIBLE);
                moreGameBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Drawable img_off = null;
                        Resources res = getResources();
                        if (hasFocus) {
                            moreGameBtn.setTextColor(0xff0ae3f5);
                            img_off = res.getDrawable(R.drawable.gamedetail_moregame_select);
                        } else {
                            moreGameBtn.setTextColor(0xffffffff);
                            img_off = res.getDrawable(R.drawable.gamedetail_moregame);
                        }

                        if (img_off != null) {
                            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                            moreGameBtn.setCompoundDrawables(img_off, null, null, null);
                        } else {
                            TvLog.log(TAG, "load image gamedetail moregame failed!", false);
                        }
                    }
                });

                moreGameBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        toTvGameHall();
                    }
                });
            } else {
                moreGameBtn.setVisibility(View.GONE);
            }

            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // the exception branch is how "not installed" is detected.
            try {
                PackageInfo installPackageInfo = getPackageManager().getPackageInfo(mAppInfo.getPackageName(), 0);
                installVersionCode = installPackageInfo.versionCode;
                TvLog.log(TAG, "filePackageInfo.versionCode:   installPackageInfo.versionCode:" + installPackageInfo.versionCode, true);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstall = false;
            }

			// If AppHelper's silent-install set already contains this package, the button shows
			// the installing text at once.
			if (AppHelper.containsSilentInstallApk(mAppInfo.getPackageName()) ) {
				changeInstalled("安装中...");
			}


           // 手柄购买二维码
	       buyHandleQR = (ImageView) findViewById(R.id.detail_buyhandle_qr_tv);
	       buyHandleText = (TextView) findViewById(R.id.detail_handle_qr_text_tv);
	       // The purchase URL comes from ClientDataRequester's static field, falling back to the
	       // stored preference and its built-in default. The QR image is loaded through mHandler
	       // and then tinted with a color filter, and nothing is loaded for an empty URL.
	       if (handleGame) {
	    	   buyHandleQR.setVisibility(View.VISIBLE);
	    	   buyHandleText.setVisibility(View.VISIBLE);
	    	   buyHandleUrl = ClientDataRequester.JoystickBuyURL;
	    	   if (buyHandleUrl == null) {
	    		   buyHandleUrl = (String) SharedPreferencesUtil.getData(this, "JoystickBuyURL", "http://item.jd.com/1814818.html");
	    	   }
	    	   TvLog.log(TAG, "init buyHandleUrl=" + buyHandleUrl, false);
	           if (!TextUtils.isEmpty(buyHandleUrl)) {
				   QrHelper.loadQRImageToImageView(buyHandleUrl, mHandler, buyHandleQR);
				   buyHandleQR.setColorFilter(Integer.MIN_VALUE, PorterDuff.Mode.SRC_OVER);
	           }
	       } else {
	    	   // INVISIBLE rather than GONE keeps the space of the QR area in the layout.
	    	   buyHandleQR.setVisibility(View.INVISIBLE);
	    	   buyHandleText.setVisibility(View.INVISIBLE);
	       }
        }
    }


    /**
     * 跳到电视游戏大厅
     */
    private void toTvGameHall() {
        Intent moreIntent = new Intent(GameDetailActivity.this, GameHallActivity.class);
        moreIntent.putExtra("launchReason", "gameExit");
        startActivity(moreIntent);
        finish();
    }

    /**
     * Before launching, the current top activity name is saved and running processes are cleared
     * with only this game's package whitelisted, and the start is reported. A game whose
     * getNetDemand() is 1 is blocked by a dialog while the network is down; otherwise the guide
     * action is started with the package name, and that action opens the game.
     */
    private void startGame() {
        String gameName = mAppInfo.getAppName();
        Map<String, String> param = new HashMap<String, String>();
        param.put("GameName", gameName);
        HallActivityManager.getInstance().onSaveTopActivitySimpleName();
        ArrayList<String> whiteList = new ArrayList<String>();
        whiteList.add(mAppInfo.getPackageName());
        PELMELIXOptimizeClearHelper.getInstance().killRunningProcess(whiteList);
        StatisticsReporter.getInstance().reportEvent("StartUpGame", true, -1, -1, param, true);

        TvLog.log(TAG, "startGame", false);
        if (!NetStateHelper.getInstance().isNetEnabled() && mAppInfo.getNetDemand() == 1) {
            TransparentAlertDialog dialog = new TransparentAlertDialog(GameDetailActivity.this);
            dialog.setTitle(R.string.NetDisconnect_title);
            dialog.setMessage(R.string.NetDisconnect_msg_1);
            dialog.setPositiveButton(R.string.confirm, null);
            dialog.show();
        } else {
            TvLog.log(TAG, "startGame showNativeGameGuideAction", false);
            Intent intent = new Intent("com.tencent.tvgamehall.hall.showNativeGameGuideAction");
            intent.putExtra("packagename", mAppInfo.getPackageName());
            intent.putExtra("GUIDE_SOURCE", "GameDetailActivity");
            startActivity(intent);
        }
    }

    /**
     * Uses the file name recorded by getAllPoints. Only an existing file that passes checkApkAvail
     * against the AppInfo is installed. Otherwise the task is deleted, the user is told the file
     * was removed, and the button is reset to "download now" on the UI thread.
     */
    public void installedAppInfo() {
        File downloadFile = new File(filename);
        if (downloadFile.exists() && AppInfoDownloadStateCheckHelper.checkApkAvail(downloadFile, mAppInfo)) {
            Log.e("filename", filename);
            TvLog.log(TAG, "AppInstallHelper.getInstance().installApk", false);
            AppInstallHelper.getInstance().installApk(mAppInfo, mAppInfo.getAppName(), filename, null);
        } else {
        	TvGameHallDownloadNewManager.getInstance().delDownloadTask(mAppInfo.getTvGameId());
            Util.ShowToast(GameDetailActivity.this, "文件已被删除，请重新下载");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    detailInstallintTv.setVisibility(View.GONE);
                    detailDownloadLayout.setVisibility(View.GONE);
                    detailDownloadBtn.setVisibility(View.VISIBLE);
                    detailDownloadBtn.setText("立即下载");
                }
            });
        }
    }

    /**
     * Ordinary first download, passing false for the update flag.
     */
    public void gotoDownload() {
        downloadTask(false);
    }

    /**
     * Click dispatch in priority order: maintenance tips win, then a hall version below the game's
     * minimum, and only then the uist switch. Example: state Normal with a nonempty maintenance
     * tip shows the status dialog and starts no download.
     */
    protected void excuteListenerAppInfo() {

        if (!TextUtils.isEmpty(mAppInfo.getMaintenanceTips())) {
            GameItemClickHelper.getInstance().showGameStatusDialog(this, mAppInfo.getMaintenanceTips());
        } else if (mAppInfo.getMinHallVersion() > Util.getVersionCode(this)) {
            showUpdateHallDialog();
        } else {
        switch (uist) {
            case Normal:
                gotoDownload();
				 TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickGameDetailDownload);
                break;

            case DownloadWating:
                detailDownloadBtn.setText("等待下载");
                break;

            case DownloadPause:
                // A paused download offers resume, which asks the manager to continue the task, or
                // cancel, which deletes it.
                new AlertDialog.Builder(this).setMessage("选择继续下载或者取消下载").setCancelable(true).setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	TvGameHallDownloadNewManager.getInstance().resumeDownload(mAppInfo.getTvGameId());
                    }
                }).setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TvLog.log(TAG, "setNegativeButton 取消下载", false);
                        deleteDownload(mAppInfo.getTvGameId());
                    }
                }).show();
                break;

            // Clicks while downloading, verifying or installing do nothing; progress events keep
            // updating the button.
            case Downloading:
				break;

            // The failed task is removed first and then a new download is requested.
            case DownloadFailed:
                TvLog.log(TAG, "DownloadFailed deleteDownload", false);
                deleteDownload(mAppInfo.getTvGameId());
                gotoDownload();
                break;

            case DownloadComplete:
                installedAppInfo();
                break;

            case InstallPrepare:
                break;

            case Installing:
                break;

            // Re-applies the launch text before starting, because some install paths set the text
            // directly without going through showStatus.
            case Installed:
                detailDownloadBtn.setText("立即启动");
                startGame();
                TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickGameDetailStartGame);
                break;
            case ForceUpdate:
            	updateGame();
            	break;
        }
		}
    }
    
    /**
     * 更新游戏
     */
    private void updateGame() {
        TvLog.log(TAG, "updateGame", false);
        boolean isUninstallFirst = GameItemClickHelper.getInstance().isUninstallFirst(mAppInfo);

        if (isUninstallFirst) {
            TransparentAlertDialog dialog = new TransparentAlertDialog(GameDetailActivity.this);
            dialog.setTitle(R.string.uninstallfirst);
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            dialog.setPositiveButton(R.string.uninstallnow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GameItemClickHelper.getInstance().gotoUninstall(GameDetailActivity.this, mAppInfo);
                }
            });
            dialog.show();
        } else {
            downloadTask(true);
        }
    }

    /**
     * Launch-time update check, run only from onCreate when the intent asks for it. A download
     * that is running, pending or already finished suppresses any dialog. Otherwise a hall older
     * than the game's minimum hall version takes precedence over the forced game update dialog.
     */
    protected void updateAppInfoFromDesktop() {
		TvLog.log(TAG, "updateAppInfoFromDesktop mAppInfo="+mAppInfo, false);
		if (mAppInfo == null) {
			return;
		}
		TvHallDownloadInfo downloadInfo = TvGameHallDownloadNewManager.getInstance().getTvGameHallInfo(mAppInfo.getTvGameId());
    	if (downloadInfo != null && (downloadInfo.getmStatus() == DownloadManager.STATUS_RUNNING
				|| downloadInfo.getmStatus() == DownloadManager.STATUS_PENDING
				|| downloadInfo.getmStatus() == DownloadManager.STATUS_SUCCESSFUL)) {
			TvLog.log(TAG, "downloadInfo.getmStatus()" + downloadInfo.getmStatus(), false);
    	} else {
			// 以下为版本更新逻辑
			if (mAppInfo.getMinHallVersion() > Util.getVersionCode(this)) {
				showUpdateHallDialog();
			} else if (mAppInfo.mUpdateType == AppInfo.UpdateType.ForceUpdate) {
				showMustUpdateDialog();
			} else {
				TvLog.log(TAG, "updateAppInfoFromDesktop Hall and game is not must update", false);
			}
		}
    }

   /**
    * A finished download is installed straight away. Otherwise the state change is sent to the
    * background service and an update confirmation is shown, unless the old version must first be
    * uninstalled, in which case the uninstall dialog is shown instead.
    */
   protected void showMustUpdateDialog() {
    	TvLog.log(TAG, "showMustUpdateDialog", false);
        boolean isUninstallFirst = GameItemClickHelper.getInstance().isUninstallFirst(mAppInfo);
        if (uist == UiState.DownloadComplete) {
            installedAppInfo();
        } else if (!isUninstallFirst){
            notifyStateChangePro(2, (short) 12);
	        TransparentAlertDialog dialog= new TransparentAlertDialog(GameDetailActivity.this);
			dialog.setTitle(R.string.dialog_update_comform_title);
	
	        dialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                downloadTask(true);
	            }
	        });
	       dialog.setNegativeButton(R.string.cancel, null);
	        dialog.show();

        } else {
        	TransparentAlertDialog dialog = new TransparentAlertDialog(GameDetailActivity.this);
            dialog.setTitle(R.string.uninstallfirst);
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            dialog.setPositiveButton(R.string.uninstallnow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GameItemClickHelper.getInstance().gotoUninstall(GameDetailActivity.this, mAppInfo);
                }
            });
            dialog.show();
        }
    }


	/**
	 * Encodes a state-change request with encode type 0 and sends it as message type 30 on the UI
	 * connection id; if encoding throws JSONException the trace is printed and nothing is sent.
	 */
	private void notifyStateChangePro(int subject, short state) {
		byte encodeType = 0;
		try {
	        byte[] msg = StateChangeProtocol.RequestMsg.encode(encodeType, 
	        		subject, 
	        		state,
	        		null);
	        BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(), 
	        		30, 
	        		encodeType, 
	        		msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Gatekeeper for every download request, returning early on a missing AppInfo or a task
     * already waiting. The checks run in order: empty APK URL, with a special message for channel
     * 1004; network down, which shows a dialog; forced hall login, which defers the download to
     * mReceiver. Only after all of them is a folder with enough space requested and a task started
     * with this screen's observer.
     */
    protected void downloadTask(boolean isUpdate) {
    	TvLog.log(TAG, "downloadTask", true);
        if (mAppInfo == null || uist == UiState.DownloadWating) {
            return;
        }
        if (Util.getChannelId()==1004&&TextUtils.isEmpty(mAppInfo.getApkFileUrl())) {
            Util.ShowToast(this, "下载失败,请本地安装或通过开发者平台进行安装包配置");
        }
        else if (TextUtils.isEmpty(mAppInfo.getApkFileUrl())) {
            Util.ShowToast(this, "下载失败");
        } else if ( !NetStateHelper.getInstance().isNetEnabled()) {
        	ConfirmMouseDialogActivity.show(ComponentContext.getContext(), getString(R.string.NetDisconnect_title), getString(R.string.NetDisconnect_msg_1), new OnDialogClickListener() {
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
            TvLog.log(TAG, "isNetEnabled is false", false);
        } else if (GameHallUtil.isForceLoginHall(mAppInfo)){  //需要拉起登录

        	Intent intent  = new Intent("com.tencent.tvgamehall.login");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.putExtra("key_pkg_name", mAppInfo.getPackageName());
	        startActivity(intent);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.tencent.hall.login.result");
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; the failure is swallowed so repeated clicks leave exactly one
			// registration.
			try {
				unregisterReceiver(mReceiver);
			} catch (Throwable e) {
			}
			registerReceiver(mReceiver, filter);

        } else {
				// A null folder means the space check did not produce a location, and no task is
				// created.
				String downloadFolder = HallFilePathHelper.getFilePathWithSpaceCheck(
						mAppInfo.getApkFileSize(),
			            this, mAppInfo.getApkFileUrl(), mAppInfo, "GameDetailActivity");

            if (downloadFolder == null) {
                TvLog.log(TAG, "downloadFolder is null", false);
            } else {
				boolean isSuccess = TvGameHallDownloadNewManager.getInstance().startDownloadTask(mAppInfo, downloadFolder, gameDetailNewDownloadTaskObserver);
				TvLog.log(TAG, "downloadTask isSuccess = " + isSuccess, false);
				if (isSuccess) {
                    isDownloadTaskCreateOwn = true;
					TvLog.logV(TAG, "Download game url=" + mAppInfo.getApkFileUrl());
                } else {
					TvLog.log(TAG, "create download task fail", false);
                }
            }
        }
    }

    /**
     * Applies a loaded poster bitmap as the page background, using setBackground from API 16 and
     * the older setBackgroundDrawable below it; failed or null results are ignored.
     */
    private OnGetBitmapListener mOnGetDetailLayoutListener = new OnGetBitmapListener() {
        @SuppressLint("NewApi")
        public void onGetThumbnail(int id, boolean succ, String url, Bitmap bmp) {
            TvLog.log(TAG, "onGetThumbnail  isSuccess=" + succ + "   bmp=" + bmp + "   url=" + url, false);

            if (succ && bmp != null) {
                Drawable imagebakground = new BitmapDrawable(getResources(), bmp);
                if (Build.VERSION.SDK_INT >= 16) {
                    gamedetailLayout.setBackground(imagebakground);
                } else {
                    gamedetailLayout.setBackgroundDrawable(imagebakground);
                }
            }
        }
    };


    /**
     * 处理 安装状态的通知
     */
    public AppInstallHelper.IApkInstalledListener apkInstallListener = new AppInstallHelper.IApkInstalledListener() {

        @Override
        public void onApkInstalling(AppInstallHelper.InstallingState succ, String packageName) {
            if (mAppInfo == null || packageName == null || !(packageName.equals(mAppInfo.getPackageName()))) {
                return;
            }
            TvLog.log(TAG, "onApkInstalled　succ:" + succ, false);
            if (mAppInfo != null && TextUtils.equals(mAppInfo.getPackageName(), packageName)) {
                if (succ == AppInstallHelper.InstallingState.Installing) {
                    changeInstalled("安装中...");
                    uist = UiState.Installing;
                    TvLog.log(TAG, "succ=true installing change detailDownloadBtn text  appName="+mAppInfo.getAppName(), false);
                } else if (succ == AppInstallHelper.InstallingState.InstallFailed) {
                	mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	uist = UiState.Normal;
                            detailInstallintTv.setVisibility(View.GONE);
                            detailDownloadLayout.setVisibility(View.GONE);
                            detailDownloadBtn.setVisibility(View.VISIBLE);
                            detailDownloadBtn.setText("立即下载");
                        }
                    });
                }
            }
        }
    };

    /**
     * Added for this package by onTaskCompleted. Each handler reacts only when the reported name
     * matches this game: entering the check shows "verifying", success moves to Installing,
     * failure resets to Normal with "download now", and cancel leaves everything as it is.
     */
    protected class CheckSignatureNormalUIListener implements CheckGameSignatureHelper.ICheckSignatureUIListener{
		@Override
		public void onIntoCheckProcess(String name) {
			if (TextUtils.equals(name, mAppInfo.getPackageName())) {
				TvLog.log(TAG, " onIntoCheckProcess  packageName="+name, false);
	            uist = UiState.InstallPrepare;
	            changeInstalled("校验中...");
			}
		}

		@Override
		public void onFail(String name) {
			if (TextUtils.equals(name, mAppInfo.getPackageName())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						TvLog.log(TAG, " onFail  packageName="+mAppInfo.getPackageName(), false);
						uist = UiState.Normal;
	                	detailInstallintTv.setVisibility(View.GONE);
						detailDownloadLayout.setVisibility(View.GONE);
	                	detailDownloadBtn.setVisibility(View.VISIBLE);
						detailDownloadBtn.setText("立即下载");
					}
				});
			}
		}

		@Override
		public void onSuccess(String name) {
			if (TextUtils.equals(name, mAppInfo.getPackageName())) {
				TvLog.log(TAG, " onSuccess  packageName="+name, false);
	            uist = UiState.Installing;
	            changeInstalled("安装中...");
			}
		}

		@Override
		public void onCheckCancel(String name) {	
		}
	}

    /**
     * 在主线程更新下载按钮文字
     */
    public void changeInstalled(final String installType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                detailDownloadBtn.setText(installType);
            }
        });
    }

    /**
     * Asks the user to update the hall. Confirming installs a finished game download if there is
     * one. Otherwise the hall version is the larger of the game's minimum and MaxTVVersion, so 300
     * against 280 gives 300. That value is put into the URL template's $V$, and a file already
     * downloaded for that URL is looked up with $C$ set first to this channel and then to a fixed
     * fallback channel. With no file the hall update activity downloads it; otherwise the file is
     * installed.
     */
    private void showUpdateHallDialog() {
        TvLog.log(TAG, "showUpdateHallDialog", false);
        UpdataGameDialogActivity.show(this, "电视版【" + mAppInfo.getAppName() + "】游戏需要最新版腾讯电视游戏才能痛快畅玩,请下载更新", "",
                new OnDialogClickListener() {
		            @Override
		            public boolean onConfirmClick() {
                        if (uist == UiState.DownloadComplete) {
                            installedAppInfo();
                        } else {
							int maxHallValue = mAppInfo.getMinHallVersion() >= DefaultUpdateInfoResolver.MaxTVVersion ? mAppInfo.getMinHallVersion()
									: DefaultUpdateInfoResolver.MaxTVVersion;
                            TvLog.log(TAG, "mAppInfo.getMinHallVersion() = " + mAppInfo.getMinHallVersion() + "  DefaultUpdateInfoResolver.MaxTVVersion = "
                                    + DefaultUpdateInfoResolver.MaxTVVersion + "  maxHallValue = " + maxHallValue, false);
                            String hallApkUrl = DefaultUpdateInfoResolver.hallApkUrl;
                            hallApkUrl = hallApkUrl.replace("$V$", "" + maxHallValue);
                            String firstFilename  = GameDriveUpdateTvHallActivity.filenameMap.get(hallApkUrl.replace("$C$", "" + Util.getChannelId()));
                            String sencondFilename = GameDriveUpdateTvHallActivity.filenameMap.get(hallApkUrl.replace("$C$", "" + "200000031"));
                            String filename = TextUtils.isEmpty(firstFilename) ? sencondFilename : firstFilename;
                            TvLog.log(TAG, "showUpdateProgressDialog  filename=" + filename
                            		+ "   hallApkUrl="+hallApkUrl, false);

                            if (TextUtils.isEmpty(filename)) {
                                GameDriveUpdateTvHallActivity.show(GameDetailActivity.this, hallApkUrl, mAppInfo, maxHallValue);
                            } else {
                                AppInstallHelper.getInstance().installApk(null, HallApplication.getApplication().getResources().getString(R.string.app_name), filename, null);
                            }
                        }
						// Both buttons return true from the dialog callbacks.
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
		        }
        );
    }

    /**
     * Leaves the page, and when the screen was launched from this app's own channel it also asks
     * the background service to end the game; TextUtils.equals returns false for a null channel,
     * so no kill is sent then.
     */
    @Override
    public void onBackPressed() {
    	finish();
        if (TextUtils.equals(intentChannel, Util.getChannelId()+"")) {
            killGame();
        }
    }

    /**
     * Removes everything registered against the game id and the AppManager observer; the receiver
     * is unregistered with failures swallowed, because it may already have removed itself.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (gameDetailNewDownloadTaskObserver != null && mAppInfo != null) {
        	TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(mAppInfo.getTvGameId(), gameDetailNewDownloadTaskObserver);
        	AppInstallHelper.getInstance().removeInstallListener(mAppInfo.getTvGameId(), apkInstallListener);
        }
        AppManager.getInstance().removeObserver(appManagerObserver);
        try {
            unregisterReceiver(mReceiver);
        } catch (Throwable e) {
        }

        finish();
        detailInstance = null;
    }



    /**
     * Debounces the action button: a click within 100 ms of the last accepted click is dropped.
     * lastClick starts at 0 and changes only on accepted clicks, so clicks at 1000, 1050 and 1200
     * ms run, drop and run.
     */
    public class DetailBtnListener implements View.OnClickListener {
        private long lastClick;

        @Override
        public void onClick(View arg0) {
            if (System.currentTimeMillis() - lastClick <= 100) {
            	TvLog.log(TAG, "DetailBtnListener onClick lastClick<= 1000", false);
                return;
            }
            lastClick = System.currentTimeMillis();
            excuteListenerAppInfo();
        }
    }

    /**
     * Pairs with the registration in onResume, so the back-button channel listener is active only
     * while the page is in the foreground.
     */
    protected void onPause() {
        super.onPause();
        BgServiceHelper.getInstance().unregisterBgServiceListener(40, GameDetailActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
    }

    /**
     * Shows rankings only when the first entry's getGameTitle() equals the package name the page
     * was opened for. The first four entries are copied, noting whether the user's own uin is
     * among them. If not, the rest of the list is searched and the user's entry becomes the fifth
     * row; failing that, index 4 is added when present. Example: ten entries with the user at
     * index 7 give rows 0-3 plus 7, and with the user at index 2 they give rows 0-4.
     */
    private IOnGameHotInfoResponseListener mOnGameHotInfoResponseListener = new IOnGameHotInfoResponseListener() {

        @Override
        public void onGameHotInfoResponse(int retCode, List<GameHotInfo>  hotRankList) {

            TvLog.log(TAG, "onGameHotInfoResponse errCode = " + retCode, false);
            if (hotRankList != null && hotRankList.size() > 0) {

                TvLog.log(TAG, "onGameHotInfoResponse, listSize = " + hotRankList.size(), false);
                GameHotInfo gameHotInfoRank0 = hotRankList.get(0);
                if (gameHotInfoRank0 != null) {
                    String rankGamePkgName = gameHotInfoRank0.getGameTitle();
                    if (rankGamePkgName != null && mIntentPackageName != null && rankGamePkgName.equals(mIntentPackageName)) {
                        boolean needCheckTop5Rank = false;
                        rankDataList .clear();
                        /**Rank 1-4**/
                        int i = 0;
                        // The index i is kept after this loop, so the later search continues from
                        // position 4 and never re-checks the top rows.
                        for (; i < hotRankList.size() && i < 4; i++) {
                            GameHotInfo gameHotInfo = hotRankList.get(i);
                            rankDataList .add(gameHotInfo);
                            /** 判断Rank中有没有自己**/
                            String uin = gameHotInfo.getUin();
                            if (!needCheckTop5Rank && (uin != null && uin.equals(Long.toString(GameDetailActivity.this.uin)))) {
                                needCheckTop5Rank = true;
                            }
                        }

                        /**Rank 5 **/
                        if (!needCheckTop5Rank) {
                            for (; i < hotRankList.size(); i++) {
                                GameHotInfo gameHotInfo = hotRankList.get(i);
                                String uin = gameHotInfo.getUin();

                                if (uin != null && uin.equals(Long.toString(GameDetailActivity.this.uin))) {
                                    needCheckTop5Rank = true;
                                    rankDataList .add(gameHotInfo);
                                    break;
                                }
                            }
                            if (!needCheckTop5Rank) {
                                if (hotRankList.size() >= 5) {
                                    rankDataList .add(hotRankList.get(4));
                                }
                            }
                        } else {
                            if (hotRankList.size() >= 5) {
                                rankDataList .add(hotRankList.get(4));
                            }
                        }

                        // The list is swapped in for the intro text on the UI thread; the adapter
                        // is created once and afterwards only notified.
                        mHandler.post(new Runnable() {
                            public void run() {
                            	TvLog.log(TAG, "Show RankList rankDataList = " + rankDataList, false);
                                if (rankDataList.size() > 0) {
                                    detailAppIntro.setVisibility(View.GONE);
                                    detailAppRankList.setVisibility(View.VISIBLE);
                                    if (myAdapter == null) {
                                        myAdapter = new MyAdapter();
                                        detailAppRankList.setAdapter(myAdapter);
                                    } else {
                                        myAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }

            }
        }
    };

    /**
     * Reads rankDataList directly, so its count and items always match whatever the rank callback
     * last built.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (rankDataList != null && rankDataList.size() > 0) {
                return rankDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public GameHotInfo getItem(int arg0) {
            if (rankDataList != null && rankDataList.size() > 0) {
                return rankDataList.get(arg0);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	TvLog.log(TAG, "getView position = " + position + "  convertView = " + convertView, false);

            // Recycled views are reused as GameHotInfoItemView, and each one is created with the
            // current uin, refilled with its row and then updated.
            if (convertView == null) {
                convertView = new GameHotInfoItemView(GameDetailActivity.this.uin, GameDetailActivity.this);
            }
            GameHotInfo gameDataItem = getItem(position);
            ((GameHotInfoItemView) convertView).initData(gameDataItem);
            ((GameHotInfoItemView) convertView).update();

            return convertView;
        }
    }

    /**
     * Registers the install listener, the background-service listener and the download observer;
     * view focus is requested only when an AppInfo exists, because otherwise the views were never
     * bound.
     */
    protected void onResume() {
    	super.onResume();
        TvLog.log(TAG, "onResume", false);
        if (mAppInfo != null) {
            AppInstallHelper.getInstance().addInstallListener(mAppInfo.getTvGameId(), apkInstallListener);
        }
        BgServiceHelper.getInstance().registerBgServiceListener(40, GameDetailActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);

        if (mAppInfo != null && TvGameHallDownloadNewManager.getInstance() != null) {
            TvGameHallDownloadNewManager.getInstance().addDownloadObserver(mAppInfo.getTvGameId(),gameDetailNewDownloadTaskObserver);
            detailDownloadBtn.requestFocus();
        }
    }

    private void getAddObserver() {
        AppManager.getInstance().addObserver(appManagerObserver);
    }

    private AppManagerObserverInGameDetail appManagerObserver = new AppManagerObserverInGameDetail(); //app manager observer initialize

    /**
     * Reacts to AppManager package events for this game: an added package switches the button to
     * "launch now" and marks it installed, a removed one resets the stored version code, and an
     * install failure resets the button to "download now".
     */
    private class AppManagerObserverInGameDetail implements AppManager.AppManagerObserver {

        @Override
        public void onAppDataUpdated(boolean preLoadResponse, boolean uninstalledMicroApp){
        }

        @Override
        public void onAppAdded(final String packageName) {
        	TvLog.log(TAG, "onAppAdded  packageName=" + packageName + "     mAppInfo.getPackageName()="+mAppInfo.getPackageName(), false);
            runOnUiThread(new Runnable() {
                public void run() {
                    if ((TextUtils.equals(packageName, mAppInfo.getPackageName()))) {
                        TvLog.log(TAG, "equals" + packageName + "     mAppInfo.getPackageName()="+mAppInfo.getPackageName(), false);
                        detailInstallintTv.setVisibility(View.GONE);
                        detailDownloadLayout.setVisibility(View.GONE);
                        detailDownloadBtn.setVisibility(View.VISIBLE);
                        detailDownloadBtn.setText("立即启动");
                        isInstall = true;
                        detailDownloadBtn.setFocusable(true);
                        detailDownloadBtn.requestFocus();
                    }
                }
            });
        }


        @Override
        public void onAppRemoved(String packageName) {
        	if(mAppInfo != null && TextUtils.equals(packageName, mAppInfo.getPackageName())) {
        		Log.e(TAG, TAG+mAppInfo.getPackageName());
        		installVersionCode = 0;
        	}
        }

        @Override
        public void onAppDownloadChange(String packageName, int status) {
        }

        @Override
        public void onAppInstallFailed(final String packageName) {
        	runOnUiThread(new Runnable() {
				public void run() {
					if(TextUtils.equals(packageName,mAppInfo.getPackageName())) {
						detailInstallintTv.setVisibility(View.GONE);
						detailDownloadLayout.setVisibility(View.GONE);
						detailDownloadBtn.setVisibility(View.VISIBLE);
						detailDownloadBtn.setText("立即下载");
					}

				}
			});
        }
    }

    /**
     * Each download event is forwarded to getAllPoints with its record; on completion the
     * signature-check listener is also added, since verification and install follow a finished
     * download.
     */
    private class GameDetailDownloadNewTaskObserver implements TvGameHallDownloadNewManager.TvGameDownloadObserver {

		@Override
		public void onTaskStarted(TvHallDownloadInfo info) {
			getAllPoints(info);
		}

		@Override
		public void onTaskProgress(TvHallDownloadInfo info) {
			getAllPoints(info);
		}

		@Override
		public void onTaskCompleted(TvHallDownloadInfo info) {
			getAllPoints(info);
			CheckGameSignatureHelper.getInstance().addCheckSignatureListener(mAppInfo.getPackageName(), new CheckSignatureNormalUIListener());
		}

		@Override
		public void onTaskFailed(TvHallDownloadInfo info) {
			getAllPoints(info);
		}

		@Override
		public void onTaskExtEvent(TvHallDownloadInfo info) {
			getAllPoints(info);
		}

		@Override
		public void onTaskCreated(TvHallDownloadInfo info) {
			getAllPoints(info);
		}

		@Override
		public void onTaskPause(TvHallDownloadInfo info) {
			getAllPoints(info);
		}
		
	}

	/**
     * 上报下载次数
     * @param gameId
     */
    public static void reportDownloadCount(long gameId) {
        TvGameHallHttpClient mTvGameHallHttpClient = TvGameHallHttpClient.getInstance();
        String mUrl = REPORT_URL + "Cmd=Set&ChannelID=" + Util.getChannelId() + "&AppID=" + gameId;
        TvLog.log(TAG, "reportDownloadCount tvGameId = " + gameId + "mUrl = " + mUrl, false);
        mTvGameHallHttpClient.executeGet(new TvGameHallHttpClient.OnResponseListener() {

            @Override
            public void onResponse(String result) {
            	TvLog.log(TAG, " reportDownloadCount onResponse =" + result, false);
            }
        }, mUrl, "http://www.tvgamehall.example");

    }

    /**
     * Encodes a set-state request with target 1, state 2 and the argument "noStartHall", and sends
     * it with connection id -1 as message type 40; on JSONException the trace is printed and
     * nothing is sent.
     */
    public void killGame() {
        TvLog.log(TAG, "killGame", false);
        byte encodeType = 0;
        try {
            byte[] msg = SetStateProtocol.RequestMsg.encode(encodeType,
                    1,
                    (short) 2,
                    new String[]{"noStartHall"});
            BgServiceHelper.getInstance().responseBgServiceMsg(
                    -1,
                    40,
                    encodeType,
                    msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes each incoming message as a set-state request, and closes the page only when the
     * target is 2 and the state is 8; a message that fails to decode is ignored.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connectionId, int msgType, byte encodeType, byte[] message, int sequenceId, long time) throws RemoteException {
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (ssrequest != null && ssrequest.mTarget == 2) {
                if (ssrequest.mState == 8) {
                    finish();
                }
            }
        }
    };
    
    
    /**
     * One-shot login result: once login succeeds and the returned package name is this game's, the
     * deferred download starts; in every case the receiver unregisters itself afterwards.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
		if (TvLoginFgHelper.getInstance().isLogined() && mAppInfo != null) {
			String pkgName = intent.getStringExtra("key_pkg_name");			
			if (pkgName.equals(mAppInfo.getPackageName())) {
				downloadTask(false);
			} 
		}
		try {
			context.unregisterReceiver(mReceiver);
		} catch (Throwable e) {
		}
		}
	};
	/**
	 * Page root whose background is replaced by the loaded poster image; init assigns it before
	 * the thumbnail request.
	 */
	private FrameLayout gamedetailLayout;

}
