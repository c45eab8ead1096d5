package com.tencent.common.protocol;

import org.json.JSONException;

/*
 * 该协议用于控制端回报分享结果：错误码 1 为成功，0 为失败
 */
public interface ShareProtocol {
    //response
    class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 1011;

        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }

        // Build msg from bytes
        public static ResponseMsg decode(byte encodeType, byte[] msg) throws JSONException {
            DefaultResponseMsgProtocol response = DefaultResponseMsgProtocol.decode(encodeType, msg);
            return new ResponseMsg(response.mCode, response.mMsg);
        }
    }
}
