/*
 * Defines the message pair that carries a single string between the controller and the TV.
 * RequestMsg puts the string under the "intent" field of a JSON object and passes it to the shared
 * encoder with no binary part. decode reverses this and throws JSONException when that field is
 * missing. ResponseMsg carries only an error code and a message.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于controller与tv端之间发送通用请求
 */
public interface CommonIntentProtocol {
    public static final String TAG = CommonIntentProtocol.class.getSimpleName(); 
    
    /**
     * request
     */
    public static class RequestMsg extends DefaultRequestMsgProtocol {
        /**
         * The matching response uses the next value, 0x5b.
         */
        public static final short PROTOCOL_TYPE = 0x5a;
        
        private final static String MSG_KEY_MSG = "intent";
        
        public String mMsg;
        
        RequestMsg(String msg) {
            mMsg = msg;
        }
        
        public static byte[] encode(byte encodeType, String msg) throws JSONException {
            JSONObject reqJsonMsg = new JSONObject();
            
            reqJsonMsg.put(MSG_KEY_MSG, msg);
            
            return encodeMsg(encodeType, reqJsonMsg.toString(), null);
        }
        
        /**
         * encodeType is a boxed Byte that is unboxed when passed to decodeMsg, so a null argument
         * throws NullPointerException.
         */
        public static RequestMsg decode(Byte encodeType, byte[] reqMsg) throws JSONException {
            DecodedMsg decodedMsg = decodeMsg(encodeType, reqMsg);
            JSONObject reqJsonMsg = new JSONObject(decodedMsg.mJsonMsg);
            
            String _msg = reqJsonMsg.getString(MSG_KEY_MSG);
            
            return new RequestMsg(_msg);
        }
    }
    
    /**
     * response
     */
    public static class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x5b;
        public ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
