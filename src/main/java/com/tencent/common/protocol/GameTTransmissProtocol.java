/*
 * RequestMsg puts an opaque content string under a single JSON key and passes it to the shared
 * encoder without binary data. decode requires that key and throws JSONException when it is
 * absent. The request and response types are 0x8C and 0x8D, and ResponseMsg carries only an error
 * code and a message.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制端发送给tv端，由tv端转到各自app
 *
 */
public class GameTTransmissProtocol {
    public static class RequestMsg extends DefaultRequestMsgProtocol {
        private final static String GameTTransmissionContent = "GameTTransmissionContent";
        public static final short PROTOCOL_TYPE = 0x8C;
        public String mProtocolContent;
        
        /**
         * The constructor is private, so decode is the only way to get a RequestMsg from received
         * bytes.
         */
        private RequestMsg(String content) {
            mProtocolContent = content;
        }
        
        public static byte[] encode(byte encodeType, String content) throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(GameTTransmissionContent, content);
            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg)
                throws JSONException {
            DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
            JSONObject jsonMsg = new JSONObject(decodedMsg.mJsonMsg);
            // The content is returned as received; this class does not parse it further.
            String protocolContent = jsonMsg.getString(GameTTransmissionContent);
            return new RequestMsg(protocolContent);
        }
    }
    
    public static class ResponseMsg extends DefaultResponseMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x8D;
        
        public ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
