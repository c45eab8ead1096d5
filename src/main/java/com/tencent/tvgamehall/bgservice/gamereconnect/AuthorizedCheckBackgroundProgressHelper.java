/*
 * Singleton that requests open-login authorization for an app over the current connection and
 * reports the outcome once. authorizedCheck first registers a callback for message type 111 with
 * MsgCenter, then encodes an OpenLoginProtocol request and sends it as type 110 on
 * ConnectionManager's connection id. When a type-111 reply decodes, the callback builds
 * AppOpenInfo only if the code is 0 and passes it to the stored listener. It then clears the
 * singleton and unregisters, so the next getInstance() returns a fresh helper.
 */
package com.tencent.tvgamehall.bgservice.gamereconnect;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.OpenLoginProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.login.AppOpenInfo;

import org.json.JSONException;

public class AuthorizedCheckBackgroundProgressHelper {
    
    private static final String TAG = "AuthorizedCheckBackgroundProgressHelper";
    private static volatile AuthorizedCheckBackgroundProgressHelper mInstance = null;
    private OnAuthorizedCheckListener mOnAuthorizedCheckListener;
    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub 
    = new IGameHallServiceMsgCallbackListener.Stub() {
        
        @Override
        public void onGetMsg(int connection, int msgType, byte encodetype, byte[] msg, int seq, long logic_session) throws RemoteException {
            TvLog.log(TAG, "msgType=" + msgType, true);
            switch (msgType) {
            // 111 is the reply type paired with the type-110 request sent in authorizedCheck.
            case 111:
                OpenLoginProtocol.ResponseMsg tmpOpenLoginResponseMsg= null;
                try {
                    tmpOpenLoginResponseMsg= OpenLoginProtocol.ResponseMsg.decode_2(encodetype, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a decode failure the callback stays registered and the instance is kept,
                // so a later type-111 message can still complete the check.
                if(tmpOpenLoginResponseMsg == null){
                    TvLog.logErr(TAG, "onGetMsg: OpenLoginProtocol decode FAILED!", true);
                    break;
                }
                
                // Tokens are logged only as "null" or "***" so their values stay out of the log.
                TvLog.log(TAG, "onGetMsg OpenLoginProtocol response: appid=" + tmpOpenLoginResponseMsg.mAppId
                        + ", openid=" + tmpOpenLoginResponseMsg.mOpenId + ", accesstoken="
                        + (tmpOpenLoginResponseMsg.mAccessToken == null ? "null" : "***") + ", paytoken="
                        + (tmpOpenLoginResponseMsg.mPayToken == null ? "null" : "***")
                        + ",userCancelel" + tmpOpenLoginResponseMsg.mUserCanceled, true);
                AppOpenInfo mAppOpenInfo = null;
                // With a nonzero code the listener receives a null AppOpenInfo along with the code
                // and the cancel flag.
                if(tmpOpenLoginResponseMsg.mCode == 0){
                    mAppOpenInfo = new AppOpenInfo();
                    mAppOpenInfo.setAppId(tmpOpenLoginResponseMsg.mAppId);
                    mAppOpenInfo.setOpenId(tmpOpenLoginResponseMsg.mOpenId);
                    mAppOpenInfo.setAccessToken(tmpOpenLoginResponseMsg.mAccessToken);
                    mAppOpenInfo.setPayToken(tmpOpenLoginResponseMsg.mPayToken);
                    TvLog.log(TAG, "onAuthorizedFinish mAppId="+ tmpOpenLoginResponseMsg.mAppId 
                            + ",mOpenId=" + tmpOpenLoginResponseMsg.mOpenId 
                            + ",mAccessToken=" + (tmpOpenLoginResponseMsg.mAccessToken == null ? "null" : "***")
                            + ",mPayToken="  + (tmpOpenLoginResponseMsg.mPayToken == null ? "null" : "***"), false);
                }
                boolean sUserCanceled = tmpOpenLoginResponseMsg.mUserCanceled;
                int sErrCode = tmpOpenLoginResponseMsg.mCode;
                if(mOnAuthorizedCheckListener != null){
                    mOnAuthorizedCheckListener.OnOnAuthorizedCheckFinish(sUserCanceled, sErrCode, mAppOpenInfo);
                }
                // Dropping the static reference and unregistering ends this helper after a single
                // completed reply; a new check goes through a new instance.
                mInstance = null;
                unregistServiceListener();
                break;
            default:
                break;
            }
        }
    };
    
    public interface OnAuthorizedCheckListener{
        void OnOnAuthorizedCheckFinish(boolean isUserCanceled, int errCode, AppOpenInfo appOpenInfo);
    }
    
    public static AuthorizedCheckBackgroundProgressHelper getInstance() {
        if (mInstance == null) {
            // Double-checked locking on the TAG string constant; the volatile field keeps a
            // half-built instance from being seen.
            synchronized (TAG) {
                if (mInstance == null) {
                    mInstance = new AuthorizedCheckBackgroundProgressHelper();
                }
            }
        }
        return mInstance;
    }

    private void registServiceListener() {
        // The registration key is the class's simple name; removal must use the same key and the
        // same stub object.
        MsgCenter.getInstance().addListener((short) 111, AuthorizedCheckBackgroundProgressHelper.class.getSimpleName(), mGameHallServiceMsgCallbackListenerStub);  
    }

    private void unregistServiceListener() {
        MsgCenter.getInstance().removeListener((short) 111, AuthorizedCheckBackgroundProgressHelper.class.getSimpleName(), mGameHallServiceMsgCallbackListenerStub);
    }

    public void authorizedCheck(AppInfo mAppInfo, OnAuthorizedCheckListener listener){
        mOnAuthorizedCheckListener = listener;
        TvLog.log(TAG, "authorizedCheck AppId=" + mAppInfo, true);
        // The callback is registered before the request is sent so that an immediate reply is not
        // missed.
        registServiceListener();
        // If encoding throws, nothing is sent, the callback stays registered, and the listener is
        // never called.
        byte [] msg = new byte[0];
        byte encodetype = 1;
        try {
            msg = OpenLoginProtocol.RequestMsg.encode(encodetype, mAppInfo.getAppId(), true);
            MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(), (short) 110, encodetype, msg, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The listener is cleared only when it is the same object that was passed in; the message
     * callback stays registered, and a later reply is simply not delivered.
     */
    public void removeAuthorizedCheckListener(OnAuthorizedCheckListener listener){
        if(mOnAuthorizedCheckListener != null && mOnAuthorizedCheckListener == listener){
            mOnAuthorizedCheckListener = null;
        }
    }
    
}
