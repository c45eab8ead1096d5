/*
 * Builds and posts one report request. It gathers device identifiers, the login account when
 * logged in, the channel, the event fields and a timestamp in seconds into an ordered list of
 * key/value pairs. It then appends a "sign" value and posts asynchronously to the Get_TvHallReport
 * URL, and the caller's listener receives the response. Null strings become "", so every key is
 * always sent.
 */
package com.tencent.tvgamehall.bgservice.report;

import android.content.Context;
import android.util.Base64;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.login.TvLoginBgHelper;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class TvHallReporter
{

    private static final String TAG = "TvHallReporter";

    private String checkValue(String s)
    {
        return (null == s) ? "" : s;
    }

    /**
     * Base64 of the string's bytes in the platform default charset; NO_WRAP keeps the result on
     * one line with no trailing newline.
     */
    private String encode(String s)
    {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    private static final String KEY_UUID = "uuid";
    private static final String KEY_MAC = "mac";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_PKG_NAME = "pkgname";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_GAMEID = "tvgameid";
    private static final String KEY_IS_STOCK = "is_stock";
    private static final String KEY_EVENT_ID = "eventid";
    private static final String KEY_REVERSE = "reverse";
    private static final String KEY_SIGNATURE = "sign";
    private static final String KEY_REPORT_TIME = "report_time";

    private ArrayList<TvGameHallHttpClient.ParamsPair> composePostParams(String mac, String imei, String uuid, String uin,
            String userAccount, int accountType, String pkgName, String tvGameId,
            boolean isStock, int actionid, long report_time, String reverse)
    {
        // Normalizing first matters for the signature: appending a null String to a StringBuilder
        // would insert the literal text "null".
        mac = checkValue(mac);
        imei = checkValue(imei);
        uuid = checkValue(uuid);
        uin = checkValue(uin);
        userAccount = checkValue(userAccount);
        tvGameId = checkValue(tvGameId);
        pkgName = checkValue(pkgName);
        reverse = checkValue(reverse);
        ArrayList<TvGameHallHttpClient.ParamsPair> postParams = new ArrayList<TvGameHallHttpClient.ParamsPair>();

        int channel = Util.getChannelId();
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_MAC, mac));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_IMEI, imei));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_UUID, uuid));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_ACCOUNT, userAccount));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_ACCOUNT_TYPE, String.valueOf(accountType)));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_PKG_NAME, pkgName));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_CHANNEL, String.valueOf(channel)));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_GAMEID, tvGameId));
        // The boolean is sent as "1" or "0".
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_IS_STOCK, String.valueOf(isStock ? 1 : 0)));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_EVENT_ID, String.valueOf(actionid)));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_REPORT_TIME, String.valueOf(report_time)));
        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_REVERSE, reverse));

        StringBuilder sb = new StringBuilder();
        // The signed text is the fields joined in a fixed order with no separators; imei, pkgname,
        // channel, is_stock and reverse are not included. For example, mac "m", uuid "u", account
        // "", type 0, game "7", event 3 and time 100 give "mu073100", and the server must rebuild
        // it in this same order.
        sb.append(mac).append(uuid).append(userAccount).append(accountType).append(tvGameId).append(actionid).append(report_time);

        String signstr = sb.toString();
        String signEncoded = encode(signstr);

        postParams.add(new TvGameHallHttpClient.ParamsPair(KEY_SIGNATURE, signEncoded));

        return postParams;
    }

    private void reportAsync(String url, List<TvGameHallHttpClient.ParamsPair> postParams, TvGameHallHttpClient.OnResponseListener listener)
    {
        TvLog.log(TAG," reportAsync url = "+url, false);
        TvGameHallHttpClient.getInstance().executePost(listener, url, null, postParams);
    }

    public void report(String pkgName, String tvGameId, int type, boolean isStock, String reverse, TvGameHallHttpClient.OnResponseListener listener){
        Context context = ComponentContext.getContext();
        String mac = Util.getMac(context);
        String imei;
        try
        {
            imei = Util.getImei(context);
        }
        catch (Throwable e)
        {
            imei = null;
            e.printStackTrace();
        }
        final String uuid = Util.getUUID(context);
        String userIdentify = null;
        String userAccount = null;
        int accountType = 0;

        // When not logged in, the account is sent as "" and the account type as 0.
        if (TvLoginBgHelper.getInstance().isLogined())
        {
            LoginInfo loginInfo = TvLoginBgHelper.getInstance().getLoginInfo();
            userIdentify = String.valueOf(loginInfo.mUin);
            userAccount = loginInfo.mUserAccount;
            accountType = LoginUtil.convertToServerAccountType(loginInfo.mLoginType);
        }
        // The timestamp is in seconds; the same value goes into report_time and into the
        // signature.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_TvHallReport);
        ArrayList<TvGameHallHttpClient.ParamsPair> posstParams = composePostParams(mac, imei,
                uuid, userIdentify, userAccount, accountType, pkgName, tvGameId, isStock, type, currentTimestamp, reverse);
        TvLog.log(TAG, "report url=" + url + " type=" + type, false);

        reportAsync(url, posstParams, listener);
    }

}
