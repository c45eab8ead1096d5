/*
 * Keeps the TV hall's login state in a single process-wide instance that is driven by messages
 * passing through MsgCenter. registServiceListener subscribes one binder stub to message ids 101
 * (login response) and 30 (state change). login sends request 100, and the logout methods send or
 * inject state-change messages that the stub itself may handle. A non-cancelled login response
 * replaces mLoginInfo and stores a copy in mLoginInfoRecorder; on success it sets up log, crash,
 * statistics and TLog reporting. Logout paths clear only mLoginInfo, so the recorder keeps the
 * last user, and one replaceable listener hears results and logouts.
 */
package com.tencent.tvgamehall.bgservice.login;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.logcfg.DeviceType;
import com.tencent.common.logcfg.LogCfgResolver;
import com.tencent.common.logcfg.RequestLogCfgProtocol;
import com.tencent.common.protocol.LoginProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.TimeCostHelper;
import com.tencent.common.logreport.LogReportServiceHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TvBackgroundLoginHelper {
    public static final String TAG = TvBackgroundLoginHelper.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile TvBackgroundLoginHelper instance = null;
    /**
     * Current session; null before any response and after logout. A failed response is stored here
     * too, so being non-null does not mean logged in.
     */
    private LoginInfo mLoginInfo = null;
    /**
     * Copy of the last non-cancelled login response. It is only ever assigned in onGetMsg and
     * never cleared, so it outlives logout.
     */
    private LoginInfo mLoginInfoRecorder = null;

    /**
     * Only one listener is kept; adding a new one silently replaces the previous one.
     */
    private ITvLoginResultListener mListener = null;

    private TvBackgroundLoginHelper() {
        TvLog.log(TAG,"contrustor", true);
    }

    /**
     * Logged in means a stored response whose result code is 0. The default of -1 and any error
     * code both count as not logged in.
     */
    public boolean isLogined() {
        return !(mLoginInfo == null) && mLoginInfo.mLoginResult == 0;
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * racing threads from each creating one.
     */
    public static TvBackgroundLoginHelper getInstance() {
        if (instance == null) {
            synchronized (TvBackgroundLoginHelper.class) {
                if (instance == null) {
                    instance = new TvBackgroundLoginHelper();
                }
            }
        }
        return instance;
    }

    public void addLoginResultListener(ITvLoginResultListener listener) {
        mListener = listener;
    }

    public void removeLoginResultListener(ITvLoginResultListener listener) {
        // Clears only when the caller passes the listener that is currently registered, so
        // removing a stale listener cannot drop a newer one.
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void registServiceListener() {
        // Both ids use the same key and the same stub; onGetMsg tells them apart by msgid.
        MsgCenter.getInstance().addListener((short) 101, TvBackgroundLoginHelper.class.getSimpleName(),mMsgListener);
        MsgCenter.getInstance().addListener((short) 30, TvBackgroundLoginHelper.class.getSimpleName(), mMsgListener);
    }
  
    /**
     * Plain holder for one login response; the tokens are kept as the strings received.
     */
    public static class LoginInfo {
        // 登录结果
        public int mLoginResult = -1;

        // 登录结果消息
        public String mLoginResultMsg;

        // 登录帐号
        public Constant.AccountType mAccountType = Constant.AccountType.ACCOUNT_NONE;

        public String mUserAccount;
        public long mUin;
        public String mNick;
        public String mImgUrl;
        public String mSt;
        public String mStKey;

        // 腾讯接入key
        public String mSkey = null;
        public String mPSkey = null;
        public String mSid = null;
        public String mOpenId = null;
        public String mAccessToken = null;


        public LoginInfo() {

        }

        public LoginInfo(int logiRet, String logiRetMsg, Constant.AccountType accountType, String userAccount, String userNick, String userImageUrl, long userUin,
                         String st, String stKey, String skey, String pskey,String sid,String openid,String accessToken) {
            mLoginResult = logiRet;
            mLoginResultMsg = logiRetMsg;
            mAccountType = accountType;
            mUserAccount = userAccount;
            mNick = userNick;
            mImgUrl = userImageUrl;
            mUin = userUin;
            mSt = st;
            mStKey = stKey;
            mSkey = skey;
            mPSkey = pskey;
            mSid = sid;
            mOpenId = openid;
            mAccessToken = accessToken;
        }

        /**
         * Copies all fourteen fields into a new instance. The fields are strings, primitives and
         * an enum, so changing one copy's fields does not affect the other.
         */
        @Override
        public LoginInfo clone() {
            return new LoginInfo(mLoginResult, mLoginResultMsg, mAccountType, mUserAccount, mNick, mImgUrl, mUin, mSt, mStKey, mSkey, mPSkey,mSid,mOpenId,mAccessToken);
        }
    }

	/**
	 * Runs for every message registered in registServiceListener. Any JSONException from decoding
	 * is caught at the end, which drops that message.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub() {
		@Override
		public void onGetMsg(int connection, int msgid, byte encodetype, byte[] msg,
				int sequenceID, long systemTime) throws RemoteException {
			try {
				switch (msgid) {
					case 101: {
						TvLog.log(TAG, "onGetMsg: received login resp", true);
						LoginProtocol.ResponseMsg resp = LoginProtocol.ResponseMsg.decode(encodetype, msg);
						if (resp != null) {
							TvLog.log(TAG, "onGetMsg: LoginProtocol.ResponseMsg userCanceled=" + resp.mUserCanceled, true);
							// A cancelled login leaves both mLoginInfo and the recorder unchanged;
							// only a UserCancel event is reported.
							if (!resp.mUserCanceled) {
								// A new object replaces any earlier session, even when resp.mCode
								// is an error. mAccessToken is not copied from the response and
								// stays null.
								mLoginInfo = new LoginInfo();
								mLoginInfo.mLoginResult = resp.mCode;
								mLoginInfo.mLoginResultMsg = resp.mMsg;
								mLoginInfo.mAccountType = resp.mAccountType;
								mLoginInfo.mUserAccount = resp.mUserAccount;
								mLoginInfo.mUin = resp.mUin;
								mLoginInfo.mOpenId = resp.mOpenId;
								mLoginInfo.mNick = resp.mNick;
								mLoginInfo.mImgUrl = resp.mImgUrl;
								mLoginInfo.mSt = resp.mSt;
								mLoginInfo.mStKey = resp.mStKey;
								mLoginInfo.mSkey = resp.mSkey;
								mLoginInfo.mPSkey = resp.mPSKey;
								mLoginInfo.mSid = resp.mSid;
								// Taken after every field is set, so getLoginInfo("mLoginInfo")
								// sees the complete response.
								mLoginInfoRecorder = mLoginInfo.clone();
								
								TvLog.log(TAG, "NotifyLoginResultProtocol field: mLoginResult=" + mLoginInfo.mLoginResult + ", mLoginResultMsg="
										+ mLoginInfo.mLoginResultMsg + ", mAccountType=" + mLoginInfo.mAccountType + ", mUserAccount="
										+ mLoginInfo.mUserAccount + ", mUin=" + mLoginInfo.mUin + ", mNick=" + mLoginInfo.mNick
										+ ", mImgUrl=" + mLoginInfo.mImgUrl, false);
								if (resp.mCode == 0) {// success
									// 设置日志信息
									String mac = Util.getMac(HallApplication.getApplication());
									LogReportServiceHelper.getInstance().setUserInfo(mLoginInfo.mUin, mLoginInfo.mSkey, mac, "TV");
									RequestLogCfgProtocol requestClientInfoProtocol = new RequestLogCfgProtocol();
									// Asynchronous; the reply reaches
									// LoginClientDataRequestListener.onTvResponse.
									requestClientInfoProtocol.requestLogCfg(DeviceType.Tv, Util.getMyVersionCode(HallApplication.getApplication()), mLoginInfo.mUin,
											Util.getMac(HallApplication.getApplication()), new LoginClientDataRequestListener());
									
									
									TimeCostHelper.getInstance().addTimeItem("userUsingTime", "loginSuccess");
									StatisticsReporter.getInstance().setQQ(Long.toString(mLoginInfo.mUin));
									
									CrashReport.setUserId(HallApplication.getApplication(), Long.toString(mLoginInfo.mUin));
									
									Map<String, String> params = new HashMap<String, String>();
									params.put("UIN", Long.toString(mLoginInfo.mUin));
									// accountType() reads the mLoginInfo assigned just above, so
									// this is the account type from this response.
									params.put("loginPlatform", Integer.toString(accountType().getValue()));
									params.put("MAC", Util.getMac(HallApplication.getApplication()));
									StatisticsReporter.getInstance().reportEvent("loginSuccess", true,-1, -1, params, true);
									
									// QQ accounts are identified to TLog by uin; every other
									// account type is identified by openid.
									if (mLoginInfo.mAccountType == Constant.AccountType.ACCOUNT_QQ) {
										TLogReporter.setUin(Long.toString(mLoginInfo.mUin));
									} else {
										TLogReporter.setOpenId(mLoginInfo.mOpenId);
									}
										TLogReporter.reportLogin(TLogReporter.LoginType.Login.getValue(),
							  					TLogReporter.PlatId.Android.getValue(), 0, "NULL" , 
							  					Util.getGLVersion(HallApplication.getApplication()),
							  					Util.getOperatorName(HallApplication.getApplication()),
							  					Util.getNetConnectState(HallApplication.getApplication()));
									// A negative uin still counts as a successful login, but it
									// also raises a separate NegativeUserId event.
									if (mLoginInfo.mUin < 0) {
										TLogReporter.reportTvEvent(TLogReporter.TVEvent.NegativeUserId.getValue(), "NULL", "NULL", "NULL");
									}

									TLogReporter.reportTvEvent(TLogReporter.TVEvent.LoginSuccess.getValue(), "NULL", "NULL" , "NULL");
									TvLog.log(TAG, "LoginSuccess", true);
									
								} else if(resp.mCode == -30000){//slient login failed
									TLogReporter.reportTvEvent(TLogReporter.TVEvent.LoginError.getValue(), "NULL", "NULL" , "SlientLoginFailed");
								} else {
									TLogReporter.reportTvEvent(TLogReporter.TVEvent.LoginError.getValue(), "NULL", "NULL" , Short.toString(resp.mCode));
								}
								
							} else {
								TLogReporter.reportTvEvent(TLogReporter.TVEvent.LoginError.getValue(), "NULL", "NULL" , "UserCancel");
							}
							// Notified after cancel, success and failure. It is not notified when
							// the response fails to decode.
							if (mListener != null) {
								mListener.onLoginResult(resp.mUserCanceled, resp.mCode);
							}
						} else {
							TvLog.logErr(TAG, "onGetMsg: LoginProtocol.ResponseMsg decode FAILED!", true);
						}
						break;
					}
					case 30: {
						StateChangeProtocol.RequestMsg req = StateChangeProtocol.RequestMsg.decode(encodetype, msg);
						if (req != null) {
							// The uin is read before mLoginInfo is cleared so the logout report
							// still carries it; it is 0 when no session was stored.
							long loginuin = 0;
							if(mLoginInfo!=null){
								loginuin=mLoginInfo.mUin;
							}
							// Subject 3 with state 10 is the logout pair. logoutWithClientOff
							// encodes exactly this pair.
							if (req.mSubject == 3 && req.mState == 10) {
								TvLog.logErr(TAG, "onGetMsg: receive logout from controller", false);
								mLoginInfo = null;
								
								// The logout mark is added before the cost is read, and the item
								// is cleared afterwards so the next login starts a fresh
								// measurement.
								TimeCostHelper.getInstance().addTimeItem("userUsingTime",
										"logout");
								long timeCost = TimeCostHelper.getInstance().getTimeCost("userUsingTime");
								TimeCostHelper.getInstance().clearTimeItem("userUsingTime");
								Map<String, String> params = new HashMap<String, String>();
								params.put("UIN", Long.toString(loginuin));
								params.put("loginPlatform", Integer.toString(Constant.AccountType.ACCOUNT_QQ.getValue()));
								params.put("MAC", Util.getMac(HallApplication.getApplication()));
								params.put("Time", Long.toString(timeCost));
								StatisticsReporter.getInstance().reportEvent("loginOut", true,-1, -1, params, true);
								
								// The clamping happens after the statistics event is sent, so only
								// the log line and the NegativeTime event see it. For example,
								// 90000 is logged as 0, and -3 is logged as 0 and raises
								// NegativeTime.
								if (timeCost > 86400) {
									timeCost = 0;
								} 
								if (timeCost < 0) {
									timeCost = 0;
									TLogReporter.reportTvEvent(TLogReporter.TVEvent.NegativeTime.getValue(),
											"NULL", "NULL", "NULL");
								}
								TvLog.log(TAG, "loginOut " + timeCost, true);
								
								TvLog.logErr(TAG, "onGetMsg: receive logout from controller",false);
									if (mListener != null) {
										mListener.onLogout();
									}
							}else if(req.mSubject==2&&req.mState==13){
								if(ConnectionManager.getInstance().getValidConnectionCount()==0){
									logout(false);
								}
							}
						} else {
							TvLog.logErr(TAG, "onGetMsg: StateChangeProtocol.RequestMsg decode FAILED!", false);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Falls back to ACCOUNT_NONE when there is no session or its type is null, so callers never
	 * receive null.
	 */
	public Constant.AccountType accountType() {
		return (mLoginInfo != null && mLoginInfo.mAccountType != null) ? mLoginInfo.mAccountType : Constant.AccountType.ACCOUNT_NONE;
	}

	/**
	 * 按字段名返回登录信息
	 * @param param 信息类型的字段名
	 */
	public String getLoginInfo(String param) {
		// param must be non-null because equals is called on it. An unknown name returns null, and
		// every field name returns null while mLoginInfo is null.
		String result = null;
		TvLog.log(TAG, "getLoginInfo param:" + param + " isLogined:" + isLogined(), false);
		if (param.equals("mAccountType")) {
			result = mLoginInfo == null || mLoginInfo.mAccountType == null ? null : mLoginInfo.mAccountType.name();
		} else if (param.equals("mUserAccount")) {
			result = mLoginInfo == null ? null : mLoginInfo.mUserAccount;
		} else if (param.equals("mUin")) {
			result = mLoginInfo == null ? null : Long.toString(mLoginInfo.mUin);
		} else if (param.equals("mOpenId")) {
			result = mLoginInfo == null ? null : mLoginInfo.mOpenId;
		} else if (param.equals("mNick")) {
			result = mLoginInfo == null ? null : mLoginInfo.mNick;
		} else if (param.equals("mImgUrl")) {
			result = mLoginInfo == null ? null : mLoginInfo.mImgUrl;
		} else if (param.equals("mSt")) {
			result = mLoginInfo == null ? null : mLoginInfo.mSt;
		} else if (param.equals("mStKey")) {
			result = mLoginInfo == null ? null : mLoginInfo.mStKey;
		} else if (param.equals("isLogined")) {
			// Returns null rather than "false" when there is no session; a stored failed response
			// gives "false".
			result = mLoginInfo == null ? null : Boolean.toString(isLogined());
		} else if (param.equals("mPSkey")) {
			result = mLoginInfo == null ? null : mLoginInfo.mPSkey;
		} else if (param.equals("mSkey")) {
			result = mLoginInfo == null ? null : mLoginInfo.mSkey;
		} else if(param.equals("mSid")){
			result = mLoginInfo == null ? null : mLoginInfo.mSid;
		} else if (param.equals("mLoginInfo")) {
			// Reads the recorder, so the last user's ID, nick and icon are still returned after
			// logout.
			LoginInfo retLoginInfo = mLoginInfoRecorder;
			JSONObject data = new JSONObject();
			try {
				// org.json drops a key whose value is null, so before any login the result is
				// "{}".
				data.put("ID", retLoginInfo != null ? Long.toString(retLoginInfo.mUin) : null);
				data.put("NICK", retLoginInfo != null ? retLoginInfo.mNick : null);
				data.put("ICON", retLoginInfo != null ? retLoginInfo.mImgUrl : null);
			} catch (JSONException e) {
				e.printStackTrace();
				TvLog.log(TAG, "getLoginInfo err", true);
				// result is still null at this point, so a failed put returns null.
				return result;
			}
			result = data.toString();
		}
		return result;
	}

	/**
	 * @param requiredAccountType 请求登录的账号类型
	 */
	public void login(boolean silent, Constant.AccountType requiredAccountType) {
		// Sends request 100 on the current connection, carrying the silent flag and the wanted
		// account type; the reply is handled by case 101. The click statistics below are reported
		// for silent calls as well.
		TvLog.log(TAG, "login entrance, silent=" + silent + ", requiredAccountType=" + requiredAccountType + ", connectionid="
				+ UIConnectionManager.getInstance().getConnectionId(), true);
		try {
			byte[] msg = LoginProtocol.RequestMsg.encode((byte) 1, silent, requiredAccountType);
			MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(),
					(short) 100, (byte) 1, msg, 0);

			StatisticsReporter.getInstance().reportEvent("ClickTvGameHallHeadPortraitToLogin", true,-1, -1, null, true);
			TLogReporter.reportTvHallClick(TLogReporter.TVClickEvent.ClickHeaderToLogin);
			TLogReporter.reportTvEvent(TLogReporter.TVEvent.Login.getValue(),
					"NULL", "NULL" , "NULL");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logout(boolean withControllerMsg) {
		TvLog.log(TAG, "logout entrance pending=" + withControllerMsg, true);

		// With true, this only sends subject 2 with state 9 and leaves the local session in place
		// until a later message clears it. With false, it clears the session and notifies the
		// listener at once.
		if (withControllerMsg) {
			try {
				byte[] msg = StateChangeProtocol.RequestMsg.encode((byte) 0, 2, (short) 9, null);
				MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(),
						(short) 30, (byte) 0, msg, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mLoginInfo = null;
			if (mListener != null) {
				mListener.onLogout();
			}
		}
	}

	public void logoutWithClientOff() {
		TvLog.log(TAG, "logoutWithClientOff", true);
		try {
			// Injects subject 3 with state 10 through handleMessage, the same pair that case 30
			// treats as a logout, so the session can be cleared with the usual time reporting.
			byte[] msg = StateChangeProtocol.RequestMsg.encode((byte) 0, 3, (short) 10, null);
			MsgCenter.getInstance().handleMessage(ConnectionManager.getInstance().getConnectionId(),
					(short) 30, (byte) 0, msg, 0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by whoever registers through addLoginResultListener; both callbacks run on the
	 * thread that delivers onGetMsg or calls logout.
	 */
	public interface ITvLoginResultListener {

		public void onLoginResult(boolean isUserCanceled, int logiRet);

		public void onLogout();

	}

	/**
	 * Forwards the TV log config to MsgCenter as message 520 on connection 0 and applies its
	 * log-printing flag. A null config is ignored.
	 */
	private class LoginClientDataRequestListener implements RequestLogCfgProtocol.LogCfgListener {

		@Override
		public void onTvResponse(LogCfgResolver.TvClientData clientData) {
			if (clientData != null) {
				MsgCenter.getInstance().handleMessage(0, (short) 520, (byte) 0, clientData.getBytes(), 0, 0);
				TvLog.setPrintLog(clientData.printLogToLogCat);
			}
		}

		/**
		 * Controller configuration is ignored by this listener.
		 */
		@Override
		public void onControllerResponse(LogCfgResolver.ControllerClientData clientData) {
		}
	}
}
