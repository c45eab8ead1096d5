/*
 * Asks the background service to install or check a game controller component and passes the
 * service's answer on to UI listeners. controllCheck encodes a set-state request with subject 4
 * and state 6 and sends it as command 40 on the UI connection. registListener must have been
 * called for the stub to receive command 30 state-change messages. States 6, 7 and 23 go to the
 * check listener, and states 24 and 25 go to the verify listener. Each listener slot holds one
 * reference, and the next setter call replaces it.
 */
package com.tencent.tvgamehall.helper;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import org.json.JSONException;

public class ControllorUpdateManager {
	public static final String TAG = "ControllorUpdateManager";

	private volatile static ControllorUpdateManager mInstance = null;

	/**
	 * Replaced on every controllCheck call and cleared only by a removal that passes the same
	 * instance.
	 */
	private OnGameControllerCheckListener mOnGameControlListener;
	private OnGameControllerVerifyListener mVerifyControllerListener;

	public interface OnGameControllerCheckListener {
		/**
		 * 安装游戏控制器回调
		 * 
		 * @param success
		 *            true为成功，false 为失败
		 */
		void onGameControllerCheck(boolean success,String tips);
	}

	public interface OnGameControllerVerifyListener {
		/**
		 * 校验游戏控制器回调
		 * 
		 * @param verify
		 *            true为更新，false 为不需要更新
		 */
		void onGameControllerVerify(boolean verify,String tips);
	}

	/**
	 * Called back through the binder; the listener fields it reads are neither volatile nor
	 * locked.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

		@Override
		public void onGetMsg(int connection, int cmdId, byte encodetype,
				byte[] buffer, int size, long userdata) throws RemoteException {
			TvLog.log(TAG, "msgType=" + cmdId, false);
			switch (cmdId) {
			case 30:
				// 控制器状态改变
				StateChangeProtocol.RequestMsg stateChangeMsg = null;
				try {
					stateChangeMsg = StateChangeProtocol.RequestMsg.decode(
							encodetype, buffer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// subject 4: controller
				if (stateChangeMsg != null
						&& stateChangeMsg.mSubject == 4) {
					String tips=null;
					// The first param, when present, becomes the tips text; otherwise tips stays
					// null.
					if (stateChangeMsg.mParams!=null && stateChangeMsg.mParams[0]!=null) {
						tips=stateChangeMsg.mParams[0];
					}
					switch (stateChangeMsg.mState) {
					// State 6 means success; states 7 and 23 both report failure.
					case 6:
						onGameControllerCheckResult(true,tips);
						break;
					case 7:
						onGameControllerCheckResult(false,tips);
						break;
					case 23:
						onGameControllerCheckResult(false,tips);
						break;
					// By the verify interface, state 24 means an update is needed and state 25
					// means none is needed.
					case 24:
						onGameControllerVerifyResult(true,tips);
						break;
					case 25:
						onGameControllerVerifyResult(false,tips);
						break;

					default:
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Registers the stub under this class's name for command 30, the state-change message handled
	 * above.
	 */
	public void registListener() {
		BgServiceHelper
				.getInstance()
				.registerBgServiceListener(
						30,
						ControllorUpdateManager.class.getName(),
						mGameHallServiceMsgCallbackListenerStub);
	}

	private void onGameControllerCheckResult(boolean success,String tips) {
		TvLog.log(TAG, "onGameControllerCheckResult success=" + success
				+ " mOnGameControlListener=" + mOnGameControlListener, true);
		if (mOnGameControlListener != null) {
			mOnGameControlListener.onGameControllerCheck(success,tips);
		}
	}

	private void onGameControllerVerifyResult(boolean verify,String tips) {
		TvLog.log(TAG, "onGameControllerVerifyResult success=" + verify
				+ " mVerifyControllerListener=" + mVerifyControllerListener,
				true);
		if (mVerifyControllerListener != null) {
			mVerifyControllerListener.onGameControllerVerify(verify,tips);
		}
	}

	/**
	 * mAppInfo must be non-null, since its id is read for the log first; the result arrives later
	 * through the stub, not from this call.
	 */
	public void controllCheck(AppInfo mAppInfo, OnGameControllerCheckListener onGameControlListener) {
		TvLog.log(TAG, "controllCheck mIsControllerChecked=" + mAppInfo.getAppId(), true); // 控制器（修复游戏的安装和校验）
		mOnGameControlListener = onGameControlListener;
		String installPackageName = mAppInfo.getPackageName();
		// Add-in type 2 switches the target package to the uinput package, which is sent only in
		// the non-type-1 branch below.
		boolean isNeedUinput=mAppInfo.isAddinType((short) 2);
		
		if (isNeedUinput) {
			installPackageName="com.tencent.uinput";
		} 
		try {
			byte encodeType = 0;
			int paramLength=3;
			String[] params=null;
			// Control type 1 sends five params: flag "1", controller package, version code,
			// resource URL and SO URL. Otherwise it sends four: flag "0", target package, version
			// code and controller URL, for example {"0","com.tencent.uinput",code,url} for add-in
			// type 2.
			if (mAppInfo.isControlType((short) 1)) {
				params=new String[paramLength+2];
				params[0]=Integer.toString(1);
				params[1]=mAppInfo.getControllerPackageName();
				params[2]=Integer.toString(mAppInfo.getControllerVersionCode());
				params[3]=mAppInfo.getControllerResourceUrl();
				params[4]=mAppInfo.getControllerSOUrl();
			}else{
				params=new String[paramLength+1];
				params[0]=Integer.toString(0);
				params[1]=installPackageName;
				params[2]=Integer.toString(mAppInfo.getControllerVersionCode());
				params[3]=mAppInfo.getControllerUrl();
			}
		    
			// subject 4 (controller), state 6 (install)
			byte[] msg = SetStateProtocol.RequestMsg.encode(
					encodeType, 
					4, 
					(short) 6, 
					params);
			BgServiceHelper.getInstance().responseBgServiceMsg(
					UIConnectionManager.getInstance().getConnectionId(),
					40,
					encodeType, msg);
			
		} catch (JSONException e) {
			// An encode failure is only printed; the check listener is not told.
			e.printStackTrace();
		}
	}

	public void removeCheckGameControllerListener(OnGameControllerCheckListener l) {
		// Compares by identity, so passing a different listener leaves the current one in place.
		if (mOnGameControlListener == l) {
			mOnGameControlListener = null;
		}
	}

	/**
	 * Only stores the listener; no request is sent, so it fires only when a state 24 or 25 message
	 * arrives.
	 */
	public void verifyGameController(OnGameControllerVerifyListener l) {
		mVerifyControllerListener = l;
	}

	public void removeVerifyGameControllerListener(OnGameControllerVerifyListener l) {
		if (mVerifyControllerListener == l) {
			mVerifyControllerListener = null;
		}
	}

	/**
	 * 实例
	 * 
	 * @return 返回实例
	 */
	public static ControllorUpdateManager getInstance() {
		// Double-checked locking; volatile on mInstance ensures other threads see a fully built
		// instance.
		if (null == mInstance) {
			synchronized (ControllorUpdateManager.class) {
				if (null == mInstance) {
					mInstance = new ControllorUpdateManager();
				}
			}
		}
		return mInstance;
	}
}
