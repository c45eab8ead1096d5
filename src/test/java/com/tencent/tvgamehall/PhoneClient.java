package com.tencent.tvgamehall;

import com.tencent.common.protocol.DefaultResponseMsgProtocol;
import com.tencent.common.protocol.HandshakeProtocol;
import com.tencent.common.protocol.HeartbeatProtocol;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The phone controller's part in the runs: a TCP client of HallBackgroudService's socket server
 * (frames: short type, byte encode type, int length, payload) with its UDP heartbeat socket.
 */
public class PhoneClient implements Closeable {
    /** One frame from the TV. */
    public static class Frame {
        public final short type;
        public final byte encodeType;
        public final byte[] payload;

        Frame(short type, byte encodeType, byte[] payload) {
            this.type = type;
            this.encodeType = encodeType;
            this.payload = payload;
        }
    }

    private static final Frame CLOSED = new Frame((short) -1, (byte) 0, null);

    private final Socket mSocket;
    private final DataOutputStream mOut;
    private final DatagramSocket mUdp;
    private final LinkedBlockingQueue<Frame> mFrames = new LinkedBlockingQueue<>();
    private volatile boolean mClosedByTv;

    public PhoneClient(int tcpPort) throws IOException {
        mSocket = new Socket(InetAddress.getLoopbackAddress(), tcpPort);
        mOut = new DataOutputStream(mSocket.getOutputStream());
        mUdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        mUdp.setSoTimeout(3000);
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(mSocket.getInputStream());
                while (true) {
                    short type = in.readShort();
                    byte encodeType = in.readByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    mFrames.add(new Frame(type, encodeType, payload));
                }
            } catch (IOException e) {
                mClosedByTv = true;
                mFrames.add(CLOSED);
            }
        }, "PhoneClient");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Waits until the TV holds no phone: Robolectric keeps the service from test to test, and a phone
     * an earlier test closed or left is dropped after it, which also drops every connection from the
     * same address (all test phones are on loopback).
     */
    public static void awaitNoPhone() throws InterruptedException {
        if (!HostSupport.waitFor(() -> "0".equals(BgServiceHelper.getInstance().generalInterface(1, null)), 20000)) {
            throw new IllegalStateException("a phone stays connected");
        }
    }

    public synchronized void send(int type, byte encodeType, byte[] payload) throws IOException {
        mOut.writeShort(type);
        mOut.writeByte(encodeType);
        mOut.writeInt(payload.length);
        mOut.write(payload);
        mOut.flush();
    }

    /** Pre-connect (type 0) with the phone app's version code, as plain JSON. */
    public void preConnect(int versionCode) throws IOException {
        byte[] json = ("{\"versionCode\":" + versionCode + "}").getBytes(StandardCharsets.UTF_8);
        send(0, (byte) 0, ByteBuffer.allocate(8 + json.length).putInt(json.length).put(json).putInt(0).array());
    }

    /** Handshake (type 10), Tea-encrypted as the TV answers. */
    public void handshake(String signature, String deviceId, String os) throws Exception {
        send(10, (byte) 1, HandshakeProtocol.RequestMsg.encode((byte) 1, "com.example.phonecontroller", 1001, signature,
                2004264, deviceId, "ExampleBrand", "ExamplePhone", os, (byte) 1, 0));
    }

    /** The phone's answer (type 11) to the TV's own handshake. */
    public void answerHandshake(short code) throws Exception {
        send(11, (byte) 1, DefaultResponseMsgProtocol.encode((byte) 1, code, code == 0 ? "ok" : "refused"));
    }

    /** One UDP heartbeat (type 20) to the TV's UDP port; returns the TV's reply type, or -1 when none came. */
    public int beat(int udpPort, int sequence) throws Exception {
        byte[] body = HeartbeatProtocol.RequestMsg.encode((byte) 0, "phone", sequence);
        byte[] datagram = ByteBuffer.allocate(15 + body.length).putShort((short) 20).putLong(sequence)
                .put((byte) 0).putInt(body.length).put(body).array();
        mUdp.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), udpPort));
        DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
        try {
            mUdp.receive(reply);
        } catch (IOException e) {
            return -1;
        }
        return ByteBuffer.wrap(reply.getData()).getShort();
    }

    /** The next frame of this type (others are skipped), or null when none comes in time or the TV closed. */
    public Frame expect(int type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Frame frame = mFrames.poll(left, TimeUnit.MILLISECONDS);
            if (frame == null || frame == CLOSED) {
                if (frame == CLOSED) mFrames.add(CLOSED);
                return null;
            }
            if (frame.type == type) return frame;
        }
        return null;
    }

    /** Whether the TV closes the connection within the time. */
    public boolean closedByTv(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!mClosedByTv && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return mClosedByTv;
    }

    @Override
    public void close() throws IOException {
        mUdp.close();
        mSocket.close();
    }
}
