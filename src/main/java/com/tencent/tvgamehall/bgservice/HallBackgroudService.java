/*
 * Android Service that exposes the IGameHallService AIDL stub to bound clients and starts the
 * hall's background networking. onCreate sets up logging, crash and statistics reporting, the
 * database, the controller stub and the login listener. Each start request runs the connection
 * listener, the TCP and UDP servers and the heartbeat listener. The stub forwards listener
 * registration and messages to MsgCenter and SvrConnectionManager. generalInterface dispatches on
 * an integer type, returning a string for query cases and null for action cases and unknown types.
 */
package com.tencent.tvgamehall.bgservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallService;
import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.logcfg.LogCfgResolver;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.logreport.LogReportServiceHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.tvgamehall.bgservice.ctrltalk.CtrlHelper;
import com.tencent.tvgamehall.bgservice.gamehotinfo.GameHotInfoRequestHelper;
import com.tencent.tvgamehall.bgservice.gamereconnect.ControllerOpenGameStub;
import com.tencent.tvgamehall.bgservice.gamereconnect.FSMGameToForeground;
import com.tencent.tvgamehall.bgservice.heartbeat.FSMHeartbeatManager;
import com.tencent.tvgamehall.bgservice.login.TvAuthBgHelper;
import com.tencent.tvgamehall.bgservice.login.TvLoginBgHelper;
import com.tencent.tvgamehall.bgservice.report.TvHallReportBgHelper;
import com.tencent.tvgamehall.bgservice.sdktalk.SdkHelper;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HallBackgroudService extends Service {
	public static final String TAG = HallBackgroudService.class.getSimpleName();
    	/**
    	 * Several generalInterface cases post their work to MainThreadHandler instead of running
    	 * it on the calling thread, so the call returns before that work runs.
    	 */
    	private IGameHallService.Stub mBinder = new  IGameHallService.Stub(){

		@Override
		public void registerMsgCallbackListener(int msgType,
				String listenername,
				IGameHallServiceMsgCallbackListener l) throws RemoteException {
			TvLog.log(TAG, "registerMsgCallbackListener msgType="+msgType+",listenername="+listenername, true);
			// The int msgType is narrowed to short, so values outside the short range wrap; for
			// example, 65536 becomes 0.
			MsgCenter.getInstance().addListener((short)msgType, listenername, l);
			// Type 21 is the only type that also enrolls the listener name with the heartbeat
			// manager; removal with the same type calls exitFSM to undo it.
			if(msgType == 21)
				FSMHeartbeatManager.getInstance().addFSM(listenername);
		}

		@Override
		public void removeMsgCallbackListener(int msgType, String listenername,
				IGameHallServiceMsgCallbackListener l) throws RemoteException {
			MsgCenter.getInstance().removeListener((short)msgType, listenername, l);
			if(msgType == 21)
				FSMHeartbeatManager.getInstance().exitFSM(listenername);
		}

		@Override
		public void sendMessageWithoutST(int protocolID, byte encodeType, byte[] msg,
				String netAddress, int port, long UIN, int sequenceID) throws RemoteException {
			// Sends without a ticket or key; protocolID is narrowed to short, as in sendMessage.
			SvrConnectionManager.getInstance().sendWithoutST(msg, (short)protocolID, netAddress,port, UIN, sequenceID);
		}

		@Override
		public void sendMessage(int protocolID, byte encodeType, byte[] msg,
				String netAddress, int port, String st, String key, long UIN,
				int sequenceID) throws RemoteException {
			SvrConnectionManager.getInstance().send(msg, (short)protocolID, netAddress,port, encodeType, st, key, UIN, sequenceID);
		}

		@Override
		public void responseMessage(int connectionId, int msgType, byte encodeType,byte[] msg)
				throws RemoteException {
			// Connection id -1 feeds the message into MsgCenter.handleMessage as if it had been
			// received, stamped with System.nanoTime. Any other id sends a response on that
			// connection.
			if(connectionId == -1) {
				MsgCenter.getInstance().handleMessage(connectionId, (short)msgType, encodeType, msg, 0, System.nanoTime());
			} else {
				MsgCenter.getInstance().respMessage(connectionId, (short)msgType, encodeType, msg, 0);
			}
			
		}

		@Override
		public String generalInterface(int type,String data) throws RemoteException {
			TvLog.log(TAG, "generalInterface:"+type, false);
			switch (type) {
			case 0:
				// Query cases return numbers as decimal text, for example a port of 8888 becomes
				// "8888".
				return Integer.toString(TcpSocketServer.getInstance().getPort());
			case 1:
				return Integer.toString(ConnectionManager.getInstance().getValidConnectionCount());
			case 2:
				//重新拉取列表
				DataInfoBgManager.getInstance().tryReloadDatas();
				break;
			case 3:
				List<String> binders = FSMHeartbeatManager.getInstance().getFSMBinders();
				// An empty or null list falls through to return null, not "[]"; otherwise the
				// result is a JSON array of names such as ["a.b","c.d"].
				if (binders != null && binders.size() > 0) {
					JSONArray array = new JSONArray();
					for (String binder : binders) {
						array.put(binder);
					}
					return array.toString();
				}
				break;
			case 4:
			case 100:
				// Null data is only logged and is still passed to getLoginInfo.
				if (data == null) {
					TvLog.logErr(TAG, "generalInterface TYPE_REQUEST_LOGIN_INFO data == null", true);
				}
				return TvLoginBgHelper.getInstance().getLoginInfo(data);
			case 5:
				MainThreadHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						//data的格式为: ifReturnResult&type
						if (data != null) {
							// data must hold a flag, '&' and an integer account type; for example,
							// "1&2" gives ifReturnResult true and AccountType.valueOf(2), and any
							// flag other than "1" gives false.
							String[] paramArray = data.split("&");
							boolean ifReturnResult = paramArray[0].equals("1");
							Constant.AccountType requiredAccountType = 
									Constant.AccountType.valueOf(Integer.parseInt(paramArray[1]));
							TvLog.log(TAG, "generalInterface TYPE_REQUEST_LOGIN data: silent="
									+ifReturnResult + ", requiredAccountType=" + requiredAccountType, false);
							TvLoginBgHelper.getInstance().login(ifReturnResult, requiredAccountType);
						} else {
							TvLog.logErr(TAG, "generalInterface TYPE_REQUEST_LOGIN data == null", true);
						}
					}
				});
				break;
			case 6:
			case 102:
				if (data != null) {
					// Only "1" delays the logout by 500 ms on the main thread; any other value
					// logs out at once on the calling thread.
					boolean needDelay = data.equals("1");
					TvLog.log(TAG, "generalInterface TYPE_REQUEST_LOGOUT data: " + needDelay, false);
					if (!needDelay) {
						TvLoginBgHelper.getInstance().logout();
					} else {
						MainThreadHandler.getInstance().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								TvLoginBgHelper.getInstance().logout();								
							}
						}, 500);
					}
				} else {
					TvLog.logErr(TAG, "generalInterface TYPE_REQUEST_LOGOUT data == null", true);
				}
				break;
			case 7:
				return Boolean.toString(GameHomebackStateRecorder.hasBackgroundGame());
			case 8:
				MainThreadHandler.getInstance().post(new Runnable() {
	                public void run() {
	                		// FSMGameToForeground is started before the background flag is
	                		// cleared, and both run on the main thread.
	                		FSMGameToForeground.getInstance().start();
	                		GameHomebackStateRecorder.changeBackgroundGameState(false);
	                }
				});
				break;
			case 9:
		    	/**
		    	 * 和SDK通信，通知游戏关闭
		    	 */
				MainThreadHandler.getInstance().post(new Runnable() {
	                public void run() {
	                		SdkHelper.saidCloseToGame();
	                }
				});
				break;
			case 10:
		    	    /**
		             * 通知手柄关闭引导
		             */
				MainThreadHandler.getInstance().post(new Runnable() {
	                public void run() {
	                		CtrlHelper.saidGuideCloseToCtrl();
	                }
				});
				break;
			case 11:
				// data is parsed by TvClientData, whose two flags switch logcat printing and file
				// logging.
				LogCfgResolver.TvClientData clientdata = new LogCfgResolver.TvClientData(data);
				TvLog.setPrintLog(clientdata.printLogToLogCat);
				TvLog.setPrintLogToFile(clientdata.printLocalLogToFile);
				break;
			case 13:
				MainThreadHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						// getPackageName resolves to the enclosing Service, so listeners are
						// removed under this service's own package name.
						MsgCenter.getInstance().removeListener(getPackageName());
						
					}
				});
				break;
			case 14:
				// data is stored as given, so a null argument clears the recorded uinput game.
				GameHomebackStateRecorder.onUinputGameChange(data);
				break;
			case 15:
			case 101:
				if (data == null) {
					TvLog.logErr(TAG, "generalInterface TYPE_REQUEST_GAMEHOT_INFO_HS data == null", true);
				}
				MainThreadHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						// Runs even when data is null; the check above only logs.
						GameHotInfoRequestHelper.getGameHotInfo(data);
					}
				});
				break;
			case 17:
				// The flag is set before encoding, so it stays true even if encoding throws
				// JSONException, which is printed and swallowed. The encoded state change is sent
				// to the current connection id as message type 30.
				GameHomebackStateRecorder.changeBackgroundGameState(true);
				// 通知手柄端状态变化
				byte encodeType = 0;
				try {
					byte []msg = StateChangeProtocol.RequestMsg.encode(encodeType, 2, (short) 4, null);
					MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(), (short) 30, encodeType, msg, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 24:
				TvLoginBgHelper.getInstance().stopLogin();
				break;
			case 26:
				return Boolean.toString(TvLoginBgHelper.getInstance().isLoginRunning());
			case 18:
				if (null != data) {
					// "type|appId" 请求授权，"type|account|appId" 静默授权
					String[] args = data.split("\\|", -1);
					boolean started = args.length == 2
							? TvAuthBgHelper.getInstance().auth(Integer.parseInt(args[0]), args[1])
							: TvAuthBgHelper.getInstance().silentAuth(Integer.parseInt(args[0]), args[1], args[2]);
					return Boolean.toString(started);
				}
				break;
			case 23:
				if (null != data) {
					String[] args = data.split("\\|", -1);
					// data must have at least two '|'-separated parts, with an integer first.
					TvAuthBgHelper.getInstance().stopAuth(Integer.parseInt(args[0]), args[1]);
				}
				break;
			case 22:
				// Reports the OS string of the current connection id.
				return ConnectionManager.getInstance().getConnectionOs(ConnectionManager.getInstance().getConnectionId());
			case 25:
				TvHallReportBgHelper.getInstance().report(data);
				break;
			default:
				break;
			}
			return null;
		}
	};
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Binding the log report service comes first, so the logging and reporters below are
		// initialised after it.
		LogReportServiceHelper.getInstance().bindService(this);
		TvLog.log(TAG, "onCreate", true);

		// 初始化上报组件信息
		TLogReporter.initialize(this, TLogReporter.SourceType.TVHall);
		CrashReport.initCrashReport(this,false);
		StatisticsReporter.getInstance().initialize(this, false);
		DbManager.createInstance(getApplicationContext());
		ControllerOpenGameStub.initialize();

		TvLoginBgHelper.getInstance().registServiceListener();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TvLog.log(TAG, "HallBackgroudService onStartCommand", true);
		// Each start request repeats these calls, not just the first one.
		ConnectionManager.getInstance().startOnSocketServerStateChangeListener();
		TcpSocketServer.getInstance().startServer();
		UDPSocketServer.getInstance().startServer();
		FSMHeartbeatManager.getInstance().startHeartbeatListener();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		TvLog.log(TAG, "onBind", true);
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}
}
