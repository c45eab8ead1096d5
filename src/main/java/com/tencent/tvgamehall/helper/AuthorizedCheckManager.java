/*
 * Sends a login and authorization request to a background service and reports one result to a
 * listener. The constructor registers a message stub for command 111 with BgServiceHelper.
 * authorizedCheck stores the listener and sends the encoded request as command 110 over the UI
 * connection. When a 111 reply decodes, the stub builds an AppOpenInfo only for code 0,
 * unregisters itself and calls the listener. Registration happens only in the constructor, so each
 * instance handles one decoded reply.
 */
package com.tencent.tvgamehall.helper;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.OpenLoginProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.login.AppOpenInfo;

import org.json.JSONException;

public class AuthorizedCheckManager {
    private static final String TAG = "AuthorizedCheckManager";

    private OnAuthorizedCheckListener mOnAuthorizedCheckListener;

    private void registServiceListener() {
        BgServiceHelper.getInstance().registerBgServiceListener(111,
                AuthorizedCheckManager.class.getName(), mGameHallServiceMsgCallbackListenerStub);
    }

    /**
     * As an AIDL stub, onGetMsg runs on a binder thread, so the listener is called on that thread
     * too.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int sConnectionId, int sCmdId, byte encodetype, byte[] msgBody, int optionalId,
                             long sTimeStamp) throws RemoteException {
            TvLog.log(TAG, "msgType=" + sCmdId, false);
            switch (sCmdId) {
                case 111:

                    OpenLoginProtocol.ResponseMsg ret = null;
                    try {
                        // A JSONException leaves ret null; the branch below then returns before
                        // unregistering, so the stub keeps listening and the listener is not
                        // called.
                        ret = OpenLoginProtocol.ResponseMsg.decode_2(encodetype, msgBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (ret == null) {
                        TvLog.logErr(TAG, "onGetMsg: OpenLoginProtocol decode FAILED!", true);
                        return;
                    }

                    TvLog.log(TAG, "onGetMsg OpenLoginProtocol response: appid="
                            + ret.mAppId
                            + ", openid="
                            + ret.mOpenId
                            + ",userCancelel"
                            + ret.mUserCanceled, true);

                    AppOpenInfo mAppOpenInfo = null;
                    // For any nonzero code the listener receives a null AppOpenInfo along with the
                    // code and cancel flag.
                    if (ret.mCode == 0) {
                        mAppOpenInfo = new AppOpenInfo();
                        mAppOpenInfo.setAppId(ret.mAppId);
                        mAppOpenInfo.setOpenId(ret.mOpenId);
                        mAppOpenInfo.setAccessToken(ret.mAccessToken);
                        mAppOpenInfo.setPayToken(ret.mPayToken);

                        TvLog.log(TAG, "onAuthorizedFinish mAppId=" + ret.mAppId + ",mOpenId="
                                + ret.mOpenId, true);
                    }

                    final boolean sUserCanceled = ret.mUserCanceled;
                    final int sErrCode = ret.mCode;

                    // Unregistering before the callback means later 111 messages no longer reach
                    // this instance.
                    unregistServiceListener();

                    if (mOnAuthorizedCheckListener != null) {
                        mOnAuthorizedCheckListener.OnOnAuthorizedCheckFinish(sUserCanceled, sErrCode, mAppOpenInfo);
                    }
                    break;

            }
        }
    };

    private void unregistServiceListener() {
        BgServiceHelper.getInstance().unregisterBgServiceListener(111,
                AuthorizedCheckManager.class.getName(), mGameHallServiceMsgCallbackListenerStub);
    }

    /**
     * Does nothing besides returning this, so calls can be chained after the constructor.
     */
    public AuthorizedCheckManager init() {
        return this;
    }

    public AuthorizedCheckManager() {
        registServiceListener();
    }

    /**
     * Afterwards replies are no longer received and no listener is held.
     */
    public void release() {
        unregistServiceListener();
        mOnAuthorizedCheckListener = null;
    }

    public static interface OnAuthorizedCheckListener {
        /***
         * 用户授权完毕
         *
         * @param userCanceled 授权的时候，用户是否取消了
         * @param errCode      错误码
         * @param appOpenInfo  AppOpenInfo 包含了AppId，openId，accessToken，payToken
         */
        void OnOnAuthorizedCheckFinish(boolean userCanceled, int errCode, AppOpenInfo appOpenInfo);
    }

    /***
     * 用于用户登陆和授权
     */
    public void authorizedCheck(AppInfo mAppInfo, OnAuthorizedCheckListener onAuthorizedCheckListener, boolean useTokenCache) {
        // A null AppInfo returns before the listener is stored, so that listener is never called.
        if (null == mAppInfo) {
            TvLog.log(TAG, "  authorizedCheck  mAppInfo == null  return ", false);
            return;
        }

        TvLog.log(TAG, "authorizedCheck: AppId=" + mAppInfo, true);
        // Replaces any earlier listener; only the latest one receives the reply.
        mOnAuthorizedCheckListener = onAuthorizedCheckListener;

        // The same encodetype is used to encode the request and is sent along with it.
        final byte encodetype = 1;
        try {
            byte[] msg = OpenLoginProtocol.RequestMsg.encode(encodetype, mAppInfo.getAppId().intValue(), useTokenCache);

            BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
                    110, encodetype, msg);
        } catch (JSONException e) {
            // If encoding fails nothing is sent, yet the listener stays stored and will not be
            // called for this request.
            e.printStackTrace();
        }
    }

    public void removeAuthorizedCheckListener(OnAuthorizedCheckListener onAuthorizedCheckListener) {
        // Compares by identity, so only the exact listener that is stored gets cleared.
        if (onAuthorizedCheckListener == mOnAuthorizedCheckListener) {
            mOnAuthorizedCheckListener = null;
        }
    }

}
