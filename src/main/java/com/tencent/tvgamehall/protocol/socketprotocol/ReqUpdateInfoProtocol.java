/*
 * Builds the request body for protocol 16004: the user's uin followed by up to two device type and
 * version pairs. Callers add devices with AddDeviceInfo. ProtocolManager then calls getByteBuffer,
 * which encodes the fields as big-endian binary through ByteBuffer.
 */
package com.tencent.tvgamehall.protocol.socketprotocol;

import java.nio.ByteBuffer;

public class ReqUpdateInfoProtocol extends TvHallBaseProtocol {

    public long mUin;
    public short mDeviceNum;
    private final int MAX_DEVICE_NUM = 2;
    /**
     * Two slots; only the first mDeviceNum entries are filled.
     */
    public ReqDeviceInfo[] mInfos;
    private final int MAX_BYTE_NUM = 128;

    class ReqDeviceInfo {
        public int mDeviceType;
        public int mDeviceVer;
        public int mChannelID;
    }

    public ReqUpdateInfoProtocol(long UIn) {
        mProtocolId = 16004;
        mProtocolType = ProtocolType.to_SVR_PROTOCOL;
        mUin = UIn;
        mDeviceNum = 0;
        mInfos = new ReqDeviceInfo[MAX_DEVICE_NUM];
    }

    public boolean AddDeviceInfo(int deviceType, int deviceVer) {
        // A third device is refused with false and leaves the request unchanged.
        if (mDeviceNum >= MAX_DEVICE_NUM) {
            return false;
        }

        ReqDeviceInfo devInfo = new ReqDeviceInfo();
        devInfo.mDeviceType = deviceType;
        devInfo.mDeviceVer = deviceVer;

        mInfos[mDeviceNum] = devInfo;
        mDeviceNum++;

        return true;
    }

    @Override
    public byte[] getByteBuffer() {
        return encode();
    }

    @Override
    public boolean decode(byte[] byteBuffer) {
        return true;
    }

    @Override
    public byte[] encode() {
        // 128 bytes is well above the largest body: 8 (uin) + 2 (count) + 2 × 8 (two devices) =
        // 26.
        ByteBuffer byteBuffer = ByteBuffer.allocate(MAX_BYTE_NUM);
        byteBuffer.position(0);

        byteBuffer.putLong(mUin);
        byteBuffer.putShort(mDeviceNum);

        for (int i = 0; i < mDeviceNum; i++) {
            byteBuffer.putInt(mInfos[i].mDeviceType);
            byteBuffer.putInt(mInfos[i].mDeviceVer);
        }

        // The bytes written so far are the body length; for example, one device gives 8 + 2 + 8 =
        // 18.
        int len = byteBuffer.position();

        // flip sets the limit to the written length and rewinds, so only those bytes are copied
        // out.
        byteBuffer.flip();
        byte[] tmp = new byte[len];
        byteBuffer.get(tmp, 0, len);

        return tmp;
    }

    @Override
    public boolean response(byte[] byteBuffer) {
        return false;
    }

    @Override
    public void print() {

    }
}
