/*
 * RequestMsg carries two axis values and a virtual device id, all as strings in one JSON object,
 * and uses the shared encoder without binary data. decode requires all three keys and throws
 * JSONException when any is missing. The axis values stay strings at both ends, so the sender
 * chooses their text form and the receiver has to parse it. ResponseMsg carries only an error code
 * and a message.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于玩游戏时实现Jmotion event相互转发
 */
public interface JmotionEventProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol {
        /**
         * 0xA0 is 160, which fits in a short; the response uses 0xA1.
         */
        public static final short PROTOCOL_TYPE = (short)0xA0;
        
        private final static String AXIS_X = "AXIS_X";
        private final static String AXIS_Y = "AXIS_Y";
        private final static String VIRTUAL_DEVICEID = "VIRTUAL_DEVICEID";
        
        public String axisx;
        public String axisy;
        public String virtual_deviceid;
        
        
        /**
         * The constructor is private, so received events are built only through decode.
         */
        private RequestMsg(String x, String y, String deviceid ) {
            axisx   = x;
            axisy   = y;
            virtual_deviceid   = deviceid;
        }
        
        // Build msg to bytes
        public static byte[] encode(byte encodeType, String axis_x, String axis_y, String deviceID)
                throws JSONException {
            JSONObject jsonMsg = new JSONObject();

            // The axis values are written as given, and a null argument is put into the JSON
            // object unchanged.
            jsonMsg.put(AXIS_X, axis_x);
            jsonMsg.put(AXIS_Y, axis_y);
            jsonMsg.put(VIRTUAL_DEVICEID, deviceID);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg)
                throws JSONException {
            DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
            
            JSONObject jsonMsg = new JSONObject(decodedMsg.mJsonMsg);

            String axisxstr = jsonMsg.getString(AXIS_X);
            String axisystr = jsonMsg.getString(AXIS_Y);
            String virtual_deviceid = jsonMsg.getString(VIRTUAL_DEVICEID);

            return new RequestMsg(axisxstr, axisystr, virtual_deviceid);
        }
    }
    
    //response
    class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = (short)0xA1;
        
        /**
         * This constructor is package-private, so only classes in this package create these
         * responses directly.
         */
        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
