package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于握手之前控制端探测电视端：请求带控制端版本号，应答的错误信息里是电视端的设备描述
 */
public interface PreConnectionProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x00;

        private final static String MSG_KEY_VERSION_CODE = "versionCode";

        public int mVersionCode;

        private RequestMsg(int versionCode) {
            mVersionCode = versionCode;
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            return new RequestMsg(jsonMsg.optInt(MSG_KEY_VERSION_CODE));
        }
    }

    //response
    class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x01;

        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
