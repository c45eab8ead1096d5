/*
 * Gives foreground code a view of the login session held by the background service, and passes
 * that service's login events on to registered callbacks. Each account getter and each command
 * (login, logout, stop) goes through BgServiceHelper.generalInterface with a numeric operation
 * code and a string argument, so each read is a call to the service. Login progress comes back
 * asynchronously: once registServiceListener has run, type-30 messages reach mMsgListener, which
 * decodes them and hands QR-code and login-result events to the LoginCallback set. A successful
 * login also stores the uin and sends login and installed-game reports before the callbacks run.
 * The callback set is shared across threads and guarded by mLock.
 */
package com.tencent.tvgamehall.login;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.bgservice.login.LoginCallback;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.report.TvHallReportFgHelper;
import com.tencent.tvgamehall.report.TvHallReportInfo;
import com.tencent.tvgamehall.userinfo.UserInfo;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public class TvLoginFgHelper {

    public final static String TAG = TvLoginFgHelper.class.getSimpleName();
    /**
     * Preference key under which saveUserUin stores the uin after a successful login.
     */
    public final static String USER_TAG = "info.mUin";
    /**
     * Guards mLoginListenerList for registration and for every dispatch loop, including the one in
     * logout.
     */
    private Object mLock = new Object();

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile TvLoginFgHelper instance = null;

    /**
     * A set, so registering the same callback twice keeps one entry, and that callback is notified
     * once per event.
     */
    private HashSet<LoginCallback> mLoginListenerList = new HashSet<LoginCallback>();

    private TvLoginFgHelper() {
        TvLog.log(TAG, "contrustor", true);
    }

    public boolean isLogined() {

        // Operation 4 reads the named session field from the background service as a string.
        String resultStr = (BgServiceHelper.getInstance().generalInterface(4,
                "isLogined"));
        // A null reply counts as not logged in. Otherwise Boolean.valueOf yields true only for the
        // text "true", ignoring case.
        boolean isLogined = resultStr == null ? false : Boolean.valueOf(resultStr);

        return isLogined;
    }

    public static TvLoginFgHelper getInstance() {
        if (instance == null) {
            // The first check skips the lock once the instance exists. The second check, inside
            // the lock, stops two threads that both saw null from each building an instance.
            synchronized (TvLoginFgHelper.class) {
                if (instance == null) {
                    instance = new TvLoginFgHelper();
                }
            }
        }
        return instance;
    }

    public boolean isLoginRunning() {
        String resultStr = (BgServiceHelper.getInstance().generalInterface(26,
                "mLoginType"));
        // Boolean.valueOf also maps a null reply to false.
        return Boolean.valueOf(resultStr);
    }

    public int getLoginType() {
        String enumValue = (BgServiceHelper.getInstance().generalInterface(4,
                "mLoginType"));
        TvLog.log(TAG, "getLoginType enumValue=" + enumValue, false);
        // A null reply gives -1. A non-numeric reply makes Integer.valueOf throw
        // NumberFormatException.
        return enumValue == null ? -1 : Integer.valueOf(enumValue);
    }


    public Constant.AccountType getLoginAccountType(){
        int loginType = getLoginType();
        // Type 1 gives ACCOUNT_QQ and 2 gives ACCOUNT_WX. Anything else, including the -1 returned
        // for no reply, gives ACCOUNT_NONE.
        return (loginType == 1)? Constant.AccountType.ACCOUNT_QQ:
                ((loginType == 2)? Constant.AccountType.ACCOUNT_WX: Constant.AccountType.ACCOUNT_NONE);
    }


    public String getImgUrl(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mImgUrl");
    }


    public long getUin(){
        String str = BgServiceHelper.getInstance().generalInterface(
                4,
                "mUin");
        // No reply reads as uin 0, and ProtocolManager.send then passes that 0 on as the uin.
        return str == null ? 0 : Long.valueOf(str);
    }

    public String getOpenId(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mOpenId");
    }

    public String getNick(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mNick");
    }


    public String getUserAccount(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mUserAccount");
    }

    public String getSt(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mSt");
    }


    public String getPSkey(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mPSKey");
    }


    public String getSKey(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mSKey");
    }

    public String getStKey(){
        return BgServiceHelper.getInstance().generalInterface(
                4,
                "mStKey");
    }


    public void registServiceListener() {
        // Must run before login events can arrive. Only type-30 service messages are routed to
        // mMsgListener, which is registered under this class name.
        BgServiceHelper.getInstance().registerBgServiceListener(30, TvLoginFgHelper.class.getName(), mMsgListener);
    }


    public void addLoginResultListener(LoginCallback listener) {
        TvLog.log(TAG, "addLoginResultListener:" + listener, false);
        // Held so that registration cannot change the set while a dispatch loop on another thread
        // is iterating it.
        synchronized (mLock) {
            mLoginListenerList.add(listener);
        }
    }

    public void removeLoginResultListener(LoginCallback listener) {
        TvLog.log(TAG, "removeLoginResultListener:" + listener, false);
        // Removing a callback that was never added leaves the set unchanged.
        synchronized (mLock) {
            mLoginListenerList.remove(listener);
        }
    }

    public void login(boolean isSilent, Constant.AccountType requiredAccountType) {
        TvLog.log(TAG, "login entrance, silent=" + isSilent + ", requiredAccountType=" + requiredAccountType, true);

        String silent = (isSilent == true) ? "1" : "0";
        String accountType = String.valueOf(requiredAccountType.getValue());
        // The service expects "silent&accountType". For example, a silent request for a type whose
        // getValue() is 2 sends "1&2".
        String param = silent + "&" + accountType;

        // Operation 5 starts the login. The result arrives later through mMsgListener, not as a
        // return value.
        BgServiceHelper.getInstance().generalInterface(5,
                param);
    }


    public void fetchQrCode(Constant.AccountType requiredAccountType) {
        // Same as a non-silent login for the given account type.
        login(false, requiredAccountType);
    }


    public void logout() {
        logout(false);
    }

    /**
     * pending: the service logs out half a second later instead of at once.
     */
    public void logout(boolean pending) {
        TvLog.log(TAG, "logout entrance", false);

        // Reporting, the service logout and clearing UserInfo happen only when a session is
        // active. The report goes out before the service call.
        if (isLogined()) {
            reportLogout();
            BgServiceHelper.getInstance().generalInterface(6, pending ? "1" : "0");
            UserInfo.getInstance().clearData();
        }

        // Listeners get onLogout even when no session was active.
        synchronized (mLock) {
            for (LoginCallback cb : mLoginListenerList) {
                if (cb != null) {
                    cb.onLogout();
                }
            }
        }
    }


    public void stopLogin() {
        TvLog.log(TAG, "stopLogin", false);
        BgServiceHelper.getInstance().generalInterface(24,null);
    }

    private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime)
                throws RemoteException {
            TvLog.log(TAG, "onGetMsg: received msg, msgType=" + msgType, false);
            switch (msgType) {
                case 30:{

                    try {
                        StateChangeProtocol.RequestMsg info = StateChangeProtocol.RequestMsg.decode(encodeType, msg);
                        // A null decode result is logged, and the break leaves the switch,
                        // dropping the message.
                        if (info == null) {
                            TvLog.logErr(TAG,
                                    "onGetMsg: StateChangeProtocol.RequestMsg decode FAILED!", true);
                            break;
                        }

                        // State 20 carries a QR code and state 21 the login result. Other states
                        // and subjects are ignored.
                        if (info.mSubject == 2) {
                            if (info.mState == 20) {
                                TvLog.log(TAG, "onGetMsg: receive STATE_LOGIN_GOT_QRCODE", true);

                                dispatchQrCodeMsg(info);

                            } else if (info.mState == 21) {
                                TvLog.log(TAG, "onGetMsg: receive STATE_LOGIN_GOT_HALLTOKEN", true);
                                dispatchLoginResultMsg(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                 break;
                default:
                    break;
            }
        }

        private void dispatchLoginResultMsg(StateChangeProtocol.RequestMsg info) {

            // The payload must have exactly five params: [0] the event name, [1] the account type,
            // [2] the login info JSON, [3] the error code and [4] the error message. Anything else
            // is rejected before any index is read.
            if (info == null || info.mParams == null || info.mParams.length != 5) {
                TvLog.logErr(TAG, "dispatchLoginResultMsg: protocol error  info=" + info, true);
                GameHallUtil.Assert(false);
                return;
            }
            TvLog.log(TAG, "dispatchLoginResultMsg info.mParams[0]=" + info.mParams[0], false);
            // Events other than "login" are dropped without notifying anyone.
            if ("login".equals(info.mParams[0])) {
                LoginInfo loginInfo = null;
                // A null JSON param leaves loginInfo null, and that null is still passed to
                // listeners.
                if (info.mParams[2] != null) {
                    loginInfo = LoginInfo.json2Object(info.mParams[2]);
                }

                int errCode = Integer.valueOf(info.mParams[3]);
                TvLog.log(TAG, "dispatchLoginResultMsg errCode=" + errCode, false);

                // Bookkeeping runs only when the error code is 0 and the login info parsed. It
                // finishes before any listener hears the result.
                if (errCode == 0 && loginInfo != null) {
                    saveUserUin();
                    reportInstalledGame();
                    reportLogin();
                }

                // Listeners are notified of failures too, with the code and message from params
                // [3] and [4]. They run while the set is being iterated, so a callback that adds
                // or removes listeners on this thread makes the HashSet iterator throw
                // ConcurrentModificationException.
                synchronized (mLock) {
                    for (LoginCallback cb : mLoginListenerList) {
                        TvLog.log(TAG, "dispatchLoginResultMsg cb=" + cb, false);
                        if (cb != null) {
                            cb.onLoginResult(Integer.valueOf(info.mParams[1]), loginInfo, errCode, info.mParams[4]);
                        }
                    }
                }
            }
        }

        private void dispatchQrCodeMsg(StateChangeProtocol.RequestMsg info) {
            TvLog.log(TAG, "dispatchQrCodeMsg", true);

            if (info == null || info.mParams == null || info.mParams.length != 5) {
                TvLog.logErr(TAG, "dispatchQrCodeMsg: protocol error  info=" + info, true);
                GameHallUtil.Assert(false);
                return;
            }

            if ("login".equals(info.mParams[0])) {

                // Params [1] and [3] must be numeric, or Integer.valueOf throws.
                int accountType = Integer.valueOf(info.mParams[1]);
                int err = Integer.valueOf(info.mParams[3]);
                String errMsg = info.mParams[4];

                TvLog.log(TAG, "dispatchQrCodeMsg  err:" + err + " errmsg:" + errMsg + " qrPath:" + info.mParams[2], true);

                synchronized (mLock) {
                    for (LoginCallback cb : mLoginListenerList) {
                        if (cb != null) {
                            // Param [2] is passed through unchanged as the QR path.
                            cb.onGetQrCode(accountType, info.mParams[2], err, errMsg);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads the uin from the service, gives it to TLogReporter and saves it under USER_TAG.
     * Nothing is stored when the service reports no session.
     */
    private void saveUserUin() {

        TvLog.log(TAG, "saveUserUin() isLogined() = " + isLogined(), false);
        if (isLogined()) {
            long uin = getUin();
            TLogReporter.setUin(Long.toString(uin));
            TvLog.log(TAG, "saveUserUin info.mUin=" + uin +
                            "  info.mUserAccount=" + getUserAccount(),
                    true);

            SharedPreferencesUtil.saveData(HallApplication.getApplication(),
                    TvLoginFgHelper.USER_TAG,
                    uin);
        }
    }

    /**
     * Sends one GAME_INSTALL_SUCCESS report per installed app. A null list sends none.
     */
    private void reportInstalledGame() {
        List<AppInfo> list = AppManager.getInstance().getInstalledAppList();

        if (list != null) {
            for (AppInfo appInfo : list) {
                TvHallReportFgHelper.getInstance()
                        .report(appInfo.getPackageName(),
                                String.valueOf(appInfo.getTvGameId()),
                                TvHallReportInfo.ReportType.GAME_INSTALL_SUCCESS,
                                true, null);
            }
        }
    }

    private void reportLogin() {
        TvHallReportFgHelper.getInstance().report(null, null, TvHallReportInfo.ReportType.HALL_LOGIN, null);
    }

    private void reportLogout() {
        TvHallReportFgHelper.getInstance().report(null, null, TvHallReportInfo.ReportType.HALL_LOGOUT, null);
    }
}
