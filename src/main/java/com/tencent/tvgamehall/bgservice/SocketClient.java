/*
 * TCP client. connect opens the socket and its streams; recive starts a single read thread; send
 * queues writes on a sender thread. Incoming frames carry a 2-byte length that counts itself. Each
 * frame is rebuilt, prefix included, into a ByteBuffer and passed to SvrConnectionManager. connect
 * must succeed before the other methods run, because they all use mSocket. A read error closes the
 * socket and ends the read thread for good.
 */
package com.tencent.tvgamehall.bgservice;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.commonsdk.log.TvLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SocketClient {

    public static final String TAG = SocketClient.class.getSimpleName();
    private Socket mSocket;
    private DataOutputStream mOutputStream;
    private DataInputStream  mInputStream;
    /**
     * A single static thread, started when the class loads, does the writes for every
     * SocketClient.
     */
    private static HandlerThread mHandlerThread = new HandlerThread(
            "SendMsg");

    static {
        // This runs before the mSendMsgHandler initializer below. That order matters because
        // getLooper on a HandlerThread that has not been started returns null.
        mHandlerThread.start();
    }

    private static Handler mSendMsgHandler = new Handler(
            mHandlerThread.getLooper());

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {

            TvLog.log(TAG, "run", false);
            while (true) {
                try {
                    long start = System.nanoTime();
                    if(mInputStream != null) {
						if (!mSocket.isClosed()) {
							// readShort is signed, so a length above 32767 reads as negative and
							// is rejected by the check below.
							short len = mInputStream.readShort();
							// the length prefix counts its own two bytes
							if (len < 2) {
								throw new IOException("invalid message length: " + len);
							}
							// For example, a prefix of 10 gives an 8-byte body.
							byte[] msgWithoutLen = new byte[len - 2];
							mInputStream.readFully(msgWithoutLen);

							TvLog.log("cInputStream", "" + new String(msgWithoutLen).trim(), false);
							// The buffer holds prefix plus body and is rewound to position 0, so
							// the receiver reads the frame from its start.
							ByteBuffer msg = ByteBuffer.allocate(len);
							msg.position(0);
							msg.putShort(len);
							msg.put(msgWithoutLen);
							msg.position(0);
							SvrConnectionManager.getInstance().onRecevie(msg);
						}
                    }
                    TvLog.log(TAG, "mReadRunnable=" + ((System.nanoTime() - start)/1000000), false);


                } catch (IOException e) {

					if(mSocket.isClosed()){
						System.out.println("socket has end!");
					}

                    e.printStackTrace();
                    // Closing the socket and breaking ends this thread. A Thread cannot be started
                    // twice, so recive cannot resume reading afterwards.
                    SocketClient.this.stop();
                    break;
                }

            }

        }
    };
    private Thread mReadThread = new Thread(mReadRunnable);

    public boolean connect(InetAddress netAddress, int port) {
        boolean result = true;
        try {
            // Drops the first character of InetAddress.toString(). That character is the slash
            // when the address has no host name part.
            String ipaddress = netAddress.toString().substring(1);
            mSocket = new Socket(ipaddress, port);
            mSocket.setTcpNoDelay(true);
            mOutputStream = new DataOutputStream(mSocket.getOutputStream());
            mInputStream = new DataInputStream(mSocket.getInputStream());

        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Queues the write on the shared sender thread and returns false straight away. A write
     * failure is only printed.
     */
    public boolean send(final byte[] byteBuffer) {
        boolean result = false;

        mSendMsgHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mOutputStream.write(byteBuffer);
                    mOutputStream.flush();
                    mSocket.getOutputStream().flush();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        return result;
    }

    public void recive() {

        TvLog.log(TAG, "recive", false);
        // The lock and the isAlive check stop repeated calls from starting the thread twice.
        synchronized (mReadThread) {

            if (!mReadThread.isAlive()) {
                mReadThread.start();
            }
        }

    }

    public void stop() {
        TvLog.log(TAG, "stop", false);

        // Shares the read thread's lock with recive, so stop and start do not interleave.
        synchronized (mReadThread) {

            if (!mSocket.isClosed()) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public boolean isClosed() {
        return mSocket.isClosed();
    }
}
