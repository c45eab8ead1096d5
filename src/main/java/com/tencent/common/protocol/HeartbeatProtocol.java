/*
 * Heartbeat messages. RequestMsg packs a subject string and a sequence id into JSON with no binary
 * part, and decode requires both keys. ResponseMsg carries only an error code and a message. The
 * request and response types are 0x14 and 0x15.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatProtocol {
    /**
     * request
     */
    public static class RequestMsg extends DefaultRequestMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x14;
        
        private static final String MSG_KEY_SUBJECT = "subject";
        /**
         * The key is spelled "sequenceID", and encode and decode must agree on it exactly.
         */
        private static final String MSG_KEY_SEQUENCE_ID = "sequenceID";
        
        public String mSubject;
        public int mSequenceID;
        
        /**
         * The constructor is private, so received heartbeats are built only through decode.
         */
        private RequestMsg(String subject, int sequenceID) {
            mSubject = subject;
            mSequenceID = sequenceID;
        }
        
        public static byte[] encode(byte encodeType, String subject, int sequenceID) throws JSONException {
            JSONObject reqJsonMsg = new JSONObject();
            reqJsonMsg.put(MSG_KEY_SUBJECT, subject);
            reqJsonMsg.put(MSG_KEY_SEQUENCE_ID, sequenceID);
            
            return encodeMsg(encodeType, reqJsonMsg.toString(), null);
        }
        
        public static RequestMsg decode(byte encodeType, byte[] reqMsg) throws JSONException {
            DecodedMsg decodedMsg = decodeMsg(encodeType, reqMsg);
            JSONObject reqJsonMsg = new JSONObject(decodedMsg.mJsonMsg);
            
            String _subject = reqJsonMsg.getString(MSG_KEY_SUBJECT);
            // getInt throws JSONException when the sequence id is missing, so such a heartbeat is
            // rejected.
            int _sequenceID = reqJsonMsg.getInt(MSG_KEY_SEQUENCE_ID);
            
            return new RequestMsg(_subject, _sequenceID);
        }
    }
    
    /**
     * response
     */
    public static class ResponseMsg extends DefaultResponseMsgProtocol {
        public static final short PROTOCOL_TYPE = 0x15;
        /**
         * This constructor is package-private, so only classes in this package create heartbeat
         * responses directly.
         */
        ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
