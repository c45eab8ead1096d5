package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于电视端请求控制端为某个游戏(appId)授权；应答带回 openId、accessToken 和 payToken
 */
public interface OpenLoginProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x6e;

        private final static String MSG_KEY_APP_ID = "appId";
        private final static String MSG_KEY_USE_TOKEN_CACHE = "useTokenCache";

        // Build msg to bytes
        public static byte[] encode(byte encodeType, int appId, boolean useTokenCache) throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(MSG_KEY_APP_ID, appId);
            jsonMsg.put(MSG_KEY_USE_TOKEN_CACHE, useTokenCache);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }
    }

    //response
    class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x6f;

        private final static String MSG_KEY_APP_ID = "appId";
        private final static String MSG_KEY_OPEN_ID = "openId";
        private final static String MSG_KEY_ACCESS_TOKEN = "accessToken";
        private final static String MSG_KEY_PAY_TOKEN = "payToken";
        private final static String MSG_KEY_USER_CANCELED = "userCanceled";

        public int mAppId;
        public String mOpenId;
        public String mAccessToken;
        public String mPayToken;
        public boolean mUserCanceled;

        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }

        // Build msg from bytes
        public static ResponseMsg decode_2(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            ResponseMsg response = new ResponseMsg((short) jsonMsg.getInt(MSG_KEY_CODE), jsonMsg.optString(MSG_KEY_MSG));
            response.mAppId = jsonMsg.optInt(MSG_KEY_APP_ID);
            response.mOpenId = jsonMsg.optString(MSG_KEY_OPEN_ID, null);
            response.mAccessToken = jsonMsg.optString(MSG_KEY_ACCESS_TOKEN, null);
            response.mPayToken = jsonMsg.optString(MSG_KEY_PAY_TOKEN, null);
            response.mUserCanceled = jsonMsg.optBoolean(MSG_KEY_USER_CANCELED);
            return response;
        }
    }
}
