package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有应答消息的基类：错误码和错误信息。子类继承 encode/decode，需要更多字段时自带编解码。
 */
public class DefaultResponseMsgProtocol extends DefaultMsgProtocol {
    protected final static String MSG_KEY_CODE = "code";
    protected final static String MSG_KEY_MSG = "msg";

    public short mCode;
    public String mMsg;

    public DefaultResponseMsgProtocol(short errCode, String errMsg) {
        mCode = errCode;
        mMsg = errMsg;
    }

    /** 只含错误码和错误信息的 JSON，子类在其上添加字段。 */
    protected static JSONObject toJson(short errCode, String errMsg) throws JSONException {
        JSONObject jsonMsg = new JSONObject();
        jsonMsg.put(MSG_KEY_CODE, errCode);
        jsonMsg.put(MSG_KEY_MSG, errMsg);
        return jsonMsg;
    }

    public static byte[] encode(byte encodeType, short errCode, String errMsg) throws JSONException {
        return encodeMsg(encodeType, toJson(errCode, errMsg).toString(), null);
    }

    public static DefaultResponseMsgProtocol decode(byte encodeType, byte[] msg) throws JSONException {
        JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);
        return new DefaultResponseMsgProtocol((short) jsonMsg.getInt(MSG_KEY_CODE), jsonMsg.optString(MSG_KEY_MSG));
    }
}
