/*
 * Shared wire format for the protocol messages: a four-byte JSON length, the JSON text in the
 * platform default charset, a four-byte binary length and the binary bytes, all big-endian. With
 * ENCRYPT the whole packed buffer is encrypted with the Tea helper's default key. decodeMsg
 * reverses this: it decrypts when asked, then reads both length-prefixed parts and throws
 * JSONException when a length does not fit the data. putParams and getParams store string arrays
 * as JSON arrays and keep null entries.
 */
package com.tencent.common.protocol;

import com.tencent.common.util.Tea;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DefaultMsgProtocol {
    private static final String TAG = DefaultMsgProtocol.class.getSimpleName();
    
    public static final byte NO_ENCRYPT = 0x00;
    public static final byte ENCRYPT = 0x01;
    
    /**
     * 
     * @param encodeType 加密方式
     * @param jsonMsg Json格式的字符串
     * @param bytesData 二进制数据，若无则填null
     * @return 编码后的数据
     */
    protected static byte[] encodeMsg(byte encodeType, String jsonMsg,
            byte[] bytesData) {
        int bytesDataLength = (bytesData == null ? 0 : bytesData.length);
        
        byte[] buff = jsonMsg.getBytes();
        // For example, 10 bytes of JSON and no binary data give 4 + 10 + 4 + 0 = 18 bytes.
        int msgLength = 4 + buff.length //json字符串的length+content
                    + 4 + bytesDataLength;

        ByteBuffer pairMsg = ByteBuffer.allocate(msgLength);
        pairMsg.putInt(buff.length);
        pairMsg.put(buff);
        
        pairMsg.putInt(bytesDataLength);
        if (bytesData != null && bytesDataLength > 0) {
            pairMsg.put(bytesData);
        }

        ((Buffer) pairMsg).position(0);
        byte[] teaPairMsg = null;
        // Any encodeType other than ENCRYPT sends the plain bytes. decodeMsg treats types the same
        // way, so sender and receiver must pass the same type.
        switch(encodeType) {
        case ENCRYPT:
            teaPairMsg = Tea.getInstance().TeaEncrypt(
                    Tea.getInstance().getDefaultKey(),
                    pairMsg);
            break;

        case NO_ENCRYPT:
            default:
                teaPairMsg = pairMsg.array();
                break;
        }
        
        return teaPairMsg;
    }
    
    /**
     * These fields are package-private, so only classes in this package read the decoded parts.
     */
    public static class DecodedMsg {
        String mJsonMsg = null;
        byte[] mBytesData = null;
    }

    protected static DecodedMsg decodeMsg(byte encodeType, byte[] encodedMsg) throws JSONException {
        ByteBuffer msg = ByteBuffer.wrap(encodedMsg);

        switch (encodeType) {
        case ENCRYPT:
            byte[] data = Tea.getInstance().TeaDecrypt(msg,
                    Tea.getInstance().getDefaultKey());
            // A failed decryption is raised as JSONException, so callers handle it the same way as
            // malformed JSON.
            if (data == null) {
                throw new JSONException("");
            }
            msg = ByteBuffer.allocate(data.length);
            ((Buffer) msg).position(0);
            msg.put(data);
            ((Buffer) msg).position(0);
            break;
        case NO_ENCRYPT:
        default:
            break;
        }

        DecodedMsg decodedMsg = new DecodedMsg();
        
        ((Buffer) msg).position(0);
        if (msg.remaining() < 4) {
            throw new JSONException("");
        }
        int jsonMsgLength = msg.getInt();
        // Subtracting 4 keeps room for the binary-length field; for example, 20 remaining bytes
        // allow a JSON length of at most 16.
        if (jsonMsgLength < 0 || jsonMsgLength > msg.remaining() - 4) {
            throw new JSONException("");
        }
        byte[] jsonMsgBuff = new byte[jsonMsgLength];
        msg.get(jsonMsgBuff, 0, jsonMsgLength);
        decodedMsg.mJsonMsg =  new String(jsonMsgBuff);
        
        int bytesDataLength = msg.getInt();
        if (bytesDataLength > msg.remaining()) {
            throw new JSONException("");
        }
        // A zero or negative binary length leaves mBytesData null.
        if (bytesDataLength > 0) {
            decodedMsg.mBytesData = new byte[bytesDataLength];
            msg.get(decodedMsg.mBytesData, 0, bytesDataLength);
        }
        return decodedMsg;
    }
    
    /** 字符串参数数组以 JSON 数组存放；params 为 null 时不写这个键。 */
    protected static void putParams(JSONObject jsonMsg, String key, String[] params) throws JSONException {
        if (params != null) {
            JSONArray array = new JSONArray();
            for (String param : params) {
                // Null entries become JSON null so the array keeps its length and positions;
                // getParams turns them back into null.
                array.put(param == null ? JSONObject.NULL : param);
            }
            jsonMsg.put(key, array);
        }
    }

    /** 没有这个键时返回 null。 */
    protected static String[] getParams(JSONObject jsonMsg, String key) throws JSONException {
        JSONArray array = jsonMsg.optJSONArray(key);
        if (array == null) {
            return null;
        }
        String[] params = new String[array.length()];
        for (int i = 0; i < params.length; i++) {
            params[i] = array.isNull(i) ? null : array.getString(i);
        }
        return params;
    }
}
