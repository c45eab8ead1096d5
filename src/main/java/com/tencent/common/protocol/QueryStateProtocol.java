package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于查询某个目标(target)的状态(state)；应答带回主体(subject)、状态和字符串参数
 */
public interface QueryStateProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x32;

        private final static String MSG_KEY_TARGET = "target";
        private final static String MSG_KEY_STATE = "state";
        private final static String MSG_KEY_PARAMS = "params";

        public int mTarget;
        public short mState;
        public String[] mParams;

        private RequestMsg(int target, short state, String[] params) {
            mTarget = target;
            mState = state;
            mParams = params;
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            return new RequestMsg(jsonMsg.getInt(MSG_KEY_TARGET), (short) jsonMsg.getInt(MSG_KEY_STATE),
                    getParams(jsonMsg, MSG_KEY_PARAMS));
        }
    }

    //response
    class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x33;

        private final static String MSG_KEY_SUBJECT = "subject";
        private final static String MSG_KEY_STATE = "state";
        private final static String MSG_KEY_PARAMS = "params";

        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }

        // Build msg to bytes
        public static byte[] encode(byte encodeType, short errCode, String errMsg, int subject, short state,
                String[] params) throws JSONException {
            JSONObject jsonMsg = toJson(errCode, errMsg);
            jsonMsg.put(MSG_KEY_SUBJECT, subject);
            jsonMsg.put(MSG_KEY_STATE, state);
            putParams(jsonMsg, MSG_KEY_PARAMS, params);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }
    }
}
