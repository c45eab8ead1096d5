/*
 * Acts as the front-end side of account authorization. It sends auth, silent-auth and stop
 * requests to a background service through BgServiceHelper as '|'-separated strings, and receives
 * state-change messages on a registered listener. Messages with subject 2 and state 20 or 22 are
 * split into a QR code result or a token result. Each result is fanned out to every AuthCallback
 * in a set guarded by mLock. registServiceListener must run before any result can reach the
 * callbacks.
 */
package com.tencent.tvgamehall.login;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.bgservice.login.AuthCallback;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.util.GameHallUtil;

import java.util.HashSet;

import org.json.JSONException;

public class TvAuthFgHelper {

	private static final String TAG = TvAuthFgHelper.class.getSimpleName();
	/**
	 * The instance is created lazily. volatile together with the double check in getInstance lets
	 * threads skip the lock once the instance is published.
	 */
	private static volatile TvAuthFgHelper sInstance = null;
	/**
	 * Guards mAuthListenerList across add, remove and both dispatch loops.
	 */
	private Object mLock = new Object();
	
	private TvAuthFgHelper(){}
    public static TvAuthFgHelper getInstance() {
    	if(sInstance == null) {
            synchronized(TvAuthFgHelper.class) {
            	if(sInstance == null) {
            		sInstance = new TvAuthFgHelper();
                }
            }
        }
        return sInstance;
    }
    
	/**
	 * Because this is a HashSet, adding the same callback twice keeps one entry, and each callback
	 * is notified once per message.
	 */
	private HashSet<AuthCallback> mAuthListenerList = new HashSet<AuthCallback>();
    
    /**
     * Registers mMsgListener under this class's name. Until this runs, no QR code or token result
     * is dispatched.
     */
    public void registServiceListener() {
        // 30: 状态变更消息
        BgServiceHelper.getInstance().registerBgServiceListener(
            30,
            TvAuthFgHelper.class.getName(), mMsgListener);

    }
    
    public void addAuthListener(AuthCallback cb) {
    	synchronized(mLock){
    		mAuthListenerList.add(cb);
    	}
	}

    public void removeAuthListener(AuthCallback cb) {
    	synchronized(mLock){
    		mAuthListenerList.remove(cb);
    	}
	}
    
    /**
     * Joins the account type value and app id with '|'. The reply goes through Boolean.valueOf, so
     * anything but a case-insensitive "true", including null, gives false.
     */
    public boolean auth(Constant.AccountType accountType, String gameAppId) {
        String strArgs = accountType.getValue() + "|" + gameAppId;
        // 18: 请求授权
        String result = BgServiceHelper
                .getInstance()
                .generalInterface(
                        18,
                        strArgs);
        return Boolean.valueOf(result);
    }

    /**
     * Uses the same request code as auth, but with three fields: type, last account and app id. A
     * null lastAccount is sent as the text "null".
     */
    public boolean silentAuth(Constant.AccountType accountType, String lastAccount,
            String gameAppId) {
        String strArgs = accountType.getValue() + "|" + lastAccount + "|"
                + gameAppId;
        String result = BgServiceHelper
                .getInstance()
                .generalInterface(
                        18,
                        strArgs);
        return Boolean.valueOf(result);
    }
    
    /**
     * Sends type|lastAccount|end and ignores the reply.
     */
    public void stopAuth(Constant.AccountType accountType, String lastAccount) {
        String strArgs = accountType.getValue() + "|" + lastAccount + "|"
                + "end";
        // 23: 停止授权
        BgServiceHelper.getInstance().generalInterface(
                23,
                strArgs);
    }
    
	private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType,
                byte[] data, int sequenceID, long systemtime)
                throws RemoteException {
            TvLog.log(TAG, "onGetMsg: received msg, msgType=" + msgType, false);
            // Only msgType 30 is handled; any other type is logged and ignored. A JSONException
            // from decoding is printed and the message is dropped.
            switch (msgType) {
            case 30:
                try {
                    StateChangeProtocol.RequestMsg info = StateChangeProtocol.RequestMsg
                            .decode(encodeType, data);
                    // A message that decodes to null is logged and dropped. Other subjects, and
                    // states other than 20 and 22, are ignored.
                    if (info == null) {
                        TvLog.logErr(TAG,
                                "onGetMsg: StateChangeProtocol.RequestMsg decode FAILED!", true);
                        return;
                    } else if (info.mSubject == 2){
                        // 20: 二维码结果, 22: 授权Token结果
                        if (info.mState == 20) {
                        	dispatchQrCodeMsg(info);
                        } else if(info.mState == 22){
                        	dispatchGameToken(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };
    
    private void dispatchQrCodeMsg(StateChangeProtocol.RequestMsg info) {
    	TvLog.log(TAG, "dispatchQrCodeMsg", true);
		// Expects exactly five params: type, account type, QR file path, error code and error
		// message. Only type "auth" is dispatched.
		if(info == null || info.mParams == null || info.mParams.length != 5){
			TvLog.logErr(TAG, "dispatchQrCodeMsg: protocol error "
            		+ " info=" + info, true);
			GameHallUtil.Assert(false);
		}else{
	        final String type = info.mParams[0];
        	TvLog.log(TAG, "dispatchQrCodeMsg type=" + type, true);
        	
	        if("auth".equals(type)){
	        	int accountType = Integer.valueOf(info.mParams[1]);
	        	int err = Integer.valueOf(info.mParams[3]);
	        	TvLog.log(TAG, "dispatchQrCodeMsg "+
	        					" err:"+ err +
	        					" errmsg:"+info.mParams[4]+
	        					" qrPath:"+info.mParams[2], true);
	        	
	        	// Callbacks run while mLock is held, over a copy of the set, because a guide
	        	// removes itself from the set when it stops.
	        	synchronized(mLock){
	        		for(AuthCallback callback : mAuthListenerList.toArray(new AuthCallback[0])){
	        			if(callback != null){
	        				callback.onGetQrCode(accountType, info.mParams[2], err, info.mParams[4]);
	        			}
	        		}
	        	}
	        	
	        }
		}
    }

    private void dispatchGameToken(StateChangeProtocol.RequestMsg info) {
    	TvLog.log(TAG, "dispatchGameToken ", true);
		// Expects exactly seven params: type, account type, error code, error message, app id,
		// token JSON and state.
		if(info == null || info.mParams == null || info.mParams.length != 7){
			TvLog.log(TAG, "dispatchGameToken receive mParams err null: info=" + info, false);
			GameHallUtil.Assert(false);
		}else{
	        final String type = info.mParams[0];
	        TvLog.log(TAG, "dispatchGameToken type=" + type, true);
	        
	        if("auth".equals(type)){
	        	int acctype = Integer.valueOf(info.mParams[1]);
	        	int errCode = Integer.valueOf(info.mParams[2]);
	        	String errMsg = info.mParams[3];
	        	String appid = info.mParams[4];
	        	// gToken is null when the token field is null or not valid JSON. Callbacks still
	        	// receive the error code and state in that case.
	        	GameTokenInfo gToken = GameTokenInfo.json2Object(info.mParams[5]);
	        	int state = Integer.valueOf(info.mParams[6]);
	        	
	        	synchronized(mLock){
	        		for(AuthCallback callback : mAuthListenerList.toArray(new AuthCallback[0])){
	        			if(callback != null){
	        				callback.onAuthResult(acctype, appid, gToken, errCode, errMsg, state);
	        			}
	        		}
	        	}
	        }
		}
    }
}
