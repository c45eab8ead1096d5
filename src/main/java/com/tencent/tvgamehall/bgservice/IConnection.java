/*
 * Abstract base for one peer connection. All instances share a single "SendMsg" handler thread.
 * Each connection carries an id, an OS tag, main-controller and reliable flags, device SubInfo,
 * and at most one stop listener. Subclasses supply matching (self, associateKey, associated),
 * sending, receiving and stop.
 */
package com.tencent.tvgamehall.bgservice;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class IConnection {
	private enum PhoneOS {
	    android, iOS, wphone ,other
	}

	/**
	 * A single thread, started once in the static block, backs mSendMsgHandler for every
	 * connection, so posted sends from all connections run one at a time in posting order.
	 */
	private static HandlerThread mHandlerThread = new HandlerThread("SendMsg");
	protected static Handler mSendMsgHandler ; 
	
	static {
		mHandlerThread.start();
		mSendMsgHandler = new Handler(mHandlerThread.getLooper());
	}
	
	public static class SubInfo {
		public String packageName ;
		public String signature;
		public int versionCode;
		public String deviceId;
		public byte appType ;
		public String brand;
		public String model;
		public String os;
		public SubInfo(String pkg, String sgn, int vc, String did, byte at, String bd, String md, String os) {
			this.packageName = pkg;
			this.signature = sgn; 
			this.versionCode = vc; 
			this.deviceId = did; 
			this.appType = at;
			this.brand = bd ;
			this.model = md;
			this.os = os;
		}
		public String toString() {
			StringBuffer str = new StringBuffer();
			str.append("packageName:").append(this.packageName);
			str.append(" signature:").append(this.signature);
			str.append(" versionCode:").append(this.versionCode);
			str.append(" deviceId:").append(this.deviceId);
			str.append(" appType:").append(this.appType);
			str.append(" brand:").append(this.brand);
			str.append(" model:").append(this.model);
			str.append(" os:").append(this.os);
			return str.toString();
		}
	};
	
	
	
	public int cnnId ;
	public PhoneOS pOs;

	private static int _cnn_id = 0;
	/**
	 * synchronized so concurrent callers get distinct ids. Ids run 0, 1, 2 and so on, and wrap to
	 * negative after Integer.MAX_VALUE.
	 */
	public static synchronized int createCnnId() {
		return _cnn_id++;
	}
	
	
	private boolean mainCtrl = false;
	private boolean reliable = false;
	
	public void setMainCtrl(boolean mainCtrl) {
		this.mainCtrl = mainCtrl;
	}
	
	public boolean mainCtrl () {
		return this.mainCtrl;
	}
	
	public boolean isPhoneOS(PhoneOS os) {
		// Identity comparison; a null argument matches only while pOs is also null.
		if( os == pOs ) {
			return true;
		}
		return false;
	}
	
	public void setReliable(boolean reliable) {
		this.reliable = reliable;
	}
	
	public boolean getReliable() {
		return this.reliable;
	}
	
	public abstract boolean self(Object... value);
	public abstract String associateKey() ;
	public abstract boolean associated(int key, String value) ;
	public abstract int sendMessage(Object msg, int sequenceID) ;
	public abstract void onGetMessage(Object msg);
	public abstract void stop();
	
	private SubInfo subInfo;
	
	public void setSubInfo(SubInfo info) {
		this.subInfo = info;
	}
	public SubInfo getSubInfo() {
		return this.subInfo;
	}
	
	public interface OnStopListener {
		public void onStop(int cnnId);
	}
	
	protected OnStopListener onStopListener = null;
	
	public void setStopListener(OnStopListener l) {
		// A null argument is ignored, so this cannot clear the listener; a new non-null listener
		// replaces the previous one.
		if (l != null) {
			this.onStopListener = l;
		}
	}
	
	public void removeStopListener (OnStopListener l) {
		// Clears only if the given listener is the one currently held.
		if (l != null && l == this.onStopListener) {
			this.onStopListener = null;
		}
	}
}
