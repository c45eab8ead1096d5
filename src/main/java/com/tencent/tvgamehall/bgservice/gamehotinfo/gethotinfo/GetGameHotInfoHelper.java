/*
 * Requests hot-article info for one user and package from the background service and passes the
 * answer to a listener supplied by the caller. getGameHotInfo packs the two arguments into a JSON
 * object and registers a one-shot callback for message type 30 through BgServiceHelper. It then
 * sends the JSON with generalInterface code 101. The callback waits for a decoded state-change
 * message with subject 2 and state 17, unpacks its parameters, calls the stored listener once and
 * unregisters itself. The listener and callback each sit in a single field of the singleton, so
 * only one pending request is tracked at a time.
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo.gethotinfo;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP热文信息
 */
public class GetGameHotInfoHelper {

    private static final String TAG = GetGameHotInfoHelper.class.getSimpleName();

    /**
     * Callback registered for the pending request; set to null once its reply has been handled.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListener = null;
    /**
     * Listener for the pending request; cleared after it is called, so a repeated reply cannot
     * call it twice.
     */
    private IGetGameHotInfoListener mGetGameHotInfoListener = null;

    private static volatile GetGameHotInfoHelper mGetGameHotInfoHelper = null;

    /**
     * Lazily creates the singleton with double-checked locking; the volatile field keeps other
     * threads from seeing a partly built instance.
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

    public void getGameHotInfo(String user, String packageName, IGetGameHotInfoListener listener) {
        TvLog.logV(TAG, "getGameHotInfo");
        JSONObject ob = null;
        // A null user or package leaves ob null. A JSONException while filling it does the same,
        // so both cases take the -11 error path below.
        if (user != null && packageName != null) {
            try {
                ob = new JSONObject();
                ob.put("user", user);
                ob.put("packageName", packageName);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ob = null;
            }
        }

        // Bad input is reported synchronously with -11 and null data; nothing is registered or
        // sent.
        if (ob == null) {
            TvLog.log(TAG, "getGameHotInfo err:-11 params err", false);
            if (listener != null)
                listener.onGetGameHotInfo(-11, "params err", null);
        } else {
            // A new call overwrites the listener and callback of any request that is still
            // waiting.
            mGetGameHotInfoListener = listener;

            mGameHallServiceMsgCallbackListener = new IGameHallServiceMsgCallbackListener.Stub() {
                public void onGetMsg(int connection, int msgType, byte encodetype, byte[] respmsg, int sequenceId,
                                     long timeout) throws RemoteException {
                    TvLog.log(TAG, "getGameHotInfo onGetMsg:"+msgType, false);
                    try {
                        if (msgType == 30) {
                            StateChangeProtocol.RequestMsg _msg = StateChangeProtocol.RequestMsg.decode(encodetype, respmsg);
                            // Type-30 messages with another subject or state are ignored, and the
                            // callback stays registered.
                            if (_msg != null && _msg.mSubject == 2
                                    && _msg.mState == 17) {
                                int err = -10;
                                String errMsg = "data err";
                                String data = null;
                                // Without exactly three parameters the reply is reported as -10
                                // "data err". With them, for example ["0", "ok", "{...}"], the
                                // listener gets onGetGameHotInfo(0, "ok", "{...}").
                                if (_msg.mParams != null && _msg.mParams.length == 3) {
                                    err = Integer.valueOf(_msg.mParams[0]);
                                    errMsg = _msg.mParams[1];
                                    data = _msg.mParams[2];
                                }

                                if (mGetGameHotInfoListener != null) {
                                    mGetGameHotInfoListener.onGetGameHotInfo(err, errMsg, data);
                                    mGetGameHotInfoListener = null;
                                }

                                //---注销监听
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

            //---注册监听
            BgServiceHelper.getInstance().registerBgServiceListener(30,
                    GetGameHotInfoHelper.class.getName(), mGameHallServiceMsgCallbackListener);
            // The callback is registered before the request goes out, so a fast reply is not
            // missed.
            BgServiceHelper.getInstance().generalInterface(101, ob.toString());
        }
    }
}
