package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于请求对端把某个目标(target)设为某个状态(state)，可附带字符串参数
 */
public interface SetStateProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x28;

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

        // Build msg to bytes
        public static byte[] encode(byte encodeType, int target, short state, String[] params)
                throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(MSG_KEY_TARGET, target);
            jsonMsg.put(MSG_KEY_STATE, state);
            putParams(jsonMsg, MSG_KEY_PARAMS, params);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            return new RequestMsg(jsonMsg.getInt(MSG_KEY_TARGET), (short) jsonMsg.getInt(MSG_KEY_STATE),
                    getParams(jsonMsg, MSG_KEY_PARAMS));
        }
    }
}
