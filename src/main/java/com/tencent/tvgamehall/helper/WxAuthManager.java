/*
 * Runs a WeChat login in which the TV shows a QR code and a phone scans it, reporting each step to
 * one WxAuthListener as a State. requestWxAuthQrcode creates a fresh nonce and timestamp and
 * fetches a signature over HTTP. mHttpResponseListener passes that signature to
 * IDiffDevOAuth.auth, and the SDK then calls back onAuthGotQrcode, onQrcodeScanned and
 * onAuthFinish on this object. Once a QR code exists, the manager asks the controller to launch
 * WeChat through the background service. While that runs it listens for service message 30 and, on
 * subject 3 with state 18, reports a cancelled launch, unregisters and drops the singleton.
 */
package com.tencent.tvgamehall.helper;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.mm.sdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.sdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.sdk.diffdev.OAuthErrCode;
import com.tencent.mm.sdk.diffdev.OAuthListener;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance; it implements OAuthListener so the SDK's QR and auth callbacks arrive
 * here.
 */
public class WxAuthManager implements OAuthListener {
    private static final String TAG = "WxAuthManager";

    /**
     * Kept volatile for the double-checked locking in getInstance; the service callback sets it
     * back to null so the next getInstance builds a new manager.
     */
    private static volatile WxAuthManager mInstance = null;

    //微信开放平台注册的app id
    private String mWxAppId = null;

    /**
     * The single receiver of state changes: replaced by each accepted requestWxAuthQrcode, cleared
     * only by removeAuthListener with the same object.
     */
    private WxAuthListener mListener;


    /**
     * Current step of the flow; the HTTP callback acts only while this is STATE_GETTING_SIGNATURE,
     * so a reply arriving in any other state is logged and ignored.
     */
    private State mState = State.STATE_INIT;

    public static WxAuthManager getInstance() {
        if (mInstance == null) {
            synchronized (WxAuthManager.class) {
                if (mInstance == null) {
                    mInstance = new WxAuthManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The data argument depends on the state: null, a decimal error code string, the QR image
     * path, or the auth code on STATE_DONE.
     */
    public interface WxAuthListener {
        public void onStateChange(State state, String data);
    }

    /**
     * A successful run passes through INIT, GETTING_SIGNATURE, GETTING_QRCODE, WAITING_SCAN,
     * WAITING_AUTH and DONE in that order.
     */
    public enum State {
        STATE_INIT, STATE_GETTING_SIGNATURE, STATE_GETTING_QRCODE, STATE_GET_QRCODE_FAILED, STATE_WAITING_SCAN, STATE_WAITING_AUTH, STATE_USER_CANCELED_LAUNCH_WX, STATE_USER_CANCELED_AUTH, STATE_AUTH_FAILED, STATE_DONE
    }

    ;

    private IDiffDevOAuth mOauth = null;

    /**
     * Receives background service messages; it is registered only after a QR code arrives.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connectionID, int msgId, byte encodeType, byte[] msg, int sequenceID, long time)
                throws RemoteException {
            TvLog.log(TAG, "onGetMsg: msgType=" + msgId, false);
            // Only message id 30 is handled; any other id is just logged.
            switch (msgId) {
                case 30:
                    StateChangeProtocol.RequestMsg info = null;
                    // A decode exception or a null result ends handling after a log line, without
                    // changing state.
                    try {
                        info = StateChangeProtocol.RequestMsg.decode(encodeType, msg);
                    } catch (Exception e) {
                        TvLog.logErr(TAG, "onGetMsg: StateChangeProtocol.RequestMsg decode exception, e=" + e.toString(), true);
                        break;
                    }
                    if (info == null) {
                        TvLog.logErr(TAG, "onGetMsg: StateChangeProtocol.RequestMsg decode FAILED!", true);
                        break;
                    }
                    if (info.mSubject == 3) {
                        switch (info.mState) {
                            // user returned to the hall before WeChat was launched for auth
                            case 18:
                                mState = State.STATE_USER_CANCELED_LAUNCH_WX;
                                if (mListener != null) mListener.onStateChange(mState, null);
                                unregistServiceListener();
                                mInstance = null;
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Regenerated on every request and sent both in the signature query and to IDiffDevOAuth.auth,
     * so both calls use the same pair.
     */
    private String mNonceStr = null;
    private String mTimestamp = null;

    /**
     * Starts the flow; the result arrives later through mHttpResponseListener. mOauth is created
     * before the argument check, and a null app id or listener returns without touching state or
     * the current listener.
     */
    public void requestWxAuthQrcode(String wxAppId, WxAuthListener listener) {
        if (mOauth == null) {
            mOauth = DiffDevOAuthFactory.getDiffDevOAuth();
        }

        if (wxAppId == null || listener == null) {
            TvLog.logErr(TAG, "querySignature: wxAppId or listener is null! wxAppId=" + wxAppId + ", listener=" + listener, true);
            return;
        }
        mWxAppId = wxAppId;
        mListener = listener;

        genRandomParams();

        StringBuilder url = new StringBuilder();
        url.append("http://signature.tvhall.example/TVGameGetWxSig")
                .append("?appid=").append(mWxAppId)
                .append("&noncestr=").append(mNonceStr)
                .append("&timestamp=").append(mTimestamp);

        TvLog.log(TAG, "requestWxAuthQrcode: wxAppId=" + wxAppId + ", query url=" + url.toString(), false);

        TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
        // The state is set before the GET so the response handler accepts the reply.
        mState = State.STATE_GETTING_SIGNATURE;
        mListener.onStateChange(mState, null);
        httpClient.executeGet(mHttpResponseListener, url.toString(), "http://www.tvhall.example");
    }

    /**
     * Expects JSON such as {"result":0,"Sig":"abc"}, which leads to the auth call. {"result":5},
     * bad JSON or an empty Sig all report STATE_GET_QRCODE_FAILED with "-1000". A null body or a
     * wrong state is only logged, with no listener call.
     */
    TvGameHallHttpClient.OnResponseListener mHttpResponseListener = new TvGameHallHttpClient.OnResponseListener() {

        @Override
        public void onResponse(String responseContent) {
            TvLog.log(TAG, "onResponse: content: " + responseContent, false);

            if (responseContent == null) {
                TvLog.logErr(TAG, "onResponse: ERROR! responseContent is null!", true);
            } else if (mState != State.STATE_GETTING_SIGNATURE) {
                TvLog.logErr(TAG, "onResponse: ERROR! not querying signature", true);
            } else {
                int result = -1;
                JSONObject json = null;
                String signature = null;
                boolean succ = false;
                try {
                    json = new JSONObject(responseContent);
                } catch (JSONException e) {
                    TvLog.logErr(TAG, "onResponse: ERROR! create json object failed. e=" + e.toString(), true);
                    e.printStackTrace();
                    json = null;
                }

                if (json != null) {
                    boolean gotResult = true;
                    try {
                        result = json.getInt("result");
                    } catch (JSONException e) {
                        TvLog.logErr(TAG, "onResponse: ERROR! result field not exist in json. e=" + e.toString(), true);
                        e.printStackTrace();
                        gotResult = false;
                    }

                    if (!gotResult) {
                        // missing result field has already been logged
                    } else if (result != 0) {
                        TvLog.logErr(TAG, "onResponse: ERROR! result=" + result, true);
                    } else {
                        // optString returns an empty string when Sig is absent, so the length
                        // check also covers a missing field.
                        signature = json.optString("Sig");
                        TvLog.log(TAG, "onResponse: signature=" + signature, false);
                        if ((signature != null) && signature.length() != 0) {
                            succ = true;
                        } else {
                            TvLog.logErr(TAG, "onResponse: ERROR! signature empty", true);
                        }
                    }
                }

                if (succ) {
                    // Any earlier SDK session and its listeners are cleared before the new auth
                    // call, so only this object receives callbacks.
                    mOauth.stopAuth();
                    mOauth.removeAllListeners();

                    String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
                    // The return value is only logged; the state moves to STATE_GETTING_QRCODE
                    // whatever it is.
                    boolean ret = mOauth.auth(mWxAppId, scope, mNonceStr, mTimestamp, signature, "scheme_data", WxAuthManager.this);
                    TvLog.log(TAG, "onResponse: call IDiffDevOAuth.auth, wxAppId=" + mWxAppId
                            + ", nonceStr=" + mNonceStr + ", timeStamp=" + mTimestamp
                            + ", signature=" + signature + ", ret=" + ret, false);

                    mState = State.STATE_GETTING_QRCODE;
                    if (mListener != null) mListener.onStateChange(mState, null);
                } else {
                    mState = State.STATE_GET_QRCODE_FAILED;
                    if (mListener != null) mListener.onStateChange(mState, "" + ERR_CODE_GET_SIGNATURE_FAILED);
                }
            }
        }
    };

    /**
     * Local error codes, passed to the listener as decimal strings such as "-1000".
     */
    private static final int ERR_CODE_GET_SIGNATURE_FAILED = -1000;
    private static final int ERR_CODE_QR_IMAGE_PARAM_NULL = -1001;

    /**
     * Does nothing if no request was ever made, and leaves mState and mListener unchanged.
     */
    public void stopAuth() {
        if (mOauth != null) {
            TvLog.log(TAG, "stopAuth: entrance", false);
            mOauth.stopAuth();
            mOauth.removeAllListeners();
        }
    }

    /**
     * Clears the listener only if it is the current one, so a listener set by a later request
     * stays in place.
     */
    public void removeAuthListener(WxAuthListener listener) {
        if (listener == mListener) {
            mListener = null;
        }
    }

    /**
     * On success the listener gets STATE_DONE and the auth code. On cancel it reports, then
     * restarts with the same app id and listener, which means a new nonce, timestamp and QR code.
     * If the listener was already removed, the restart is rejected by the null check. Any other
     * code gives STATE_AUTH_FAILED with that code.
     */
    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        TvLog.log(TAG, "onAuthFinish: errCode = " + errCode.toString() + ", authCode present = " + (authCode != null), false);

        if (errCode.getCode() == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
            TvLog.log(TAG, "onAuthFinish: succ", false);
            mState = State.STATE_DONE;
            if (mListener != null) mListener.onStateChange(mState, authCode);
        } else if (errCode.getCode() == OAuthErrCode.WechatAuth_Err_Cancel.getCode()) {
            TvLog.log(TAG, "onAuthFinish: user canceled auth, reload qr", false);
            mState = State.STATE_USER_CANCELED_AUTH;
            if (mListener != null) mListener.onStateChange(mState, null);
            requestWxAuthQrcode(mWxAppId, mListener);
        } else {
            TvLog.log(TAG, "onAuthFinish: other errCode: " + errCode.getCode(), false);
            mState = State.STATE_AUTH_FAILED;
            if (mListener != null) mListener.onStateChange(mState, "" + errCode.getCode());
        }
    }

    /**
     * A path from the SDK is used as given. If only bytes come, they are written to a private file
     * and that file's path is reported. If both are null, "-1001" is reported and the method
     * returns before registering or launching.
     */
    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] qrcodeImgContent) {
        TvLog.log(TAG, "onAuthGotQrcode: qrcodeImgPath=" + qrcodeImgPath + ", qrcodeImgContent=" + qrcodeImgContent, false);

        if (qrcodeImgPath == null) {
            TvLog.log(TAG, "onAuthGotQrcode: qrcodeImgPath is null!", false);

            if (qrcodeImgContent == null) {
                TvLog.logErr(TAG, "onAuthGotQrcode: qrcodeImgPath and qrcodeImgContent are all null!", true);
                mState = State.STATE_GET_QRCODE_FAILED;
                if (mListener != null) mListener.onStateChange(mState, "" + ERR_CODE_QR_IMAGE_PARAM_NULL);
                return;
            } else {
                final String QR_IMAGE_FILE_NAME = "oauth_qrcode.png";
                // openFileOutput writes into the same files directory, so this path names the file
                // written below.
                qrcodeImgPath = HallApplication.getApplication().getFilesDir().getAbsolutePath() + "/" + QR_IMAGE_FILE_NAME;

                FileOutputStream fos;
                // Write errors are only printed; the path is still reported as STATE_WAITING_SCAN.
                try {
                    fos = HallApplication.getApplication().getApplicationContext().openFileOutput(QR_IMAGE_FILE_NAME, Context.MODE_PRIVATE);
                    fos.write(qrcodeImgContent);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        mState = State.STATE_WAITING_SCAN;
        if (mListener != null) mListener.onStateChange(mState, qrcodeImgPath);
        // Registering before the launch request is sent means a state message sent in reply can
        // already be received.
        registServiceListener();

        //launch wx
        TvLog.log(TAG, "onAuthGotQrcode: let controller launch wx to auth", false);
        // The same encode type is used to build and to send the message. A JSONException is only
        // printed, after STATE_WAITING_SCAN has already been reported.
        byte encodetype = 0;
        try {
            byte[] msg = SetStateProtocol.RequestMsg.encode(encodetype, 3, (short) 13, null);
            BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(), 40, encodetype, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the SDK once a phone has scanned the code; the flow then waits for the user to
     * confirm.
     */
    @Override
    public void onQrcodeScanned() {
        TvLog.log(TAG, "onQrcodeScanned: entance", false);

        mState = State.STATE_WAITING_AUTH;
        if (mListener != null) mListener.onStateChange(mState, null);
    }

    /**
     * Register and unregister pass the same id, name and stub, so the unregister call matches this
     * registration.
     */
    private void registServiceListener() {
        BgServiceHelper.getInstance().registerBgServiceListener(
                30,
                WxAuthManager.class.getName(), mGameHallServiceMsgCallbackListenerStub
        );
    }

    private void unregistServiceListener() {
        BgServiceHelper.getInstance().unregisterBgServiceListener(
                30,
                WxAuthManager.class.getName(), mGameHallServiceMsgCallbackListenerStub
        );
    }

    /**
     * The nonce is the hex of a random int, for example 255 gives "ff" and -1 gives "ffffffff";
     * the timestamp is epoch milliseconds as a decimal string.
     */
    private void genRandomParams() {
        mNonceStr = Integer.toHexString((new Random()).nextInt());
        mTimestamp = "" + System.currentTimeMillis();
    }

    ;
}
