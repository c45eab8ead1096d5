/*
 * Defines the handshake the controller sends to the TV. It carries the package, channel id,
 * signature, version code, device id, brand, model, OS, app type and UDP port, and the class lists
 * the error codes defined for the handshake. encode writes every field into one JSON object for
 * the shared encoder. decode reads them back: a missing channel id becomes 0, a missing device id
 * becomes a fixed placeholder, and any other missing field throws JSONException. ResponseMsg
 * carries an error code and a message.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 主要用于校验控制端合法性
 */
public interface HandshakeProtocol {
    /**
     * The codes are shorts to match the errCode parameter that ResponseMsg takes.
     */
    interface ErrCode {
        /** 成功 */
        short TYPE_OK = 0;
        /** 反序列化错误 */
        short TYPE_DECODE_ERR = 1;
        /** 已有一个控制端连接 */
        short TYPE_CONNECTED_ERR = 2;
        /** 签名不正确 */
        short TYPE_SIGNED_ERR = 3;
        /** controller退到后台 */
        short TYPE_BACKGROUND_ERR = 4;
        /** 超时 */
        short TYPE_TIMEOUT_ERR = 5;
    }
    
    //request
    class RequestMsg extends DefaultRequestMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x0a;
        private final static String MSG_KEY_PACKAGE = "package";
        private final static String MSG_KEY_CHANNEL_ID = "channelId";
        private final static String MSG_KEY_SIGNATURE = "signature";
        private final static String MSG_KEY_VERSION_CODE = "versionCode";
        private final static String MSG_KEY_DEVICE_ID = "deviceId";
        private final static String MSG_KEY_BRAND = "brand";
        private final static String MSG_KEY_MODEL = "model";
        private final static String MSG_KEY_OS = "os";
        private final static String MSG_KEY_APP_TYPE = "appType";
        private final static String MSG_KEY_UDP_PORT = "udpPort";
        
        public String mPackageName;
        /**
         * The only constructor overwrites this initializer, so a decoded message never keeps 1001.
         */
        public int mChannelId = 1001;
        public String mSignature;
        public int mVersionCode;
        public String mDeviceId;
        public String mBrand;
        public String mModel;
        public String mOs;
        public byte mAppType;
        public int mUdpPort;
        
        
        private RequestMsg(String pkgName, int channelId, String signature, int versionCode, String deviceId, 
                String brand, String model, String os, byte appType, int udpPort) {
            mPackageName = pkgName;
            mChannelId = channelId;
            mSignature = signature;
            mVersionCode = versionCode;
            mDeviceId = deviceId;
            mBrand = brand;
            mModel = model;
            mOs = os;
            mAppType = appType;
            mUdpPort = udpPort;
        }
        
        // 控制端 Build msg to bytes
        public static byte[] encode(byte encodeType, String pckName, int channelId, String signature, int versionCode, String deviceId, 
                String brand, String model, String os, byte appType, int udpPort)
                throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(MSG_KEY_PACKAGE, pckName);
            jsonMsg.put(MSG_KEY_CHANNEL_ID, channelId);
            jsonMsg.put(MSG_KEY_SIGNATURE, signature);
            jsonMsg.put(MSG_KEY_VERSION_CODE, versionCode);
            jsonMsg.put(MSG_KEY_DEVICE_ID, deviceId);
            jsonMsg.put(MSG_KEY_BRAND, brand);
            jsonMsg.put(MSG_KEY_MODEL, model);
            jsonMsg.put(MSG_KEY_OS, os);
            // The byte is stored as a JSON number; decode reads it as an int and casts it back, so
            // values from -128 to 127 survive unchanged.
            jsonMsg.put(MSG_KEY_APP_TYPE, appType);

            jsonMsg.put(MSG_KEY_UDP_PORT, udpPort);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg)
                throws JSONException {
            DefaultMsgProtocol.DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
            
            JSONObject jsonMsg = new JSONObject(decodedMsg.mJsonMsg);

            String pckName = jsonMsg.getString(MSG_KEY_PACKAGE);
            // optInt gives 0 when the key is absent, not the 1001 of the field initializer.
            int channelId = jsonMsg.optInt(MSG_KEY_CHANNEL_ID);
            String signature = jsonMsg.getString(MSG_KEY_SIGNATURE);
            int versionCode = jsonMsg.getInt(MSG_KEY_VERSION_CODE);
            String deviceId = jsonMsg.optString(MSG_KEY_DEVICE_ID, null);

            // temp solution: set deviceId to asd if deviceId is null
            if(deviceId == null)
                deviceId = "asd";

            String brand = jsonMsg.getString(MSG_KEY_BRAND);
            String model = jsonMsg.getString(MSG_KEY_MODEL);
            String os = jsonMsg.getString(MSG_KEY_OS);
            // The cast keeps only the low 8 bits; for example, a received 300 becomes 44.
            byte appType = (byte) jsonMsg.getInt(MSG_KEY_APP_TYPE);

            // The UDP port is required, and its absence throws JSONException like the other
            // getters.
            int udpPort = jsonMsg.getInt(MSG_KEY_UDP_PORT);

            return new RequestMsg(pckName, channelId, signature, versionCode, deviceId, brand, model, os, appType, udpPort);
        }
    }
    
    //response
    class ResponseMsg extends DefaultResponseMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x0b;
        
        public ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
