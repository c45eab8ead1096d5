/*
 * Gives the UI side a single shared front for login state held by a background service. Getters
 * send a field name through BgServiceHelper.generalInterface with code 4 and parse the string that
 * comes back, while login and logout send codes 5 and 6. Service messages reach one AIDL stub, and
 * only after registServiceListener has registered it for message types 101 and 30. Login results
 * and logout notices go out to registered listeners while the shared listener set is locked.
 */
package com.tencent.tvgamehall.login;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.LoginProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import java.util.HashSet;

import org.json.JSONException;

public class TvForegroundLoginHelper {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private volatile static TvForegroundLoginHelper instance;

    public static final String TAG = TvForegroundLoginHelper.class.getSimpleName();

    /**
     * The binder callback and the public methods all use this set while synchronized on it. Being
     * a HashSet, adding the same listener twice keeps only one entry.
     */
    private HashSet<ITvLoginResultListener> mListenerList = new HashSet<ITvLoginResultListener>();

    /**
     * Listeners run on the thread that delivers onGetMsg, inside the lock. A listener must not add
     * or remove listeners from its callback, because the set is being iterated at that moment.
     */
    private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime) throws RemoteException {
            TvLog.log(TAG, "onGetMsg: received msg, msgType="+msgType, false);
            switch (msgType) {
                // login response
                case 101:
                    TvLog.log(TAG, "onGetMsg: received login resp", true);
                    try {
                        LoginProtocol.ResponseMsg info = LoginProtocol.ResponseMsg.decode(encodeType, msg);
                        // A null decode result ends handling without notifying anyone. A
                        // JSONException is printed and also skips notification.
                        if (info == null) {
                            TvLog.logErr(TAG, "onGetMsg: LoginProtocol.ResponseMsg decode FAILED!", true);
                            return;
                        }

                        TvLog.log(TAG, "onGetMsg: LoginProtocol.ResponseMsg userCanceled=" + info.mUserCanceled, true);

                        synchronized (mListenerList) {
                            for (ITvLoginResultListener lister : mListenerList) {
                                lister.onLoginResult(info.mUserCanceled, info.mCode);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // state change request
                case 30:
                    try {
                        StateChangeProtocol.RequestMsg info = StateChangeProtocol.RequestMsg.decode(encodeType, msg);
                        if (info == null) {
                            TvLog.logErr(TAG, "onGetMsg: StateChangeProtocol.RequestMsg decode FAILED!", true);
                            return;
                        }

                        // Only subject 3 together with state 10 counts as a logout; every other
                        // state change request is ignored.
                        if (info.mSubject == 3 && info.mState == 10) {
                            TvLog.logErr(TAG, "onGetMsg: receive logout from controller", true);

                            synchronized (mListenerList) {
                                for (ITvLoginResultListener lister : mListenerList) {
                                    lister.onLogout();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isLogined() {
        String isLogin = BgServiceHelper.getInstance().generalInterface(4, "isLogined");
        // A null reply maps to false. Boolean.valueOf returns true only for "true", ignoring case,
        // so any other text also gives false.
        return isLogin == null ? false : Boolean.valueOf(isLogin).booleanValue();
    }

    public static TvForegroundLoginHelper getInstance() {
        if (instance == null) {
            synchronized (TvForegroundLoginHelper.class) {
                // The second null check stops two threads that both passed the first check from
                // creating two instances.
                if (instance == null) {
                    instance = new TvForegroundLoginHelper();
                }
            }
        }

        return instance;
    }

    private TvForegroundLoginHelper() {
        TvLog.log(TAG, "contrustor", true);
    }

    public Constant.AccountType getAccountType() {
        String type = BgServiceHelper.getInstance().generalInterface(4, "mAccountType");
        // A null or empty reply maps to ACCOUNT_NONE. Any other text must exactly match an enum
        // constant name, or valueOf throws IllegalArgumentException.
        return TextUtils.isEmpty(type) ? Constant.AccountType.ACCOUNT_NONE :  Constant.AccountType.valueOf(type);
    }

    public String getImgUrl() {
        return BgServiceHelper.getInstance().generalInterface(4, "mImgUrl");
    }

    public long getUin() {
        String uin = BgServiceHelper.getInstance().generalInterface(4, "mUin");
        // A null reply gives 0, and "12345" gives 12345L. An empty or non-numeric string throws
        // NumberFormatException.
        return uin == null ? 0 : Long.valueOf(uin).longValue();
    }

    public String getOpenId() {
        return BgServiceHelper.getInstance().generalInterface(4, "mOpenId");
    }

    public String getNick() {
        return BgServiceHelper.getInstance().generalInterface(4, "mNick");
    }

    public String getSt() {
        return BgServiceHelper.getInstance().generalInterface(4, "mSt");
    }

    public String getPSkey() {
        return BgServiceHelper.getInstance().generalInterface(4, "mPSkey");
    }

    public String getSkey() {
        return BgServiceHelper.getInstance().generalInterface(4, "mSkey");
    }

    public String getStKey() {
        return BgServiceHelper.getInstance().generalInterface(4, "mStKey");
    }

    public void registServiceListener() {
        // The same stub is registered for both message types, with this class's name as the key.
        BgServiceHelper.getInstance().registerBgServiceListener(101, TvForegroundLoginHelper.class.getName(), mMsgListener);
        BgServiceHelper.getInstance().registerBgServiceListener(30, TvForegroundLoginHelper.class.getName(), mMsgListener);
    }

    public void addLoginResultListener(ITvLoginResultListener listener) {
        TvLog.log(TAG, "addLoginResultListener: entrance", true);
        synchronized (mListenerList) {
            mListenerList.add(listener);
        }
    }

    public void removeLoginResultListener(ITvLoginResultListener listener) {
        synchronized (mListenerList) {
            mListenerList.remove(listener);
        }
    }

    public void login(boolean silent, Constant.AccountType requiredAccountType) {
        TvLog.log(TAG, "login entrance, silent=" + silent + ", requiredAccountType=" + requiredAccountType +
                ", connectionid=" + UIConnectionManager.getInstance().getConnectionId(),true);

        // The parameter joins the silent flag and the account type's numeric value with "&". For
        // example, silent true with a type whose getValue is 2 sends "1&2".
        String param = (silent ? "1" : "0") + "&" + String.valueOf(requiredAccountType.getValue());
        BgServiceHelper.getInstance().generalInterface(5, param);
    }

    public void logout(boolean pending) {
        TvLog.log(TAG, "logout entrance, pending=" + pending, false);

        // When pending is false, listeners hear onLogout here before the service is told "0". When
        // pending is true, no listener is called in this method and only "1" is sent.
        if (!pending) {
            synchronized (mListenerList) {
                for (ITvLoginResultListener lister : mListenerList) {
                    lister.onLogout();
                }
            }
        }

        BgServiceHelper.getInstance().generalInterface(6, pending ? "1" : "0");
    }

    public interface ITvLoginResultListener {
        /**
         * The values passed here are userCanceled and mCode from a decoded type 101 response.
         */
        public void onLoginResult(boolean userCanceled, int errCode);
        public void onLogout();
    }
}
