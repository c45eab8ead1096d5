/*
 * Server-side TCP connection. Each frame has a 2-byte type, a 1-byte encoding, a 4-byte body
 * length and then the body. The read thread decodes frames into ProtocolMsg objects, and
 * onGetMessage passes them to MsgCenter tagged with this connection's cnnId. Until getReliable()
 * is true, only types 0, 10 and 11 are delivered, and the third message of any other type closes
 * the connection. Sends and stop both run on mSendMsgHandler, so a stop runs after sends already
 * queued. self, associated and associateKey all identify a connection by its peer IP.
 */
package com.tencent.tvgamehall.bgservice;

import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

public class SocketConnection extends IConnection {
    public static final String TAG = SocketConnection.class.getSimpleName();
    private static int lastCnnId = 0;
    /**
     * Counts messages dropped before the connection became reliable. It is never reset.
     */
    private int mDiscardMsgCount = 0;

    public static int getLastCnnId() {
        return lastCnnId;
    }

    public static void setLastCnnId(int lastCnnId) {
        SocketConnection.lastCnnId = lastCnnId;
    }

    /**
     * 1 MiB cap on the body of an incoming frame.
     */
    public static final int MAX_PACKAGE_SIZE = 1024 * 1024;
    public static final byte ADD = 1;
    public static final byte REMOVE = 0;

    private Socket mSocket = null;
    private String ip = null;

    private DataInputStream cInputStream = null;
    private DataOutputStream cOutputStream = null;

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {


            while (mReadThreadRunning) {
                try {
                    short type;
                    long time = System.currentTimeMillis();
                    type = cInputStream.readShort();
                    byte encode = cInputStream.readByte();
                    int len = cInputStream.readInt();
                    // An oversized body is skipped and reading goes on; for example, a length of
                    // 2000000 is over the 1048576 cap. skipBytes may skip fewer bytes than asked.
                    if (len > MAX_PACKAGE_SIZE) {

                        TvLog.logErr(TAG, "cnnid:" + cnnId + " read msg type:" + type + " len = " + len, true);
                        cInputStream.skipBytes(len);

                        continue;
                    }
                    // A negative length ends the loop, and stop runs after it.
                    if (len < 0) {
                        TvLog.logErr(TAG, "cnnid:" + cnnId + " read msg type:" + type + " len = " + len, true);
                        break;
                    }
                    byte[] msg ;
                    try {
                        // If allocating or reading the body fails, the stream is skipped ahead and
                        // the loop continues.
                        msg = new byte[len];
                        cInputStream.readFully(msg, 0, len);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        cInputStream.skip(Integer.MAX_VALUE);
                        continue;
                    }

                    if (type != 20 && type != 60) {
                        TvLog.log(TAG, "cnnid:" + cnnId + " read msg type:" + type + " readTime = " + (System.currentTimeMillis() - time), false);
                    }

                    if(getReliable()) {
                        SocketConnection.this.onGetMessage(new ProtocolMsg(type, encode, msg, 0, System.nanoTime()));
                    }else{

                        // Before the connection is reliable, only types 0, 10 and 11 get through.
                        // Other messages are counted: at counts 1 and 2 they are dropped and
                        // reading continues, and at count 3 the loop breaks and the connection
                        // stops.
                        if(type != 10 && type != 11&&type!=0) {
                            TvLog.logErr(TAG, "cnnid:" + cnnId + " read msg type:" + type + " isChecked == false msg discard", true);
                            mDiscardMsgCount++;
                            if (mDiscardMsgCount < 3) {
                                continue;
                            } else {
                                TvLog.logErr(TAG, "cnnid:" + cnnId + " discard socket", true);
                            }
                            break;
                        }else {
                            SocketConnection.this.onGetMessage(new ProtocolMsg(type, encode, msg, 0, System.nanoTime()));
                        }
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    break;
                }

            }
            // Every way out of the loop, including an exception, ends in stop.
            SocketConnection.this.stop();
        }
    };

    private boolean mReadThreadRunning = true;
    private Thread mReadThread = new Thread(mReadRunnable);


    /**
     * cnnId is assigned even for a null socket; in that case the streams stay null. A stream setup
     * failure is turned into an IOException.
     */
    SocketConnection(Socket s) throws IOException {
        this.cnnId = createCnnId();
        if (s != null) {
            mSocket = s;
            if (initSocket() != 0) {
                throw new IOException("Socket input or output err");
            }
        }
    }

    /**
     * The peer IP is looked up once and cached. The result is null when there is no socket or no
     * peer address.
     */
    public String getIp() {
        String ip = null;
        if (mSocket != null) {
            if (this.ip != null) {
                ip = this.ip;
            } else {
                try {
                    if (mSocket.getInetAddress() != null) {
                        this.ip = mSocket.getInetAddress().getHostAddress();
                    }
                    TvLog.log(TAG, "cnnid:" + cnnId + " getIp: " + this.ip, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ip = this.ip;
            }
        }
        return ip;
    }

    public int getPort() {
        if (mSocket != null) {
            return mSocket.getPort();
        }
        return 0;
    }

    private void send(final ProtocolMsg msg, int delay) {

        if (msg.msgType != 21) {
            TvLog.log(TAG, "cnnid:" + cnnId + " sendMessage type: " + msg.msgType, false);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A 7-byte header plus the body; for example, a 5-byte body gives a 12-byte
                    // frame.
                    ByteBuffer tempBuffer = ByteBuffer.allocate(2 + 1 + 4 + msg.data.length);
                    tempBuffer.position(0);
                    tempBuffer.putShort(msg.msgType);
                    tempBuffer.put(msg.encodeType);
                    tempBuffer.putInt(msg.data.length);
                    tempBuffer.put(msg.data);
                    tempBuffer.position(0);

                    cOutputStream.write(tempBuffer.array());
                    cOutputStream.flush();

                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure shuts the connection down.
                    SocketConnection.this.stop();
                }

            }


        };

        // The frame is built and written on the handler thread after delay milliseconds, so sends
        // and stop run in the order they were posted.
        mSendMsgHandler.postDelayed(runnable, delay);
    }

    /**
     * Returns 0 also when mSocket is null. It returns -1 only when getting a stream throws.
     */
    private int initSocket() {
        try {
            if (mSocket != null) {
                try {
                    mSocket.setTcpNoDelay(true);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                cInputStream = new DataInputStream(mSocket.getInputStream());
                cOutputStream = new DataOutputStream(mSocket.getOutputStream());
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void start() {

        synchronized (mReadThread) {
            if (!mReadThread.isAlive()) {
                mReadThread.start();
            }
        }
    }

    /**
     * Returns 0 once the message is queued, not once it has been written.
     */
    @Override
    public int sendMessage(Object data, int delay) {
        int result = -1;
        if (data instanceof ProtocolMsg) {
            ProtocolMsg msg = (ProtocolMsg) data;
            send(msg, delay);
            result = 0;
        } else {
            TvLog.logErr(TAG, "sendMessage data err", true);
            result = -1;
        }
        return result;
    }

    @Override
    public void onGetMessage(Object data) {

        if (data instanceof ProtocolMsg) {
            ProtocolMsg d = (ProtocolMsg) data;
            // cnnId goes along so a reply can be routed back to this connection.
            MsgCenter.getInstance().handleMessage(cnnId, d.msgType, d.encodeType, d.data, d.sequenceId, d.recvTime);
        }
    }


    @Override
    public void stop() {

        // Posted on the send handler, so writes queued earlier go out before the socket closes.
        // Closing the socket makes a read that is blocked in the read thread throw, which ends
        // that loop.
        mSendMsgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mReadThread) {
                    try {
                        mSocket.close();
                        if (onStopListener != null) {
                            // onStopListener is cleared after the call, so it is notified at most
                            // once.
                            onStopListener.onStop(cnnId);
                            onStopListener = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mReadThread.interrupt();

                    mReadThreadRunning = false;
                }
            }
        }, 0);

    }

    @Override
    public boolean self(Object[] data) {
        boolean result = true;
        if (data != null && data.length == 2) {
            String ip = (String) data[0];
            Integer port = (Integer) data[1];
            String tcpip = getIp();

            if (TextUtils.equals(ip, tcpip)) {
                return result;
            }

            TvLog.log(TAG, "self " + "ip:" + ip + " port:" + port + " tcpip:" + tcpip, false);
        }
        TvLog.log(TAG, "self " + "false", false);

        return false;
    }

    @Override
    public boolean associated(int id, String key) {
        boolean result = false;

        String tcpip = getIp();

        // True when the id belongs to another connection and key equals this connection's peer IP.
        // key must be non-null.
        if (id != cnnId && key.equals(tcpip)) {
            result = true;
        } else {
            TvLog.log(TAG, "associated " + "udpid:" + id + " cnnid:" + cnnId + " key:" + key + " tcpip:" + tcpip, false);
        }

        return result;
    }

    @Override
    public String associateKey() {
        return getIp();
    }


}
