/*
 * Carries the result of one login: its type, result code and message, account and profile data,
 * and several session strings. It converts these to and from a JSON string keyed by field name.
 * copy builds a new instance through the full constructor from the same twelve values that
 * object2Json writes.
 */
package com.tencent.tvgamehall.login;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {
    /**
     * These are login type codes for mLoginType. LoginUtil maps QQ and WX to server and Constant
     * account types and maps any other value to its default case.
     */
    public static final short TYPE_LOGIN_NONE = -1;
    public static final short TYPE_LOGIN_QQ = 1;
    public static final short TYPE_LOGIN_WX = 2;

    /**
     * These defaults, QQ type and result -1, hold only for new objects. json2Object does not keep
     * them when a key is missing, because optInt gives 0.
     */
    public short mLoginType = TYPE_LOGIN_QQ;
    public int mLoginResult = -1;
    public String mLoginResultMsg;
    public String mUserAccount;
    public long mUin;
    public String mSt;
    public String mStKey;
    public String mSKey = null;
    public String mPSKey = null;
    public String mSid = null;
    public String mNick;
    public String mImgUrl;
    public String mAppId;

    public LoginInfo() {
    }

    /**
     * The parameters come in a different order from the fields: nick and image URL come before the
     * uin, and the session strings follow in field order. copy passes its values in this order.
     */
    public LoginInfo(short _t, int _lr, String _msg, String _ua, String _nk, String _iu, long _uin, String _st, String _tk, String _sk, String _pk, String _si) {
        this.mLoginType = _t;
        this.mLoginResult = _lr;
        this.mLoginResultMsg = _msg;
        this.mUserAccount = _ua;
        this.mNick = _nk;
        this.mImgUrl = _iu;
        this.mUin = _uin;
        this.mSt = _st;
        this.mStKey = _tk;
        this.mSKey = _sk;
        this.mPSKey = _pk;
        this.mSid = _si;
    }

    public static String object2Json(LoginInfo object) {
        String strJson = null;
        if (object != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("mLoginType", object.mLoginType);
                json.put("mLoginResult", object.mLoginResult);
                json.put("mLoginResultMsg", object.mLoginResultMsg);
                json.put("mUserAccount", object.mUserAccount);
                json.put("mNick", object.mNick);
                json.put("mImgUrl", object.mImgUrl);
                json.put("mUin", object.mUin);
                json.put("mSt", object.mSt);
                json.put("mStKey", object.mStKey);
                json.put("mSKey", object.mSKey);
                json.put("mPSKey", object.mPSKey);
                json.put("mSid", object.mSid);
                strJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strJson;
    }

    public static LoginInfo json2Object(String strJson) {
        LoginInfo object = null;
        // A null or empty string returns null without parsing. A non-empty string that is not a
        // JSON object is caught and also yields null.
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject jobj = new JSONObject(strJson);
                object = new LoginInfo();
                // A missing numeric key reads as 0, so JSON without mLoginType gives type 0, which
                // matches none of the TYPE_ constants. A missing mUin likewise gives 0.
                object.mLoginType = (short) jobj.optInt("mLoginType");
                object.mLoginResult = jobj.optInt("mLoginResult");
                object.mLoginResultMsg = jobj.optString("mLoginResultMsg");
                object.mUserAccount = jobj.optString("mUserAccount");
                object.mNick = jobj.optString("mNick");
                object.mImgUrl = jobj.optString("mImgUrl");
                object.mUin = jobj.optLong("mUin");
                object.mSt = jobj.optString("mSt");
                object.mStKey = jobj.optString("mStKey");
                object.mSKey = jobj.optString("mSKey");
                object.mPSKey = jobj.optString("mPSKey");
                object.mSid = jobj.optString("mSid");
            } catch (JSONException e) {
                object = null;
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Returns a new instance built from the twelve constructor values. The String fields are
     * shared rather than duplicated, which String immutability allows.
     */
    public LoginInfo copy() {
        return new LoginInfo(this.mLoginType, this.mLoginResult, this.mLoginResultMsg, this.mUserAccount, this.mNick, this.mImgUrl, this.mUin, this.mSt, this.mStKey, this.mSKey, this.mPSKey, this.mSid);
    }

}
