/*
 * Runs the probing side of a round trip over UDP multicast group 239.1.1.1. discovery takes a
 * Wi-Fi multicast lock, binds a socket on port 28800, joins the group and starts a thread. That
 * thread sends one type-0 message, carrying this side's port and the current time, to group port
 * 28900, then receives replies and reads each reply's text as the echoed send time to log the
 * delay. close closes the socket, which ends the receive loop; the thread then leaves the group
 * and drops the socket so a later discovery starts fresh.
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

public class MulticastClient {
    private static final String TAG = MulticastClient.class.getName();
    
    private static MulticastClient instance;
	/**
	 * Double-checked locking creates the single instance on first call, so every caller shares one
	 * socket and lock.
	 */
	public static MulticastClient getInstance() {
		if (instance == null) {
			synchronized(MulticastClient.class) {
				if (instance == null) {
					instance = new MulticastClient();
				}
			}
		}
		return instance;
	}
	
    private MulticastClient() {}
    
    private MulticastSocket socket = null;
    private InetAddress address = null;
    private int port = 0;
    
    /**
     * The multicast lock is taken before the socket is set up so the Wi-Fi stack hands group
     * packets to this app.
     */
    public void discovery(Context applicationContext) {
    	Log.d(TAG, "discovery");
    	requestMulticastPermission(applicationContext);
    	startMulticast();
    }
    
    public void close() {
    	Log.d(TAG, "close");
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        clearMulticastPermission();
    }
    
    private void startMulticast() {
    	Log.d(TAG, "startMulticast");
        // A socket kept from an earlier call is reused; a failed bind resets port to 0 and leaves
        // socket null, so the next check returns.
        if (socket == null) {
            try {
            	port = 28800;
                socket = new MulticastSocket(port);
                // Sent datagrams may cross at most 4 router hops.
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
        if (address == null) {
	        try {
	        	address = InetAddress.getByName("239.1.1.1");
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	            Log.e(TAG, "InetAddress create err!");
	            return;
	        }
        }
        try {
            socket.joinGroup(address);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "MulticastSocket joinGroup err!");
            return;
        }
        // receive blocks until a datagram arrives or the socket closes, so the exchange runs on
        // its own thread.
        new Thread(rcvRunnable).start();
    }
    
    private Runnable rcvRunnable = new Runnable() {
        
        @Override
        public void run() {
            byte[] rev = new byte[256];
            DatagramPacket packet = new DatagramPacket(rev, rev.length);
            // MulticastServer answers type-0 messages with type 1 and the same text, so this
            // timestamp comes back unchanged.
            String buff = DDMsg.encodeMsg(0, port, String.valueOf(System.currentTimeMillis()));
            Log.d(TAG, "send buff:" + buff);
            byte[] buf = buff.getBytes();
            packet = new DatagramPacket(buf, buf.length, address, 28900);
            try {
            	socket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "MulticastSocket send err!");
                leaveGroup();
                return;
            }
            while (!socket.isClosed()) {
                try {
                	// Points the packet back at the 256-byte buffer and resets its length, which
                	// the send and each receive leave at another size; longer datagrams are cut
                	// off.
                	packet.setData(rev);
                	socket.receive(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "MulticastSocket receive err!");
                    continue;
                }
                DDMsg msg = DDMsg.decodeDDMsg(new String(packet.getData(), packet.getOffset(), packet.getLength()).trim());
                if (msg != null) {
                    // For example, a probe sent at 1000 ms whose echo arrives at 1035 ms logs a
                    // delay of 35.
                    long old = Long.parseLong(msg.msg);
                    long now = System.currentTimeMillis();
                    Log.d(TAG, "MulticastSocket getmsg time:" + (now-old));
                }
            }
            // Reached only after close has closed the socket.
            leaveGroup();
        }
    };
    
    /**
     * On a socket that close already closed, leaving the group fails and is only printed; the
     * socket is then nulled so startMulticast builds a new one.
     */
    private void leaveGroup() {
    	Log.d(TAG, "leaveGroup");
        try {
        	socket.leaveGroup(address);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!socket.isClosed()) {
        	socket.close();
        }
        socket = null;
    }
    
    private WifiManager.MulticastLock multicastLock = null;
    
    private void requestMulticastPermission(Context applicationContext) {
    	Log.d(TAG, "requestMulticastPermission");
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        	multicastLock = wifiManager.createMulticastLock("MulticastServer");
        	// With reference counting off, one release undoes any number of acquire calls, so
        	// repeated discovery calls hold the lock only once.
        	multicastLock.setReferenceCounted(false);
        }
        multicastLock.acquire();
    }
    
    private void clearMulticastPermission() {
    	Log.d(TAG, "clearMulticastPermission");
        if (multicastLock != null) {
        	// Nulling the lock makes the next discovery create a new one.
        	multicastLock.release();
        	multicastLock = null;
        }
    }
}
