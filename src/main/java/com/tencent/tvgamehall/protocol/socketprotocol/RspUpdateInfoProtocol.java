/*
 * Parses the server's reply to protocol 16004. The reply is a header holding the uin and a device
 * count, then each device's type, version, update type, download URL and update description.
 * decode fills the public fields and returns false on malformed or truncated input. response
 * decodes the reply and logs it through print. Every length read from the buffer is checked
 * against the remaining bytes before it is used.
 */
package com.tencent.tvgamehall.protocol.socketprotocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class RspUpdateInfoProtocol extends TvHallBaseProtocol {

    public long mUin;
    public short mDeviceNum;
    public RspDeviceInfo[] mInfos;
    public static final int MAX_RSP_DEVICE_NUM = 2;

    public RspUpdateInfoProtocol() {
        mProtocolId = 16004;
        mProtocolType = ProtocolType.from_SVR_PROTOCOL;
    }

    @Override
    public byte[] getByteBuffer() {
        return encode();
    }

    private static final String TAG = "RspUpdateInfoProtocol";

    public class RspDeviceInfo {
        public int mDeviceType;
        public int mDeviceVer;
        public int mUpdateType;
        public String mDownloadUrl;
        public String mUpdateDesc;
    }

    @Override
    public boolean decode(byte[] byteBuffer) {

        // 16 bytes is the fixed header: a short body length (2), an int sub-command (4), a long
        // uin (8) and a short device count (2).
        if (byteBuffer == null || byteBuffer.length < 16) {
            Log.e(TAG, "decode: buffer too short");
            return false;
        }

        ByteBuffer bufferContent = ByteBuffer.allocate(byteBuffer.length);
        bufferContent.put(byteBuffer);
        bufferContent.position(0);

        // The body length and sub-command are read to move past them to the uin.
        short bodyLen = bufferContent.getShort();
        int subCmd = bufferContent.getInt();

        long uin = bufferContent.getLong();
        short deviceNum = bufferContent.getShort();

        // Each device takes at least 16 bytes: three ints, two string lengths and empty strings.
        // The count is therefore capped at remaining / 16; for example, 40 bytes after the header
        // allow at most 2 devices. A negative count is rejected.
        if (deviceNum < 0 || deviceNum > bufferContent.remaining() / 16) {
            Log.e(TAG, "decode: invalid deviceNum " + deviceNum);
            return false;
        }

        // The fields are replaced only after the header checks pass. A failure inside the loop
        // below still leaves them replaced, with the unread entries of mInfos null.
        mUin = uin;
        mDeviceNum = deviceNum;
        mInfos = new RspDeviceInfo[mDeviceNum];

        byte[] byteUrl;
        short strLen;
        for (int i = 0; i < mDeviceNum; i++) {
            // 14 bytes covers the three ints plus the URL length.
            if (bufferContent.remaining() < 14) {
                Log.e(TAG, "decode: buffer too short");
                return false;
            }
            mInfos[i] = new RspDeviceInfo();

            mInfos[i].mDeviceType = bufferContent.getInt();
            mInfos[i].mDeviceVer = bufferContent.getInt();
            mInfos[i].mUpdateType = bufferContent.getInt();

            strLen = bufferContent.getShort();
            // A negative or overlong length is rejected before allocating, so the get below never
            // runs past the buffer.
            if (strLen < 0 || strLen > bufferContent.remaining()) {
                Log.e(TAG, "decode: invalid url length " + strLen);
                return false;
            }
            byteUrl = new byte[(int) strLen];
            bufferContent.get(byteUrl, 0, (int) strLen);
            // Strings are decoded as UTF-8, and a zero length gives an empty string.
            mInfos[i].mDownloadUrl = new String(byteUrl, Charset.forName("UTF-8"));

            // The description's length field needs 2 more bytes.
            if (bufferContent.remaining() < 2) {
                Log.e(TAG, "decode: buffer too short");
                return false;
            }
            strLen = bufferContent.getShort();
            if (strLen < 0 || strLen > bufferContent.remaining()) {
                Log.e(TAG, "decode: invalid desc length " + strLen);
                return false;
            }
            byteUrl = new byte[(int) strLen];
            bufferContent.get(byteUrl, 0, (int) strLen);
            mInfos[i].mUpdateDesc = new String(byteUrl, Charset.forName("UTF-8"));
        }

        return true;
    }

    @Override
    public byte[] encode() {
        return null;
    }

    @Override
    public boolean response(byte[] byteBuffer) {

        // Logs the decoded fields only on success, and returns false either way.
        if (decode(byteBuffer)) {
            print();
        }

        return false;
    }

    @Override
    public void print() {
        Log.d(TAG, "uin:" + mUin);
        Log.d(TAG, "deviceNum:" + mDeviceNum);

        for (int i = 0; i < mDeviceNum; i++) {
            Log.d(TAG, "mDeviceType:" + mInfos[i].mDeviceType);
            Log.d(TAG, "mDeviceVer:" + mInfos[i].mDeviceVer);
            Log.d(TAG, "mUpdateType:" + mInfos[i].mUpdateType);
            Log.d(TAG, "mDownloadUrl:" + mInfos[i].mDownloadUrl);
            Log.d(TAG, "mUpdateDesc:" + mInfos[i].mUpdateDesc);
        }
    }
}
