/*
 * Runs a singleton UDP socket that receives framed protocol messages and sends replies in the same
 * frame: a short type, a long sequence ID, an encode byte, an int data length and then the data,
 * for 15 header bytes in all. startServer binds the first free port from 24058 upward and starts a
 * thread that calls msgReceive for as long as the socket exists. Each type-20 datagram is routed
 * to a UdpSocketConnection keyed by sender IP and port. That connection is created and registered
 * with ConnectionManager on first contact, but only while ConnectionManager reports a live
 * connection.
 */
package com.tencent.tvgamehall.bgservice;

import com.tencent.commonsdk.log.TvLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UDPSocketServer {
    public static final String TAG = UDPSocketServer.class.getSimpleName();
    /**
     * Size of the receive buffer; DatagramSocket truncates longer datagrams to this many bytes.
     */
    private static final int MSG_READ_LEN = 1024;

    private static DatagramSocket mUdpServer = null;
    private int mPort = 24058;
    private boolean isServerReady = false;

    private static volatile UDPSocketServer instance = null;

    private UDPSocketServer() {
    }

    public static UDPSocketServer getInstance() {
        if (instance == null) {
            synchronized (UDPSocketServer.class) {
                if (instance == null) {
                    instance = new UDPSocketServer();
                }
            }
        }
        return instance;
    }

    public void close() {
        TvLog.log(TAG, "close", true);
        mUdpServer.close();
        mUdpServer = null;
    }

    public void startServer() {
        if (mUdpServer == null) {
            bindPort();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // msgReceive returns after a short datagram or an I/O error, and this loop
                    // re-enters it until close() sets the socket to null.
                    while (mUdpServer != null) {
                        msgReceive();
                    }
                }
            }).start();
        }

        serverReady();
    }

    /**
     * Reads datagrams into the shared packet until one is shorter than the 15-byte header or an
     * IOException occurs. An IOException also notifies the listeners through serverClose.
     */
    private void msgReceive() {
        try {
            while (true) {
                mUdpServer.receive(mReadDatagramPacket);
                ByteBuffer buffer = ByteBuffer.wrap(mReadDatagramPacket.getData(), 0, mReadDatagramPacket.getLength());
                if (buffer == null || buffer.remaining() < 15) {
                    TvLog.log(TAG, "mReadDatagramPacket err:buffer == null || buffer.remaining() < 7", true);
                    break;
                }
                buffer.position(0);
                short type = buffer.getShort();
                // Only type 20 is parsed; datagrams of any other type are skipped and reception
                // continues.
                if (type == 20) {
                    long id = buffer.getLong();
                    byte encode = buffer.get();
                    int len = buffer.getInt();
                    // A declared length beyond the received bytes skips the datagram; e.g. 15
                    // header bytes plus 3 data bytes with len 5 are dropped.
                    if (buffer.remaining() < len) {
                        TvLog.log(TAG, "mReadDatagramPacket err:buffer.remaining() < len", true);
                        continue;
                    }
                    byte[] bt = null;
                    // A negative len passes the check above but throws NegativeArraySizeException
                    // here, and a failed allocation for a huge len also lands here. In both cases
                    // only that datagram is skipped.
                    try {
                        bt = new byte[len];
                    } catch (Throwable t) {
                        t.printStackTrace();
                        continue;
                    }
                    buffer.get(bt, 0, len);
                    serverReceive(mReadDatagramPacket.getAddress().getHostAddress(), mReadDatagramPacket.getPort(), type, id, encode, bt, len);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            serverClose();
        }
    }

    /**
     * Tries ports from mPort upward until a DatagramSocket binds; each SocketException moves to
     * the next port.
     */
    private void bindPort() {
        isServerReady = false;
        while (true) {
            try {
                mUdpServer = new DatagramSocket(mPort);
                isServerReady = true;
                break;
            } catch (SocketException ex) {
                ex.printStackTrace();
                mPort++;
            }
        }
    }

    /**
     * Returns 0 until a bind has succeeded.
     */
    public int getPort() {
        if (isServerReady) {
            return mPort;
        }
        return 0;
    }

    private void setPort(int port) {
        this.mPort = port;
    }

    public void startServer(OnUdpSocketServerStateChangeListener l) {
        TvLog.log(TAG, "startServer", true);
        if (l != null) {
            addlistener(l);
        }

        startServer();
    }

    public interface OnUdpSocketServerStateChangeListener {
        void onServerReady(int port);

        void onServerReceive(Socket s);

        void onServerClose();
    }

    List<OnUdpSocketServerStateChangeListener> listenerList = new ArrayList<>();

    public void addlistener(OnUdpSocketServerStateChangeListener l) {
        TvLog.log(TAG, "addlistener", true);
        if (!listenerList.contains(l)) {
            synchronized (listenerList) {
                this.listenerList.add(l);
            }
        }
    }

    public void removelistener(OnUdpSocketServerStateChangeListener l) {
        TvLog.log(TAG, "removelistener", true);
        if (listenerList.contains(l)) {
            synchronized (listenerList) {
                this.listenerList.remove(l);
            }
        }
    }

    private void serverReady() {
        TvLog.log(TAG, "serverReady mPort:" + mPort, true);
        for (OnUdpSocketServerStateChangeListener l : listenerList) {
            l.onServerReady(mPort);
        }
    }

    /**
     * Every receive reuses this one packet, so its data is valid only until the next receive call.
     */
    DatagramPacket mReadDatagramPacket = new DatagramPacket(new byte[MSG_READ_LEN], MSG_READ_LEN);


    /**
     * Messages are handled only while ConnectionManager has a live connection; otherwise they are
     * discarded. Each ProtocolMsg is stamped with System.nanoTime at receipt.
     */
    private void serverReceive(String ip, int port, short type, long sqId, byte encodetype, byte[] msg, int len) {

        TvLog.log(TAG, "serverReceive ip:" + ip + " port:" + port + " sqId:" + sqId, false);

        if (ConnectionManager.getInstance().hasConnectionAlive()) {
            IConnection cnn = ConnectionManager.getInstance().getUdpConnection(ip, port);
            if (cnn == null) {
                synchronized (TAG) {
                    if (cnn == null) {
                        cnn = new UdpSocketConnection(ip, port);
                        TvLog.log(TAG, " new UdpSocketConnection ip:" + ip + " port:" + port + " id:" + cnn.cnnId, true);
                    }
                }
                // The new connection is registered before it receives its first message.
                ConnectionManager.getInstance().addConnection(cnn, false);
            }
            cnn.onGetMessage(new ProtocolMsg(type, encodetype, msg, sqId, System.nanoTime()));
        }
    }

    private void serverClose() {
        TvLog.log(TAG, "ServerClose", true);
        List<OnUdpSocketServerStateChangeListener> listeners;
        synchronized (listenerList) {
            listeners = new ArrayList<>(listenerList);
        }
        for (OnUdpSocketServerStateChangeListener l : listeners) {
            l.onServerClose();
        }
    }

    DatagramPacket mRWriteDatagramPacket = null;

    /**
     * Frames msg as type, sequence ID, encode type, data length and data; e.g. 5 data bytes give a
     * 20-byte datagram. ip is resolved with InetAddress.getByName, and a failure to resolve or
     * send is logged and drops the message. Nothing is sent when no socket is bound.
     */
    public void send(ProtocolMsg msg, String ip, int port) {
        TvLog.log(TAG, "sendMsg msgType:" + msg.msgType + " address:" + ip + " prot:" + port + " sequenceId:" + msg.sequenceId, false);
        if (mUdpServer != null) {
            ByteBuffer tempBuffer = ByteBuffer.allocate(15 + msg.data.length);
            tempBuffer.position(0);
            tempBuffer.putShort(msg.msgType);
            tempBuffer.putLong(msg.sequenceId);
            tempBuffer.put(msg.encodeType);
            tempBuffer.putInt(msg.data.length);
            tempBuffer.put(msg.data);
            tempBuffer.position(0);
            byte[] data = tempBuffer.array();
            try {
                mUdpServer.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
            } catch (IOException e) {
                TvLog.log(TAG, "mUdpServer send " + e, true);
                e.printStackTrace();
            }
        } else {
            TvLog.log(TAG, "mUdpServer send mUdpServer == null || mCtrlAddress == null || mCtrlPort < 0", true);
        }
    }
}
