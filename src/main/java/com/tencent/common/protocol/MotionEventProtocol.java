package com.tencent.common.protocol;

import android.view.MotionEvent.PointerCoords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于控制端把触摸事件发给电视端：动作、鼠标灵敏度、各触点的相对坐标(0~1)和上一事件的延迟
 */
public interface MotionEventProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x3c;

        private final static String MSG_KEY_ACTION = "action";
        private final static String MSG_KEY_SENSITIVITY = "sensitivity";
        private final static String MSG_KEY_POINTERS = "pointers";
        private final static String MSG_KEY_X = "x";
        private final static String MSG_KEY_Y = "y";
        private final static String MSG_KEY_LAST_DELAY_TIME = "lastDelayTime";

        public int mAction;
        public int mMouseSensitivity;
        public PointerCoords[] mPointerCoords;
        public int mLastDelayTime;

        private RequestMsg(int action, int mouseSensitivity, PointerCoords[] pointerCoords, int lastDelayTime) {
            mAction = action;
            mMouseSensitivity = mouseSensitivity;
            mPointerCoords = pointerCoords;
            mLastDelayTime = lastDelayTime;
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg) throws JSONException {
            JSONObject jsonMsg = new JSONObject(decodeMsg(encodeType, msg).mJsonMsg);

            JSONArray pointers = jsonMsg.getJSONArray(MSG_KEY_POINTERS);
            PointerCoords[] pointerCoords = new PointerCoords[pointers.length()];
            for (int i = 0; i < pointerCoords.length; i++) {
                JSONObject pointer = pointers.getJSONObject(i);
                pointerCoords[i] = new PointerCoords();
                pointerCoords[i].x = (float) pointer.getDouble(MSG_KEY_X);
                pointerCoords[i].y = (float) pointer.getDouble(MSG_KEY_Y);
            }
            return new RequestMsg(jsonMsg.getInt(MSG_KEY_ACTION), jsonMsg.getInt(MSG_KEY_SENSITIVITY),
                    pointerCoords, jsonMsg.optInt(MSG_KEY_LAST_DELAY_TIME));
        }
    }
}
