/*
 * Encodes and decodes the message that tells the TV side which game package is being played. It
 * carries the version code, the OS string, whether the game was started by the hall, whether it is
 * landscape, and a transform ratio. encode puts these six values into one JSON object for the
 * shared encoder without binary data. decode reads them back, requiring the package name, both
 * flags and the ratio, while a missing version falls back to 0 and a missing OS to an empty
 * string. ResponseMsg carries only an error code and a message.
 */
package com.tencent.common.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 该协议用于玩游戏时通知tv端package
 */
public interface GameHandshakeProtocol {
    //request
    class RequestMsg extends DefaultRequestMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x82;
        private final static String MSG_KEY_PACKAGE = "packageName";
        private final static String MSG_KEY_VERSION_CODE = "versionCode";
        private final static String MSG_KEY_OS = "os";
        private final static String MSG_KEY_LANDSCAPE_GAME = "landscapeGame";
        private final static String MSG_KEY_START_BY_HALL = "startByHall";
        private final static String MSG_KEY_TRANSFORM_RATIO = "transformRatio";
        
        public String mPackageName;
        public int mVersionCode;
        public String mOs;
        public boolean mLandscapeGame;
        public boolean mStartByHall;
        public float mTransformRatio;
        
        
        /**
         * The constructor is private, so instances come only from decode, and senders use the
         * static encode.
         */
        private RequestMsg(String packageName, int versionCode, String os, boolean startByHall, boolean landscapeGame, float transformRatio) {
            mPackageName = packageName;
            mVersionCode = versionCode;
            mOs = os;
            // The startByHall parameter comes before landscapeGame here, and both encode and
            // decode follow the same order.
            mStartByHall = startByHall;
            mLandscapeGame = landscapeGame;
            mTransformRatio = transformRatio;
        }
        
        // Build msg to bytes
        public static byte[] encode(byte encodeType, String pkgName, int versionCode, String os, boolean startByHall, boolean landscapeGame, float transformRatio)
                throws JSONException {
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put(MSG_KEY_PACKAGE, pkgName);
            jsonMsg.put(MSG_KEY_VERSION_CODE, versionCode);
            jsonMsg.put(MSG_KEY_OS, os);
            jsonMsg.put(MSG_KEY_START_BY_HALL, startByHall);
            jsonMsg.put(MSG_KEY_LANDSCAPE_GAME, landscapeGame);
            jsonMsg.put(MSG_KEY_TRANSFORM_RATIO, transformRatio);

            return encodeMsg(encodeType, jsonMsg.toString(), null);
        }

        // Build msg from bytes
        public static RequestMsg decode(byte encodeType, byte[] msg)
                throws JSONException {
            DecodedMsg decodedMsg = decodeMsg(encodeType, msg);
            
            JSONObject jsonMsg = new JSONObject(decodedMsg.mJsonMsg);

            String packageName = jsonMsg.getString(MSG_KEY_PACKAGE);
            // Only these two keys are optional. A missing key in any of the getters below throws
            // JSONException, and the whole message is rejected.
            int versionCode = jsonMsg.optInt(MSG_KEY_VERSION_CODE, 0);
            String os = jsonMsg.optString(MSG_KEY_OS);
            boolean startByHall = jsonMsg.getBoolean(MSG_KEY_START_BY_HALL);
            boolean landscapeGame = jsonMsg.getBoolean(MSG_KEY_LANDSCAPE_GAME);
            // The ratio is read as a double and narrowed to float, so a value sent by encode
            // returns with float precision.
            float transformRatio = (float)jsonMsg.getDouble(MSG_KEY_TRANSFORM_RATIO);
            
            return new RequestMsg(packageName, versionCode, os, startByHall, landscapeGame, transformRatio);
        }
    }
    
    //response
    class ResponseMsg extends DefaultResponseMsgProtocol{
        public static final short PROTOCOL_TYPE = 0x83;
        
        public ResponseMsg(short errCode, String errMsg) {
            super(errCode, errMsg);
        }
    }
}
