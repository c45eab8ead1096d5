/*
 * Requests hot-game info for a user and package from the background service and hands the reply to
 * a caller's listener. A call builds a JSON object with both values. It registers a message
 * callback for type 30 and only then sends request 101 through BgServiceHelper, so the callback is
 * in place before any reply can arrive. When a matching state-change message arrives, the callback
 * passes the error code, message and data to the listener, clears the listener and unregisters
 * itself. The single shared instance keeps the listener and callback in fields, so a later call
 * replaces what an earlier call stored.
 */
package com.tencent.tvgamehall.hall.gethotinfo;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGameHotInfoHelper {
	private static final String TAG = GetGameHotInfoHelper.class.getSimpleName();
	private static volatile GetGameHotInfoHelper mGetGameHotInfoHelper = null;
	private  IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListener = null;
	private IGetGameHotInfoListener mGetGameHotInfoListener = null;
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
	 * built instance, and the second check inside the lock stops two threads from each creating
	 * one.
	 */
	public static GetGameHotInfoHelper getInstance() {
		if (mGetGameHotInfoHelper == null) {
			synchronized (GetGameHotInfoHelper.class) {
				if (mGetGameHotInfoHelper == null) {
					mGetGameHotInfoHelper = new GetGameHotInfoHelper();
				}
			}
		}
		return mGetGameHotInfoHelper;
	}
	
	private GetGameHotInfoHelper() {
	}
	
	/**
	*	获取游戏热门信息，结果通过listener回调.
	*/
	
	public void getGameHotInfo(final String user, final String packageName, final IGetGameHotInfoListener listener) {
		TvLog.logV(TAG, "getGameHotInfo");
		JSONObject ob = null;
		if (user != null && packageName != null) {
			try {
				ob = new JSONObject();
	            ob.put("user",user);
	            ob.put("packageName", packageName);
	        } catch (JSONException e) {
	            e.printStackTrace();
	            ob = null;
	        }
		}
		
		// A null user or package name, or a JSON failure, leaves ob null; -11 "params err" is then
		// reported synchronously without contacting the service, and nothing is reported if the
		// listener is null.
		if (ob == null) {
			TvLog.log(TAG, "getGameHotInfo err:-11 params err", false);
			if (listener != null) {
	            listener.onGetGameHotInfo(-11, "params err", null);
			}
		} else {
			mGetGameHotInfoListener = listener;
			mGameHallServiceMsgCallbackListener = new IGameHallServiceMsgCallbackListener.Stub() {
				@Override
				public void onGetMsg(int connectionId, int msgType,
						byte encodeType, byte[] msg, int sequenceID, long systemtime)
						throws RemoteException {
					TvLog.log(TAG, "getGameHotInfo onGetMsg:" + msgType, false);
					try {
						if (msgType == 30) {
							StateChangeProtocol.RequestMsg requestMsg =  StateChangeProtocol.RequestMsg.decode(encodeType, msg);
							// Only state-change messages with subject 2 and state 0x11 count as
							// the reply; other type-30 messages are ignored and the callback stays
							// registered.
							if (requestMsg != null && requestMsg.mSubject == 2 && requestMsg.mState == 0x11) {
								int err;
								String errMsg = null;
								String data = null;
								// The reply must carry exactly three params: a decimal error code,
								// an error message and the data, so {"0", "ok", "..."} gives err
								// 0; any other shape reports -10 "data err" with null data.
								if (requestMsg.mParams != null && requestMsg.mParams.length == 3) {
									err = Integer.valueOf(requestMsg.mParams[0]);
									errMsg = requestMsg.mParams[1];
		                            data = requestMsg.mParams[2];
								} else {
									err = -10;
									errMsg = "data err";
								}
		                        if (mGetGameHotInfoListener != null) {
		                            mGetGameHotInfoListener.onGetGameHotInfo(err, errMsg, data);
		                            // Clearing the listener means a stored listener is called at
		                            // most once.
		                            mGetGameHotInfoListener = null;
		                        }
	                            BgServiceHelper.getInstance().unregisterBgServiceListener(30, 
	                            			GetGameHotInfoHelper.class.getName(), mGameHallServiceMsgCallbackListener);
	                            mGameHallServiceMsgCallbackListener = null;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			BgServiceHelper.getInstance().registerBgServiceListener(30, GetGameHotInfoHelper.class.getName(), 
					mGameHallServiceMsgCallbackListener);
			BgServiceHelper.getInstance().generalInterface(101, ob.toString());
		}
	}
}
