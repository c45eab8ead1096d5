/*
 * Runs the UI-process start-up sequence once, from the constructor of a lazily created singleton:
 * update check, event and online reporting, crash and statistics setup, a nightly alarm, a
 * client-data request and push registration. It binds the log-report and background services, and
 * work that needs those services waits in listener callbacks that are added before binding. The
 * client-data reply updates a stored MD5 and copies fields into static fields of
 * ClientDataRequester and Constant. The log-config reply switches TvLog output and forwards its
 * JSON to the background service.
 */
package com.tencent.tvgamehall.hall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.logcfg.DeviceType;
import com.tencent.common.logcfg.LogCfgResolver;
import com.tencent.common.logcfg.RequestLogCfgProtocol;
import com.tencent.common.tlog.OnLineUserReporter;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.SilentIstallResultListener;
import com.tencent.common.util.StringMD5;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.util.TimeCostHelper;
import com.tencent.common.logreport.LogReportServiceHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Constant;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.DownloadFileHelper;
import com.tencent.tvgamehall.hall.util.HDInfoReport;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;
import com.tencent.tvgamehall.hall.util.HallRunningTimeAlarmReciver;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.ControllorUpdateManager;
import com.tencent.tvgamehall.helper.PhoneKeyEventReceiver;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.loaddata.GetXGReportData;
import com.tencent.tvgamehall.loaddata.RequestItilReport;
import com.tencent.tvgamehall.login.TvAuthFgHelper;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.report.TvHallReportFgHelper;
import com.tencent.tvgamehall.update.GroupUpdate;
import com.tencent.tvgamehall.update.TvGameHallUpdate;
import com.tencent.ugame.uinpututil.RootHelper;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInitializeHelper {
	private static final String TAG = AppInitializeHelper.class.getSimpleName();
	/**
	 * volatile is needed by the double-checked lock in getInstance, so another thread cannot see a
	 * reference to an instance that is not fully built.
	 */
	private static volatile AppInitializeHelper instance = null;
	/**
	 * The first call builds the instance and so runs initialize; every later call returns that
	 * same instance.
	 */
	public static AppInitializeHelper getInstance() {
		if (instance == null) {
			synchronized(AppInitializeHelper.class) {
				if (instance == null) {
					instance = new AppInitializeHelper();
				}
			}
		}
		return instance;
	}

	private AppInitializeHelper() {
		TvLog.log(TAG, "AppInitializeHelper", true);
		initialize();
	}

	/**
	 * Public, so calling it again repeats every step, including adding listeners, binding services
	 * and registering another alarm receiver.
	 */
	public  void initialize() {
		Util.addTimeStamp("onUIProcessCreate");
		String string = Util.getSignature();
		TvLog.log(TAG, "getSignature=" + string, false);

		/**
		 * for teminal rom upgrade function .
		 */
		new TvGameHallUpdate().requestIfUpdateTvGameHall(HallApplication.getApplication());

		TLogReporter.initialize(HallApplication.getApplication(), TLogReporter.SourceType.TVHall);
		// TVHall start report
		TLogReporter.reportTvEvent(TLogReporter.TVEvent.HallServiceStart.getValue(),
				"NULL", "NULL", "NULL");
		OnLineUserReporter.beginReportOnLineInfo();

		// 从服务器拉取页面数据（信鸽数据）
		GetXGReportData.requestnetWorkXGPageInfo();

		new HDInfoReport(HallApplication.getApplication()).postHDInfo();
		// 后台启动下载离线静默安装包
		File installFile = new File(FilePathHelper.getInstance()
				.getDownloadFilePath(0) + "TclInstall_1000001.apk");
		// Downloads when the package file is missing, and also when AppHelper.isTCLChaneel()
		// returns true, even if the file already exists.
		if (!installFile.exists() || AppHelper.isTCLChaneel()) {
			new DownloadFileHelper(
					"http://dl.example/minigamefile/tvgame_test/testApk/TclInstall_1000001.apk",
					"TclInstall_1000001.apk", ComponentContext.getContext(),
					null);
		}

		// Each listener is added before its bindService call, so the connection callback has a
		// receiver when it arrives.
		LogReportServiceHelper.getInstance().addListener(logReportListener);
		LogReportServiceHelper.getInstance().bindService(HallApplication.getApplication());
		BgServiceHelper.getInstance().addListener(onNetServiceListener);
		// Called only so the singleton gets created; the returned instance is not used here.
		PhoneKeyEventReceiver.getInstance();
		BgServiceHelper.getInstance().bindService(HallApplication.getApplication());
		
		TimeCostHelper.getInstance().addTimeItem("hallRunningTime", "hallStart");
		
		CrashReport.initCrashReport(HallApplication.getApplication(), true);
		// The crash-report user id is the fixed string "10000", the same value logReportListener
		// uses as the fallback uin.
		CrashReport.setUserId(HallApplication.getApplication(), Long.toString(10000));
		// 创建静默安装TCL的广播
		SilentIstallResultListener.createInstance(HallApplication.getApplication());
		
		StatisticsReporter.getInstance().initialize(HallApplication.getApplication(), true);
		setReportRunningTimeAlarm();
		
		RootHelper.try2GetRootPermission(HallApplication.getApplication(), false);

        // 获取clientdata配置信息请求
        ClientDataRequester.requestClientData(DeviceType.Tv,
                Util.getMyVersionCode(HallApplication.getApplication()),
                Util.getChannelId(),
                new ClientDataRequestListener());
        
        HallOPTUiUtil.getInstance().setHallOPTVaile();
        HallOPTUiUtil.getInstance().requestOPTBg();
        
        // On success the token object is logged, reported through GetXGReportData and passed to
        // registerPush again as a string; failures are ignored, so there is no retry.
        XGPushManager.registerPush(
        		HallApplication.getApplication(),
        		new XGIOperateCallback() {
					
					@Override
					public void onSuccess(Object obj, int msg_code) {
						TvLog.log(TAG, "xgToken=" + obj, false);
						GetXGReportData.getInstance().reportXGData(obj.toString());
						XGPushManager.registerPush(HallApplication.getApplication(), obj.toString());
					}
					
					@Override
					public void onFail(Object arg, int code, String arg2) {					
					}
				}  
		);  
	}

	/**
	 * Starts the work that needs the background service: connection state, login, auth and report
	 * listeners, a silent login with the last account, the heartbeat and the group update check. A
	 * disconnect does nothing and does not rebind.
	 */
	public BgServiceHelper.OnNetServiceStateChangedListener onNetServiceListener = new BgServiceHelper.OnNetServiceStateChangedListener() {

		@Override
		public void onServiceDisconnected() {
		}

		@Override
		public void onServiceConnected() {
			Util.addTimeStamp("onServiceConnected");
			TvLog.log(TAG, "onServiceConnected", false);
			/**
			 * 初始化连接状态,避免跟服务状态不同步
			 */
			UIConnectionManager.getInstance().initConnectionState();
			UIConnectionManager.getInstance().registServiceListener();
			TvLoginFgHelper.getInstance().registServiceListener();
			// 以上次登录的帐号静默登录
			TvLoginFgHelper.getInstance().login(true, Constant.AccountType.ACCOUNT_NONE);
			TvAuthFgHelper.getInstance().registServiceListener();
			TvHallReportFgHelper.getInstance().registerServiceListener();
			ControllorUpdateManager.getInstance().registListener();
            HeartbeatHelper.getInstance().startHeartbeat();

			GroupUpdate.getUpdateInfo();
		}

	};

	/**
	 * A disconnect triggers an immediate rebind. On connect it sets the user info used for log
	 * reporting and then asks for the remote log configuration.
	 */
	public LogReportServiceHelper.LogReportServiceHelperListener logReportListener = new LogReportServiceHelper.LogReportServiceHelperListener() {

		@Override
		public void onServiceDisconnectted() {
			LogReportServiceHelper.getInstance().bindService(HallApplication.getApplication());
		}

		@Override
		public void onServiceConnectted() {
			TvLog.log(TAG, "LogReportServiceHelper LogReportServiceHelperListener onServiceConnectted ", false);
			AppManager.getInstance().foregroundReqAppInfos();
			
			String mac = Util.getMac(HallApplication.getApplication());
			// A missing or non-positive stored uin becomes 10000: no saved value gives default 0L,
			// which becomes 10000, while a stored 12345 is used as it is.
			Long uin = (Long) SharedPreferencesUtil.getData(HallApplication.getApplication(), "info.mUin", 0L);
			if (uin <= 0)
				uin = 10000L;
			TvLog.log(TAG, "LogReportServiceHelper uin=" + uin, false);
			
        	TLogReporter.setUin(Long.toString(uin));
        	LogReportServiceHelper.getInstance().setUserInfo(uin, null, mac, "TV");
        	
			// 远程zlog开关控制与日志级别控制，大厅和后台都使用
			RequestLogCfgProtocol requestClientData = new RequestLogCfgProtocol();
			requestClientData.requestLogCfg(
					DeviceType.Tv,
					Util.getMyVersionCode(HallApplication.getApplication()),
					uin, Util.getMac(HallApplication.getApplication()),
					new LogCfgRequestListener());
					
		}
    };

    /**
     * Only the TV reply is acted on: it sets the logcat and file log switches, then passes the
     * reply's JSON to the background service through generalInterface with code 11. Controller
     * replies and null replies are ignored.
     */
    private class LogCfgRequestListener implements RequestLogCfgProtocol.LogCfgListener {

        @Override
        public void onControllerResponse(
                LogCfgResolver.ControllerClientData clientData) {
        }

        @Override
        public void onTvResponse(LogCfgResolver.TvClientData clientData) {
            if (clientData != null) {
		        TvLog.setPrintLog(clientData.printLogToLogCat);
		        TvLog.setPrintLogToFile(clientData.printLocalLogToFile);
				TvLog.log(TAG, "get client data on UI process", true);
                BgServiceHelper.getInstance().generalInterface(
                        11, clientData.getJsonString());
            }
        }
    };
    
    /**
     * Registers a new receiver on each call and sets one non-repeating RTC alarm for 23:50:00
     * today in local time. RTC does not wake the device, and a trigger time already in the past,
     * such as a call at 23:55, fires at once.
     */
    public void setReportRunningTimeAlarm() {
    	HallRunningTimeAlarmReciver re = new HallRunningTimeAlarmReciver();
    	IntentFilter mIf = new IntentFilter();
    	mIf.addAction(HALL_RUNNING_TIME_ACTION);
    	HallApplication.getApplication().registerReceiver(re, mIf);
    	AlarmManager am = (AlarmManager)HallApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(HALL_RUNNING_TIME_ACTION);
		// Request code 0 and flags 0 give the same PendingIntent identity on each call, so a later
		// call replaces the earlier pending alarm.
		PendingIntent pi = PendingIntent.getBroadcast(HallApplication.getApplication(), 0, intent, 0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 50);
		calendar.set(Calendar.SECOND, 0);
		am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
    }
    
    /**
     * Both the receiver's filter and the alarm intent use this action, so they must stay equal for
     * the alarm to be received.
     */
    private static final String HALL_RUNNING_TIME_ACTION = 
			"com.tencent.tvgamehall.action.REPORT_HALL_RUNNING_TIME_ACTION";

    /**
     * An empty or null reply is reported as a delay. Otherwise the MD5 of the raw text is stored
     * before parsing, so even an unparsable body replaces the stored hash.
     */
    private class ClientDataRequestListener implements ClientDataRequester.ClientDataListener {
		@Override
		public void onResponse(String arg0) {
			if (!TextUtils.isEmpty(arg0)) {
				// Starts at -1 so a JSONException leaves a non-zero result and the failure is
				// reported.
				int result = -1;
				try {
					TvLog.log(TAG, "ClientDataRequestListener onResponse arg0=" + arg0, false);
					String clientNewMD5 = StringMD5.MD5(arg0);
					String clientOldMD5 = TencentSharePrefence.getInstance(
							HallApplication.getApplication()).getString(
							CLIENTDATAMD5, "");
					TvLog.log(TAG, " onResponse clientNewMD5 = "
							+ clientNewMD5 + "  clientOldMD5 = " + clientOldMD5, false);
					if (!TextUtils.equals(clientNewMD5, clientOldMD5)) {
						TencentSharePrefence.getInstance(
								HallApplication.getApplication()).putString(
								CLIENTDATAMD5, clientNewMD5);
					}
					JSONObject jo = new JSONObject(arg0);
					resolveClientData(jo);
					// optInt gives 0 when "result" is missing: {"result":0} or no result field
					// sends no report, {"result":3} sends REQFAIL, and text such as "abc" throws
					// before this line, so -1 also sends REQFAIL.
					result = jo.optInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result != 0) {
					RequestItilReport
							.postItilReport(RequestItilReport.TVGAME_CLIENT_GETSETTINGGENERAL_REQFAIL);
				}
			} else {
				TvLog.log(TAG, " onResponse arg0 =null ", false);
				RequestItilReport
						.postItilReport(RequestItilReport.TVGAME_CLIENT_GETSETTINGGENERAL_REQDELAY);
			}
		}

		/**
		 * Absent "ReservedSpace" yields 0 from optLong, and that 0 is written to
		 * Constant.DownloadReservedSpace. An empty "TCLInstallMsg" falls back to the
		 * tclinstall_error string resource. A non-empty "JoystickBuyURL" is saved; an empty one
		 * reloads the last saved value, or "" if none was saved. Any exception stops processing,
		 * and fields already set keep their new values.
		 */
		private void resolveClientData(JSONObject jo) {
			TvLog.log(TAG, " resolveClientData jo = " + jo, false);
			try {
				if (jo != null) {
					Long reservedSpace = jo.optLong("ReservedSpace");
					String tclInstallMsg = jo.optString("TCLInstallMsg");
					if (!TextUtils.isEmpty(tclInstallMsg)) {
						ClientDataRequester.tclInstallMsg = tclInstallMsg;
					} else {
						ClientDataRequester.tclInstallMsg = HallApplication
								.getApplication().getResources()
								.getString(R.string.tclinstall_error);
					}
					TvLog.log(TAG, "tclInstallMsg =" + ClientDataRequester.tclInstallMsg,
							false);
					Constant.DownloadReservedSpace = reservedSpace;
					/*游戏机购买URL*/
                    Context context = HallApplication.getApplication();
                    String mJoystickBuyURL = jo.optString("JoystickBuyURL");
                    TvLog.log(TAG, "resolveClientData mJoystickBuyURL=" + mJoystickBuyURL, false);
                    if (mJoystickBuyURL != null && !mJoystickBuyURL.equals("")) {
                    	ClientDataRequester.JoystickBuyURL = mJoystickBuyURL;
                    	SharedPreferencesUtil.saveData(context, "JoystickBuyURL", mJoystickBuyURL);
                    } else {
                    	ClientDataRequester.JoystickBuyURL = (String) SharedPreferencesUtil.getData(context, "JoystickBuyURL", "");
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Preference key under which the MD5 of the last non-empty client-data reply is kept.
	 */
	private static final String CLIENTDATAMD5 = "clentDataMD5";
}
