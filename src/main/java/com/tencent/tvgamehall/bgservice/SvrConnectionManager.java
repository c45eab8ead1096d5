/*
 * Frames outgoing protocol payloads for a server connection and queues their transmission on a
 * single background thread, keeping one SocketClient per resolved address and port. Each send
 * wraps the payload in a 14-byte message header plus a 2-byte length, can pass that block through
 * Tea's TeaEncrypt with a 16-byte key, and then prefixes a CS header whose option bytes come from
 * a hex ticket string. The static buffer field carries those option bytes from addCCSHeader into
 * CCSHeader.encode, so encode must only run after addCCSHeader has set it. onRecevie reverses the
 * framing for incoming data and passes the payload to MsgCenter.
 */
package com.tencent.tvgamehall.bgservice;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.common.util.Tea;
import com.tencent.commonsdk.log.TvLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class SvrConnectionManager {

    private static final String TAG = "SvrConnectionManager";
    /**
     * Fixed size of CMessageHeader as encoded: 2+2+4+1+1+2+2 bytes.
     */
    final short CMessageHeaderLength = 14;
    /**
     * Equals CSHEADER_EXCEPT_OPTIONAL_LENGTH plus CSHEADER_MAX_OPTIONAL_LENGTH, the largest CS
     * header (16 + 127).
     */
    final short mCCSHeaderTotalLength = 143;
    /**
     * Upper bound on CS header option bytes; it sizes the mabyOption array that decode copies
     * into.
     */
    final short CSHEADER_MAX_OPTIONAL_LENGTH = 127;
    /**
     * Fixed part of the CS header before the option bytes: 2+2+4+2+4+1+1 bytes.
     */
    final short CSHEADER_EXCEPT_OPTIONAL_LENGTH = 16;
    /**
     * Reusable 16-byte key buffer for encryption, touched only inside the runnable that send posts
     * to the send thread.
     */
    private ByteBuffer pKey = ByteBuffer.allocate(16);
    /**
     * Connection cache keyed by resolved address and port; an entry is added only after a
     * successful first connect, and this class never removes entries.
     */
    private Hashtable<NetAddressAndPort, SocketClient> mSocketClientBuffer = new Hashtable<>();
    /**
     * Option bytes of the CS header currently being built; set by addCCSHeader and read by
     * CCSHeader.encode.
     */
    private static ByteBuffer buffer;
    private static HandlerThread mHandlerThread = new HandlerThread("SendMsg");

    static {
        // The thread must be started before mSendMsgHandler is initialized below, because
        // HandlerThread.getLooper returns null for a thread that has not started, and static
        // initializers run in textual order.
        mHandlerThread.start();
    }

    /**
     * Every posted send runs on this one looper, one at a time, in the order it was posted.
     */
    private static Handler mSendMsgHandler = new Handler(mHandlerThread.getLooper());

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class SocketClientManagerHolder {
        public static final SvrConnectionManager instance = new SvrConnectionManager();
    }

    public static SvrConnectionManager getInstance() {
        return SocketClientManagerHolder.instance;
    }

    /**
     * Converts two lowercase hex digits to one byte, high nibble first; e.g. ('a','3') gives 10<<4
     * | 3 = 0xA3. Any character outside 0-9 and a-f contributes 0 to its nibble, so uppercase
     * digits read as 0.
     */
    public static byte changeCharToBinary(char ch, char ch2) {
        int a = 0;
        int b = 0;

        if (ch >= '0' && ch <= '9') {
            a = (byte) (ch - '0');
        }


        if (ch >= 'a' && ch <= 'f') {
            a = (byte) (ch - 'a') + 10;
        }

        if (ch2 >= '0' && ch2 <= '9') {
            b = (byte) (ch2 - '0');
        }
        if (ch2 >= 'a' && ch2 <= 'f') {
            b = (byte) (ch2 - 'a') + 10;
        }
        return (byte) ((a << 4) | b);
    }

    /**
     * Turns a hex string into bytes, two characters per byte, and returns them with position 0 and
     * capacity length/2. Null yields an empty buffer. An odd-length string skips the conversion
     * loop, so it yields a zero-filled buffer of length/2 bytes.
     */
    public static ByteBuffer changeStringToByte(final String st) {
        ByteBuffer stBuffer;
        if (st == null) {
            stBuffer = ByteBuffer.allocate(0);
        } else {
            stBuffer = ByteBuffer.allocate(st.length() / 2);
            if (st.length() % 2 == 0) {
                for (int i = 0; i < st.length(); i += 2) {
                    final byte value = SvrConnectionManager.changeCharToBinary(st.charAt(i), st.charAt(i + 1));
                    stBuffer.put(value);
                }
            }
            stBuffer.position(0);
        }
        return stBuffer;
    }

    private SvrConnectionManager() {
    }

    /**
     * Queues an unencrypted send with no ticket bytes in the CS header and returns true at once.
     * Connecting, framing and sending all happen later on the send thread, so the return value
     * says nothing about delivery.
     */
    public boolean sendWithoutST(final byte[] byteBuffer, final short protocolID, final String netAddress, final int port, final long UIN, final int sequenceID) {

        mSendMsgHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // the address comes with a leading '/' that is skipped here
                    InetAddress na = InetAddress.getByName(netAddress.substring(1));
                    NetAddressAndPort addressAndPort = new NetAddressAndPort(na, port);

                    // The first use of an address and port connects a new client; if that connect
                    // fails, the message is dropped and nothing is cached.
                    if (!mSocketClientBuffer.containsKey(addressAndPort)) {
                        SocketClient sClient = new SocketClient();
                        if (!sClient.connect(na, port)) {
                            return;
                        }

                        mSocketClientBuffer.put(addressAndPort, sClient);
                    }

                    byte[] afterAddMessageHeader = addMessageHeader(byteBuffer, protocolID);

                    // UIN is narrowed to its low 32 bits for the header's int field; body flag 0
                    // and a null ticket give a 16-byte CS header.
                    byte[] totalBuffer = addCCSHeader(afterAddMessageHeader, (int) UIN, (byte) 0, null, sequenceID);

                    SocketClient client = mSocketClientBuffer.get(addressAndPort);


                    // A cached client that has closed gets one reconnect attempt; if it fails, the
                    // message is dropped after logging.
                    if (!client.isClosed()) {
                        client.send(totalBuffer);
                    } else {
                        boolean isConnected = client.connect(na, port);
                        if (isConnected) {
                            client.send(totalBuffer);
                        } else {
                            TvLog.log(TAG, "connect failed!", false);
                        }
                    }

                    // recive is called after the send attempt in every branch, including when the
                    // reconnect failed.
                    client.recive();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

            }
        });

        return true;
    }

    /**
     * Works like sendWithoutST, but when isEncrypt is 1 the message-header block is encrypted with
     * stKey before the CS header is added, and st's hex bytes become the header options. Returns
     * true immediately.
     */
    public boolean send(final byte[] byteBuffer, final short protocolID, final String netAddress, final int port, final byte isEncrypt, final String st, final String stKey, final long UIN, final int sequenceID) {

        mSendMsgHandler.post(new Runnable() {

            @Override
            public void run() {
                byte[] totalBuffer;
                try {
                    // the address comes with a leading '/' that is skipped here
                    InetAddress na = InetAddress.getByName(netAddress.substring(1));
                    NetAddressAndPort addressAndPort = new NetAddressAndPort(na, port);

                    if (!mSocketClientBuffer.containsKey(addressAndPort)) {
                        SocketClient sClient = new SocketClient();
                        if (sClient.connect(na, port)) {
                            mSocketClientBuffer.put(addressAndPort, sClient);
                        } else {
                            return;
                        }
                    }


                    if (isEncrypt == 1) {
                        byte[] afterAddMessageHeader = addMessageHeader(byteBuffer, protocolID);

                        pKey.position(0);
                        // stKey must encode to at most 16 bytes, or put throws
                        // BufferOverflowException, which the UnknownHostException handler below
                        // does not catch.
                        pKey.put(stKey.getBytes());

                        pKey.position(0);

                        ByteBuffer pInBuffer = ByteBuffer.allocate(afterAddMessageHeader.length);
                        pInBuffer.position(0);
                        pInBuffer.put(afterAddMessageHeader);

                        // Both buffers are rewound to 0 so the encryptor reads them from their
                        // start.
                        pInBuffer.position(0);
                        byte[] tempBuffer = Tea.getInstance().TeaEncrypt(pKey, pInBuffer);
                        // The CS header wraps the encrypted bytes, so its length field counts the
                        // encryptor output rather than the plain block.
                        totalBuffer = addCCSHeader(tempBuffer, (int) UIN, isEncrypt, st, sequenceID);

                    } else {
                        byte[] afterAddMessageHeader = addMessageHeader(byteBuffer, protocolID);
                        totalBuffer = addCCSHeader(afterAddMessageHeader, (int) UIN, isEncrypt, st, sequenceID);

                    }

                    SocketClient client = mSocketClientBuffer.get(addressAndPort);

                    if (!client.isClosed()) {
                        client.send(totalBuffer);
                    } else {
                        boolean isConnected = client.connect(na, port);
                        if (isConnected) {
                            client.send(totalBuffer);
                        } else {
                            TvLog.log(TAG, "connect failed!", false);
                        }
                    }

                    client.recive();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Builds [14-byte CMessageHeader][short of payload length + 2][payload]; e.g. a 10-byte
     * payload gives 26 bytes with 12 in the length field. The header carries protocolID,
     * destination FE 1 and destination ID -1, with the other fields 0. Totals are shorts, so a
     * total above 32767 wraps negative and allocate throws IllegalArgumentException.
     */
    private byte[] addMessageHeader(byte[] byteBuffer, short protocolID) {
        CMessageHeader msgheader = new CMessageHeader(protocolID, (short) 0, 0, (byte) 0, (byte) 1, (short) 0, (short) -1);
        short totalLength = (short) (msgheader.getLength() + byteBuffer.length + 2);
        ByteBuffer bbf = ByteBuffer.allocate(totalLength);
        bbf.position(0);
        bbf.put(msgheader.encode());
        bbf.putShort((short) (byteBuffer.length + 2));
        bbf.put(byteBuffer);
        bbf.position(0);
        return bbf.array();
    }

    /**
     * Parses st into the shared buffer, then prepends a CS header of 16 bytes plus those option
     * bytes. E.g. a 4-character st gives 2 option bytes and an 18-byte header, and with a 26-byte
     * body the message is 44 bytes. Encryption sets body flag 0x11; otherwise the flag is 0.
     */
    private byte[] addCCSHeader(byte[] byteBuffer, int Uin, byte isEncrypt, String st, int sequenceID) {
        buffer = changeStringToByte(st);
        buffer.position(0);

        CCSHeader csHeader;
        if (isEncrypt == 1) {
            csHeader = new CCSHeader((short) 0, (short) 0, (short) -1, sequenceID, Uin, (byte) 0x11, (byte) buffer.capacity());
        } else {
            csHeader = new CCSHeader((short) 0, (short) 0, (short) -1, sequenceID, Uin, (byte) 0, (byte) buffer.capacity());
        }
        short totalLength = (short) (csHeader.getLength() + byteBuffer.length);
        ByteBuffer bbf = ByteBuffer.allocate(totalLength);
        bbf.position(0);
        bbf.put(csHeader.encode());
        bbf.put(byteBuffer);
        // write the real total length over the header's first field
        bbf.position(0);
        bbf.putShort(totalLength);
        return bbf.array();
    }


    /**
     * Expects a buffer positioned at the start of a CS header, with its capacity ending at the
     * message end. The CS header consumes 16 bytes plus its options and the next 14 bytes are the
     * message header. Everything up to capacity then goes unparsed to MsgCenter, together with the
     * message ID and the CS header sequence number.
     */
    public void onRecevie(ByteBuffer byteBuffer) {

        CCSHeader csh = new CCSHeader();
        csh.decode(byteBuffer);

        byte[] CMessageHeaderContent = new byte[CMessageHeaderLength];
        byteBuffer.get(CMessageHeaderContent, 0, CMessageHeaderLength);

        CMessageHeader msgheader = new CMessageHeader();
        msgheader.decode(CMessageHeaderContent);

        short protocolID = msgheader.mshMsgID;
        int contentLen = byteBuffer.capacity() - byteBuffer.position();

        byte[] protocolContent = new byte[contentLen];
        byteBuffer.get(protocolContent);
        MsgCenter.getInstance().handleMessage(-1, protocolID, (byte) 0, protocolContent, csh.miSeq, 0L);
    }

    /**
     * Wire layout: total length, version, sequence, dialog ID, UIN, body flag, option length, then
     * option bytes. The sequence precedes the dialog ID on the wire, although the constructor
     * takes them in the opposite order.
     */
    private class CCSHeader {
        public short mshTotalLength;
        public short mshVersion;
        public short mshDialogID;
        public int miSeq;
        public int miUin;
        public byte mbyBodyFlag;
        public byte mbyOptLength;
        public byte[] mabyOption = new byte[CSHEADER_MAX_OPTIONAL_LENGTH];

        public CCSHeader() {

        }

        CCSHeader(short totalLength, short shVersion, short dialogID, int iSeq, int Uin, byte bodyFlag, byte optLength) {

            mshTotalLength = totalLength;
            mshVersion = shVersion;
            mshDialogID = dialogID;
            miSeq = iSeq;
            miUin = Uin;
            mbyBodyFlag = bodyFlag;
            mbyOptLength = optLength;
        }

        /**
         * The output is sized by mbyOptLength but filled from the shared buffer, so the two must
         * match; addCCSHeader arranges this by passing buffer.capacity().
         */
        public byte[] encode() {
            int totalLength = getLength();
            ByteBuffer bbf = ByteBuffer.allocate(totalLength);
            bbf.position(0);
            bbf.putShort(mshTotalLength);
            bbf.putShort(mshVersion);
            bbf.putInt(miSeq);
            bbf.putShort(mshDialogID);
            bbf.putInt(miUin);
            bbf.put(mbyBodyFlag);
            bbf.put(mbyOptLength);


            for (int i = 0; i < mbyOptLength; i += 4) {
            }
            bbf.put(buffer.array());

            return bbf.array();
        }

        /**
         * Reads the fields in encode order and advances the caller's buffer past the header and
         * its options; a zero or negative option length reads no option bytes.
         */
        public boolean decode(ByteBuffer header) {
            ByteBuffer bbf = header;

            mshTotalLength = bbf.getShort();
            mshVersion = bbf.getShort();
            miSeq = bbf.getInt();
            mshDialogID = bbf.getShort();
            miUin = bbf.getInt();

            mbyBodyFlag = bbf.get();
            mbyOptLength = bbf.get();

            if (mbyOptLength > 0) {
                byte[] option = new byte[mbyOptLength];
                bbf.get(option);

                for (int i = 0; i < mbyOptLength; i++) {
                    mabyOption[i] = option[i];
                }
            }
            return true;
        }

        public int getLength() {
            return CSHEADER_EXCEPT_OPTIONAL_LENGTH + mbyOptLength;
        }
    }

    /**
     * Fixed 14-byte message header; encode and decode handle the fields in declaration order.
     */
    private class CMessageHeader {
        public short mshMsgID;
        public short mshMsgType;
        public int miMsgSeq;
        public byte mbSrcFE;
        public byte mbDstFE;
        public short msSrcID;
        public short msDstID;

        CMessageHeader() {

        }

        CMessageHeader(short shMsgID,
                       short shMsgType,
                       int iMsgSeq,
                       byte bSrcFE,
                       byte bDstFE,
                       short sSrcID,
                       short sDstID) {
            mshMsgID = shMsgID;
            mshMsgType = shMsgType;
            miMsgSeq = iMsgSeq;
            mbSrcFE = bSrcFE;
            mbDstFE = bDstFE;
            msSrcID = sSrcID;
            msDstID = sDstID;
        }

        public byte[] encode() {
            ByteBuffer bbf = ByteBuffer.allocate(CMessageHeaderLength);
            bbf.position(0);
            bbf.putShort(mshMsgID);
            bbf.putShort(mshMsgType);
            bbf.putInt(miMsgSeq);
            bbf.put(mbSrcFE);
            bbf.put(mbDstFE);
            bbf.putShort(msSrcID);
            bbf.putShort(msDstID);
            return bbf.array();
        }

        /**
         * Fills the fields only when given exactly 14 bytes; any other length leaves them
         * unchanged.
         */
        public boolean decode(byte[] header) {
            if (header.length == CMessageHeaderLength) {
                ByteBuffer bbf = ByteBuffer.allocate(CMessageHeaderLength);
                bbf.put(header);
                bbf.position(0);

                mshMsgID = bbf.getShort();
                mshMsgType = bbf.getShort();
                miMsgSeq = bbf.getInt();
                mbSrcFE = bbf.get();
                mbDstFE = bbf.get();
                msSrcID = bbf.getShort();
                msDstID = bbf.getShort();
            }
            return false;
        }

        public int getLength() {
            return CMessageHeaderLength;
        }
    }

    /**
     * Hashtable key: two keys match when both address and port are equal, and hashCode combines
     * the same two values so that equal keys hash alike.
     */
    private class NetAddressAndPort {

        public InetAddress mNetAddress;
        public int mPort;

        public NetAddressAndPort(InetAddress netAddress, int port) {
            mNetAddress = netAddress;
            mPort = port;
        }

        public boolean equals(Object obj) {
            NetAddressAndPort tempObj = (NetAddressAndPort) obj;
            if (tempObj.mNetAddress.equals(mNetAddress) && tempObj.mPort == mPort) {
                return true;
            } else {
                return false;
            }
        }

        public int hashCode() {
            return mNetAddress.hashCode() * 31 + mPort;
        }
    }
}
