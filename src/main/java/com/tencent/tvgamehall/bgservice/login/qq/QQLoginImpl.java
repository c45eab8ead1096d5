/*
 * Wraps a WtloginHelper to sign a user in with QQ, either silently from a saved account or through
 * a QR code, and to fetch per-game tokens. Requests go out through the helper, and the anonymous
 * WtloginListener turns the replies into LoginInfo or GameTokenInfo objects for the single
 * QQLoginCallback. For QR login, getQrCode requests an image, OnFetchCodeSig saves it and starts
 * polling on the main-thread handler, and OnQueryCodeResult stops the poll and exchanges the
 * scanned account for tickets. mQueryHandler and mQueryRunnable hold the polling state that these
 * steps and stopQueryCodeResult share.
 */
package com.tencent.tvgamehall.bgservice.login.qq;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.LoginUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.code2d.fetch_code;
import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class QQLoginImpl {

    private static final String TAG = QQLoginImpl.class.getSimpleName();

    /**
     * All three results follow one rule: the object argument (loginInfo, qrCodePath,
     * gameTokenInfo) is non-null only when retCode is 0, and null on any other code.
     */
    public interface QQLoginCallback {

        /**
         * onLoginResult
         * 
         * @param retCode
         *            0 success
         * @param errMsg
         * @param loginInfo
         */
        void onLoginResult(int retCode, String errMsg, LoginInfo loginInfo);

        /**
         * get qrcode
         * 
         * @param retCode
         * @param errMsg
         * @param qrCodePath
         *            path
         */
        void onGetQrCode(int retCode, String errMsg, String qrCodePath);

        void onGetGameToken(int retCode, String errMsg, GameTokenInfo gameTokenInfo);
    };

    private WtloginHelper mWtloginHelper = null;

    /**
     * sig map for main login
     */
    private int mMainSigMap = 1577184;

    /**
     * login for game
     */
    private int mGameSigMap = 8421376;

    private String mQrCodePath;

    /**
     * The single receiver of results; each listener callback checks it for null, so results that
     * arrive while it is unset are dropped.
     */
    private QQLoginCallback mLoginCallback;

    public QQLoginImpl() {
        TvLog.log(TAG, "contrustor", true);

        // LOGCAT_OUT is a static flag on the SDK's util class, so setting it affects the whole
        // process, not just this instance.
        util.LOGCAT_OUT = true;

        mWtloginHelper = new WtloginHelper(HallApplication.getApplication());
        // mWtloginListener is declared further down, but Java runs field initialisers before the
        // constructor body, so it is already non-null here.
        mWtloginHelper.SetListener(mWtloginListener);

        mWtloginHelper.SetImgType(4);
    }

    /**
     * Returns false for a null or empty account, and skips null entries in the helper's stored
     * login list; a match needs exact string equality with mAccount.
     */
    private boolean checkAccountIsSaved(String account) {
        boolean isSaved = false;
        if (!TextUtils.isEmpty(account)) {
            List<WloginLoginInfo> allLoginInfo = mWtloginHelper.GetAllLoginInfo();
            if (allLoginInfo != null) {
                for (WloginLoginInfo info : allLoginInfo) {
                    if (info != null && account.equals(info.mAccount)) {
                        isSaved = true;
                        break;
                    }
                }
            }
        }
        return isSaved;
    }

    /**
     * Calling it again is harmless because of the null check. Clearing both fields forces the next
     * successful OnFetchCodeSig to build a new runnable that captures that fetch's expiry and
     * query interval.
     */
    public void stopQueryCodeResult() {
        TvLog.log(TAG, "stopQueryCodeResult: entrance", true);
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacks(mQueryRunnable);

            mQueryHandler = null;
            mQueryRunnable = null;
        }
    }

    /**
     * Passing null also stops any QR polling, so no queries keep running for a caller that has
     * gone.
     */
    public void setLoginCallback(QQLoginCallback cb) {
        mLoginCallback = cb;
        if (mLoginCallback == null) {
            stopQueryCodeResult();
        }
    }

    /**
     * silentLogin
     * 
     * @param lastAccount
     * @return true,if is saved
     */
    public boolean silentLogin(String lastAccount) {
        // Only an account the helper has stored, and for which it reports no password is needed,
        // leads to a ticket request; every other case returns false at once.
        TvLog.log(TAG, "silentLogin: lastAccount=" + lastAccount, true);
        if (checkAccountIsSaved(lastAccount)) {
            TvLog.log(TAG, "silentLogin: is saved in wtlogin", true);
            // is already save sig
            if (!mWtloginHelper.IsNeedLoginWithPasswd(lastAccount, 615002046L)) {
                // get sig without password
                int nRet = mWtloginHelper.GetStWithoutPasswd(lastAccount, 615002046L, 615002046L, 1,
                        mMainSigMap, new WUserSigInfo());

                TvLog.log(TAG, "silentLogin: GetStWithoutPasswd(" + lastAccount + ") returns " + nRet, true);
                // Returns true as soon as the request is issued, even when nRet is non-zero; the
                // real outcome reaches the caller through the listener and onLoginResult.
                return true;
            }
        }
        TvLog.log(TAG, "silentLogin: false", true);
        return false;
    }

    /**
     * getQrCode
     */
    public void getQrCode() {
        TvLog.log(TAG, "getQrCode: entrance", true);
        // Stops any earlier poll first, so two query loops never run against different QR images.
        stopQueryCodeResult();

        fetch_code.QRCodeCustom stQRPz = new fetch_code.QRCodeCustom();
        stQRPz.Size = 8;
        mWtloginHelper.FetchCodeSig(615002046L, 1, stQRPz, new WUserSigInfo());
    }

    /**
     * get gametoken
     * 
     * @param account
     * @param gameAppId
     */
    public void getGameToken(String account, long gameAppId) {
        // Requested with mGameSigMap, whose bit 0x800000 lets the listener route the reply to
        // onGetGameToken instead of onLoginResult.
        WUserSigInfo stSigInfo = new WUserSigInfo();
        int ret = mWtloginHelper.GetOpenKeyWithoutPasswd(account, 615002046L, gameAppId, mGameSigMap, stSigInfo);

        TvLog.log(TAG, "getGameToken: gameAppId=" + gameAppId + ", userAccount=" + account + ", sigMap=" + mGameSigMap
                + ", returns " + ret, true);
    }

    /**
     * Null-guarded, although the constructor always sets mWtloginHelper.
     */
    public void cancelRequest() {
        if (mWtloginHelper != null) {
            mWtloginHelper.CancelRequest();
        }
    }

    /**
     * logout
     * 
     * @param account
     */
    public void logout(String account) {
        // Polling is stopped even when the account is empty and no stored data is cleared.
        TvLog.log(TAG, "logout: entrance", true);
        stopQueryCodeResult();
        if (!TextUtils.isEmpty(account)) {
            mWtloginHelper.ClearUserLoginData(account, 615002046L);
        }
    }

    /**
     * Shared by every request this class makes; its callbacks run on whatever thread the helper
     * calls them on, but the QR poll itself always runs on the main-thread handler.
     */
    private WtloginListener mWtloginListener = new WtloginListener() {

        // use to calculate qrimg expired duration
        private long mBuildTime = 0;

        // A LoginInfo is built only on success, so the callback gets null info for any failure.
        // Polling is stopped in both cases, because a result of either kind ends the QR flow.
        private void notifyLoginResult(String userAccount, long dwSrcAppid, int ret, ErrMsg errMsg) {
            LoginInfo info = null;
            if (ret == 0) {
                info = new LoginInfo();
                info.mLoginType = 1;
                info.mUserAccount = userAccount;
                info.mLoginResult = ret;
                info.mLoginResultMsg = errMsg.getMessage();
                resolveUserInfo(info, dwSrcAppid);
            }

            stopQueryCodeResult();
            if (mLoginCallback != null) {
                mLoginCallback.onLoginResult(ret, errMsg.getMessage(), info);
            }
        }

        // Unlike login results, this does not touch the QR poll.
        private void notifyGameToken(String userAccount, long dwDstAppid, WUserSigInfo userSigInfo, int ret,
                ErrMsg errMsg) {
            GameTokenInfo stGameToken = null;
            if (ret == 0) {
                stGameToken = resolveGameToken(userAccount, dwDstAppid, userSigInfo);
            }

            if (mLoginCallback != null) {
                mLoginCallback.onGetGameToken(ret, errMsg.getMessage(), stGameToken);
            }
        }

        @Override
        public void OnGetStWithPasswd(String userAccount, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid,
                String userPasswd, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
            TvLog.log(TAG, "OnGetStWithPasswd userAccount=" + userAccount + ", dwSrcAppid=" + dwSrcAppid
                    + ", dwMainSigMap=" + dwMainSigMap + ", dwSubDstAppid=" + dwSubDstAppid + ", ret=" + ret
                    + ", errMsg=" + errMsg.getMessage(), true);

            // Replies made with a game sig map are ignored here; only the main login result is
            // forwarded.
            if (!isGettingGameToken(dwMainSigMap)) {
                notifyLoginResult(userAccount, dwSrcAppid, ret, errMsg);
            }
        }

        @Override
        public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
                long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
            TvLog.log(TAG, "OnGetStWithoutPasswd : userAccount=" + userAccount + ", dwSrcAppid=" + dwSrcAppid
                    + ", dwDstAppid=" + dwDstAppid + ", dwMainSigMap=" + dwMainSigMap + ", dwSubDstAppid="
                    + dwSubDstAppid + ", ret=" + ret + ", errMsg=" + errMsg.getMessage(), true);

            // One callback serves both silent login and game tokens, so the sig map decides which
            // result the caller receives.
            if (isGettingGameToken(dwMainSigMap)) {
                notifyGameToken(userAccount, dwDstAppid, userSigInfo, ret, errMsg);
            } else {
                notifyLoginResult(userAccount, dwSrcAppid, ret, errMsg);
            }
        }

        @Override
        public void OnFetchCodeSig(byte[] sigPic, long expireTime, long queryTime, WUserSigInfo userSigInfo,
                byte[] errMsg, int ret) {
            TvLog.log(TAG, "OnFetchCodeSig: picBuf.length=" + (sigPic == null ? 0 : sigPic.length) + ", expireTime="
                    + expireTime + ", queryTime=" + queryTime + ", errMsg=" + errMsg + ", ret=" + ret, true);

            if (ret == 0) {
                // Read by the runnable each time it runs, not captured, so a newer fetch restarts
                // the expiry clock.
                mBuildTime = System.currentTimeMillis();

                final long expireTimeFinal = expireTime;
                final long queryTimeFinal = queryTime;

                if (mQueryHandler == null) {
                    mQueryHandler = MainThreadHandler.getInstance();
                }

                if (mQueryRunnable == null) {
                    mQueryRunnable = new Runnable() {

                        @Override
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // expireTime and queryTime are in seconds. With expireTime 120 and
                            // queryTime 2, the runnable queries every 2000 ms until 120000 ms have
                            // passed since mBuildTime, then fetches a new code.
                            if (expireTimeFinal * 1000 <= currentTime - mBuildTime) {
                                TvLog.logErr(TAG, "OnFetchCodeSig: timeout, currentTime=" + currentTime
                                        + ", buildTime=" + mBuildTime + ", eclapse " + (currentTime - mBuildTime)
                                        + ", expireTime=" + expireTimeFinal + ", recall getQrCode", true);

                                stopQueryCodeResult();
                                // stopQueryCodeResult runs first so that getQrCode's own stop call
                                // finds nothing, and the next successful fetch creates a fresh
                                // runnable.
                                getQrCode();
                            } else {
                                mWtloginHelper.QueryCodeResult(615002046L, new WUserSigInfo());
                                // Reposts itself, which keeps the loop alive until
                                // OnQueryCodeResult, a login result, logout or a null callback
                                // removes it.
                                mQueryHandler.postDelayed(this, queryTimeFinal * 1000);
                            }
                        }
                    };
                }

                // A zero delay makes the first query run on the main thread's next turn, not after
                // a full interval.
                mQueryHandler.postDelayed(mQueryRunnable, 0);
            }

            if (mLoginCallback != null) {
                // The error bytes are decoded with the platform default charset.
                String errMsgStr = errMsg == null ? null : new String(errMsg);

                String qrCodePath = null;
                if (ret == 0 && sigPic != null && sigPic.length > 0) {
                    qrCodePath = LoginUtil.writeByteBuffer(sigPic, 1);
                }

                // A successful fetch whose image could not be saved, or was empty, is reported as
                // -10000 so the caller never gets ret 0 with a null path.
                if (qrCodePath == null && ret == 0) {
                    ret = -10000;
                    errMsgStr = "Save qrcode failed, path=" + qrCodePath;
                }

                mLoginCallback.onGetQrCode(ret, errMsgStr, qrCodePath);
            }
        }

        @Override
        public void OnQueryCodeResult(long uin, List<byte[]> tlvs, long signature,
                WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
            // Calls the base listener implementation before handling the result here.
            super.OnQueryCodeResult(uin, tlvs, signature, userSigInfo, errMsg, ret);
            TvLog.log(TAG, "OnQueryCodeResult: uin=" + uin + ", data.size=" + (tlvs == null ? 0 : tlvs.size())
                    + ", sigCreateTime=" + signature + ", errMsg=" + errMsg + ", ret=" + ret, true);
            if (ret == 0) {
                if (tlvs != null) {
                    // A result carrying TLVs ends polling; a result without them leaves the loop
                    // running, so the next scheduled query happens.
                    stopQueryCodeResult();

                    long status = 0;
                    int account_src = 0;
                    String account = "";
                    int nTlvCount = tlvs.size();
                    int pos, nTLVType, nTLVLen;
                    byte[] data;

                    // each entry is a TLV: 2-byte type, 2-byte length, then the value
                    for (int i = 0; i < nTlvCount; i++) {
                        data = tlvs.get(i);
                        pos = 0;
                        nTLVType = util.buf_to_int16(data, pos);
                        pos += 2;
                        nTLVLen = util.buf_to_int16(data, pos);
                        pos += 2;
                        switch (nTLVType) {
                            case 0x0002:
                                if (nTLVLen == 2) {
                                    status = util.buf_to_int16(data, pos);
                                } else {
                                    status = util.buf_to_int64(data, pos);
                                }
                                pos += 8;
                                break;

                            case 0x0004:
                                // The value of type 0x0004 is itself structured: a 2-byte account
                                // source, a 2-byte name length, then that many bytes of account
                                // name.
                                account_src = util.buf_to_int16(data, pos);
                                pos += 2;
                                nTLVLen = util.buf_to_int16(data, pos);
                                pos += 2;
                                byte[] acc = new byte[nTLVLen];
                                System.arraycopy(data, pos, acc, 0, nTLVLen);
                                pos += nTLVLen;
                                account = new String(acc);
                                break;

                            default:
                                util.LOGI("extra type " + nTLVType);
                                break;
                        }
                    }

                    TvLog.log(TAG, "OnQueryCodeResult: status: " + status + ", account: " + account_src + ", "
                            + account, true);
                    // With no account source, the numeric uin is used as the account, so uin 12345
                    // becomes the string "12345".
                    if (account_src == 0) {
                        account = "" + uin;
                    }

                    // Exchanges the scanned account for main-login tickets with an empty password,
                    // reusing the sig info from the query. mMainSigMap lacks bit 0x800000, so the
                    // reply is forwarded as a login result.
                    int nRet = mWtloginHelper.GetStWithPasswd(account, 615002046L, 1, mMainSigMap, "", userSigInfo);

                    TvLog.log(TAG, "OnQueryCodeResult: appid=615002046, sigMap=" + mMainSigMap
                            + ", GetStWithPasswd returns " + nRet, true);
                }
            }
        }
    };

    private boolean isGettingGameToken(int dwMainSigMap) {
        // Tells the two sig maps apart by one bit: 8421376 is 0x808000, which includes 0x800000,
        // while 1577184 is below 0x800000 and lacks it.
        return (dwMainSigMap & 0x800000) != 0;
    }

    /**
     * Hex-encodes each byte as two upper-case digits, high nibble first; the & 0xf masks stop sign
     * extension, so byte -1 gives "FF". A null buffer gives "".
     */
    private String bufToUpperCaseString(byte[] buffer) {
        String ret = "";
        if (buffer == null) {
            return ret;
        }

        for (int i = 0; i < buffer.length; i++) {
            ret += Integer.toHexString((buffer[i] >> 4) & 0xf);
            ret = ret.toUpperCase();
            ret += Integer.toHexString((buffer[i]) & 0xf).toUpperCase();
        }

        return ret;
    }

    // fill loginInfo with basic user info and local tickets
    private void resolveUserInfo(LoginInfo loginInfo, long dwSrcAppid) {
        // Called only from notifyLoginResult on success, after mLoginResult has been set to 0, so
        // the report parameters below are always filled.
        WloginSimpleInfo info = new WloginSimpleInfo();
        mWtloginHelper.GetBasicUserInfo(loginInfo.mUserAccount, info);

        Map<String, String> reportParam = new HashMap<String, String>();
        if(loginInfo.mLoginResult == 0){
            reportParam.put("UIN", Long.toString(info._uin));
            reportParam.put("loginPlatform", Integer.toString(Constant.AccountType.ACCOUNT_QQ.getValue()));
        }
        
        StatisticsReporter.getInstance().reportEvent("LoginSuccess", true, -1, -1, reportParam, true);

        // Nick and image URL are built from the SDK's byte arrays with the platform default
        // charset.
        loginInfo.mUin = info._uin;
        loginInfo.mNick = new String(info._nick);
        loginInfo.mImgUrl = new String(info._img_url);

        TvLog.log(TAG, "resolveUserInfo simple info: account=" + loginInfo.mUserAccount + ", uin=" + loginInfo.mUin
                + ", nick=" + loginInfo.mNick + ", imgurl=" + loginInfo.mImgUrl, true);

        // A2
        Ticket stTicket = mWtloginHelper.GetLocalTicket(loginInfo.mUserAccount, dwSrcAppid, 64);
        // A2 and D2 are read only to log their sizes; neither is stored in loginInfo.
        TvLog.log(TAG, "resolveUserInfo a2 length:" + (stTicket._sig == null ? 0 : stTicket._sig.length)
                + " create_time:" + stTicket._create_time + " expire_time:" + stTicket._expire_time, true);

        // D2
        stTicket = mWtloginHelper.GetLocalTicket(loginInfo.mUserAccount, dwSrcAppid, 262144);
        TvLog.log(TAG, "resolveUserInfo d2 length: " + (stTicket._sig == null ? 0 : stTicket._sig.length), true);

        // ST
        stTicket = mWtloginHelper.GetLocalTicket(loginInfo.mUserAccount, dwSrcAppid, 128);
        // ST and its key are the only tickets converted with different methods: the signature
        // through util.buf_to_string and the key through new String.
        loginInfo.mSt = util.buf_to_string(stTicket._sig);
        loginInfo.mStKey = new String(stTicket._sig_key);
        TvLog.log(TAG, "resolveUserInfo st length: " + (loginInfo.mSt == null ? 0 : loginInfo.mSt.length()), true);
        TvLog.log(TAG, "resolveUserInfo stKey length: " + loginInfo.mStKey.length(), true);

        // SKEY
        stTicket = mWtloginHelper.GetLocalTicket(loginInfo.mUserAccount, dwSrcAppid, 4096);
        loginInfo.mSKey = new String(stTicket._sig);
        TvLog.log(TAG, "resolveUserInfo skey length: " + loginInfo.mSKey.length(), true);

        // PSKEY
        stTicket = mWtloginHelper.GetLocalTicket(loginInfo.mUserAccount, dwSrcAppid,
                1048576);
        loginInfo.mPSKey = new String(stTicket._sig);
        TvLog.log(TAG, "resolveUserInfo pskey length: " + loginInfo.mPSKey.length(), true);

        // SID
        stTicket = mWtloginHelper.GetLocalTicket(loginInfo.mUserAccount, dwSrcAppid,
                524288);
        loginInfo.mSid = new String(stTicket._sig);
        TvLog.log(TAG, "resolveUserInfo mSid length: " + loginInfo.mSid.length(), true);
    }

    /**
     * Reads tickets from the sig info the reply carried, not from local storage as resolveUserInfo
     * does.
     */
    private GameTokenInfo resolveGameToken(String userAccount, long appId, WUserSigInfo userSigInfo) {
        GameTokenInfo gameTokenInfo = new GameTokenInfo();
        gameTokenInfo.qqAccount = userAccount;
        gameTokenInfo.appId = String.valueOf(appId);

        byte[] tempBuffer = WtloginHelper.GetTicketSigKey(userSigInfo, 16384);
        gameTokenInfo.openId = bufToUpperCaseString(tempBuffer);

        // 32768 and 8388608 are the two bits that make up mGameSigMap (0x8000 + 0x800000 =
        // 8421376), so each ticket read here is one that getGameToken requested.
        tempBuffer = WtloginHelper.GetTicketSig(userSigInfo, 32768);
        gameTokenInfo.accessToken = bufToUpperCaseString(tempBuffer);

        tempBuffer = WtloginHelper.GetTicketSig(userSigInfo, 8388608);
        gameTokenInfo.payToken = bufToUpperCaseString(tempBuffer);

        // These fields are set to empty strings, so callers get "" for nick and image, never null.
        final String unkownInfo = "";
        gameTokenInfo.nickName = unkownInfo;
        gameTokenInfo.headImgUrl = unkownInfo;

        TvLog.log(TAG, "resolveGameToken: openId=" + gameTokenInfo.openId + ", accessToken.length="
                + gameTokenInfo.accessToken.length() + ", payToken.length=" + gameTokenInfo.payToken.length(), true);
        return gameTokenInfo;
    }

    /**
     * Both fields are null whenever no QR poll is running; OnFetchCodeSig creates them and
     * stopQueryCodeResult clears them.
     */
    private Handler mQueryHandler = null;
    private Runnable mQueryRunnable = null;
}
