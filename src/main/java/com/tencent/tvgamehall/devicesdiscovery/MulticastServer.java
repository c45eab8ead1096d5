/*
 * Answers probes on UDP multicast group 239.1.1.1. accept takes a Wi-Fi multicast lock, binds a
 * socket on port 28900, joins the group and starts a receive thread. Each datagram that decodes to
 * a type-0 message gets a type-1 reply with this side's port and the same text, sent to the group
 * at the port the probe names. close closes the socket and clears socket and address so the next
 * accept rebinds and rejoins. A thread ends when its own socket is closed or a reply fails to
 * send.
 */
package com.tencent.tvgamehall.devicesdiscovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class MulticastServer {
    private static final String TAG = MulticastServer.class.getName();
    
    private static MulticastServer instance;
	/**
	 * Double-checked locking yields one shared instance whose socket and lock persist between
	 * accept and close calls.
	 */
	public static MulticastServer getInstance() {
		if (instance == null) {
			synchronized(MulticastServer.class) {
				if (instance == null) {
					instance = new MulticastServer();
				}
			}
		}
		return instance;
	}
	
    private MulticastServer() {}
    
    private MulticastSocket socket = null;
    private InetAddress address = null;
    private int port = 0;
    
    public void accept(Context applicationContext) {
        Log.d(TAG, "accept");
        requestMulticastPermission(applicationContext);
        receiveMulticast();
    }
    
    public void close() {
        Log.d(TAG, "close");
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        socket = null;
        address = null;
        clearMulticastPermission();
    }
    
    private void receiveMulticast() {
        Log.d(TAG, "receiveMulticast");
        // A socket left from an earlier accept is reused; a failed bind resets port to 0 and the
        // next check returns.
        if (socket == null) {
            try {
                port = 28900;
                socket = new MulticastSocket(port);
                socket.setTimeToLive(4);
                Log.d(TAG, "MulticastSocket create succ, port:" + port);
            } catch (IOException e) {
                e.printStackTrace();
                port = 0;
            }
        }
        if (socket == null) {
            Log.e(TAG, "MulticastSocket create err!");
            return;
        }
        // The join happens only when the address is resolved here; because close nulls address, a
        // socket joins once after each close rather than on every accept.
        if (address == null) {
            try {
                address = InetAddress.getByName("239.1.1.1");
            } catch (UnknownHostException e) {
                e.printStackTrace();
                Log.e(TAG, "InetAddress create err!");
                return;
            }
            try {
                socket.joinGroup(address);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "MulticastSocket joinGroup err!");
                return;
            }
        }
        // receive blocks, so it runs off the calling thread.
        new Thread(rcvRunnable).start();
    }
    
    private Runnable rcvRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Local copies keep this loop on the socket it started with even after close or a
            // later accept replaces the fields.
            final MulticastSocket sock = socket;
            final InetAddress addr = address;
            byte[] rev = new byte[256];
            DatagramPacket packet = new DatagramPacket(rev, rev.length);
            
            // Only a failed send or a closed socket ends this loop. Other receive errors are logged
            // and the loop goes on.
            while (true) {
                try {
                    // Restores the full 256-byte capacity, since each receive cuts the length to
                    // the last datagram's size; longer datagrams are truncated.
                    packet.setLength(rev.length);
                    sock.receive(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "MulticastSocket receive err!");
                    if (sock.isClosed()) {
                        return;
                    }
                    continue;
                }
                DDMsg msg = DDMsg.decodeDDMsg(new String(packet.getData(), packet.getOffset(), packet.getLength()).trim());
                // Only type-0 probes get a reply; type-1 replies and text that fails to decode are
                // skipped.
                if (msg == null || msg.type() != 0) {
                    continue;
                }
                // The probe text is echoed unchanged, so a client timestamp of 1000 comes back as
                // 1000 for the client to subtract from its receive time.
                String buff = DDMsg.encodeMsg(1, port, msg.msg);
                Log.d(TAG, "send buff:" + buff);
                byte[] buf = buff.getBytes();
                // Addressed to the group rather than the sender, at the port the probe carried,
                // for example 28800 from MulticastClient.
                DatagramPacket reply = new DatagramPacket(buf, buf.length, addr, msg.port);
                try {
                    sock.send(reply);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        sock.leaveGroup(addr);
                    } catch (IOException already) {
                        already.printStackTrace();
                    }
                    if (!sock.isClosed()) {
                        sock.close();
                    }
                    // Fields are cleared only while they still hold this socket, so a newer socket
                    // from a later accept is left in place.
                    if (socket == sock) {
                        socket = null;
                        address = null;
                    }
                    return;
                }
            }
        }
    };
    
    private WifiManager.MulticastLock multicastLock = null;
    
    private void requestMulticastPermission(Context applicationContext) {
        Log.d(TAG, "requestMulticastPermission");
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("MulticastServer");
            // With reference counting off, one release cancels all earlier acquires, so repeated
            // accept calls hold the lock once.
            multicastLock.setReferenceCounted(false);
        }
        multicastLock.acquire();
    }
    
    private void clearMulticastPermission() {
        Log.d(TAG, "clearMulticastPermission");
        if (multicastLock != null) {
            // Nulling forces the next accept to create a new lock.
            multicastLock.release();
            multicastLock = null;
        }
    }
}
