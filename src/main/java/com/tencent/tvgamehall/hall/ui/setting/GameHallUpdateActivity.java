/*
 * Shows the game hall's self-update screen. On creation it asks TvGameHallUpdate whether a newer
 * build exists, and the reply decides whether the update-info panel or the not-update panel
 * appears. Pressing the update button starts a FileDownload whose TaskObserver drives the progress
 * panel. When the download completes, the observer checks the APK's signing certificate before
 * handing the file to AppInstallHelper. Remote-pointer input from MouseFocusManager and key
 * navigation are mapped onto the views in mFocusViews, and a background-service message can close
 * the screen. Listeners and the floating pointer view are attached in onResume and detached in
 * onPause, so they act only while the screen is in front.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.download.multiplex.FileDownload;
import com.tencent.common.download.multiplex.download.DownloadErrInfo;
import com.tencent.common.download.multiplex.download.DownloadTask;
import com.tencent.common.download.multiplex.task.Task;
import com.tencent.common.download.multiplex.task.TaskObserver;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.MouseFocusManager;
import com.tencent.tvgamehall.update.TvGameHallUpdate;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GameHallUpdateActivity extends ActivityBase {
    
    protected static final String TAG = "GameHallUpdateActivity";
    
    private Button backBtn, button_update;
    private TextView showTitle, updateMsgTitleTv;
    private LinearLayout layout_update_info;
    private LinearLayout layout_updateing_progress;
    private LinearLayout layout_not_update;
    private TextView textView_update_title;
    private TextView textView_update_message;
    private TextView textViewNotUpdate;
    private ProgressBar progressbar_updating_progress;
    private TextView textView_updating_progress;
    private TextView showValueTv;
    
    /**
     * Stays null until an update reply with a non-zero result supplies it. The update button does
     * nothing while it is null, and onTaskCompleted only verifies and installs a task whose URL
     * equals it.
     */
    private String hallUpdateDownloadUrl = null;
    /**
     * Hit-test candidates for pointer moves and clicks, checked in insertion order (back button,
     * then update button); the first view whose rectangle contains the point wins.
     */
    private List<View> mFocusViews = new ArrayList<View>();
    /**
     * Set once a download has been accepted; onPause then restores the update-info panel and hides
     * the progress panel. Nothing in this class clears it again.
     */
    private boolean isClickUpdataBtn = false;
    /**
     * HTML markup rendered into showValueTv through Html.fromHtml in onCreate.
     */
    private String source = "<font color='#FFFFFF'>腾讯电视游戏 1.3.20升级至</font><font color='#0ABAFF'> 1.3.21</font>";
    /**
     * Callbacks for the download started by the update button; progress and completion view
     * changes are posted to mHandler so they run on the thread that created it.
     */
    private TaskObserver mTaskObserver = new TaskObserver() {
        
        @Override
        public void onTaskStarted(Task task) {
            progressbar_updating_progress.setProgress(0);
        }
        
        @Override
        public void onTaskProgress(Task task) {
            // The progress is read inside the posted Runnable, so the value shown is the one
            // current when the main thread runs it, on both the bar and the text, for example 42%.
            mHandler.post(new Runnable() {
                public void run() {
                    int progress = ((DownloadTask) task).getProgress();
                    Util.log(TAG, "onTaskProgress:" + progress, false);
                    progressbar_updating_progress.setProgress(progress);
                    textView_updating_progress.setText(progress + "%");
                }
            });
            
        }
        
        @Override
        public void onTaskFailed(Task task) {
            final int errcode = ((DownloadTask) task).getErrorCode();
            // A zero error code produces no toast; any other code is turned into a message by
            // DownloadErrInfo.getErrInfo.
            if (errcode != 0) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Util.ShowToast(GameHallUpdateActivity.this, DownloadErrInfo
                                .getErrInfo(errcode));
                    }
                });
            }
        }
        
        @Override
        public void onTaskExtEvent(Task task) {
            
        }
        
        @Override
        public void onTaskCompleted(Task task) {    // 下载完成
            // The bar is forced to 100% whatever the last progress callback reported; the
            // verification below continues on the callback's own thread, not in this Runnable.
            mHandler.post(new Runnable() {
                public void run() {
                    progressbar_updating_progress.setProgress(100);
                    textView_updating_progress.setText("100%");
                }
            });
            Util.log(TAG, "onComplete errCode:" + (int) task.mStatus, false);
            // Only the hall's own update download is verified and installed; a completed task with
            // any other URL is ignored here.
            if (TextUtils.equals(task.getTaskUrl(), hallUpdateDownloadUrl)) {
                String filenameString = ((DownloadTask) task).getFileFolderPath()
                        + ((DownloadTask) task).getFileName();
                if (filenameString != null && filenameString.length() > 0) {
                    PackageManager pm = GameHallUpdateActivity.this.getPackageManager();
                    // Reads the archive's manifest and signing certificates without installing it;
                    // a null result ends the handling with no message to the user.
                    PackageInfo info = pm.getPackageArchiveInfo(filenameString,
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
                    if (info != null) {
                        ApplicationInfo appInfo = info.applicationInfo;
                        String packageName = appInfo.packageName;
                        Signature[] signs = info.signatures;
                        // Only the first certificate is fingerprinted: its bytes are hashed with
                        // MD5 and rendered as hex by Util.convertByteArrayToHexArray for the
                        // comparison below.
                        byte[] sig = signs[0].toByteArray();
                        MessageDigest md = null;
                        byte[] digest = null;
                        try {
                            md = MessageDigest.getInstance("MD5");
                            digest = md.digest(sig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String sSign = new String(Util.convertByteArrayToHexArray(digest));
                        // Installation goes ahead when the fingerprint is on the whitelist or
                        // equals Util.getSignature(); otherwise nothing is installed and the user
                        // sees an error toast.
                        if (Util.isWhieListSinature(sSign)
                                || sSign.equals(Util.getSignature())) {
                            StatisticsReporter.getInstance().reportEvent(
                                    "TheDownloadTvGameHallCheckSignatureSuccess",
                                    true, -1L, -1L, null, true);
                            AppInstallHelper.getInstance().installApk(
                                    HallApplication.getApplication().getResources()
                                            .getString(R.string.app_name),
                                    filenameString);
                        } else {
                            // A package-name mismatch is only logged and reported as a statistics
                            // event; the toast below is shown whether or not the name matches.
                            if (!packageName.equals(Util
                                    .getMyPackageName(HallApplication.getApplication()))) {
                                Util.logErr(TAG,
                                        "The downloaded update tvgamehall has wrong packageName, the packageName is "
                                                + packageName, true);
                                StatisticsReporter.getInstance().reportEvent(
                                        "TvGameHallCheckPackageNameFail",
                                        true, -1L, -1L, null, true);
                            }
                            // runOnUiThread is needed because this branch still runs on the
                            // download callback's thread.
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Util.ShowToast(HallApplication.getApplication(), "安装包错误！");
                                }
                            });
                        }
                    }
                }
            }
        }
        
        @Override
        public void onTaskCreated(Task task) {
            
        }
    };
    
    /**
     * Maps remote-pointer events onto this screen: moves reposition the floating pointer and shift
     * focus, and clicks trigger the view under the point.
     */
    MouseFocusManager.MouseFocusStateChangedListener mMouseFocusStateChangedListener = new MouseFocusManager.MouseFocusStateChangedListener() {
        
        @Override
        public void onMouseMove(
                long systemtime,
                int aidl_duration,
                int socket_duration,
                MouseFocusManager.PointerCoords... mPointerCoordsArray) {
            final MouseFocusManager.PointerCoords[] mPCArray = mPointerCoordsArray;
            mHandler.post(new Runnable() {
                public void run() {
            	// Events carrying more than one pointer are ignored; only a single pointer steers
            	// the float view and focus.
            	if(mPCArray.length > 1){
                	return;
                }
                MouseFocusManager.PointerCoords mPointerCoords = mPCArray[0];
                int x = (int) mPointerCoords.x;
                int y = (int) mPointerCoords.y;
                updateFloatView(x, y);
                checkFocus(x, y);
                }
            });
        }
        
        @Override
        public void onMouseClick(final int x, final int y) {
            Util.log(TAG, "onMouseClick x=" + x + ",y=" + y, false);
            mHandler.post(new Runnable() {
                public void run() {
                // Same hit test as checkFocus, but the matching view gets performClick instead of
                // focus. The update button is skipped unless the update-info panel is visible, so
                // a click over its hidden area cannot start a download.
                for (View view : mFocusViews) {
                    
                    if (view == null) {
                        continue;
                    }
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Window coordinates: a view at (100, 200) sized 300x80 covers x 100 to 399
                    // and y 200 to 279, because Rect.contains excludes the right and bottom edges.
                    Rect rect = new Rect(location[0], location[1],
                            location[0] + view.getWidth(), location[1] + view.getHeight());
                    if (rect.contains(x, y)) {
                        if (view == button_update && layout_update_info.getVisibility() != View.VISIBLE ) {
                            continue;
                        }
                        view.performClick();
                        break;
                    }
                }
                }
            });
        }
        
        @Override
        public void onMouseActionDown(int x, int y) {
            
        }

		// Gives focus to the first view in mFocusViews whose window rectangle contains (x, y); if
		// none contains it, focus stays where it was.
		public void checkFocus(int x, int y) {
			for (View view : mFocusViews) {
				if (view == null) {
					continue;
				}
				int[] location = new int[2];
				view.getLocationInWindow(location);
				Rect rect = new Rect(location[0], location[1],
						location[0] + view.getWidth(), location[1]
								+ view.getHeight());
				if (rect.contains(x, y)) {
					if (view == button_update && layout_update_info.getVisibility() != View.VISIBLE) {
						continue;
					}
					view.requestFocus();
					break;
				}
			}
		}
    };
    /**
     * Created when the activity object is constructed, so posted Runnables run on that thread's
     * looper, which for an activity is the main thread.
     */
    private Handler mHandler = new Handler();
    
    /**
     * Receives background-service messages while registered between onResume and onPause; each
     * payload is decoded as a SetStateProtocol request.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {
        
        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg,
                int sequenceID, long time) throws RemoteException {
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A payload that fails JSON decoding leaves ssrequest null, and the message is
            // dropped.
            if (ssrequest == null) {
                return;
            }
            // Only target 2 with state 8 closes the screen; every other set-state message is
            // ignored.
            if (ssrequest.mTarget == 2
                    && ssrequest.mState == 8) {        // 返回按键事件
                finish();
            }
        }
        
    };
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

		// After a key press the pointer moves to the centre of the focused view so pointer and key
		// focus agree; a view at screen (100, 200) sized 300x80 puts it at (250, 240).
		View v = this.getWindow().getCurrentFocus();
		Util.log(TAG, "onKeyUp keyCode=" + keyCode + ",view=" + v, false);
		if (v != null) {
			int[] locations = new int[2];
			v.getLocationOnScreen(locations);
			int x = locations[0] + v.getWidth() / 2;
			int y = locations[1] + v.getHeight() / 2;
			
			updateFloatView(x, y);
			MouseFocusManager.getInstance().setLocation(x, y);
		}
		return super.onKeyUp(keyCode, event);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamehall_update);
        
        backBtn = (Button) findViewById(R.id.set_back_btn);
        showTitle = (TextView) findViewById(R.id.set_show_title);
        showTitle.setText(getResources().getString(R.string.hall_update));
    

        textView_update_title = (TextView) findViewById(R.id.textView_update_title);
        textView_update_message = (TextView) findViewById(R.id.textView_update_message);
        updateMsgTitleTv = (TextView) findViewById(R.id.textView_update_message_title);
        textViewNotUpdate = (TextView) findViewById(R.id.textView_not_update);
        button_update = (Button) findViewById(R.id.button_update);
        progressbar_updating_progress = (ProgressBar) findViewById(R.id.progressbar_updating_progress);
        // Determinate mode, so the setProgress values from the download observer are drawn as a
        // filled fraction.
        progressbar_updating_progress.setIndeterminate(false);
        textView_updating_progress = (TextView) findViewById(R.id.textView_updating_progress);
        
        showValueTv  = (TextView) findViewById(R.id.show_value_tv);
        showValueTv.setText(Html.fromHtml(source));
        
        // Insertion order matters for hit testing: the back button is checked before the update
        // button.
        mFocusViews.add(backBtn);
        mFocusViews.add(button_update);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_update_info = (LinearLayout) findViewById(R.id.layout_update_linear);
        layout_updateing_progress = (LinearLayout) findViewById(R.id.layout_updateing_linear);
        layout_not_update = (LinearLayout) findViewById(R.id.layout_not_update);
        
        // Without a usable network the not-update panel shows the disconnect message at once; the
        // update request at the end of onCreate is still sent.
        if (!NetHelper.isValidNetConnection(GameHallUpdateActivity.this)) {
            layout_not_update.setVisibility(View.VISIBLE);
            textViewNotUpdate.setText(getResources().getString(R.string.NetDisconnect));
        }
        
        button_update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing until the update reply has supplied a URL. The APK is saved as the
                // own package name plus .apk in the folder from getDownloadFilePath(0). The
                // progress panel replaces the info panel only if FileDownload accepted the task;
                // otherwise a retry toast is shown.
                if (hallUpdateDownloadUrl != null) {
                    String downloadFolder = FilePathHelper.getInstance().getDownloadFilePath(0);
                    String downloadFileName = Util.getMyPackageName(GameHallUpdateActivity.this)
                            + ".apk";
                    boolean isSuccess = FileDownload.startDownloadFile(hallUpdateDownloadUrl,
                            downloadFolder, downloadFileName, mTaskObserver);
                    if (isSuccess) {
                        isClickUpdataBtn = true;
                        layout_update_info.setVisibility(View.GONE);
                        layout_updateing_progress.setVisibility(View.VISIBLE);
                    } else {
                        Util.ShowToast(GameHallUpdateActivity.this, "下载错误，请点击重试");
                    }
                }
            }
        });
        
        TvGameHallUpdate update = new TvGameHallUpdate();
        // The observer is added before requestIfUpdateTvGameHall is called at the end of onCreate,
        // and each of its UI changes is posted to mHandler.
        update.addObserver(new TvGameHallUpdate.TvGameHallUpdateObserver() {
            
            @Override
            public void onReciveUpdateProtocol(byte result, String url, String info,
                    final String update_version) {
                final byte updateViewResult = result;
                final String updateViewInfo = info;
                final String url_info = url;
                
                mHandler.post(new Runnable() {
                    public void run() {
                        // A zero result shows only the not-update panel and leaves
                        // hallUpdateDownloadUrl null; any other result stores the URL and fills in
                        // the update-info panel.
                        if (updateViewResult == 0) {
                            layout_not_update.setVisibility(View.VISIBLE);
                        } else {
                            hallUpdateDownloadUrl = url_info;
                            layout_update_info.setVisibility(View.VISIBLE);
                            // update_version has to be a decimal integer string because it goes
                            // through Integer.parseInt before Util.convertVersionCodeToVersionName
                            // formats it.
                            int updateVersionInt = Integer.parseInt(update_version);
                            textView_update_title.setText(GameHallUpdateActivity.this
                                    .getString(R.string.update_to_version)
                                    + Util.convertVersionCodeToVersionName(updateVersionInt));
                            // Empty info hides the message heading. Otherwise each literal
                            // backslash-and-n pair in the text becomes a real line break, so text
                            // with one such pair between two words shows on two lines.
                            if (TextUtils.isEmpty(updateViewInfo)) {
                            	updateMsgTitleTv.setVisibility(View.GONE);
                            } else {
                            	textView_update_message.setText(updateViewInfo.replace("\\n", "\n"));
                            }
                        }
                    }
                });
            }
            
            @Override
            public void onDownloadProgress(int progress) {
                
            }
            
            @Override
            public void onDownloadFailed() {
                // A failed update request reuses the disconnect message in the not-update panel.
                mHandler.post(new Runnable() {
                    public void run() {
                        layout_not_update.setVisibility(View.VISIBLE);
                        textViewNotUpdate.setText(getResources().getString(
                                R.string.NetDisconnect));
                    }
                });
                
            }
            
            @Override
            public void onCheckValiditySuccess(String filePath) {
                
            }
        });
        
        update.requestIfUpdateTvGameHall(this);
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving after a download started resets the panels, so returning shows the update-info
        // panel instead of a stale progress panel; the download itself is not cancelled here.
        if(isClickUpdataBtn){
            layout_update_info.setVisibility(View.VISIBLE);
            layout_updateing_progress.setVisibility(View.GONE);
        }
        
        // Undoes the registration made in onResume with the same arguments, so background messages
        // stop reaching this screen while it is paused.
        BgServiceHelper.getInstance().unregisterBgServiceListener(
                40,
                GameHallUpdateActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
        removeFloatView();
        MouseFocusManager.getInstance().removeListener(mMouseFocusStateChangedListener);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Counterpart of removeFloatView and the listener removals in onPause; each resume
        // attaches them again.
        createFloatView();

        int targetValue = 12;
        // Reports state 12 for target 2 through GameHallActivity.notifyStateChangePro each time
        // the screen comes to the front.
        GameHallActivity.notifyStateChangePro(2,
                (short) targetValue);
        BgServiceHelper.getInstance().registerBgServiceListener(
                40,
                GameHallUpdateActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
        
        MouseFocusManager.getInstance().addListener(mMouseFocusStateChangedListener);
    }
    
}
