/*
 * Runs a singleton TCP listening socket and reports its life cycle to registered listeners.
 * startServer binds the first free port from 24048 upward and starts one thread that accepts
 * connections, passing each socket to every listener; it then announces the port. When accept
 * fails, including after close(), that thread closes the server, sends onServerClose and ends. The
 * listening socket is static, so starting again while it is open only repeats the ready
 * notification.
 */
package com.tencent.tvgamehall.bgservice;

import com.tencent.commonsdk.log.TvLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class TcpSocketServer {
    public final String TAG = "SocketServer";
    private static ServerSocket mSocketServer = null;
    private final int defaultPort = 24048;
    private int mPort = defaultPort;
    private boolean isServerReady = false;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile TcpSocketServer instance = null;

    private TcpSocketServer() {
    }

    public static TcpSocketServer getInstance() {
        if (instance == null) {
            synchronized (TcpSocketServer.class) {
                if (instance == null) {
                    instance = new TcpSocketServer();
                }
            }
        }
        return instance;
    }

    public void close() {
        TvLog.log(TAG, "close", false);

        ServerSocket server = mSocketServer;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mSocketServer = null;
    }

    /**
     * Binding happens on the caller's thread and loops until some port binds. ServerReady runs on
     * every call, whether or not the server was already running.
     */
    public void startServer() {
        if (mSocketServer == null) {
            bindPort();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // accept blocks; a close() from another thread makes it throw, which ends this
                    // loop.
                    while (mSocketServer != null) {
                        try {
                            Socket socket = mSocketServer.accept();
                            ServerAccept(socket);
                        } catch (IOException e) {
                            e.printStackTrace();
                            close();
                            ServerClose();
                            break;
                        }

                    }
                }
            }).start();
        }
        ServerReady();
    }

    /**
     * Tries mPort and moves to the next port on a SocketException or IOException; e.g. if 24048 is
     * taken, it tries 24049. Other errors, such as the IllegalArgumentException ServerSocket
     * throws for a port above 65535, leave mPort unchanged, except that a port of 65536 or more is
     * reset to the default.
     */
    private void bindPort() {
        isServerReady = false;
        while (true) {
            try {
                mSocketServer = new ServerSocket(mPort);
                isServerReady = true;
                break;
            } catch (SocketException se) {
                TvLog.log(TAG, "SocketException mPort++", true);
                mPort++;
            } catch (IOException ie) {
                TvLog.log(TAG, "IOException mPort++", true);
                mPort++;
            } catch (Throwable t) {
                TvLog.log(TAG, "Throwable:" + t.toString(), true);
                if (mPort >= 65536) {
                    mPort = defaultPort;
                }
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

    public void startServer(OnSocketServerStateChangeListener l) {
        TvLog.log(TAG, "startServer", false);
        if (l != null) {
            addlistener(l);
        }

        startServer();
    }

    public interface OnSocketServerStateChangeListener {
        public void onServerReady(int port);

        public void onServerAccept(Socket socket);

        public void onServerClose();
    }

    List<OnSocketServerStateChangeListener> listenerList = new ArrayList<>();

    public void addlistener(OnSocketServerStateChangeListener l) {
        TvLog.log(TAG, "addlistener", false);
        // A listener that is already registered is not added twice.
        if (!listenerList.contains(l)) {
            synchronized (listenerList) {
                this.listenerList.add(l);
            }
        }
    }

    public void removelistener(OnSocketServerStateChangeListener l) {
        TvLog.log(TAG, "removelistener", false);
        if (listenerList.contains(l)) {
            synchronized (listenerList) {
                this.listenerList.remove(l);
            }
        }
    }

    private void ServerReady() {
        TvLog.log(TAG, "ServerReady", false);
        for (OnSocketServerStateChangeListener l : snapshotListeners()) {
            l.onServerReady(mPort);
        }
    }

    private void ServerAccept(Socket s) {
        TvLog.log(TAG, "ServerAccept", false);
        for (OnSocketServerStateChangeListener l : snapshotListeners()) {
            l.onServerAccept(s);
        }
    }

    private void ServerClose() {
        TvLog.log(TAG, "ServerClose", false);
        for (OnSocketServerStateChangeListener l : snapshotListeners()) {
            l.onServerClose();
        }
    }

    /**
     * Listeners are called on a copy taken under the lock, so a callback can add or remove
     * listeners without disturbing the iteration.
     */
    private List<OnSocketServerStateChangeListener> snapshotListeners() {
        synchronized (listenerList) {
            return new ArrayList<>(listenerList);
        }
    }
}
