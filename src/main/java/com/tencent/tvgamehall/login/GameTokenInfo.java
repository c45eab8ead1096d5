/*
 * Holds one account's token fields for a game and converts them to and from a flat JSON string
 * whose keys match the field names. TvAuthFgHelper decodes such a string from an auth result
 * message and hands the object to each registered callback.
 */
package com.tencent.tvgamehall.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录获取到的Token
 * 适用于 微信 和 QQ两种账号
 *
 */
public class GameTokenInfo {
	
	/* 游戏APPID
	 */
	public String appId;
	/* 用户的openId
	 */
	public String openId;
	/* 用户的accessToken
	 */
	public String accessToken;
	/* 用户的payToken
	 */
	public String payToken;
	/* 微信返回的认证code
	 */
	public String wxAuthCode;
	/* QQ账号
	 */
	public String qqAccount;
	/* 用户的昵称
	 */
	public String nickName;
	/* 用户的头像url
	 */
	public String headImgUrl;
	

	/**
	 * Returns null for a null object or if building the JSON throws. The Android org.json put
	 * removes a key whose value is null, so unset fields are simply absent from the string.
	 */
	public static String object2Json(GameTokenInfo object) {
		String strJson = null;
		if(object != null) {
			try {
                JSONObject json = new JSONObject();
                json.put("appId", object.appId);
                json.put("openId", object.openId);
                json.put("accessToken", object.accessToken);
                json.put("payToken", object.payToken);
                json.put("wxAuthCode", object.wxAuthCode);
                json.put("qqAccount", object.qqAccount);
                json.put("nickName", object.nickName);
                json.put("headImgUrl", object.headImgUrl);
                strJson = json.toString();
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
		return strJson;
	}
    /**
     * Returns null for null input or for text that is not a JSON object, such as an empty string.
     * optString turns a missing key into an empty string, so a field that was null before
     * object2Json comes back as "".
     */
    public static GameTokenInfo json2Object(String strJson) {
    	GameTokenInfo object = null;
        if(strJson != null) {
            try {
            	JSONObject jobj = new JSONObject(strJson);
                object = new GameTokenInfo();
                object.appId = jobj.optString("appId");
                object.openId = jobj.optString("openId");
                object.accessToken = jobj.optString("accessToken");
                object.payToken = jobj.optString("payToken");
                object.wxAuthCode = jobj.optString("wxAuthCode");
                object.qqAccount = jobj.optString("qqAccount");
                object.nickName = jobj.optString("nickName");
                object.headImgUrl = jobj.optString("headImgUrl");
            } catch (JSONException e) {
                object = null;
                e.printStackTrace();
            }
        }
        return object;
    }
}
