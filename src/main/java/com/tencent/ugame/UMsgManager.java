package com.tencent.ugame;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.ugame.uinpututil.U;

import org.json.JSONException;

/**
 * Routes GameHallService messages to UCtrlManager by message type. Registration waits until the
 * service is connected.
 */
public class UMsgManager {

    private final static String TAG = UMsgManager.class.getSimpleName();

    private static boolean prepared = false;

    public static void prepare(){
        U.log(TAG, "prepare");
        // 连接  监听 Service
        if (!prepared) {
            if (GameHallServiceHelper.getInstance().isServerConnected()) {
                listenControlState();
            } else {
                GameHallServiceHelper.getInstance().addListener(mOnNetServiceStateChangedListener);
            }
            // prepared is set even when registration is deferred; onServiceConnected then
            // registers only while it is still set. release clears it, so a later reconnect
            // registers nothing.
            prepared = true;
        }
    }

    public static void release(){
        U.log(TAG, "release");
        unlistenControlState();
        prepared = false;
    }

    static GameHallServiceHelper.OnNetServiceStateChangedListener mOnNetServiceStateChangedListener = new GameHallServiceHelper.OnNetServiceStateChangedListener() {
        public void onServiceDisconnected() {
            U.log(TAG, "onServiceDisconnected");
        }

        public void onServiceConnected() {
            U.log(TAG, "onServiceConnected");
            if(prepared) {
                listenControlState();
            }
        }
    };

    private static IGameHallServiceMsgCallbackListener.Stub gameHallServiceMsgCallbackListener
            = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(int connId, int msgType, byte requestCode, byte[] msg,
                             int sequenceID, long systemtime) throws RemoteException {
            // A message that fails to decode is printed and dropped.
            if(msgType == 40) {//设置状态
                SetStateProtocol.RequestMsg mMsg = null;
                try {
                    mMsg = SetStateProtocol.RequestMsg.decode(requestCode, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mMsg != null) {
                    UCtrlManager.onGetSetStateEvent(mMsg);
                }
            }else if(msgType == 60) {//移动消息
                MotionEventProtocol.RequestMsg mMsg = null;
                try {
                    mMsg = MotionEventProtocol.RequestMsg.decode(requestCode, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mMsg != null) {
                    UCtrlManager.onGetMotionEvent(mMsg);
                }
            }else if(msgType == 70) {//按键消息
                KeyEventProtocol.RequestMsg mMsg = null;
                try {
                    mMsg = KeyEventProtocol.RequestMsg.decode(requestCode, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mMsg != null) {
                    UCtrlManager.onGetKeyEvent(mMsg);
                }
            }else if(msgType == 30) {//状态改变
                StateChangeProtocol.RequestMsg mMsg = null;
                try {
                    mMsg = StateChangeProtocol.RequestMsg.decode(requestCode, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mMsg != null) {
                    UCtrlManager.onGetStateEvent(mMsg);
                }
            }
        }
    };

    private static void listenControlState(){
        U.log(TAG, "listenControlState");
        // One callback is registered under the class name for types 40, 60 and 70.
        // unlistenControlState must use the same triples.
        GameHallServiceHelper.getInstance().registerNetServiceListener(40, UMsgManager.class.getName(), gameHallServiceMsgCallbackListener);
        GameHallServiceHelper.getInstance().registerNetServiceListener(60, UMsgManager.class.getName(), gameHallServiceMsgCallbackListener);
        GameHallServiceHelper.getInstance().registerNetServiceListener(70, UMsgManager.class.getName(), gameHallServiceMsgCallbackListener);
    }

    private static void unlistenControlState(){
        U.log(TAG, "unlistenControlState");
        GameHallServiceHelper.getInstance().unregisterNetServiceListener(40, UMsgManager.class.getName(), gameHallServiceMsgCallbackListener);
        GameHallServiceHelper.getInstance().unregisterNetServiceListener(60, UMsgManager.class.getName(), gameHallServiceMsgCallbackListener);
        GameHallServiceHelper.getInstance().unregisterNetServiceListener(70, UMsgManager.class.getName(), gameHallServiceMsgCallbackListener);
    }

}
