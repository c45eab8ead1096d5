package com.tencent.tvgamehall.hall;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.HeartbeatProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.heartbeat.FSMHeartbeatManager;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;

import org.json.JSONException;

/**
 * 大厅UI进程到后台服务的心跳：注册21号回包监听（服务为它建立binder心跳状态机），
 * 每个心跳周期发一次20号心跳，上一次心跳没有收到回包时通知BgServiceHelper心跳丢失。
 */
public class HeartbeatHelper {
	private static final String TAG = HeartbeatHelper.class.getSimpleName();
	private static volatile HeartbeatHelper instance = null;

	private int mSequenceID = 0;
	private boolean mWaitingResponse = false;

	public static HeartbeatHelper getInstance() {
		if (instance == null) {
			synchronized (HeartbeatHelper.class) {
				if (instance == null) {
					instance = new HeartbeatHelper();
				}
			}
		}
		return instance;
	}

	private HeartbeatHelper() {
	}

	/**
	 * 服务连接上时调用，重复调用只保留一个心跳周期
	 */
	public void startHeartbeat() {
		TvLog.log(TAG, "startHeartbeat", true);
		BgServiceHelper.getInstance().registerBgServiceListener(21, TAG, mListener);
		mWaitingResponse = false;
		MainThreadHandler.getInstance().removeCallbacks(mBeatRunnable);
		MainThreadHandler.getInstance().post(mBeatRunnable);
	}

	private Runnable mBeatRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWaitingResponse) {
				TvLog.logErr(TAG, "heartbeat lost", true);
				BgServiceHelper.getInstance().onHeartbeatLost();
			}
			try {
				// 心跳的subject是服务端记录的监听者名称
				String subject = HallApplication.getApplication().getPackageName() + "/" + TAG;
				byte[] msg = HeartbeatProtocol.RequestMsg.encode((byte) 0, subject, mSequenceID++);
				mWaitingResponse = true;
				BgServiceHelper.getInstance().responseBgServiceMsg(0, 20, (byte) 0, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MainThreadHandler.getInstance().postDelayed(this, FSMHeartbeatManager.HEARTBEAT_TIME_CLOCK);
		}
	};

	private IGameHallServiceMsgCallbackListener.Stub mListener = new IGameHallServiceMsgCallbackListener.Stub() {
		@Override
		public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time) {
			if (msgType == 21) {
				mWaitingResponse = false;
			}
		}
	};
}
