/*
 * Requests a game's hot-info list from the background service and passes the result to one
 * caller's listener. getGameHotInfo builds a JSON request from the user and package name. It keeps
 * the listener weakly and registers a one-shot binder callback for message type 30, then sends
 * request 15. The callback waits for a matching state message, decodes an error code and list
 * text, calls the listener and unregisters itself. Only one pending listener and callback are held
 * at a time, and each new request overwrites both.
 */
package com.tencent.tvgamehall.hall.gamerank;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.gamehotinfo.GameHotInfo;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHotInfoHelper
{
    private final static String TAG = GameHotInfoHelper.class.getSimpleName();

    private static GameHotInfoHelper mGameHotInfoHelper = null;

    /**
     * Lazily created; the second null check, made while holding the class lock, covers a caller
     * that built the instance while this one waited.
     */
    public static GameHotInfoHelper getInstance()
    {
        if (mGameHotInfoHelper == null)
        {
            synchronized (GameHotInfoHelper.class)
            {
                if (mGameHotInfoHelper == null)
                {
                    mGameHotInfoHelper = new GameHotInfoHelper();
                }
            }
        }

        return mGameHotInfoHelper;
    }

    private GameHotInfoHelper()
    {
    }

    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListener = null;
    /**
     * A soft reference lets the listener be collected under memory pressure; the response is then
     * dropped and logged.
     */
    private SoftReference<IOnGameHotInfoResponseListener> mGetGameHotInfoListener = null;

    /**
     * Clears the pending listener only when it is the very same instance; the registered callback
     * stays in place and later logs that the listener is null.
     */
    public void removeGameHotInfoListener(IOnGameHotInfoResponseListener listener)
    {
        if (listener != null && mGetGameHotInfoListener != null && listener == mGetGameHotInfoListener.get())
        {
            mGetGameHotInfoListener = null;
        }
    }

    /**
     * 获取游戏热度信息
     *
     * @param user        可透传的参数
     * @param packageName 游戏包名
     * @param listener    IOnGameHotInfoResponseListener
     */
    public void getGameHotInfo(String user, String packageName, IOnGameHotInfoResponseListener listener)
    {
        TvLog.log(TAG, "getGameHotInfo", false);

        JSONObject ob = null;
        if (user != null && packageName != null)
        {
            try
            {
                ob = new JSONObject();
                ob.put("user", user);
                ob.put("packageName", packageName);
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
                ob = null;
            }
        }

        // A null user or package name, or a failed JSON build, reports -11 at once, without
        // contacting the service.
        if (ob == null)
        {
            TvLog.logErr(TAG, "getGameHotInfo err:-11 params err", true);
            if (listener != null)
            {
                listener.onGameHotInfoResponse(-11, null);
            }
        }
        else
        {
            // Replaces any listener from an earlier request still pending.
            mGetGameHotInfoListener = new SoftReference<IOnGameHotInfoResponseListener>(listener);
            mGameHallServiceMsgCallbackListener = new IGameHallServiceMsgCallbackListener.Stub()
            {
                @Override
                public void onGetMsg(int connectionId, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime)
                        throws RemoteException
                {
                    TvLog.log(TAG, "getGameHotInfo onGetMsg:" + msgType, false);
                    try
                    {
                        // Other message types are ignored, and the callback stays registered for
                        // the next one.
                        if (msgType == 30)
                        {
                            StateChangeProtocol.RequestMsg _msg = StateChangeProtocol.RequestMsg.decode(encodeType, msg);
                            // Only subject 2 with state 17 is treated as the hot-info reply.
                            if (_msg != null && _msg.mSubject == 2 && _msg.mState == 17)
                            {
                                // Stays -10, with a null list string, unless exactly three params
                                // arrive.
                                int err = -10;
                                String s = null;
                                if (_msg.mParams != null && _msg.mParams.length == 3)
                                {
                                    // With params {"0", a, b} the error code is 0 and the text
                                    // passed to stringToList is b.
                                    err = Integer.valueOf(_msg.mParams[0]);
                                    s = _msg.mParams[1];
                                    s = _msg.mParams[2];
                                }
                                if (mGetGameHotInfoListener != null)
                                {
                                    IOnGameHotInfoResponseListener l = mGetGameHotInfoListener.get();
                                    if (l != null)
                                    {
                                        l.onGameHotInfoResponse(err, GameHotInfo.stringToList(s));
                                    }
                                    else
                                    {
                                        TvLog.log(TAG, "onGetGameHotInfo listener had released!", false);
                                        mGetGameHotInfoListener = null;
                                    }
                                }
                                else
                                {
                                    TvLog.logErr(TAG, "getGameHotInfo onGetMsg mGetGameHotInfoListener null", true);
                                }
                                // Unregistering after the first matching reply gives each request
                                // a single callback.
                                BgServiceHelper.getInstance().unregisterBgServiceListener(30,
                                        GameHotInfoHelper.class.getName(), mGameHallServiceMsgCallbackListener);
                                mGameHallServiceMsgCallbackListener = null;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        TvLog.logErr(TAG, "getGameHotInfo onGetMsg JSONException", true);
                    }
                }
            };
            // Registered before sending, so the reply to the request below finds the callback in
            // place.
            BgServiceHelper.getInstance().registerBgServiceListener(30,
                    GameHotInfoHelper.class.getName(), mGameHallServiceMsgCallbackListener);
            // The request body is the JSON text {"user", "packageName"} built above.
            BgServiceHelper.getInstance().generalInterface(15, ob.toString());
        }

    }
}
