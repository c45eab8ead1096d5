/*
 * Runs TV login in the background service process as a lazily created singleton that owns one
 * QQLoginHelper and one WXLoginHelper and gives both the same LoginCallback. login either replays
 * the account stored in shared preferences or asks a helper for a QR code, and a helper's
 * successful result is checked by an HTTP GET built in verifyLoginInfo. MyHttpResponseListener
 * turns the server reply into mLoginInfo, persists the account to preferences, reports statistics,
 * and pushes the result to the foreground through MsgCenter module 30 and to a connected
 * controller through module 40. logout clears the stored keys and mLoginInfo, while
 * mLoginInfoRecorder keeps the last successful login for getLoginInfo("mLoginInfo").
 */
package com.tencent.tvgamehall.bgservice.login;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.logcfg.DeviceType;
import com.tencent.common.logcfg.LogCfgResolver;
import com.tencent.common.logcfg.RequestLogCfgProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.util.TimeCostHelper;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.logreport.LogReportServiceHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.bgservice.login.qq.QQLoginHelper;
import com.tencent.tvgamehall.bgservice.login.wx.WXLoginHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.loaddata.RequestItilReport;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是运行于TV背景服务进程的登录辅助类, 处理TV登陆相关逻辑
 */
public class TvLoginBgHelper {
    public static final String TAG = TvLoginBgHelper.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile TvLoginBgHelper instance = null;

    private QQLoginHelper mQQLoginHelper;
    private WXLoginHelper mWXLoginHelper;
    private LoginInfo mLoginInfo = null; // 保存当前客户端的登陆信息
    // 登录成功时的登录信息副本，登出后不清除
    private LoginInfo mLoginInfoRecorder = null; 
    /**
     * Set in login from the result of starting a silent attempt, cleared by an interactive login
     * and at the end of sendLoginResultToForeground, and read by isLoginRunning.
     */
    private boolean mSilentLoginRunning;

    /**
     * The unsynchronized check avoids taking the class lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from building two helpers.
     */
    public static TvLoginBgHelper getInstance() {
        if (instance == null) {
            synchronized (TvLoginBgHelper.class) {
                if (instance == null) {
                    instance = new TvLoginBgHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so mLoginCallback already exists here and both
     * helpers share it, sending QR-code and login results from either account type into the same
     * handlers.
     */
    private TvLoginBgHelper() {
        TvLog.log(TAG, "contrustor", true);
        mQQLoginHelper = new QQLoginHelper();
        mWXLoginHelper = new WXLoginHelper();
        mQQLoginHelper.setLoginCallback(mLoginCallback);
        mWXLoginHelper.setLoginCallback(mLoginCallback);
    }


    /**
     * 登录。
     * @param silent 是否是免密登陆
     * @param accountType: QQ或者WX
     */
    public void login(boolean silent, Constant.AccountType accountType) {
       // Starts true so an interactive login reports the event; in silent mode it becomes the
       // outcome of starting the attempt, and stays true when the stored type matches neither
       // account type.
       boolean needReportEvent = true;
        if (silent) {
            TencentSharePrefence pref = TencentSharePrefence
                    .getInstance(HallApplication.getApplication());
            // -1 and null mean nothing was stored; MyHttpResponseListener writes these keys on a
            // verified login and logout removes them.
            int lastLoginType = pref.getInt("key_login_type", -1);
            String lastAccount = pref.getString("key_login_account", null);
            TvLog.log(TAG, "silent login lastAccount=" + lastAccount, true);

            if (lastLoginType == Constant.AccountType.ACCOUNT_QQ.getValue()) {
                // The boolean from silentLogin gates the statistics below and also becomes the
                // running flag.
                needReportEvent = mQQLoginHelper.silentLogin(lastAccount);
                mSilentLoginRunning = needReportEvent;
            } else if (lastLoginType == Constant.AccountType.ACCOUNT_WX.getValue()) {
                String nick = pref.getString("key_wx_nick", null);
                String imgUrl = pref.getString("key_head_img", null);
                // Both the stored head image and account are needed to rebuild an ACCOUNT_WX
                // login; without either, nothing is sent and needReportEvent becomes false, so no
                // event is reported.
                if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(lastAccount)) {
                    needReportEvent = false;
                } else {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.mLoginType = 2;
                    loginInfo.mNick = nick;
                    // key_head_img holds the face URL that MyHttpResponseListener Base64-encoded,
                    // so it is decoded back before verification.
                    loginInfo.mImgUrl = new String(Base64.decode(imgUrl, Base64.DEFAULT));
                    loginInfo.mAppId = "YOUR_WX_APP_ID";
                    loginInfo.mSKey = "YOUR_WX_SKEY";
                    loginInfo.mUserAccount = lastAccount;
                    TvLog.log(TAG, "silent login loginInfo.mImgUrl=" + loginInfo.mImgUrl, false);
                    // A silent ACCOUNT_WX login skips the helper and goes straight to server
                    // verification with silent=1; the reply keeps this rebuilt info only when it
                    // reports silent=1 and the account and image are set.
                    needReportEvent = verifyLoginInfo(Constant.AccountType.ACCOUNT_WX.getValue(), loginInfo, true);
                }
                mSilentLoginRunning = needReportEvent;
            }
        } else {
            // An interactive login clears the silent flag first; account types other than the two
            // below request nothing.
            mSilentLoginRunning = false;
            if (accountType == Constant.AccountType.ACCOUNT_QQ) {
                mQQLoginHelper.getQrCode();
            } else if (accountType == Constant.AccountType.ACCOUNT_WX) {
                mWXLoginHelper.getQrCode();
            }
        }
        if(!silent || needReportEvent){
            // 只有主动登陆，或者静默登录且需要验证时，才向统计服务器发送统计
            StatisticsReporter.getInstance().reportEvent("ClickTvGameHallHeadPortraitToLogin", true,
                    -1, -1, null, true);
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.Login.getValue(), "NULL", "NULL", "NULL");
        }
    }

    /**
     * Only an existing login removes the stored type and account, so a later silent login has
     * nothing to replay; type 1 also logs out through the helper, while type 2 drops the stored
     * nick and image. mLoginInfo is nulled in every case, but mLoginInfoRecorder is kept.
     */
    public void logout() {
        TvLog.log(TAG, "logout entrance", true);
        if (mLoginInfo != null) {
            TencentSharePrefence pref = TencentSharePrefence
                    .getInstance(HallApplication.getApplication());
            pref.remove("key_login_type");
            pref.remove("key_login_account");
            if (mLoginInfo.mLoginType == 1) {
                //logout QQ登陆帐号
                mQQLoginHelper.logout(mLoginInfo.mUserAccount);
                reportLogout(Constant.AccountType.ACCOUNT_QQ, mLoginInfo);
            } else if (mLoginInfo.mLoginType == 2) {
                //清除微信帐号登陆所保存的信息。
                pref.remove("key_wx_nick");
                pref.remove("key_head_img");
                reportLogout(Constant.AccountType.ACCOUNT_WX, mLoginInfo);
            }
        }
        mLoginInfo = null;
    }

    // 停止QQ登陆流程
    public void stopLogin() {
        mQQLoginHelper.stopLogin();
    }

    /**
     * Reports only the silent-login flag; an interactive QR login sets it to false.
     */
    public boolean isLoginRunning() {
        return mSilentLoginRunning;
    }

    /**
     * Subscribes mMsgListener to module 30 under this class's simple name, so state-change
     * requests on that module reach onGetMsg.
     */
    public void registServiceListener() {
        MsgCenter.getInstance().addListener((short) 30,
                TvLoginBgHelper.class.getSimpleName(), mMsgListener);
    }

    /* 处理登录模块的消息 */
    private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(int connection, int modId, byte reqEncType, byte[] data, int reqID,
                long timestamp) throws RemoteException {
            // Only module 30 is handled; other module ids get no action.
            switch (modId) {
                case 30: {
                    try {
                        StateChangeProtocol.RequestMsg req;
                        // A null result is logged and ignored, and a JSONException from decoding
                        // is printed and dropped.
                        req = StateChangeProtocol.RequestMsg.decode(reqEncType, data);
                        if(req == null) {
                            TvLog.logErr(TAG, "onGetMsg: StateChangeProtocol.RequestMsg decode FAILED!",
                                    false);
                        } else if (req.mSubject == 3
                                && req.mState == 10) {
                                // Subject 3 with state 10 is only logged; mLoginInfo is left
                                // unchanged.
                                TvLog.logErr(TAG, "onGetMsg: receive logout from controller", false); 
                            
                        }
                        else if(req.mSubject == 2
                                && req.mState == 13) {
                            // Subject 2 with state 13 asks for the current login; with nobody
                            // logged in no reply is sent.
                            if(mLoginInfo != null) {
                                // 发送登录信息给控制器（如果此时有控制器连接的话）
                                tryLoginToClient(mLoginInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 返回登录状态
     * @return 是否已登录
     */
    public boolean isLogined() {
        // Logged in means info exists and mLoginResult is 0; MyHttpResponseListener sets 0 for
        // ACCOUNT_WX results, while other info keeps whatever mLoginResult the helper filled in.
        boolean ret = (mLoginInfo != null && mLoginInfo.mLoginResult == 0);
        TvLog.log(TAG, "isLogined:" + ret, false);
        if(ret) {
            TvLog.log(TAG, "isLogined logintype:" + mLoginInfo.mLoginType, false);
        }
        return ret;
    }

    /**
     * Returns the held reference itself, so callers see the same instance this helper keeps; null
     * after logout.
     */
    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }
    
    /**
     * Maps a field name to its string value from mLoginInfo, e.g. key "mUin" with mUin 12345
     * returns "12345". A null or unknown key, or no current login, gives null, except "isLogined",
     * which gives "false", and "mLoginInfo", which reads the recorder.
     */
    public String getLoginInfo(String key) {
        String ret = null;

        TvLog.log(TAG, "getLoginInfo param:" + key +
                " isLogined:" + isLogined(), false);

        if (key != null) {
            if (key.equals("mLoginType")) { // 登陆类型
                if (mLoginInfo != null) {
                    ret = Integer.toString(mLoginInfo.mLoginType);
                }
            } else if (key.equals("mUserAccount")) { // 用户帐号
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mUserAccount;
                }
            } else if (key.equals("mUin")) { // 用户UIN
                if (mLoginInfo != null) {
                    ret = Long.toString(mLoginInfo.mUin);
                }
            } else if (key.equals("mNick")) { // 用户nick
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mNick;
                }
            } else if (key.equals("mImgUrl")) { // 用户图像地址
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mImgUrl;
                }
            } else if (key.equals("mSt")) { //Token
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mSt;
                }
            } else if (key.equals("mStKey")) { //Key
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mStKey;
                }
            } else if (key.equals("isLogined")) {
                ret = Boolean.toString(isLogined());
            } else if (key.equals("mPSKey")) {
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mPSKey;
                }
            } else if (key.equals("mSKey")) {
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mSKey;
                }
            } else if (key.equals("mOpenId")) { // 微信帐号即openid
                // Only an ACCOUNT_WX login yields an open id; any other login type leaves the
                // result null.
                if (mLoginInfo != null && mLoginInfo.mLoginType == LoginInfo.TYPE_LOGIN_WX) {
                    ret = mLoginInfo.mUserAccount;
                }
            } else if (key.equals("mSid")) {
                if (mLoginInfo != null) {
                    ret = mLoginInfo.mSid;
                }
            } else if(key.equals("mLoginInfo")) {
                // 使用mLoginInfoRecorder，登出后仍可取到
                LoginInfo loginInfo = mLoginInfoRecorder;
                JSONObject js = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so with no recorded login
                    // the result is "{}".
                    js.put("ID", loginInfo != null ?
                            Long.toString(loginInfo.mUin) : null);
                    js.put("NICK", loginInfo != null ? loginInfo.mNick : null);
                    js.put("ICON", loginInfo != null ? loginInfo.mImgUrl : null);
                    ret = js.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    TvLog.log(TAG, "getLoginInfo err", true);
                }
            }
        }
        return ret;
    }

    /**
     * 尝试登录到客户端，如果此时有控制器连接，则发送tv端登录信息给控制器
     */
    private void tryLoginToClient(LoginInfo loginInfo) {
        // Sends the login as a SetState request with the fixed values 3 and 14 over module 40 to
        // the current connection id; the five strings are, in order, result, login type, account,
        // nick and image URL.
        TvLog.log(TAG, "tryLoginToClient", true);
        if (loginInfo != null) {
            try {
                //发送服务进程登录信息给控制器端
                String[] paramsContent = new String[5];
                paramsContent[0] = Integer.toString(loginInfo.mLoginResult);
                paramsContent[1] = Short.toString(loginInfo.mLoginType);
                paramsContent[2] = loginInfo.mUserAccount;
                paramsContent[3] = loginInfo.mNick;
                paramsContent[4] = loginInfo.mImgUrl;
                // The same encode type builds the buffer and is passed to MsgCenter alongside it,
                // so the two must match.
                byte encodeType = 0;
                byte[] reqBuff = SetStateProtocol.RequestMsg.encode(encodeType, 3,
                        (short) 14, paramsContent);
                MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(),
                        (short) 40, encodeType, reqBuff, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 发送登录结果到前台客户端
    private void sendLoginResultToForeground(int accountType, LoginInfo loginInfo, int result, String failtmsg){
        // Packs the outcome as a StateChange request with subject 2 and state 21, in the same
        // five-slot layout onGetQrCode uses with state 20, and hands it to MsgCenter.handleMessage
        // on module 30. loginInfo goes through LoginInfo.object2Json, and failure calls pass null.
        // The running flag is cleared after the try, so it drops even when encoding throws.
        try {
            TvLog.log(TAG, "onLoginResult", true);

            // 发送登陆结果给客户端的前台进程
            byte encodeType = 0;
            byte[] msgBuff;
            String[] paramsContent = new String[5];
            paramsContent[0] = "login";
            paramsContent[1] = String.valueOf(accountType);
            paramsContent[2] = LoginInfo.object2Json(loginInfo);
            paramsContent[3] = Integer.toString(result);
            paramsContent[4] = failtmsg;

            msgBuff = StateChangeProtocol.RequestMsg.encode(encodeType,
                    2, (short) 21, paramsContent);

            // 有控制器连接时，发送登录信息到控制器
            if (ConnectionManager.getInstance().getValidConnectionCount() > 0) {
                tryLoginToClient(loginInfo);
            }
            MsgCenter.getInstance().handleMessage(ConnectionManager.getInstance().getConnectionId(),
                    (short) 30, encodeType, msgBuff,
                    0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSilentLoginRunning = false;
    }

    /**
     * Shared by both helpers: QR codes are forwarded to the foreground, and successful logins are
     * handed to verifyLoginInfo.
     */
    private LoginCallback mLoginCallback = new LoginCallback() {
        @Override
        public void onGetQrCode(int accountType, String qrcodePath, int errno,
                String errmsg) {
            try {
                TvLog.log(TAG, "onGetQrCode", true);
                
                // The QR code path and error go out as state 20 on module 30: tag "login", account
                // type, path, error code, message.
                byte encodeType = 0;
                byte[] msgBuff;
                String[] paramsContent = new String[5];
                paramsContent[0] = "login";
                paramsContent[1] = String.valueOf(accountType);
                paramsContent[2] = qrcodePath;
                paramsContent[3] = Integer.toString(errno);
                paramsContent[4] = errmsg;
                msgBuff = StateChangeProtocol.RequestMsg.encode(encodeType,
                        2, (short) 20, paramsContent);

                MsgCenter.getInstance().handleMessage(ConnectionManager.getInstance().getConnectionId(),
                        (short) 30, encodeType, msgBuff,
                        0, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }                    
        }

        @Override
        public void onLoginResult(int accountType, LoginInfo loginInfo, int failCode, //0表示成功
                String serverErrmsg) {
            // failCode 0 with info goes on to server verification; a nonzero code, or 0 with null
            // info, is sent straight to the foreground with the server message.
            int failcode = failCode;
            String failMsg;
            // 验证登录结果
            if (failcode == 0 && loginInfo != null) {
                boolean ret = verifyLoginInfo(accountType, loginInfo, false);
                if (!ret) {
                    // -1201 is used when verifyLoginInfo returns false, so no verify reply will
                    // arrive for this login.
                    failcode = -1201;
                    failMsg = "verify failure";
                } else {
                    failMsg = serverErrmsg;
                    // 验证结果由MyHttpResponseListener处理
                    return;
                }
            } else {
                failMsg = serverErrmsg;
            }
            // Failures reach the foreground with null info, and the same message is logged as a
            // LoginError event, e.g. "verify failure" when the request was not issued.
            sendLoginResultToForeground(accountType, null, failcode, failMsg);
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.LoginError.getValue(), "NULL", "NULL",
                                        failMsg);            
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * Builds a GET query from the login info and passes it to the shared HTTP client with a
     * MyHttpResponseListener bound to this account type and info. The returned boolean is
     * executeGet's result, not the server's verdict, which arrives in onResponse. Null info logs
     * an error and returns false.
     */
    private boolean verifyLoginInfo(int accountType, LoginInfo logInfo, boolean isSilent) {
        boolean ret = false;
        if(logInfo == null) {
            TvLog.logErr(TAG, "verifyLoginInfo null", false);
        } else {
            // LoginUtil maps the client login type to the server's account type value before it
            // goes into account_type.
            int serverAccountType =
                    LoginUtil.convertToServerAccountType(logInfo.mLoginType);
            String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_HallUserLogin)
                    + "Channel=" + Util.getChannelId()
                    + "&account=" + logInfo.mUserAccount
                    + "&account_type=" + serverAccountType
                    + "&appid=" + logInfo.mAppId
                    + "&skey=" + logInfo.mSKey
                    + "&silent=" + (isSilent ? 1 : 0);
            // 日志中隐藏skey
            TvLog.log(TAG, "verifyLoginInfo url=" + url.replace("&skey=" + logInfo.mSKey, "&skey=***"), false);
            ret = TvGameHallHttpClient.getInstance().executeGet(new MyHttpResponseListener(accountType, logInfo),
                    url, "http://www.qq.com");
        }
        return ret;
    }

    /**
     * Holds the account type and the unverified LoginInfo of one verify request, so each reply
     * updates the info that request was built from.
     */
    private class MyHttpResponseListener implements TvGameHallHttpClient.OnResponseListener {
        private int mAccountType;
        private LoginInfo mTmpLoginInfo;

        protected MyHttpResponseListener(int accountType, LoginInfo info) {
            mAccountType = accountType;
            mTmpLoginInfo = info;
        }

        @Override
        public void onResponse(String s) {
            TvLog.log(TAG, "MyHttpResponseListener res=" + s, false);
            // An empty or null body is reported as a timeout, and a body that fails to parse as a
            // plain failure; both end with the -1 "verify fail" result after the if.
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A missing result defaults to -1 and a missing silent to 0; any result other
                    // than 0 skips the block and also ends in the -1 result at the bottom.
                    int ret = json.optInt("result", -1);
                    int silent = json.optInt("silent", 0);
                    TvLog.log(TAG, "MyHttpResponseListener ret=" + ret, false);
                    if (ret == 0) {
                        TencentSharePrefence pref = TencentSharePrefence
                                .getInstance(HallApplication.getApplication());
                        // ACCOUNT_QQ results store only the type and account for a later
                        // silentLogin and keep the helper's info as it is.
                        if (mAccountType == Constant.AccountType.ACCOUNT_QQ.getValue()) {
                            pref.putInt("key_login_type", mAccountType);
                            pref.putString("key_login_account",
                                    mTmpLoginInfo.mUserAccount);
                        } else if (mAccountType == Constant.AccountType.ACCOUNT_WX.getValue()) {
                            // getJSONObject throws when metainfo is absent, and the catch turns
                            // that into a failure report and a -1 result.
                            JSONObject infoJson = json.getJSONObject("metainfo");
                            String account = infoJson.optString("account", "");
                            String faceurl = infoJson.optString("faceurl", "");
                            String nickname = infoJson.optString("nickname", "");
                            TvLog.log(TAG, "MyHttpResponseListener account=" + account
                                    + " nickname=" + nickname + " silent=" + silent, false);
                            // A fresh reply (silent 0) takes the server's account, face URL and
                            // nickname, stores them with the face URL Base64-encoded for login()
                            // to decode, and marks the result 0; a silent reply keeps the rebuilt
                            // info only if its image and account are set; anything else fails.
                            if(silent == 0 && !TextUtils.isEmpty(faceurl) && !TextUtils.isEmpty(account)) {
                                String encodeUrl = Base64.encodeToString(faceurl.getBytes(), Base64.DEFAULT);
                                pref.putInt("key_login_type", mAccountType);
                                pref.putString("key_login_account", account);
                                pref.putString("key_wx_nick", nickname);
                                pref.putString("key_head_img", encodeUrl);

                                mTmpLoginInfo.mUserAccount = account;
                                mTmpLoginInfo.mImgUrl = faceurl;
                                mTmpLoginInfo.mNick = nickname;
                                mTmpLoginInfo.mLoginResult = 0;                                
                            } else if(silent == 1 && !TextUtils.isEmpty(mTmpLoginInfo.mImgUrl) 
                                    && !TextUtils.isEmpty(mTmpLoginInfo.mUserAccount)) {
                                mTmpLoginInfo.mLoginResult = 0;
                            }
                            else {
                                // Removing key_login_type alone stops the next silent replay,
                                // since login() matches on the stored type first.
                                pref.remove("key_login_type");
                                mTmpLoginInfo = null;
                            }
                        }
                        // E.g. an ACCOUNT_WX reply
                        // {"result":0,"silent":0,"metainfo":{"account":"a","faceurl":"u","nickname":"n"}}
                        // arrives with account a, so mLoginInfo becomes that info and a 0 result
                        // is sent. The recorder takes copy() so logout, which nulls mLoginInfo,
                        // leaves it in place.
                        mLoginInfo = mTmpLoginInfo;
                        if (mLoginInfo != null) {
                            mLoginInfoRecorder = mLoginInfo.copy();
                            //处理成功，给前台发送消息
                            reportLogin(mAccountType, mLoginInfo);
                            sendLoginResultToForeground(mAccountType, mLoginInfo, 0, null);
                            return;
                        } else {
                            sendLoginResultToForeground(mAccountType, null, -1,
                                    "verify fail mAccountType=" + mAccountType);
                            return;
                        }
                    }
                } catch (Exception e) {
                    TvLog.logErr(TAG, "MyHttpResponseListener erro=" + e.getMessage(), false);
                    reportLoginFailed(false, mAccountType);
                }
            } else {
                TvLog.logErr(TAG, "MyHttpResponseListener s==null", false);
                reportLoginFailed(true, mAccountType);
            }
            // Reached on an empty body, a parse or key error, or a nonzero result; the success and
            // verify-fail paths return before it.
            sendLoginResultToForeground(mAccountType, null, -1, "verify fail");
        }
    }

    /**
     * Pushes the new uin to the log service, the crash reporter and statistics, asks for the TV
     * log configuration, whose reply arrives in LoginClientDataRequestListener, and adds the
     * loginSuccess mark that reportLogout measures from.
     */
    private void reportLogin(int accountType, LoginInfo loginInfo) {
        // 跟log系统对接
        String mac = Util.getMac(HallApplication.getApplication());
        LogReportServiceHelper.getInstance()
                .setUserInfo(loginInfo.mUin, loginInfo.mSKey, mac, "TV");  
        
        // 请求日志配置
        RequestLogCfgProtocol requestLogCfg = new RequestLogCfgProtocol();
        requestLogCfg.requestLogCfg(DeviceType.Tv,
                Util.getMyVersionCode(HallApplication.getApplication()),
                loginInfo.mUin,
                Util.getMac(HallApplication.getApplication()),
                new LoginClientDataRequestListener());
        
        TimeCostHelper.getInstance().addTimeItem("userUsingTime", "loginSuccess");
        StatisticsReporter.getInstance().setQQ(Long.toString(loginInfo.mUin));
        // 设置crash的UIN信息
        CrashReport.setUserId(HallApplication.getApplication(), Long.toString(loginInfo.mUin));

        Map<String, String> uin = new HashMap<String, String>();
        uin.put("UIN", Long.toString(loginInfo.mUin));
        uin.put("loginPlatform" , Integer.toString(accountType));
        uin.put("MAC", Util.getMac(HallApplication.getApplication()));
        StatisticsReporter.getInstance().reportEvent("loginSuccess", true, -1, -1, uin, true);
        TvLog.log(TAG, "reportLogin mLoginInfo.mUin = " + loginInfo.mUin, false);
        TLogReporter.setUin(Long.toString(loginInfo.mUin));
        // A negative uin is still reported as a success but is also flagged with a NegativeUserId
        // event.
        if(loginInfo.mUin < 0){
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.NegativeUserId.getValue(), "NULL", "NULL", "NULL");
        }
        TLogReporter.reportTvEvent(TLogReporter.TVEvent.LoginSuccess.getValue(), "NULL", "NULL",
                "NULL");
    }

    /**
     * Type 1 reports the numeric uin, type 2 the fixed "wx", and any other type or null info an
     * empty string.
     */
    private void reportLogout(Constant.AccountType accountType, LoginInfo loginInfo) {
        String uin = "";
        if(loginInfo != null) {
            if (loginInfo.mLoginType == 1) {
                uin = String.valueOf(loginInfo.mUin);
            } else if (loginInfo.mLoginType == 2) {
                uin = "wx";
            }            
        }

        // The logout mark is added before the cost is read, so the interval ends now, and the item
        // is cleared so the next session starts fresh.
        TimeCostHelper.getInstance().addTimeItem("userUsingTime", "logout");
        long time = TimeCostHelper.getInstance().getTimeCost("userUsingTime");
        TimeCostHelper.getInstance().clearTimeItem("userUsingTime");
        
        Map<String, String> param = new HashMap<String, String>();
        param.put("UIN",  uin);
        param.put("loginPlatform",Integer.toString(accountType.getValue()));
        param.put("MAC", Util.getMac(HallApplication.getApplication()));
        param.put("Time", Long.toString(time));
        StatisticsReporter.getInstance().reportEvent("loginOut", true, -1, -1, param, true);
        
        // The statistics event above got the raw time, while the TLog report gets it clamped: over
        // 86400 or below 0 becomes 0, e.g. 90000 is sent as 0, and a negative value also fires
        // NegativeTime.
        if (time > 86400) {
            time = 0;//超过一天的时间视为无效
        }
        if(time < 0) {
            time = 0;
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.NegativeTime.getValue(), "NULL", "NULL",
                    "NULL");
        }
        // After clamping, the value lies in 0..86400, so the int cast keeps it unchanged.
        TLogReporter.reportLogout(TLogReporter.LogoutType.Logout.getValue(), (int)time);
        TvLog.log(TAG, "reportLogout loginOut " + time, true);
    }
    
    /**
     * Picks one of four RequestItilReport codes by account type and by whether the reply was
     * empty; other account types report nothing.
     */
    private void reportLoginFailed(boolean isTimeout, int accountType) {
        TvLog.logErr(TAG, "reportLoginFailed timeout=" + isTimeout + " type=" + accountType, false);
        if (accountType == Constant.AccountType.ACCOUNT_QQ.getValue()) {
            if (isTimeout) {
                RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_QQLOGIN_REQDELAY);
            } else {
                RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_QQLOGIN_REQFAIL);
            }
        } else if (accountType == Constant.AccountType.ACCOUNT_WX.getValue()) {
            if (isTimeout) {
                RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_WXLOGIN_REQDELAY);
            } else {
                RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_WXLOGIN_REQFAIL);
            }
        }

    }
    
    /**
     * Handles only the TV answer: non-null data is forwarded to MsgCenter on module 520 with
     * connection 0 and decides whether TvLog prints to logcat; a null reply changes nothing.
     */
    private class LoginClientDataRequestListener implements RequestLogCfgProtocol.LogCfgListener {
        @Override
        public void onTvResponse(LogCfgResolver.TvClientData clientData) {
            TvLog.log(TAG, "LoginClientDataRequestListener clientData =" + clientData, false);
            if(clientData != null) {
                MsgCenter.getInstance().handleMessage(0, (short) 520,
                        (byte)0, clientData.getBytes(), 0, 0);
                TvLog.setPrintLog(clientData.printLogToLogCat);                
            }
        }

        @Override
        public void onControllerResponse(LogCfgResolver.ControllerClientData clientData) {
            /* 控制器端不理会 */
        }
    }
}
