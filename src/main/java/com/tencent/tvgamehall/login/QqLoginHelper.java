/*
 * Drives QQ account login for the hall through the wtlogin SDK: it fetches a QR code, polls for
 * its scan result on a Handler, and exchanges the scanned account for login tickets; a saved
 * session can instead be resumed without a password. Every SDK request answers asynchronously in
 * the single WtloginListener, which fills the shared mLoginInfo and passes each result to the
 * registered IQqLoginListener set. Game tokens for another app id can be requested only once
 * mLoginInfo is set. Their callbacks are told apart from hall-login callbacks by the 0x800000 bit
 * of the sig map.
 */
package com.tencent.tvgamehall.login;

import android.os.Handler;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.hall.HallApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.code2d.fetch_code;
import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class QqLoginHelper {

    private static final String TAG = QqLoginHelper.class.getSimpleName();

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully constructed object.
     */
    private static volatile QqLoginHelper instance;
    private static final int APP_ID = 615002046;

    /**
     * Sig map for hall login, used by both the QR flow and directLogin; 1577184 is below 0x800000
     * (8388608), so it lacks the bit isGettingGameToken tests, and these callbacks count as hall
     * login.
     */
    private int mMainSigMap = 1577184;

    // 获取GameToken时使用的签名位图
    private int mGameSigMap = 8421376;

    private WtloginHelper mLoginHelper = null;
    private LoginInfo mLoginInfo = null;
    /**
     * A set, so adding the same listener twice registers it once; every read and write of it is
     * synchronized on the set itself.
     */
    private HashSet<IQqLoginListener> mListenerList = new HashSet<IQqLoginListener>();

    /**
     * The only receiver of SDK results; the constructor registers it, and each public request
     * method returns before its outcome arrives here.
     */
    private WtloginListener mWtloginListener = new WtloginListener() {

        // Start time of the current QR code, reset on each successful fetch and compared against
        // expireTime by the polling runnable.
        private long mBuildTime = 0;

        /**
         * 是否发起GetOpenKeyWithoutPasswd的回调
         * 
         * @param dwMainSigMap
         * @return
         */
        private boolean isGettingGameToken(int dwMainSigMap) {
            // mGameSigMap is 8421376 = 8388608 + 32768, which includes this bit, while mMainSigMap
            // does not.
            return (0x800000 & dwMainSigMap) != 0;
        }

        /**
         * 将字节数组转化为大写十六进制字符串
         * 
         * @param buf
         * @return
         */
        private String bufToUpperCaseString(byte[] buf) {
            // A null buffer gives an empty string; otherwise each byte becomes exactly two
            // characters, so the length is twice the byte count.
            String result = "";
            if (buf == null) {
                return result;
            }
            for (int i = 0; i < buf.length; i++) {
                // The mask undoes sign extension: byte 0xAB is -85, and -85 >> 4 is -6, which
                // masked with 0x0F gives 0xA; the low nibble 0xB then follows, giving "AB".
                result += Integer.toHexString((buf[i] >> 4) & 0x0F);
                result = result.toUpperCase() + Integer.toHexString(buf[i] & 0x0F);
                result = result.toUpperCase();
            }
            return result;
        }

        @Override
        public void OnGetStWithPasswd(String userAccount, long dwSrcAppid, int dwMainSigMap,
                long dwSubDstAppid, String userPasswd, WUserSigInfo userSigInfo, int ret,
                ErrMsg errMsg) {
            TvLog.log(TAG, "OnGetStWithPasswd userAccount=" + userAccount + ", dwSrcAppid="
                    + dwSrcAppid + ", dwMainSigMap=" + dwMainSigMap + ", dwSubDstAppid="
                    + dwSubDstAppid + ", ret=" + ret + ", errMsg=" + errMsg.getMessage(), true);
            // A password-login result is ignored when no login state exists; OnQueryCodeResult
            // sets mLoginInfo before issuing GetStWithPasswd.
            if (mLoginInfo == null) {
                TvLog.logErr(TAG, "OnGetStWithPasswd: mLoginInfo is null", true);
                return;
            }
            // 只处理大厅登录的回调（成功或失败），获取GameToken的回调不处理
            if (!isGettingGameToken(dwMainSigMap)) {
                // -------- 大厅登录 --------
                TvLog.log(TAG, "OnGetStWithPasswd: this request is hallLogin", true);
                // The result code and message are stored on mLoginInfo so that getLoginInfo
                // callers can read the outcome after onLoginResult.
                mLoginInfo.mLoginResult = ret;
                mLoginInfo.mLoginResultMsg = errMsg.getMessage();

                // User details and tickets are read only on success; on failure, listeners still
                // get the error code and message.
                if (ret == 0) {
                    resolveUserInfo(dwSrcAppid);
                }

                synchronized (mListenerList) {
                    for (IQqLoginListener lister : mListenerList) {
                        lister.onLoginResult(ret, errMsg.getMessage());
                    }
                }
            }
        }

        @Override
        public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid,
                int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret,
                ErrMsg errMsg) {
            if (mLoginInfo == null) {
                TvLog.logErr(TAG, "OnGetStWithoutPasswd: mLoginInfo is null", true);
                return;
            }
            TvLog.log(TAG, "OnGetStWithoutPasswd(" + mLoginInfo.mUserAccount + "): userAccount="
                    + userAccount + ", dwSrcAppid=" + dwSrcAppid + ", dwDstAppid=" + dwDstAppid
                    + ", dwMainSigMap=" + dwMainSigMap + ", dwSubDstAppid=" + dwSubDstAppid
                    + ", ret=" + ret + ", errMsg=" + errMsg.getMessage(), true);
            // A failed game-token request reaches no listener; a failed silent login is reported.
            if (ret == 0 || !isGettingGameToken(dwMainSigMap)) {
                // Reached either on a successful game-token response or on any silent-login
                // response, success or failure, started by directLogin.
                if (isGettingGameToken(dwMainSigMap)) {

                    TvLog.log(TAG, "OnGetStWithoutPasswd: this request is getGameToken", true);

                    // The game token is built from the userSigInfo in this callback, not from
                    // stored state, so concurrent requests for different app ids each report their
                    // own values.
                    GameTokenInfo gameTokenInfo = resolveGameToken(dwDstAppid, userSigInfo);
                    String openId = gameTokenInfo.openId;
                    String accessToken = gameTokenInfo.accessToken;
                    String payToken = gameTokenInfo.payToken;

                    synchronized (mListenerList) {
                        for (IQqLoginListener lister : mListenerList) {
                            lister.onGetGameToken(dwDstAppid, openId, accessToken, payToken);
                        }
                    }
                } else {
                    TvLog.log(TAG, "OnGetStWithoutPasswd: this request is hallLogin", true);
                    // Same handling as the password path: record the outcome, load user info on
                    // success, then notify every listener.
                    mLoginInfo.mLoginResult = ret;
                    mLoginInfo.mLoginResultMsg = errMsg.getMessage();

                    if (ret == 0) {
                        resolveUserInfo(dwSrcAppid);
                    }
                    synchronized (mListenerList) {
                        for (IQqLoginListener lister : mListenerList) {
                            lister.onLoginResult(ret, errMsg.getMessage());
                        }
                    }
                }
            }
        }

        @Override
        public void OnFetchCodeSig(byte[] picBuf, long expireTime, long queryTime,
                WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
            TvLog.log(TAG, "OnFetchCodeSig: picBuf.length=" + (picBuf == null ? 0 : picBuf.length)
                    + ", expireTime=" + expireTime + ", queryTime=" + queryTime + ", errMsg="
                    + errMsg + ", ret=" + ret, true);
            // Polling starts only when the QR code was fetched; listeners are told about the
            // result below in both cases.
            if (ret == 0) {
                mBuildTime = System.currentTimeMillis();
                final long expireTimeFinal = expireTime;
                final long queryTimeFinal = queryTime;
                // new Handler() binds to the Looper of the thread delivering this callback, so
                // polling runs on that thread.
                if (mQueryHandler == null) {
                    mQueryHandler = new Handler();
                }

                // getQrCode and stopQueryCodeResult null the runnable, so a fresh fetch normally
                // builds a new one that captures that fetch's expire and query intervals.
                if (mQueryRunnable == null) {
                    mQueryRunnable = new Runnable() {
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // Both intervals are in seconds; with expireTime 120 and queryTime 2,
                            // the result is queried every 2000 ms until 120000 ms have passed, and
                            // then a new QR code is requested.
                            if (expireTimeFinal * 1000 <= currentTime - mBuildTime) {
                                TvLog.logErr(TAG, "OnFetchCodeSig: timeout, currentTime="
                                        + currentTime + ", buildTime=" + mBuildTime + ", eclapse "
                                        + (currentTime - mBuildTime) + ", expireTime="
                                        + expireTimeFinal + ", recall getQrCode", true);
                                stopQueryCodeResult();
                                getQrCode();
                            } else {
                                // Each query result arrives in OnQueryCodeResult; this runnable
                                // only keeps requesting.
                                mLoginHelper.QueryCodeResult(APP_ID, new WUserSigInfo());
                                mQueryHandler.postDelayed(this, queryTimeFinal * 1000);
                            }
                        }
                    };
                }
                // Runs the first query at once rather than after one interval.
                mQueryHandler.postDelayed(mQueryRunnable, 0);
            }

            synchronized (mListenerList) {
                for (IQqLoginListener lister : mListenerList) {
                    if (lister != null) {
                        // errMsg bytes become a String through the platform default charset;
                        // picBuf carries the QR image to display.
                        lister.onGetQrCode(ret, errMsg == null ? null : new String(errMsg), picBuf);
                    }
                }
            }
        }

        @Override
        public void OnQueryCodeResult(long uin, List<byte[]> data, long sigCreateTime,
                WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
            super.OnQueryCodeResult(uin, data, sigCreateTime, userSigInfo, errMsg, ret);
            TvLog.log(TAG,
                    "OnQueryCodeResult: uin=" + uin + ", data.size="
                            + (data == null ? 0 : data.size()) + ", sigCreateTime="
                            + sigCreateTime + ", errMsg=" + errMsg + ", ret=" + ret, true);

            // A failed or empty query leaves the runnable posted, so polling continues until
            // success or expiry.
            if (ret != 0 || data == null) {
                // 查询失败, 继续循环查询
                return;
            }

            // Once an account is set for this QR code, later query responses are ignored, so a
            // single scan does not start login twice.
            if (mLoginInfo != null && mLoginInfo.mUserAccount != null) {
                TvLog.log(TAG, "OnQueryCodeResult: already query succ", true);
                return;
            }

            // Polling stops before the data is parsed, so no further queries are sent for this
            // code.
            stopQueryCodeResult();

            long status = 0;
            int accountType = 0;
            String account = "";
            final int size = data.size();
            // Each entry is a TLV: a 2-byte type, a 2-byte length, then the value.
            for (int i = 0; i < size; i++) {
                byte[] tlv = data.get(i);
                int pos = 0;
                int type = util.buf_to_int16(tlv, pos);
                pos += 2;
                int len = util.buf_to_int16(tlv, pos);
                pos += 2;
                switch (type) {
                // 00 02: status
                case 0x0002: {
                    // A 2-byte length is read as a 16-bit status; any other length is read as 64
                    // bits.
                    if (len == 2) {
                        status = util.buf_to_int16(tlv, pos);
                    } else {
                        status = util.buf_to_int64(tlv, pos);
                    }
                    pos += 8;
                }
                    break;
                // 00 04: account
                case 0x0004: {
                    // The account value nests its own header: a 2-byte account type and a 2-byte
                    // byte count, followed by the account bytes; for "abc" the count is 3.
                    accountType = util.buf_to_int16(tlv, pos);
                    pos += 2;
                    len = util.buf_to_int16(tlv, pos);
                    pos += 2;
                    byte[] buf = new byte[len];
                    System.arraycopy(tlv, pos, buf, 0, len);
                    pos += len;
                    account = new String(buf);
                }
                    break;
                default:
                    util.LOGI("extra type " + type);
                    break;
                }

            }
            TvLog.log(TAG, "OnQueryCodeResult: status: " + status + ", account: " + accountType
                    + ", " + account, true);
            /**
             * 获取不到用户类型时使用uin作为账号
             */
            if (accountType == 0) {
                // With no account TLV, accountType stays 0, and the decimal uin becomes the
                // account, e.g. uin 10001 gives "10001".
                account = uin + "";
            }
            // A new LoginInfo holding only the account; OnGetStWithPasswd later fills the result,
            // user info and tickets into it.
            mLoginInfo = new LoginInfo();
            mLoginInfo.mUserAccount = account;
            // Its answer comes back in OnGetStWithPasswd; the return value here is only logged.
            int ret2 = mLoginHelper.GetStWithPasswd(account, APP_ID, 1, mMainSigMap, "",
                    userSigInfo);
            TvLog.log(TAG, "OnQueryCodeResult: appid=" + APP_ID + ", sigMap=" + mMainSigMap
                    + ", GetStWithPasswd returns " + ret2, true);
        }

        /**
         * 解析登录用户信息
         * 
         * @param dwSrcAppid
         */
        private void resolveUserInfo(long dwSrcAppid) {
            // Only called after a zero result, so the statistics columns below are always filled.
            WloginSimpleInfo uinfo = new WloginSimpleInfo();
            mLoginHelper.GetBasicUserInfo(mLoginInfo.mUserAccount, uinfo);
            /**
             * 上报登录统计事件
             */
            Map<String, String> statisitcsColumn = new HashMap<String, String>();
            if (mLoginInfo.mLoginResult == 0) {
                statisitcsColumn.put("UIN", Long.toString(uinfo._uin));
                statisitcsColumn.put("loginPlatform",
                        Integer.toString(Constant.AccountType.ACCOUNT_QQ.getValue()));
            }
            // Reports a login-success event with the uin and the QQ account-type value as columns.
            StatisticsReporter.getInstance().reportEvent("LoginSuccess",
                    true, -1L, -1L,
                    statisitcsColumn, true);

            // Nick and image URL are decoded from SDK bytes with the platform default charset.
            mLoginInfo.mUin = uinfo._uin;
            mLoginInfo.mNick = new String(uinfo._nick);
            mLoginInfo.mImgUrl = new String(uinfo._img_url);
            TvLog.log(TAG,
                    "resolveUserInfo simple info: account=" + mLoginInfo.mUserAccount + ", uin="
                            + mLoginInfo.mUin + ", nick=" + mLoginInfo.mNick + ", imgurl="
                            + mLoginInfo.mImgUrl, true);

            // Each GetLocalTicket call below asks for a different ticket type by its constant; the
            // first two are only logged, the rest are stored on mLoginInfo.
            Ticket a2 = mLoginHelper.GetLocalTicket(mLoginInfo.mUserAccount, dwSrcAppid,
                    64);
            TvLog.log(TAG,
                    "resolveUserInfo a2 create_time:" + a2._create_time
                            + " expire_time:" + a2._expire_time, true);

            a2 = mLoginHelper.GetLocalTicket(mLoginInfo.mUserAccount, dwSrcAppid,
                    262144);
            TvLog.log(TAG,
                    "resolveUserInfo d2 length: " + (a2._sig == null ? 0 : a2._sig.length), true);

            a2 = mLoginHelper.GetLocalTicket(mLoginInfo.mUserAccount, dwSrcAppid,
                    128);
            // The st signature goes through util.buf_to_string, while the other signatures are
            // converted with new String.
            mLoginInfo.mSt = util.buf_to_string(a2._sig);
            mLoginInfo.mStKey = new String(a2._sig_key);
            TvLog.log(TAG, "resolveUserInfo st length: " + mLoginInfo.mSt.length(), true);
            TvLog.log(TAG, "resolveUserInfo stKey length: " + mLoginInfo.mStKey.length(), true);

            a2 = mLoginHelper.GetLocalTicket(mLoginInfo.mUserAccount, dwSrcAppid,
                    4096);
            mLoginInfo.mSKey = new String(a2._sig);
            TvLog.log(TAG, "resolveUserInfo skey length: " + mLoginInfo.mSKey.length(), true);

            a2 = mLoginHelper.GetLocalTicket(mLoginInfo.mUserAccount, dwSrcAppid,
                    1048576);
            mLoginInfo.mPSKey = new String(a2._sig);
            TvLog.log(TAG, "resolveUserInfo pskey length: " + mLoginInfo.mPSKey.length(), true);

            a2 = mLoginHelper.GetLocalTicket(mLoginInfo.mUserAccount, dwSrcAppid,
                    524288);
            mLoginInfo.mSid = new String(a2._sig);
            TvLog.log(TAG, "resolveUserInfo mSid length: " + mLoginInfo.mSid.length(), true);
        }

        /**
         * 解析GameToken
         * 
         * @param dwDstAppid
         * @param userSigInfo
         * @return
         */
        private GameTokenInfo resolveGameToken(long dwDstAppid, WUserSigInfo userSigInfo) {
            // Each of the three values is hex-encoded with bufToUpperCaseString, so an absent
            // signature becomes an empty string rather than null.
            GameTokenInfo gameTokenInfo = new GameTokenInfo();
            gameTokenInfo.appId = String.valueOf(dwDstAppid);
            byte[] openIdBuf = WtloginHelper.GetTicketSigKey(userSigInfo,
                    16384);
            String openId = bufToUpperCaseString(openIdBuf);
            gameTokenInfo.openId = openId;

            byte[] accessTokenBuf = WtloginHelper.GetTicketSig(userSigInfo,
                    32768);
            String accessToken = bufToUpperCaseString(accessTokenBuf);
            gameTokenInfo.accessToken = accessToken;

            byte[] payTokenBuf = WtloginHelper.GetTicketSig(userSigInfo,
                    8388608);
            String payToken = bufToUpperCaseString(payTokenBuf);
            gameTokenInfo.payToken = payToken;
            TvLog.log(TAG, "resolveGameToken: openId=" + openId + ", accessToken length="
                    + accessToken.length() + ", payToken length=" + payToken.length(), true);
            return gameTokenInfo;
        }
    };
    /**
     * Polling state shared between OnFetchCodeSig and stopQueryCodeResult; both fields are null
     * whenever no polling is active.
     */
    private Handler mQueryHandler = null;
    private Runnable mQueryRunnable = null;

    /**
     * Private so that getInstance is the only way to create the helper.
     */
    private QqLoginHelper() {
        TvLog.log(TAG, "contrustor", true);
        util.LOGCAT_OUT = true;
        // The SDK helper is created with the application context, so the singleton never holds an
        // Activity.
        mLoginHelper = new WtloginHelper(HallApplication.getApplication());
        mLoginHelper.SetListener(mWtloginListener);

        /**
         * 设置图片类型
         */
        mLoginHelper.SetImgType(4);
    }

    public static QqLoginHelper getInstance() {
        if (instance == null) {
            synchronized (QqLoginHelper.class) {
                if (instance == null) {
                    instance = new QqLoginHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 添加登录监听
     * 
     * @param listener
     */
    public void addLoginListener(IQqLoginListener listener) {
        TvLog.log(TAG, "addLoginListener: entrance", true);
        synchronized (mListenerList) {
            // Listeners added mid-flow receive only the callbacks that arrive after registration.
            mListenerList.add(listener);
        }
    }

    /**
     * 移除登录监听
     * 
     * @param listener
     */
    public void removeLoginListener(IQqLoginListener listener) {
        TvLog.log(TAG, "removeLoginListener: entrance", true);
        synchronized (mListenerList) {
            mListenerList.remove(listener);
            // Removing the last listener stops QR polling, since nothing remains to receive its
            // outcome.
            if (mListenerList.size() == 0) {
                stopQueryCodeResult();
            }
        }
    }

    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    /**
     * 直接登录(如果已经登录过，则不需要再次输入密码)
     * 
     * @return
     */
    public boolean directLogin() {
        // Resumes the SDK's last saved account without user input when the SDK reports that no
        // password is needed.
        WloginLastLoginInfo lastLoginInfo = mLoginHelper.GetLastLoginInfo();
        TvLog.log(TAG,
                "directLogin: last login account="
                        + (lastLoginInfo == null ? null : lastLoginInfo.mAccount), true);
        // False means no login was started, and the caller should fall back to the QR flow.
        if (lastLoginInfo == null
                || mLoginHelper.IsNeedLoginWithPasswd(lastLoginInfo.mAccount, APP_ID)) {
            TvLog.log(TAG, "directLogin: false", false);
            return false;
        } else {
            TvLog.log(TAG, "directLogin: directLogin succ, account=" + lastLoginInfo.mAccount, true);
            // Login state is created before the request so that OnGetStWithoutPasswd finds
            // mLoginInfo non-null.
            mLoginInfo = new LoginInfo();
            mLoginInfo.mUserAccount = lastLoginInfo.mAccount;
            /**
             * 获取登录态
             */
            int ret = mLoginHelper.GetStWithoutPasswd(mLoginInfo.mUserAccount, APP_ID, APP_ID, 1,
                    mMainSigMap, new WUserSigInfo());
            TvLog.log(TAG, "directLogin: GetStWithoutPasswd(" + mLoginInfo.mUserAccount
                    + ") returns " + ret, true);
            // True only means the request was issued; success or failure arrives later through
            // onLoginResult.
            return true;
        }
    }

    /**
     * 获取二维码
     */
    public void getQrCode() {
        TvLog.log(TAG, "getQrCode: entrance", true);
        // Clearing the state lets OnQueryCodeResult accept the next scan and makes getGameToken
        // and logout no-ops until login completes.
        mLoginInfo = null;
        // Any earlier polling stops before the new fetch, and its runnable is dropped with its old
        // intervals.
        stopQueryCodeResult();

        /**
         * 自定义扫描授权二维码的大小
         */
        fetch_code.QRCodeCustom qrcode = new fetch_code.QRCodeCustom();
        // Its result comes back in OnFetchCodeSig, which hands the image to onGetQrCode and starts
        // polling.
        qrcode.Size = 8;
        mLoginHelper.FetchCodeSig(APP_ID, 1, qrcode, new WUserSigInfo());
    }

    /**
     * 获取登录第三方所有用到的信息
     * 
     * @param gameAppId
     */
    public void getGameToken(long gameAppId) {
        // Requires a completed or pending login; without one, no request is made and no callback
        // follows.
        if (mLoginInfo == null) {
            TvLog.logErr(TAG, "getGameToken: mLoginInfo is null, gameAppId=" + gameAppId, true);
            return;
        }
        WUserSigInfo wus = new WUserSigInfo();
        // Uses mGameSigMap so the callback is recognized as a game-token response; listeners hear
        // only of success, through onGetGameToken.
        int ret = mLoginHelper.GetOpenKeyWithoutPasswd(mLoginInfo.mUserAccount, APP_ID, gameAppId,
                mGameSigMap, wus);
        TvLog.log(TAG, "getGameToken: gameAppId=" + gameAppId + ", userAccount="
                + mLoginInfo.mUserAccount + ", sigMap=" + mGameSigMap + ", returns " + ret, true);
    }

    /**
     * 登出
     */
    public void logout() {
        TvLog.log(TAG, "logout: entrance", true);
        if (mLoginInfo == null) {
            TvLog.logErr(TAG, "logout: mLoginInfo is null", true);
            return;
        }
        /**
         * 清除本地的登录态信息
         */
        mLoginHelper.ClearUserLoginData(mLoginInfo.mUserAccount, APP_ID);
        // Local state is dropped after the SDK data, so later getGameToken and logout calls do
        // nothing until the next login.
        mLoginInfo = null;
    }

    /**
     * 停止轮询二维码扫描结果
     */
    private void stopQueryCodeResult() {
        TvLog.log(TAG, "stopQueryCodeResult: entrance", true);
        // A null handler means no polling is active, so a repeated call does nothing.
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacks(mQueryRunnable);
            // Both references are cleared so that the next successful OnFetchCodeSig builds a new
            // handler and runnable.
            mQueryHandler = null;
            mQueryRunnable = null;
        }
    }

    /**
     * Callbacks run on the thread that delivers the SDK result, while the helper holds the lock on
     * the listener set.
     */
    public interface IQqLoginListener {
        /**
         * 登录结果回调
         * 
         * @param ret
         * @param message
         */
        void onLoginResult(int ret, String message);

        /**
         * 二维码数据回调
         * 
         * @param ret
         * @param message
         * @param qrcode
         */
        void onGetQrCode(int ret, String message, byte[] qrcode);

        /**
         * 获取GameToken回调
         * 
         * @param appid
         * @param openId
         * @param accessToken
         * @param payToken
         */
        void onGetGameToken(long appid, String openId, String accessToken, String payToken);
    }
}
