/*
 * Runs a QR-code login for another device through the diff-device OAuth SDK. getQrCode asks an
 * HTTP endpoint to sign a fresh nonce and timestamp. When mHttpResponseListener gets a result of 0
 * with a non-empty "Sig", it starts IDiffDevOAuth.auth with this object as the OAuthListener. The
 * SDK then calls onAuthGotQrcode with the image, onQrcodeScanned once the code is scanned, and
 * onAuthFinish with the outcome, which ends the flow, fails it, or restarts getQrCode. mState
 * records the current step and gates the HTTP response, while mWxAppId, mNonceStr and mTimestamp
 * carry one request across these callbacks to every registered IWxAuthListener.
 */
package com.tencent.tvgamehall.bgservice.login.wx;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.mm.sdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.sdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.sdk.diffdev.OAuthErrCode;
import com.tencent.mm.sdk.diffdev.OAuthListener;
import com.tencent.tvgamehall.bgservice.login.AuthCallback;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.LoginUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners and SDK callbacks live on one instance, so callers that register listeners and callers
 * that start auth must both go through getInstance for results to reach them.
 */
public class WXAuthHelper implements OAuthListener {

    /**
     * setAuthCallback passes ordinal(), so inserting or reordering constants changes the numbers
     * receivers see; counting from STATE_INIT as 0, STATE_USER_CANCELED_AUTH is 7 and STATE_DONE
     * is 9.
     */
    public enum State {
        STATE_INIT,
        STATE_GETTING_SIGNATURE,
        STATE_GETTING_QRCODE,
        STATE_GET_QRCODE_FAILED,

        STATE_WAITING_SCAN,
        STATE_WAITING_AUTH,

        STATE_USER_CANCELED_LAUNCH_WX,
        STATE_USER_CANCELED_AUTH,

        STATE_AUTH_FAILED,
        STATE_DONE;
    }

    /**
     * onGetQrCode gets errCode 0 with image bytes, or ERR_CODE_GET_SIGNATURE_FAILED with null
     * bytes; setAuthCallback reads the authCode of onAuthResult only when the state is STATE_DONE.
     */
    public interface IWxAuthListener {
        void onGetQrCode(String wxAppId, int errCode, String errMsg, byte[] qrcodeImgContent);
        void onAuthResult(String wxAppId, State state, int errCode, String errMsg, String authCode);
    }


    private static final String TAG = "WXAuthHelper";

    /**
     * Sent both when the signature request fails and when the QR image can't be read, so receivers
     * can't tell the two apart by code.
     */
    private static final int ERR_CODE_GET_SIGNATURE_FAILED = -1000;

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile WXAuthHelper mInstance = null;
    private String mWxAppId = null;
    private State mState = State.STATE_INIT;
    private IDiffDevOAuth mOauth = null;
    /**
     * A set, so adding the same listener object twice keeps one entry; each setAuthCallback call
     * adds a new anonymous listener, so repeated calls make each event reach the callback once per
     * call.
     */
    private HashSet<IWxAuthListener> mListenerList = new HashSet<IWxAuthListener>();
    /**
     * Set by genRandomParams, sent to the signature server, then reused in mOauth.auth; a second
     * getQrCode before the response arrives replaces them, so the signature and parameters can
     * then differ.
     */
    private String mNonceStr = null;
    private String mTimestamp = null;

    public static WXAuthHelper getInstance() {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // inside the lock stops two racing threads from each creating one.
        if (mInstance == null) {
            synchronized (WXAuthHelper.class) {
                if (mInstance == null) {
                    mInstance = new WXAuthHelper();
                }
            }
        }
        return mInstance;
    }

    public WXAuthHelper() {
        TvLog.log(TAG, "contrustor", true);
    }

    /**
     * Hands the QR code (as a file, like the QQ one) and the auth code to callback, as a WeChat
     * account; the state goes as its ordinal, which LoginUtil.State shares.
     */
    public void setAuthCallback(final AuthCallback callback) {
        addWxthListener(new IWxAuthListener() {
            @Override
            public void onGetQrCode(String wxAppId, int errCode, String errMsg, byte[] qrcodeImgContent) {
                int type = Constant.AccountType.ACCOUNT_WX.getValue();
                // The bytes are stored as a file through LoginUtil so the callback gets a path; a
                // failed QR fetch gives a null path alongside the error code.
                String path = qrcodeImgContent == null ? null : LoginUtil.writeByteBuffer(qrcodeImgContent, type);
                callback.onGetQrCode(type, path, errCode, errMsg);
            }

            @Override
            public void onAuthResult(String wxAppId, State state, int errCode, String errMsg, String authCode) {
                GameTokenInfo tokenInfo = null;
                // tokenInfo stays null for every other state, so receivers get a token only on
                // success.
                if (state == State.STATE_DONE) {
                    tokenInfo = new GameTokenInfo();
                    tokenInfo.appId = wxAppId;
                    tokenInfo.wxAuthCode = authCode;
                }
                callback.onAuthResult(Constant.AccountType.ACCOUNT_WX.getValue(), wxAppId, tokenInfo, errCode,
                        errMsg, state.ordinal());
            }
        });
    }

    public void addWxthListener(IWxAuthListener listener) {
        TvLog.log(TAG, "addWxthListener: entrance", true);

        synchronized (mListenerList) {
            mListenerList.add(listener);
        }
    }

    public void removeAuthListener(IWxAuthListener listener) {
        TvLog.log(TAG, "removeAuthListener: entrance", true);

        synchronized (mListenerList) {
            mListenerList.remove(listener);
        }
    }

    public void getQrCode(String wxAppId) {
        // The SDK object is made once and reused, so stopAuth and later auth calls act on the same
        // session.
        if (mOauth == null) {
            mOauth = DiffDevOAuthFactory.getDiffDevOAuth();
        }

        // A null id only logs: mState is left as it was and no listener is told.
        if (wxAppId == null) {
            TvLog.logErr(TAG, "getQrCode: wxAppId is null!", true);
        } else {
            mWxAppId = wxAppId;
            // generate query qrcode params
            genRandomParams();
            StringBuilder queryUrlBuilder = new StringBuilder();

            queryUrlBuilder.append("http://nseed.minigame.qq.com/TVGameGetWxSig")
                    .append("?appid=").append(mWxAppId)
                    .append("&noncestr=").append(mNonceStr)
                    .append("&timestamp=").append(mTimestamp);

            TvLog.log(TAG, "getQrCode: wxAppId=" + wxAppId + ", query url=" + queryUrlBuilder.toString(), false);
            TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
            // The state must be set before the request is sent, because onResponse drops any reply
            // that arrives in another state.
            mState = State.STATE_GETTING_SIGNATURE;
            httpClient.executeGet(mHttpResponseListener, queryUrlBuilder.toString(), "http://www.qq.com");
        }
    }

    public void stopAuth() {
        // Does nothing before the first getQrCode. Removing the SDK listeners detaches this
        // helper, so later QR and auth callbacks stop reaching it.
        if (mOauth != null) {
            TvLog.log(TAG, "stopAuth: entrance", false);
            mOauth.stopAuth();
            mOauth.removeAllListeners();
        }
    }

    private void genRandomParams() {
        SecureRandom random = new SecureRandom();
        // A random int in hex without leading zeros, 1 to 8 characters: 255 gives "ff" and -1
        // gives "ffffffff".
        mNonceStr = Integer.toHexString(random.nextInt());
        mTimestamp = new StringBuilder(String.valueOf(System.currentTimeMillis())).toString();
    }

    // TvGameHallHttpClient.OnResponseListener
    TvGameHallHttpClient.OnResponseListener mHttpResponseListener = new TvGameHallHttpClient.OnResponseListener() {
        @Override
        public void onResponse(String responseContent) {
            TvLog.log(TAG, "onResponse: content: " + responseContent, false);
            // A null reply, or one that arrives when no signature request is pending, is dropped
            // without telling any listener.
            if (responseContent == null) {
                TvLog.logErr(TAG, "onResponse: ERROR! responseContent is null!", true);
            } else if (mState != WXAuthHelper.State.STATE_GETTING_SIGNATURE) {
                TvLog.logErr(TAG, "onResponse: ERROR! not querying signature", true);
            } else {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(responseContent);
                } catch (JSONException e) {
                    TvLog.logErr(TAG, "onResponse: ERROR! create json object failed. e=" + e.toString(), true);
                    e.printStackTrace();
                }
                boolean succ = false;
                String signature = null;
                if (jsonObj != null) {
                    int result = 0;
                    try {
                        // getInt throws when "result" is missing, which lands in the catch with
                        // succ still false; optString below returns "" for a missing "Sig", hence
                        // the length check.
                        result = jsonObj.getInt("result");
                        if (result != 0) {
                            TvLog.logErr(TAG, "onResponse: ERROR! result=" + result, true);
                        } else {
                            signature = jsonObj.optString("Sig");
                            TvLog.log(TAG, "onResponse: signature=" + signature, false);
                            if (signature == null || signature.length() == 0) {
                                TvLog.logErr(TAG, "onResponse: ERROR! signature empty", true);
                            } else {
                                succ = true;
                            }
                        }
                    } catch (JSONException e) {
                        TvLog.logErr(TAG, "onResponse: ERROR! result field not exist in json. e=" + e.toString(), true);
                        e.printStackTrace();
                    }
                }
                // A parse error, a non-zero result or an empty signature all end here with one
                // failure notice carrying a null image.
                if (!succ) {
                    mState = WXAuthHelper.State.STATE_GET_QRCODE_FAILED;
                    synchronized (mListenerList) {
                        for (IWxAuthListener lister : mListenerList) {
                            lister.onGetQrCode(mWxAppId, ERR_CODE_GET_SIGNATURE_FAILED, null, null);
                        }
                    }
                } else {
                    // Any earlier session is stopped and its listeners cleared first, so only the
                    // new auth reports back to this object.
                    mOauth.stopAuth();
                    mOauth.removeAllListeners();
                    String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
                    // The boolean from auth is only logged; the state moves to
                    // STATE_GETTING_QRCODE either way, and the image arrives later through
                    // onAuthGotQrcode.
                    succ = mOauth.auth(mWxAppId, scope, mNonceStr, mTimestamp, signature, "scheme_data", WXAuthHelper.this);
                    TvLog.log(TAG, "onResponse: call IDiffDevOAuth.auth, wxAppId=" + mWxAppId
                            + ", nonceStr=" + mNonceStr + ", timeStamp=" + mTimestamp
                            + ", signature=" + signature
                            + ", ret=" + succ, false);

                    mState = WXAuthHelper.State.STATE_GETTING_QRCODE;
                }
            }
        }
    };

    // OAuthListener

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        TvLog.log(TAG, "onAuthFinish: errCode = " + errCode.toString(), true);

        // Outcomes are matched by numeric code rather than by enum identity.
        int errCodeInt = errCode.getCode();

        if (errCodeInt == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
            TvLog.log(TAG, "onAuthFinish: succ", true);
            mState = State.STATE_DONE;
            synchronized (mListenerList) {
                for (IWxAuthListener lister : mListenerList) {
                    lister.onAuthResult(mWxAppId, mState, errCodeInt, null, authCode);
                }
            }
        } else if (errCodeInt == OAuthErrCode.WechatAuth_Err_Cancel.getCode()) {
            // Listeners first see STATE_USER_CANCELED_AUTH, then getQrCode fetches a new signature
            // and they get a fresh QR image.
            TvLog.log(TAG, "onAuthFinish: user canceled auth, reload qr", true);
            mState = State.STATE_USER_CANCELED_AUTH;
            synchronized (mListenerList) {
                for (IWxAuthListener lister : mListenerList) {
                    lister.onAuthResult(mWxAppId, mState, errCodeInt, null, authCode);
                }
            }
            // reload qr code
            getQrCode(mWxAppId);
        } else if (errCodeInt == OAuthErrCode.WechatAuth_Err_Timeout.getCode()) {
            // Timeout sends no onAuthResult; listeners only see the next QR image once getQrCode
            // finishes.
            TvLog.log(TAG, "onAuthFinish: timeout, recall getQrCode", true);
            getQrCode(mWxAppId);
        } else {
            TvLog.log(TAG, "onAuthFinish: other errCode: " + errCodeInt, true);
            // Any other code ends the flow with no retry.
            mState = State.STATE_AUTH_FAILED;
            synchronized (mListenerList) {
                for (IWxAuthListener lister : mListenerList) {
                    lister.onAuthResult(mWxAppId, mState, errCodeInt, null, authCode);
                }
            }
        }
    }

    // 获取二维码回调, qrcodeImgContent为null时从qrcodeImgPath读取图片
    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] qrcodeImgContent) {
        TvLog.log(TAG, "onAuthGotQrcode: qrcodeImgPath=" + qrcodeImgPath
                + ", qrcodeImgContent=" + qrcodeImgContent, false);
        FileInputStream fis = null;
        // The file is read only when the SDK gave a path but no bytes.
        if (qrcodeImgContent == null && qrcodeImgPath != null) {
            try {
                fis = new FileInputStream(qrcodeImgPath);
                // The buffer is sized from available(); any open or read error drops the image and
                // falls through to the failure branch.
                qrcodeImgContent = new byte[fis.available()];
                fis.read(qrcodeImgContent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                qrcodeImgContent = null;
            } catch (IOException e) {
                e.printStackTrace();
                qrcodeImgContent = null;
            }
            GameHallUtil.closeSilently(fis);
        }
        int errCode = 0;
        // With no bytes from either source the state becomes STATE_GET_QRCODE_FAILED; with bytes,
        // errCode stays 0 and mState is left as it was.
        if (qrcodeImgContent == null) {
            TvLog.logErr(TAG, "onAuthGotQrcode: ERROR! qrcode image unavailable", true);
            mState = State.STATE_GET_QRCODE_FAILED;
            errCode = ERR_CODE_GET_SIGNATURE_FAILED;
        }
        synchronized (mListenerList) {
            for (IWxAuthListener lister : mListenerList) {
                if (lister != null) {
                    lister.onGetQrCode(mWxAppId, errCode, null, qrcodeImgContent);
                }
            }
        }
    }

    // 二维码被扫回调, 等待用户在手机上授权
    @Override
    public void onQrcodeScanned() {
        TvLog.log(TAG, "onQrcodeScanned: entance", false);
        // No listener is told of the scan; the state change only shows in mState.
        mState = State.STATE_WAITING_AUTH;
    }
}
