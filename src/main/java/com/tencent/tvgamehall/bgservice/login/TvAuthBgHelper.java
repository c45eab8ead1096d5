/*
 * Singleton that starts, silently retries and stops game authorization by routing each request on
 * account type to a QQ or WX helper. Both helpers report through one shared callback, which packs
 * the outcome into a string array, encodes it with StateChangeProtocol and hands it to MsgCenter
 * under the current connection id. QQ authorizes directly with a numeric app id, while WX starts
 * by fetching a QR code whose result comes back through onGetQrCode.
 */
package com.tencent.tvgamehall.bgservice.login;

import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.bgservice.login.qq.QQAuthHelper;
import com.tencent.tvgamehall.bgservice.login.wx.WXAuthHelper;
import com.tencent.tvgamehall.login.GameTokenInfo;

import org.json.JSONException;

/**
 * 后台服务授权辅助类
 */
public class TvAuthBgHelper {
    private static final String TAG = TvAuthBgHelper.class.getSimpleName();
    private QQAuthHelper mQQAuthHelper;
    private WXAuthHelper mWxAuthHelper;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile TvAuthBgHelper sInstance;

    public static TvAuthBgHelper getInstance() {
        if (sInstance == null) {
            synchronized (TvAuthBgHelper.class) {
                if (sInstance == null) {
                    sInstance = new TvAuthBgHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Field initializers run before this body, so mAuthCallback is already set here although it is
     * declared further down.
     */
    private TvAuthBgHelper() {
        mQQAuthHelper = new QQAuthHelper();
        mWxAuthHelper = new WXAuthHelper();
        mQQAuthHelper.setAuthCallback(mAuthCallback);
        mWxAuthHelper.setAuthCallback(mAuthCallback);
    }

    /**
     * Returns true whatever the account type, even when neither helper is called; the QQ path
     * parses gameAppId with Long.valueOf, which throws NumberFormatException on non-numeric text.
     */
    public boolean  auth(int accountType, String gameAppId) {
        TvLog.log(TAG, "auth accountType="+accountType+" gameAppId="+gameAppId, false);
        if (accountType == Constant.AccountType.ACCOUNT_QQ.getValue()) {
            mQQAuthHelper.auth(Long.valueOf(gameAppId));
        }

        if (accountType == Constant.AccountType.ACCOUNT_WX.getValue()) {
            mWxAuthHelper.getQrCode(gameAppId);
        }

        return true;
    }

    public boolean silentAuth(int accountType, String userAccount, String gameAppId) {
        TvLog.log(TAG, "silentAuth accountType="+accountType+" gameAppId="+gameAppId+" lastAccount="+userAccount, false);
        // Stays false for any account type other than QQ, since silent auth is routed only to the
        // QQ helper.
        boolean  ret = false;
        if (accountType == Constant.AccountType.ACCOUNT_QQ.getValue()) {
            ret = mQQAuthHelper.silentAuth(userAccount,Long.valueOf(gameAppId).longValue());
        }
        return ret;
    }

    public void stopAuth(int accountType, String userAccount) {
        TvLog.log(TAG, "stopAuth accountType="+accountType+" userAccount="+userAccount, false);
        if (accountType == Constant.AccountType.ACCOUNT_QQ.getValue()) {
            mQQAuthHelper.stopAuth(userAccount);
        }
        if (accountType == Constant.AccountType.ACCOUNT_WX.getValue()) {
            mWxAuthHelper.stopAuth();
        }
    }

    private AuthCallback mAuthCallback = new AuthCallback() {
        @Override
        public void onGetQrCode(int accountType, String qrcodeImgPath, int ret, String msg) {
            // The same encodeType goes to encode and to handleMessage so both sides agree on the
            // format.
            byte encodeType = 0;
            try {
                // Field order is tag, account type, QR image path, return code, message.
                String[] param = {"auth", String.valueOf(accountType), qrcodeImgPath,
                        Integer.toString(ret), msg};
                byte[] rspMsg = StateChangeProtocol.RequestMsg.encode(encodeType,
                        2,(short) 20,param);
                MsgCenter.getInstance().handleMessage(ConnectionManager.getInstance().getConnectionId(),
                        (short) 30,encodeType,rspMsg, 0L,0L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthResult(int accountType, String gameAppId, GameTokenInfo tokenInfo, int ret, String msg, int gameState) {
            String strAccountType = String.valueOf(accountType);
            // Unlike the QR code message, ret and msg come before the app id, then token info as
            // JSON and game state; encoded under code 22 instead of 20.
            String[] param = {"auth", strAccountType, Integer.toString(ret), msg, gameAppId,
                    GameTokenInfo.object2Json(tokenInfo), String.valueOf(gameState)};
            try {
                TvLog.log(TAG,"onAuthResult ret="+ret, true);
                byte encodeType = 0;
                byte[] rspMsg = StateChangeProtocol.RequestMsg.encode(encodeType, 2,(short) 22, param);
                MsgCenter.getInstance().handleMessage(ConnectionManager.getInstance().getConnectionId(), (short) 30,encodeType,rspMsg,0L,0L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
