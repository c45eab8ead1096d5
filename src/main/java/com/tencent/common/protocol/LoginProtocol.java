package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于控制端回报登录结果：错误码、错误信息和用户是否取消
 */
public interface LoginProtocol {
    //response
    class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x65;

        private final static String MSG_KEY_USER_CANCELED = "userCanceled";

        public boolean mUserCanceled;

        private ResponseMsg(short errCode, String errMsg, boolean userCanceled) {
            super(errCode, errMsg);
            mUserCanceled = userCanceled;
        }

        // Build msg from bytes
        public static ResponseMsg decode(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            return new ResponseMsg((short) jsonMsg.getInt(MSG_KEY_CODE), jsonMsg.optString(MSG_KEY_MSG),
                    jsonMsg.optBoolean(MSG_KEY_USER_CANCELED));
        }
    }
}
