package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于通知对端某个主体(subject)的状态(state)已改变，可附带字符串参数
 */
public interface StateChangeProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x1e;

        private final static String MSG_KEY_SUBJECT = "subject";
        private final static String MSG_KEY_STATE = "state";
        private final static String MSG_KEY_PARAMS = "params";

        public int mSubject;
        public short mState;
        public String[] mParams;

        private RequestMsg(int subject, short state, String[] params) {
            mSubject = subject;
            mState = state;
            mParams = params;
        }

        // Build msg to bytes
        public static byte[] encode(byte encodeType, int subject, short state, String[] params)
                throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(MSG_KEY_SUBJECT, subject);
            jsonMsg.put(MSG_KEY_STATE, state);
            putParams(jsonMsg, MSG_KEY_PARAMS, params);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            return new RequestMsg(jsonMsg.getInt(MSG_KEY_SUBJECT), (short) jsonMsg.getInt(MSG_KEY_STATE),
                    getParams(jsonMsg, MSG_KEY_PARAMS));
        }
    }
}
