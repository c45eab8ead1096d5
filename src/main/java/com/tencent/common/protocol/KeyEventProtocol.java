/*
 * RequestMsg carries a key code and an action byte as JSON numbers and uses the shared encoder
 * without binary data. decode requires both keys and throws JSONException when either is missing.
 * The request and response types are 0x46 and 0x47, and ResponseMsg carries only an error code and
 * a message.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于玩游戏时实现key event相互转发
 */
public interface KeyEventProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x46;
        
        private final static String MSG_KEY_CODE = "code";
        private final static String MSG_KEY_ACTION = "action";
        
        public int mCode;
        public byte mAction;
        
        
        /**
         * The constructor is private, so received key events are built only through decode.
         */
        private RequestMsg(int code, byte action) {
            mCode = code;
            mAction = action;
        }
        
        // Build msg to bytes
        public static byte[] encode(byte encodeType, int code, byte action)
                throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(MSG_KEY_CODE, code);
            // The action byte is stored as a plain JSON number.
            jsonMsg.put(MSG_KEY_ACTION, action);
            
            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg)
                throws JSONException {
            DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
            
            JSONObject jsonMsg = new JSONObject(decodedMsg.mJsonMsg);

            int code = jsonMsg.getInt(MSG_KEY_CODE);
            // The cast keeps only the low 8 bits, so values from -128 to 127 round-trip unchanged
            // and larger numbers wrap.
            byte action = (byte)jsonMsg.getInt(MSG_KEY_ACTION);
            
            return new RequestMsg(code, action);
        }
    }
    
    //response
    class ResponseMsg extends DefaultResponseMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x47;
        
        /**
         * This constructor is package-private, so only classes in this package create key-event
         * responses directly.
         */
        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
