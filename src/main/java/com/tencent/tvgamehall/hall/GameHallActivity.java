/*
 * Runs the TV game hall's main screen. It picks the starting tab from saved state or the
 * "intentInterface" extra, hands layout work to GameHallUI, and registers listeners with the
 * background service helper, the phone connection manager, the joypad manager, the network helper,
 * the app manager and the update checker; onDestroy removes them again. Listener callbacks can
 * arrive off the UI thread, so they go through runOnUiThread or mHandler before touching
 * GameHallUI. Exiting is an exchange of set-state messages with the phone: back sends state 4 and
 * opens the exit dialog, and the dialog then sends 2 on confirm or 5 on cancel. A package named in
 * the launch intent is kept in shared preferences until app data arrives, so the hall can refresh
 * around it.
 */
package com.tencent.tvgamehall.hall;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.TimeCostHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.joypadSet.JoypadManager;
import com.tencent.joypadSet.entity.JoypadFromJson;
import com.tencent.joypadSet.util.InputInfoUtils;
import com.tencent.joypadSet.util.MyKeyUtil;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.clearcache.ClearCacheService;
import com.tencent.tvgamehall.hall.ui.dialog.DownloadProgressDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.ui.pages.mygame.MyGameFragment;
import com.tencent.tvgamehall.hall.uicontroller.IGameHallUIControl;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.tvgamehall.hall.widget.TimeShowView;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.NormalThreadPool;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.helper.threadpool.TaskStateListener;
import com.tencent.tvgamehall.helper.thumbnail.BigBitmapCacheManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.loaddata.LoadDeveloperData;
import com.tencent.tvgamehall.loaddata.LoadDeveloperDataListener;
import com.tencent.tvgamehall.update.BaseUpdateInfoResolver;
import com.tencent.tvgamehall.update.GroupUpdate;
import com.tencent.tvgamehall.update.TvGameHallUpdate;
import com.prilalia.providers.downloads.DownloadService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

@SuppressLint("SimpleDateFormat")
public class GameHallActivity extends ActivityBase implements IGameHallUIControl {
	private final static String TAG = "GameHallActivity";
	private static final String KEY_FRAGMENT_TAB_ID = "key_fragment_tab_id";
	/**
	 * 60 * 60 * 1000 gives 3,600,000 ms, one hour. A network-enabled event 30 minutes after the
	 * last check (1,800,000 ms) is skipped, and one 61 minutes after it runs a new check.
	 */
	private static final long CHECK_UPDATE_MIX_TIME = 60 * 60 * 1000; // check更新最小间隔

	static final int MAX_COUNT_TIME = 60;
	private GameHallUI mGameHallUI;
	
	private TvGameHallUpdate mGameHallUpdator = new TvGameHallUpdate();
	/**
	 * checkUpdateTime is static and outlives this activity. The observer belongs to this instance,
	 * so an update prompt opens from the hall screen in front.
	 */
	private UITvGameHallUpdateObserver updateObserver = null;
	/**
	 * Only checkUpdate writes this value. Because it is static, the one-hour limit covers every
	 * instance of this activity in the process. Its start value of 0 means the first
	 * network-enabled event in a process always passes the interval test.
	 */
	private static long checkUpdateTime = 0;
	private TransparentAlertDialog mExitDialog;
	private TransparentAlertDialog connectFailDialog;
	private Intent intent;
	private String gameExit;
	/**
	 * onCreate overwrites this with the "performPackageName" extra, which is null when the extra
	 * is absent. Every reader uses TextUtils.isEmpty, which treats null and "" the same way.
	 */
	private String performPackageName = "";						//自拉的游戏包名
	private boolean isPerformClick;
	/**
	 * The flag is static, so checkUinput logs at most once per process, however many times the
	 * activity is recreated.
	 */
	private static boolean isUinputChecked = false;//是否检查过摇杆

	private Handler mHandler = new Handler();
	/**
	 * Passed to updateUI, which only logs the mode before refreshing the whole content.
	 */
	public int curAppListShowMode = 0;

	private ArrayList<InputDevice> inputDevices;
	InputInfoUtils iiu = new InputInfoUtils();
	private String intentType = "";
	private String intentInterface = null;
	public TencentSharePrefence tencentSP;
	/**
	 * userData must be an Integer, because onTaskFinish unboxes it directly. testThreadPool passes
	 * the loop index 0 to 9, so once any task with an index above 5 finishes, the shared runnable
	 * is cancelled in the pool.
	 */
	TaskStateListener listener = new TaskStateListener() {
		
		@Override
		public void onTaskStop(Object userData,Throwable e) {
			TvLog.log(TAG, "TaskStateListener onTaskStop userData"+userData, false);
		}
		
		@Override
		public void onTaskFinish(Object userData) {
			int count = (Integer) userData;
			if(count>5){
				NormalThreadPool.getInstance().cancel(runnable);
			}
			TvLog.log(TAG, "TaskStateListener onTaskFinish userData:"+userData, false);
		}

		@Override
		public void onTaskBegin(Object userData) {
			TvLog.log(TAG, "TaskStateListener onTaskBegin userData"+userData, false);
		}
	};
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			TvLog.log(TAG, "runnable run", false);
		}
	};
	 /**
	  * onCreate registers this receiver for attach, detach and "MyTest" actions, and onDestroy
	  * unregisters it. Only a USB attach does anything: it re-reports the registered joypads that
	  * are now present.
	  */
	 BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		 public void onReceive(Context context, Intent intent) {
			 	String action = intent.getAction();
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					getJoyStickMeg();
				}
		 }
	 };
	
	/**
	 * getData adds this observer to AppManager and onDestroy removes it. Its callbacks may come
	 * from a worker thread, so every UI change is posted to the UI thread first.
	 */
	private class AppManagerObserverInGameHall implements AppManager.AppManagerObserver {

		/**
		 * Every call first stops the progress dialog opened by onRetryBtnClick. With data present,
		 * a non-empty performPackageName is saved to preferences and then read back. Example: the
		 * intent carried "pkg.a" with isPerformClick true, so the running game is killed without
		 * relaunching the hall, the content refreshes, and 2 s later the name is cleared unless
		 * this was a preload response. If the field is empty but preferences still hold a name
		 * from an earlier launch, the same branch runs with the stored click flag.
		 */
		@Override
		public void onAppDataUpdated(final boolean preLoadResponse, final boolean hasData) {
			TvLog.log(TAG, "onAppDataUpdated hasData=" + hasData, false);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopProgressDialog();
					
					// The fallback view appears only when this update brought no data and no
					// earlier load has succeeded. A successful earlier load keeps the current
					// content on screen.
					if(!hasData && !GameHallUtil.isAppDataLoadSuccess()){
						TvLog.log(TAG, "onAppDataUpdated isAppDataLoadSuccess false", false);
						showDataLoadView();
					}
				}
			});
			if (hasData) {
				TvLog.log(TAG, "onAppDataUpdated" + "  preLoadResponse=" + preLoadResponse + "     performPackageName="
						+ performPackageName+"   isPerformClick= "+isPerformClick, true);
				// Only a non-empty name overwrites the stored one. The stored value therefore
				// outlives this activity instance until the delayed clear below runs.
				if(!TextUtils.isEmpty(performPackageName)){
					tencentSP.putString("performPackageName", performPackageName);
					tencentSP.putBoolean("isPerformClick", isPerformClick);
				}

				final String performPackageNameCopy = tencentSP.getString("performPackageName", "");
				final boolean isPerformClickCopy = tencentSP.getBoolean("isPerformClick", false);
				if (TextUtils.isEmpty(performPackageName) && TextUtils.isEmpty(performPackageNameCopy)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// For channel id 1004 the refresh waits until the developer list is
							// non-empty. onDownloadDevData refreshes later with mode 3 once
							// developer data has loaded.
							if (Util.getChannelId() != 1004
									|| !AppManager.getInstance().getDeveloperList().isEmpty()) {
								updateUI(curAppListShowMode);
							}
						}
					});

				} else {
					// killGame(false) sends the close-game command with "needLaunchTVHall=false"
					// before the hall refreshes.
					if(isPerformClickCopy){//自拉游戏需要关闭已打开的游戏
						killGame(false);
					}
					TvLog.log(TAG, "start game performPackageNameCopy=" + performPackageNameCopy, true);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							updateUI(curAppListShowMode);
						}
					});
					// After 2000 ms the stored and local package names are cleared, but only when this
					// update was not a preload response. A preload response keeps it for the next update.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!preLoadResponse){
								TvLog.log(TAG, "mGameBoxLayout click performPackageNameCopy=" + performPackageNameCopy, false);
								tencentSP.putString("performPackageName", "");
								performPackageName = "";
							}
						}
					}, 2000);
				}
			}
		}

		/**
		 * Removal and addition are handled the same way: the install UI is refreshed on the UI
		 * thread with the affected package as the one to focus.
		 */
		@Override
		public void onAppRemoved(final String packageName) {
			TvLog.log(TAG, "onAppRemoved", true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppManager.getInstance().getApp(packageName);
					updateInstallUI(packageName);
				}
			});
		}

		@Override
		public void onAppAdded(final String packageName) {
			TvLog.log(TAG, "onAppAdded", true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppManager.getInstance().getApp(packageName);
					updateInstallUI(packageName);
				}
			});
		}

		@Override
		public void onAppInstallFailed(final String packageName) {
			TvLog.log(TAG, "onAppInstallFailed", true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateInstallUI(packageName);
				}
			});
		}

		@Override
		public void onAppDownloadChange(String packageName, final int downloadState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
	}

	/**
	 * Requests seventeen homepage images through the shared BigBitmapCacheManager. The one
	 * listener only logs whether each fetch succeeded.
	 */
	void testBigBitmapCacheManager(){
		OnGetBitmapListener listener = new OnGetBitmapListener() {
			
			@Override
			public void onGetThumbnail(int transID, boolean isSuccess, String path, Bitmap bmp) {
				TvLog.log(TAG, "onGetThumbnail isSuccess:"+isSuccess, false);
			}
		};
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/xiaomieaibola/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/tiantianfengzhilv/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/guanjunzuqiujingli/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/xuanguangchidouren/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/baoshisanguo/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/mengshoushijie/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/tankedazhan/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/zhuomiansaiche/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/tuchuchongwei/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/benpaobaxiaoyang/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/hongqiu4/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/bawangbieji/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/kaixinbaobei/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/zhadanrenbingheshiji/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/dazhongyingxiong/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/xiongdakuaipao/homepageImg.png", listener);
		BigBitmapCacheManager.getInstance().getThumbnail("http://cdn.example/games/shidishui/homepageImg.png", listener);
	}
	/**
	 * Posts the shared runnable ten times, with delays of 100, 200, and so on up to 1000 ms, and
	 * with the loop index as userData. This drives the cancel rule in listener once an index above
	 * 5 finishes.
	 */
	void testThreadPool(){
		for(int i=0;i<10;i++){
			NormalThreadPool.getInstance().postDelay(listener, runnable, i,  (i+1)*100);
		}
	}
	
	/**
	 * Selection happens only when the current page is MyGameFragment. On any other page the call
	 * logs and does nothing else.
	 */
	private void goMyGameAndSelect(){
		TvLog.log(TAG, "goMyGameAndSelect, pkgName=" + performPackageName, false);
		PageBaseFragment f = mGameHallUI.getCurrentFragment();
		if(f instanceof MyGameFragment){
			((MyGameFragment)f).selectGameItem(performPackageName);
		}
	}
	
	/**
	 * Sets the static flag before logging, so later calls in the same process return at once.
	 */
	void checkUinput() {
		if (!isUinputChecked) {
			isUinputChecked = true;
			TvLog.log(TAG, "checkUinput", false);
		}

	}
	/**
	 * 上报已连接并在配置文件中登记的手柄信息
	 */
	void getJoyStickMeg(){
		// The pid/vid map is reloaded from file before every scan, so edits to that file apply on
		// the next USB attach. Devices are matched by their trimmed name, and each match is
		// reported with its pid and vid. Devices not in the map are skipped.
		MyKeyUtil.getPidAndVidFromFile();
		inputDevices = iiu.getInputDeviceList();
		for (int i = 0; i < inputDevices.size(); i++) {
			if(MyKeyUtil.fileDeviceMap.get(inputDevices.get(i).getName().trim()) != null){
				JoypadFromJson beTopDevice =MyKeyUtil.fileDeviceMap.get(inputDevices.get(i).getName().trim());
				TvLog.log(TAG, "mUsbReceiver inputDevices.get(i).getName()"+inputDevices.get(i).getName(), false);
				TvLog.log(TAG, "mUsbReceiver pid:" + beTopDevice.getPid() + "vid:" + beTopDevice.getVid(), false);
				TLogReporter.reportGameJoy(inputDevices.get(i).getName(), "pid:" + beTopDevice.getPid() + "vid:" + beTopDevice.getVid(),0);
			}
		}
	}

	/**
	 * Intent extras and the preferences object are read before super.onCreate, and the saved
	 * fragment state is stripped before it. The order after that matters: layout, then choice of
	 * tab, then GameHallUI, then service, update and connection listeners, then initUI.
	 * performPackageName is read before getData registers the app observer, so the first data
	 * callback sees the value from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TvLog.log(TAG, "onCreate: entrance", true);
		intent = getIntent();
		gameExit = intent.getStringExtra("launchReason");
		intentType = intent.getStringExtra(GameIngressActivity.INTENT_TYPE);
		TvLog.log(TAG, "intentType = " + intentType, false);
		// Created before any listener is registered, because the app observer callbacks and the
		// update observer read and write these preferences.
		tencentSP=new TencentSharePrefence(this);
		TvLog.log(TAG, "  gameExit = " + gameExit, false);
		if (savedInstanceState != null){
			// "android:support:fragments" is the key FragmentActivity uses to save its fragments.
			// Removing it stops the support library from re-creating old fragment instances, and
			// the pages are rebuilt by GameHallUI instead.
			savedInstanceState.remove("android:support:fragments");// 避免崩溃
		}
		
		super.onCreate(savedInstanceState);
		Util.addTimeStamp("GameHallActivityOnCreateBegin");
		setContentView(R.layout.activity_game_home);

		{
			int tabId = R.id.tab_recommend;
			intentInterface = intent.getStringExtra("intentInterface");
			TvLog.log(TAG, "oncreate  intentInterface = " + intentInterface+"   savedInstanceState = "+ savedInstanceState, false);
			// A restored tab takes priority over intentInterface. The recommend tab is used when the
			// key was not saved, which happens when the saved tab id was -1.
			if (savedInstanceState != null) {
				tabId = savedInstanceState.getInt(KEY_FRAGMENT_TAB_ID, R.id.tab_recommend);
			}else if (!TextUtils.isEmpty(intentInterface)) {
				if (TextUtils.equals(intentInterface, "MyGameFragment")) {
					tabId = R.id.tab_personal;
				} else if (TextUtils.equals(intentInterface, "PushMessageFragment")) {
					tabId = R.id.tab_message;
				} else if (TextUtils.equals(intentInterface, "SettingActivity")) {
					tabId = R.id.tab_setting;
				} else if (TextUtils.equals(intentInterface, "RecommendFragment")) {
					tabId = R.id.tab_recommend;
				} else if (TextUtils.equals(intentInterface, "CategoryFragment")) {
					tabId = R.id.tab_category;
				} 
			}
			// The last argument tells GameHallUI whether this is a restore, which is true whenever
			// savedInstanceState is non-null.
			mGameHallUI = new GameHallUI(this, this, savedInstanceState !=null);
			mGameHallUI.setPageTabId(tabId);// 设置默认Tab
		}
		TvLog.log(TAG, "onCreate savedInstanceState=" + savedInstanceState, true);
		TvLog.log(TAG, "onCreate getAvailMemory=" + Util.getAvailMemory(this), true);

		if (!Util.testIfStorageSpaceEnough()) {
			Util.ShowToast(this, "存储空间不足，请及时清理！");
		}

		// Messages from the background service are registered in onServiceConnected, not here.
		// Adding this listener first lets that registration happen whenever the service connects.
		BgServiceHelper.getInstance().addListener(mOnNetServiceStateChangedListener);

		// Created once per instance and added to its mGameHallUpdator.
		if (updateObserver == null) {
			updateObserver = new UITvGameHallUpdateObserver();
		}
		// The observer is attached to mGameHallUpdator before the request is sent. This request
		// does not go through checkUpdate, so it does not touch checkUpdateTime.
		GroupUpdate.addUpdateResultObserverToTvGameHallUpdate();
		mGameHallUpdator.addObserver(updateObserver);
		mGameHallUpdator.requestIfUpdateTvGameHall(this);

		UIConnectionManager.getInstance().addConnectStateChangeListener(mChangeListener);

		initUI();
		
		Util.addTimeStamp("GameHallActivityOnCreateEnd");
		StatisticsReporter.getInstance().reportEvent("StartUpGameHallActivity", true, -1, -1, null, true);
		TLogReporter.reportTvEvent(TLogReporter.TVEvent.StartUpGameHallActivity.getValue(),"NULL","NULL","NULL");
		
		performPackageName = intent.getStringExtra("performPackageName");
		isPerformClick = intent.getBooleanExtra("isPerformClick", false);
		
		// Shows the loading view while a network load is running, or the failure view otherwise.
		// onAppDataUpdated later replaces it once data arrives.
		if(!GameHallUtil.isAppDataLoadSuccess()){
			TvLog.log(TAG, "onCreate isAppDataLoadSuccess false", false);
			showDataLoadView();
		}
		
		// 调用getData
		getData();
		getJoyStickMeg();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction("MyTest");
		
		registerReceiver(mUsbReceiver, filter);
		
		// This replaces the list filled by getJoyStickMeg just above with an empty one. The field
		// is filled again on the next USB attach.
		inputDevices = new ArrayList<InputDevice>();
		 float   density  =  getResources().getDisplayMetrics().density;
		 int   height  =  getResources().getDisplayMetrics().heightPixels;
		 int  width=getResources().getDisplayMetrics().widthPixels;
		 // Height is converted to dp. For example, 720 px at density 1.5 gives 480 dp, which is
		 // below 500, so the remote controller is created when the channel id is 1001; 1080 px at
		 // density 2.0 gives 540 dp and does not.
		 float dp=height/density;
		 TvLog.log(TAG,"onCreate density:"+density+" height:"+height+" width:"+width+" dp:"+dp,false);
		if (dp < 500&&Util.getChannelId() == 1001) {
			ScreenRemoteController.createController();
		}
		
		NetStateHelper.getInstance().addListener(mWifiStateChangeListener);

		JoypadManager.getInstance().addConnectStateChangeListener(joypadConnectStateChangeListener);
	}
	

	/**
	 * Picks the view from AppManager's current loading flag, so the same call serves the first
	 * load and later failures.
	 */
	private void showDataLoadView() {
		if(AppManager.getInstance().isLoadingNetData()){
			mGameHallUI.showLoadingView();//当正在加载网络数据时候，显示正在加载提示
		}else{
			mGameHallUI.showLoadFailView();//当加载网络数据失败，显示加载失败提示
		}
	}

	/**
	 * A new request is sent only when no network load is already running, otherwise a toast asks
	 * the user to wait. The progress dialog opened here is closed by onAppDataUpdated when the
	 * response arrives.
	 */
	@Override
	public void onRetryBtnClick() {
		TvLog.log(TAG, "onRetryBtnClick", false);
		if (!AppManager.getInstance().isLoadingNetData()) {
			mGameHallUI.showLoadingView();
			startProgressDialog(this, "正在获取数据");
			AppManager.getInstance().foregroundReqAppInfos();
		} else {
			Util.ShowToast(this, "正在获取数据, 请稍后重试.");
		}
	}

	/**
	 * 监听连接状态的改变的接口
	 */
	UIConnectionManager.ConnectStateChangeListener mChangeListener = new UIConnectionManager.ConnectStateChangeListener() {

		// The time item is recorded on the calling thread, and the UI work runs on the UI thread.
		// The warning dialog appears when the OS string contains "ios" or "iOS", the version code
		// has more than seven digits, and it starts with "1". For example, 10203040 on "iOS 9"
		// triggers it. The phone is still marked as connected after the dialog.
		@Override
		public void onChange(final boolean isConnected) {
			TvLog.log(TAG, "ConnectStateChangeListener onChange isConnected=" + isConnected, false);
			if(isConnected){
				TimeCostHelper.getInstance().addTimeItem("userUsingTime", "loginSuccess");
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isConnected) {
						String tmpVersionCode = "" + UIConnectionManager.getInstance().getVersionCode();
						String mOSVersion = UIConnectionManager.getInstance().getmCnnOS();
						final String TAG = "GameHallActivity";
						TvLog.log(TAG, "versionCode = " + tmpVersionCode + "  os = " + mOSVersion, false);
						String firstStr = tmpVersionCode.substring(0, 1);
						if ((mOSVersion != null && (mOSVersion.contains("ios") || mOSVersion.contains("iOS")))
								&& tmpVersionCode.length() > 7 && TextUtils.equals(firstStr, "1")) {
							TvLog.log(TAG, "show ios controller is unsupport", false);
							showConnectDialog();
						}
						onClientOn();
					} else {
						onClientOff();
					}
				}
			});

		}
	};
	
	/**
	 * 手柄变化监听接口
	 */
	JoypadManager.OnJoypadConnectStateChangeListener joypadConnectStateChangeListener = new JoypadManager.OnJoypadConnectStateChangeListener() {
		// A count above zero shows at least one joypad as connected, and zero shows none.
		@Override
		public void onChange(final int count) {
			GameHallActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TvLog.log(TAG, "OnJoypadConnectStateChangeListener onChange count:" + count, false);
					mGameHallUI.setJoypadConnectedState(count > 0);
				}
			});
		}
	};

	/**
	 * 网络状态变化监听类
	 */
	private NetStateHelper.NetStateChangeListener mWifiStateChangeListener = new NetStateHelper.NetStateChangeListener() {

		// Regaining the network updates the wifi icon and then runs the update check, which is
		// limited to one per hour. Losing the network only updates the icon.
		@Override
		public void onNetworkEnabled() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setWifiState(true);
					checkUpdate();
					
				}
			});
		}

		@Override
		public void onNetworkDisabled() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setWifiState(false);
				}
			});
		}
	};
	
	/**
	 * The interval is measured against the static checkUpdateTime, and that time is recorded
	 * before the request is sent. A second network event inside the hour is therefore skipped even
	 * if the first request fails.
	 */
	private void checkUpdate(){
		long nowTime=System.currentTimeMillis();
		TvLog.logErr(TAG, "checkUpdate checkUpdateTime="+checkUpdateTime+" nowTime="+nowTime, false);
		if(nowTime-checkUpdateTime>CHECK_UPDATE_MIX_TIME){
			//默认时间间隔小于CHECK_UPDATE_MIX_TIME不进行更新检查
			checkUpdateTime=nowTime;
			mGameHallUpdator.requestIfUpdateTvGameHall(this);
		}
	}

	/**
	 * Called from the background service through the binder, so every UI action below is posted to
	 * mHandler, which was created on the main thread with this activity. Only message type 40 is
	 * handled; type 30 is registered too but falls through the switch.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

		@Override
		public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time)
				throws RemoteException {
			TvLog.log(TAG, "msgType=" + msgType, false);
			SetStateProtocol.RequestMsg ssrequest = null;
			switch (msgType) {
			case 40:// 设置状态消息
				try {
					// A JSON decode failure leaves ssrequest null, so neither target branch runs
					// and the message is dropped after logging the trace.
					ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ssrequest != null && ssrequest.mTarget == 2) {
					TvLog.log(TAG, "SetStateProtocol.RequestMsg :" + ssrequest.mState, true);
					switch (ssrequest.mState) {
					case 4:// 显示退出对话框
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showExit();
							}
						});
						break;
					case 5:// 关闭退出对话框
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TvLog.log(TAG, "mExitDialog.hide", false);
								if (mExitDialog != null) {
									mExitDialog.dismiss();
								}
							}
						});
						break;
					case 2:// 退出大厅
						TvLog.logErr("mytest", "receive quit command!", true);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mExitDialog != null) {
									mExitDialog.dismiss();
								}
								over();
							}
						});
						break;
					default:
						break;
					}
				}else if((ssrequest != null && ssrequest.mTarget == 1)){
					
					switch(ssrequest.mState){
					case 1:// 打开游戏
						final String gamePackageName = ssrequest.mParams[0];
						TvLog.log(TAG, "SetStateProtocol.RequestMsg.STATE_OPEN gamePackageName = "+gamePackageName, false);
						if(!TextUtils.isEmpty(gamePackageName)){
							// The first parameter is the package to open. The launch intent is
							// null for packages without a launcher entry, and those are ignored.
							// FLAG_ACTIVITY_NEW_TASK is needed because the application context,
							// not this activity, starts the game.
							Intent intent = getPackageManager().getLaunchIntentForPackage(gamePackageName);
							if (intent != null) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								HallApplication.getApplication().startActivity(intent);
							}
						}
						break;
					}
				}
				break;
				
			}

		}

	};

	private BgServiceHelper.OnNetServiceStateChangedListener mOnNetServiceStateChangedListener = new BgServiceHelper.OnNetServiceStateChangedListener() {

		@Override
		public void onServiceDisconnected() {
		  TvLog.log(TAG, "onServiceDisconnected", true);
		}

		@Override
		public void onServiceConnected() {
			TvLog.log(TAG, "onServiceConnected", false);
			BgServiceHelper.getInstance().registerBgServiceListener(40,
					GameHallActivity.class.getName(), mGameHallServiceMsgCallbackListenerStub);
			BgServiceHelper.getInstance().registerBgServiceListener(
					30, GameHallActivity.class.getName(),
					mGameHallServiceMsgCallbackListenerStub);
			checkConnect();
		}
	};

	/**
	 * 发送kill游戏的指令
	 */
	public void killGame(boolean isStartHall) {
		// With isStartHall false the command carries "needLaunchTVHall=false". With true, params
		// stays null and no parameter is sent. The message goes out as type 40 on connection -1,
		// and an encoding failure only prints the trace.
		TvLog.log(TAG, "killGame", false);
		String[] params = null;
		if(!isStartHall){
			params = new String[] {"needLaunchTVHall=false"};
		}
		byte encodetype = 0;
		try {
			TvLog.log(TAG, "control dismiss start game", true);
			byte[] msg = SetStateProtocol.RequestMsg.encode(encodetype,
					1, (short) 2,
					params);
			BgServiceHelper.getInstance().responseBgServiceMsg(-1,
					40,
					encodetype, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	long aidlTime=0;
	long socketTime=0;
	long changeThreadTime=0;
	short countTime=0;
	/**
	 * 
	 * @param nowTimeStr
	 *            本地当前时间
	 * @param serviceTimeStr
	 *            服务器当前时间
	 * @return 相差天数，出错时为-1
	 */
	public long getBetweenDays(String nowTimeStr, String serviceTimeStr) {
		// Both strings are parsed as yyyy-MM-dd and their difference in milliseconds is divided
		// down to whole days. For example, a server date three days after the local date gives
		// 259,200,000 / 1000 / 86400 = 3, and an earlier server date gives a negative result. An
		// empty server string or a parse error returns -1, the same value as a server date one day
		// behind.
		long between_days = -1;
		try {
			if (!TextUtils.isEmpty(serviceTimeStr)) {
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
				Date serviceTime = myFmt.parse(serviceTimeStr);
				Date nowTime = myFmt.parse(nowTimeStr);

				between_days = (serviceTime.getTime() - nowTime.getTime()) / 1000 / (24 * 3600);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return between_days;
	}
	/**
	 * 更新安装界面
	 */
	private void updateInstallUI(final String focusPackageName) {
		TvLog.log(TAG, "updateInstallUI focusPackageName=" + focusPackageName, false);
	}

	/**
	 * 重置空间不足的游戏项
	 */
	private void resetGameItemIfSpaceNotEnough() {
		TvLog.log(TAG, "reset game item if space not enough", false);
	}

	/**
	 * Assumes activity_game_home contains a TimeShowView with id time_show, which starts showing
	 * the clock here.
	 */
	private void initUI() {
		TimeShowView tsv=(TimeShowView)findViewById(R.id.time_show);
		tsv.showTime();
	}

	public void setBitmap() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		TvLog.log(TAG, "onStart()", false);
	}

	/**
	 * Connection state is checked again on every resume, so a phone that connected while the hall
	 * was paused shows as connected. The level-upgrade screen is also started from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TvLog.log(TAG, "onResume", false);

		mGameHallUI.onActivityResume();
		resetGameItemIfSpaceNotEnough();
		checkConnect();
		GameHallUtil.startLevelUpgradeActivity(this);
		
	}

	/**
	 * Only turns the phone indicator on. Switching it off happens in mChangeListener. The
	 * runOnUiThread wrap allows calls from the service callback thread.
	 */
	private void checkConnect() {
		if (UIConnectionManager.getInstance().getConnectionState()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onClientOn();
				}
			});
		}
	}

	private void onClientOn() {
		TvLog.log(TAG, "onClientOn ()", false);
		mGameHallUI.setPhoneConnectedState(true);
		mGameHallUI.onPhoneClientConnectChanged(true);
	}

	private void onClientOff() {
		TvLog.log(TAG, "onClientOff ()", false);
		mGameHallUI.setPhoneConnectedState(false);
		mGameHallUI.onPhoneClientConnectChanged(false);
	}

	/**
	 * A new dialog is built only when none is showing, so repeated iOS connects do not stack
	 * dialogs.
	 */
	public void showConnectDialog() {
		if (connectFailDialog == null || !connectFailDialog.isShowing()) {
			connectFailDialog = new TransparentAlertDialog(this);
			connectFailDialog.setMessage("该控制器不支持此大厅,请升级手机控制.");
			connectFailDialog.setTitle("连接失败");
			connectFailDialog.show();
		}
	}
	
	/**
	 * 
	 * @param isConnected
	 *            wifi网络状态
	 */
	private void setWifiState(boolean isConnected) {
		mGameHallUI.setWifiConnectedState(isConnected);
	}

	/**
	 * A tab id of -1 is not saved, so onCreate falls back to the recommend tab on restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mGameHallUI != null) {
			int curTabId = mGameHallUI.getCurrentTabId();
			if (curTabId != -1) {
				outState.putInt(KEY_FRAGMENT_TAB_ID, curTabId);
			}
		}
		super.onSaveInstanceState(outState);
		TvLog.log(TAG, "onSaveInstanceState", false);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		TvLog.log(TAG, "onRestoreInstanceState", false);
	}

	/**
	 * Each listener is removed before the matching field is nulled, and the null checks stop a
	 * second removal. The USB receiver must be unregistered here because onCreate registered it on
	 * this activity.
	 */
	@Override
	protected void onDestroy() {
		TvLog.log(TAG, "onDestroy", true);
		
		unregisterReceiver(mUsbReceiver);

		BgServiceHelper.getInstance().removeListener(mOnNetServiceStateChangedListener);
		BgServiceHelper.getInstance().unregisterBgServiceListener(30, GameHallActivity.class.getName(), mGameHallServiceMsgCallbackListenerStub);
		BgServiceHelper.getInstance().unregisterBgServiceListener(40, GameHallActivity.class.getName(), mGameHallServiceMsgCallbackListenerStub);

		StatisticsReporter.getInstance().reportClientExit();
		if (mChangeListener != null) {
			UIConnectionManager.getInstance().removeConnectStateChangeListener(mChangeListener);
			mChangeListener = null;
		}

		if (mGameHallUI != null) {
			mGameHallUI.unregisterXGReceiver();
		}

		if (joypadConnectStateChangeListener != null) {
			JoypadManager.getInstance().removeConnectStateChangeListener(joypadConnectStateChangeListener);
			joypadConnectStateChangeListener = null;
		}

		if (mWifiStateChangeListener != null) {
			NetStateHelper.getInstance().removeListener(mWifiStateChangeListener);
			mWifiStateChangeListener = null;
		}

		AppManager.getInstance().removeObserver(mAppManagerObserver);

		mGameHallUI.onActivityDestroy();

		super.onDestroy();
	}

	/**
	 * Stops the whole app through HallActivityManager instead of just finishing this activity.
	 */
	private void over() {
		TvLog.log(TAG, "over", true);
		HallActivityManager.getInstance().stopApp();
	}

	@Override
	protected void onPause() {
		TvLog.log(TAG, "onPause", true);
		mGameHallUI.onActivityPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TvLog.log(TAG, "onStop", false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * GameHallUI sees each key first, and only keys it does not consume reach the activity. If it
	 * throws, the exception is printed and the event is reported as handled, because handled
	 * starts as true.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		try {
			if (!mGameHallUI.dispatchKeyEvent(event)) {
				handled = super.dispatchKeyEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return handled;
	}

	/**
	 * super.onBackPressed is never called, so back does not finish the activity. The phone is sent
	 * state 4, the same state that opens the exit dialog in the message handler, and then the
	 * dialog is shown locally.
	 */
	@Override
	public void onBackPressed() {
		TvLog.log(TAG, "onBackPressed()", false);
		
		byte encodetype = 0;
		byte[] msg = null;
		try {
			msg = SetStateProtocol.RequestMsg.encode(encodetype, 3,
					(short) 4, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
				40, encodetype, msg);
		
		showExit();
	}
	
	/**
	 * The message mentions downloads when AppManager lists any downloading app. When a dialog is
	 * already showing, it is kept as it is, so a remote state 4 during an open dialog changes
	 * nothing.
	 */
	private void showExit() {
		TvLog.log(TAG, "showExit()", false);
		int strResId = AppManager.getInstance().getAllDownApp().size() > 0 ? R.string.exitHaveDownload
				: R.string.exitMsg;
		if (mExitDialog == null || !mExitDialog.isShowing()) {
			mExitDialog = new TransparentAlertDialog(GameHallActivity.this);
			mExitDialog.setTitle(R.string.exit);
			mExitDialog.setMessage(strResId);
			mExitDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onExitConfirm();
				}
			});
			mExitDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onExitCancel();
				}
			});
			mExitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					onExitCancel();
				}
			});
			mExitDialog.show();
		}
	}

	/**
	 * The phone is told 2 (quit) first, then DownloadService is stopped. ClearCacheService is
	 * bound and started only when its separate process is not found. over() is posted rather than
	 * called, so it runs after the current click handling returns.
	 */
	private void onExitConfirm() {
		TvLog.log(TAG, "showExit onExitConfirm()", false);
		
		byte encodetype =0 ;
		byte [] msg=null;
		try {
			msg = SetStateProtocol.RequestMsg.encode(encodetype,3, (short) 2,null);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BgServiceHelper.getInstance().responseBgServiceMsg(
				UIConnectionManager.getInstance().getConnectionId(),
				40, encodetype, msg);

		stopService(new Intent(this, DownloadService.class));

		if(!isProcessRun("com.tencent.tvgamehall.clearcache")){
			TvLog.log(TAG, "exitHall StartService ClearCacheService", false);
			Intent intent = new Intent(this,ClearCacheService.class);
			intent.setPackage(getPackageName());
			bindService(intent,new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {

				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {

				}
			},Context.BIND_AUTO_CREATE);
			startService(intent);
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				over();
			}
		});
	}

	/**
	 * Linear scan of the running processes, comparing the name exactly. It returns false when no
	 * process has that name.
	 */
	public boolean isProcessRun(String processName){
		boolean isRun = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> serviceList = activityManager
				.getRunningAppProcesses();
		int size = serviceList.size();
		for (int i = 0; i < size; i++) {
			if (serviceList.get(i).processName.equals(processName)) {
				isRun = true;
				break;
			}
		}

		TvLog.log(TAG, "Process:" + processName + " isRun:" + isRun, false);
		return isRun;
	}
	
	/**
	 * Sends state 5 so the phone side closes its matching exit prompt. Closing the dialog here by
	 * confirm, cancel or dismissal all leads here or to onExitConfirm.
	 */
	private void onExitCancel() {
		TvLog.log(TAG, "showExit onExitCancel()", false);
		
		byte encodetype =0 ;
		byte [] msg=null;
		try {
			msg = SetStateProtocol.RequestMsg.encode(encodetype,
					3,
					(short) 5, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
				40, encodetype, msg);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TvLog.log(TAG, "onNewIntent", false);
	}
	
	
	/**
	 * After a successful download the content is refreshed with mode 3 after 300 ms. A failure
	 * only logs. The listener always returns false.
	 */
	public void onDownloadDevData() {
		TvLog.log(TAG, "onDownloadDevData()", false);
		LoadDeveloperData developer=new LoadDeveloperData(new LoadDeveloperDataListener() {
			@Override
			public boolean onDownload(boolean isResult) {
				if (isResult) {
					TvLog.log(TAG, "login is success", false);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							updateUI(3);
						}
					}, 300);
				} else {
					TvLog.log(TAG, "login is fail", false);
				}
				return false;
			}
		});
		developer.downloadData();
	}
	
	/**
	 * Instance field initialisers run when the activity is constructed, before onCreate, so this
	 * is already set when getData registers it even though it is declared further down.
	 */
	private AppManagerObserverInGameHall mAppManagerObserver = new AppManagerObserverInGameHall();

	/**
	 * The refresh runs on the UI thread. When the hall was opened with intentInterface
	 * "MyGameFragment", it also selects performPackageName on that page after each refresh.
	 */
	private void updateUI(final int mode) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TvLog.log(TAG, "GameHallActivity" + "   updateUI" + " mode =" + mode, false);

				mGameHallUI.refreshContent();
				TvLog.log(TAG, "intentInterface="+intentInterface, false);
				if(intentInterface != null && intentInterface.equals("MyGameFragment")){
					goMyGameAndSelect();
				}
			}
		});
	}
	
	/**
	 * App data reaches this activity only through the observer added here, and its callbacks drive
	 * updateUI.
	 */
	private void getData() {
		TvLog.log(TAG, "getData", true);

		AppManager.getInstance().addObserver(mAppManagerObserver);
	}
	
	/**
	 * Each activity instance creates its own observer. Callbacks that touch views go through
	 * runOnUiThread; the install call in onCheckValiditySuccess runs on the caller's thread.
	 */
	private class UITvGameHallUpdateObserver implements TvGameHallUpdate.TvGameHallUpdateObserver {
		
		@Override
		public void onDownloadProgress(int progress) {
			
		}
		
		/**
		 * When the server time is non-zero, it is formatted as yyyy-MM-dd and its day difference
		 * from the local date is stored as "TimeBetweed". For example, a server three days ahead
		 * stores 3, and matching dates store 0. Result 1 then opens the download dialog with the
		 * URL and version. Result 2 only logs, and any other result does nothing.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onReciveUpdateProtocol(final byte result, 
				final String downloadUrl, final String updateDes, final String update_version) {
			GameHallActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					final String TAG = "GameHallActivity";
					TvLog.log(TAG, "onReciveUpdateProtocol result=" + result + " downloadUrl=" + downloadUrl+
							" updateDes=" + updateDes + " update_version=" + update_version, false);
					
					//获得服务器的当前时间与本地当前时间对比
				       long service = BaseUpdateInfoResolver.curTime;
				       if(service!=0){
				       SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
				       String serviceString=formatter.format(service) ;
				       String nowString=Util.getDate();
				       long betweed=getBetweenDays(nowString,serviceString);
				       TvLog.log(TAG, "serviceString="+serviceString+"   nowString="+nowString, false);
				       long dataBetween=tencentSP.getLong("TimeBetweed", 0);
				       if(!TextUtils.equals(serviceString, nowString)){
				    	   TvLog.log(TAG, "local Time not equal to Service Time", false);
				       }
				       if(betweed!=0){
				    	   tencentSP.putLong("TimeBetweed", betweed);
				       }else if(betweed==0){
				    	   tencentSP.putLong("TimeBetweed", 0);
				       }
				     
				       }
					switch (result) {
					case 1:// 显示更新对话框
						DownloadProgressDialogActivity.show(GameHallActivity.this, downloadUrl, update_version, false);
						break;
					case 2:// 设置页红点提示
						TvLog.log(TAG, "mSettingRedPointer setVisibility(View.VISIBLE)", false);
						break;
					default:
						break;
					}
				}
			});
		}
		
		/**
		 * The toast is posted to the UI thread because the failure can be reported from a download
		 * thread.
		 */
		@Override
		public void onDownloadFailed() {
			GameHallActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Util.ShowToast(GameHallActivity.this, GameHallActivity.this.getResources().getString(R.string.download_err));
				}
			});
		}
		
		/**
		 * Installs the APK saved at savePath, labelled with this app's name.
		 */
		@Override
		public void onCheckValiditySuccess(String savePath) {
			AppInstallHelper.getInstance().installApk(null, HallApplication.getApplication().getResources().getString(R.string.app_name), savePath, null);
		}
	}
}
