/*
 * Runs one process-wide TCP server socket on the first port that binds, counting upward from a
 * starting port, and accepts connections on a background thread. Accepted sockets, readiness and
 * shutdown go to registered listeners, each time over a snapshot of the listener list. startServer
 * binds and starts the accept loop only when no socket is held. close releases the socket, which
 * makes the pending accept throw and ends that loop.
 */
package com.tencent.tvgamehall.bgservice;

import com.tencent.commonsdk.log.TvLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class SocketServer {
    public final String TAG = "SocketServer";
    /**
     * Volatile so the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile SocketServer instance = null;
    /**
     * Shared with the accept thread, which compares its own socket against this field to learn
     * whether it is still the current server.
     */
    private static ServerSocket mSocketServer = null;
    /**
     * bindPort increments this on each failed bind, so if 24048 is taken and 24049 binds, it holds
     * 24049 and later binds start there.
     */
    private int mPort = 24048;
    /**
     * False while bindPort is searching, so getPort reports 0 instead of an unbound port.
     */
    private boolean isServerReady = false;

    private SocketServer() {

    }

    public static SocketServer getInstance() {
        if (instance == null) {
            synchronized (SocketServer.class) {
                if (instance == null) {
                    instance = new SocketServer();
                }
            }
        }
        return instance;
    }

    public void close() {
        TvLog.log(TAG, "close", false);
        if (mSocketServer != null) {
            try {
                mSocketServer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSocketServer = null;
    }

    public void startServer() {
        if (mSocketServer == null) {
            bindPort();
            // Captured so the loop keeps its own socket after close() clears the field, and can
            // tell when a newer socket replaces it.
            final ServerSocket server = mSocketServer;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // accept throws once close() has closed the socket. Unless a newer socket has
                    // been bound, the catch then nulls the field and notifies listeners; it always
                    // leaves the loop.
                    while (server == mSocketServer) {
                        try {
                            Socket socket = server.accept();
                            ServerAccept(socket);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ServerSocket current = mSocketServer;
                            if (current == null || current == server) {
                                SocketServer.this.close();
                                ServerClose();
                            }
                            break;
                        }
                    }
                }
            }).start();
        }
        // Runs even when a server already exists, so a listener added through the overload still
        // learns the current port.
        ServerReady();
    }

    // Tries successive ports until one can be bound.
    private void bindPort() {
        isServerReady = false;
        // Has no upper bound; it keeps trying successive ports until one binds.
        while (true) {
            try {
                mSocketServer = new ServerSocket(mPort);
                isServerReady = true;
                break;
            } catch (SocketException e) {
                TvLog.log(TAG, "SocketException", false);
                mPort++;
            } catch (IOException e) {
                TvLog.log(TAG, "IOException", false);
                mPort++;
            }
        }
    }

    public int getPort() {
        return isServerReady ? mPort : 0;
    }

    private void setPort(int newPort) {
        mPort = newPort;
    }

    public void startServer(
            OnSocketServerStateChangeListener serverStateChangeListener) {
        TvLog.log(TAG, "startServer", false);
        // A null listener is skipped, but the server is still started.
        if (null != serverStateChangeListener) {
            addlistener(serverStateChangeListener);
        }
        startServer();
    }

    List<OnSocketServerStateChangeListener> listenerList = new ArrayList<OnSocketServerStateChangeListener>();

    public void addlistener(OnSocketServerStateChangeListener listener) {
        TvLog.log(TAG, "addlistener", false);
        if (!listenerList.contains(listener)) {
            synchronized (listenerList) {
                listenerList.add(listener);
            }
        }
    }

    public void removelistener(OnSocketServerStateChangeListener listener) {
        TvLog.log(TAG, "removelistener", false);
        if (listenerList.contains(listener)) {
            synchronized (listenerList) {
                listenerList.remove(listener);
            }
        }
    }

    private void ServerReady() {
        TvLog.log(TAG, "ServerReady", false);
        for (OnSocketServerStateChangeListener o : copyListeners()) {
            o.onServerReady(mPort);
        }
    }

    /**
     * The copy is taken under the lock, so add or remove calls made during a callback do not
     * disturb the iteration in progress.
     */
    private List<OnSocketServerStateChangeListener> copyListeners() {
        synchronized (listenerList) {
            return new ArrayList<OnSocketServerStateChangeListener>(listenerList);
        }
    }

    /**
     * Runs on the accept thread, so a slow listener delays the next accept.
     */
    private void ServerAccept(Socket sck) {
        TvLog.log(TAG, "ServerAccept", false);
        for (OnSocketServerStateChangeListener o : copyListeners()) {
            o.onServerAccept(sck);
        }
    }

    private void ServerClose() {
        TvLog.log(TAG, "ServerClose", false);
        for (OnSocketServerStateChangeListener o : copyListeners()) {
            o.onServerClose();
        }
    }

    /**
     * onServerReady is called on the thread that called startServer; onServerAccept and
     * onServerClose are called on the accept thread.
     */
    public interface OnSocketServerStateChangeListener {
        void onServerReady(int port);

        void onServerAccept(Socket socket);

        void onServerClose();
    }
}
