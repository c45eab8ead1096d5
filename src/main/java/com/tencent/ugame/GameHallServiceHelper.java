/*
 * Keeps one process-wide binding to a background service, found by an action intent limited to the
 * caller's own package, and forwards message registration, replies, protocol sends and command
 * calls to it through the AIDL proxy. The proxy field is set in onServiceConnected and cleared on
 * disconnect or unbind. Each forwarding method checks it first and returns -1, null or nothing
 * when it is absent or the remote call throws. State listeners kept in a list are told of connects
 * and disconnects. bindService must run before the listener-name methods, since they read the
 * context it stores.
 */
package com.tencent.ugame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallService;
import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.ugame.uinpututil.U;

import java.util.ArrayList;
import java.util.List;

public class GameHallServiceHelper {
	
	public interface OnNetServiceStateChangedListener {
		public void onServiceConnected();
		public void onServiceDisconnected();
	}

	private static final String TAG = GameHallServiceHelper.class.getSimpleName();

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads without taking the lock on every call.
	 */
	private static volatile GameHallServiceHelper instance;
	public static GameHallServiceHelper getInstance() {
		if (instance == null) {
			synchronized (GameHallServiceHelper.class) {
				if (instance == null) {
					instance = new GameHallServiceHelper();
				}
			}
		}
		return instance;
	}
	private GameHallServiceHelper() {}
	
	/**
	 * Guarded by synchronizing on the list itself; it holds no duplicates, since addListener
	 * checks contains first.
	 */
	private List<OnNetServiceStateChangedListener> mListeners = new ArrayList<OnNetServiceStateChangedListener>();
	
	private IGameHallService mGameHallService = null;
	/**
	 * Android delivers these callbacks after bindService; they keep mGameHallService in step with
	 * the connection and pass the change on to the listeners.
	 */
	private ServiceConnection mCnn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			U.log(TAG, "onServiceDisconnected");
			mGameHallService = null;
			onServerDisconnected();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			U.log(TAG, "onServiceConnected");
			mGameHallService = IGameHallService.Stub.asInterface(service);
			onServerConnected();
		}
	};
	private Context mContext;
	private Object mLock = new Object();
	/**
	 * Records that bindService was called so unbindService unbinds only once; unbinding the same
	 * connection twice would throw IllegalArgumentException.
	 */
	private boolean mBound = false;
	
	public void bindService(Context ctx) {
		U.log(TAG, "bindService");
		mContext = ctx;
		// setPackage restricts the action intent to the caller's own package, so only a service
		// declared there can match.
		Intent intent = new Intent("com.tencent.tvgamehall.bgservice.HallBackgroudService").setPackage(ctx.getPackageName());
		ctx.bindService(intent, mCnn, Context.BIND_AUTO_CREATE);
		mBound = true;
	}
	
	public void unbindService(Context ctx) {
		U.log(TAG, "unbindService");
		// Unbinds only when bound, then drops all state listeners. An explicit unbind does not
		// trigger onServiceDisconnected, so listeners are not told.
		if (mBound) {
			ctx.unbindService(mCnn);
			mBound = false;
			mGameHallService = null;
			removeAllListeners();
		}
	}

	/**
	 * Returns 0 when the remote registration call went through, and -1 when the service is not
	 * connected or the call threw RemoteException.
	 */
	public int registerNetServiceListener(int msgType, String listenerName,
			IGameHallServiceMsgCallbackListener l) {
		listenerName = getWrapperListenerName(listenerName);
		U.log(TAG, "registerNetServiceListener msgType="+msgType+",listenerName=" + listenerName);
		if (mGameHallService != null) {
			try {
				mGameHallService.registerMsgCallbackListener(msgType, listenerName, l);
				return 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public String generalInterface(int command, String val) {
		U.log(TAG, "generalInterface " + command + " " + val);
		// Reads the field once into a local so a disconnect that clears mGameHallService between
		// the null check and the call cannot cause a NullPointerException.
		IGameHallService service = mGameHallService;
		if (service != null) {
			// mLock serializes calls through this method, so at most one generalInterface request
			// from this helper is in flight at a time.
			synchronized (mLock) {
				try {
					return service.generalInterface(command, val);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// null covers both "not connected" and "remote call failed", so callers cannot tell these
		// apart from a null reply.
		return null;
	}
	public int responseNetServiceMsg(int connection, int msgType,
			byte encodeType, byte[] msg) {
		if (mGameHallService != null) {
			U.log(TAG, "responseNetServiceMsg");
			try {
				mGameHallService.responseMessage(connection, msgType,
						encodeType, msg);
				return 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
		    U.log(TAG, "responseNetServiceMsg mGameHallService null");
		}
		return -1;
	}

	/**
	 * Unlike the register and response methods this returns no status, so a missing service or a
	 * RemoteException shows only as a stack trace.
	 */
	public void sendProtocolMsg(int protocolID, byte encodeType, byte[] msg, String ip, int port,
			String st, String key, long uin, int sequenceID) {
		U.log(TAG, "sendProtocolMsg");
		if (mGameHallService != null) {
			try {
				mGameHallService.sendMessage(protocolID, encodeType, msg, ip, port, st,
						key, uin, sequenceID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void sendProtocolMsgWithoutST(int protocolID, byte encodeType, byte[] msg, String ip, int port, 
			long uin, int sequenceID) {
		U.log(TAG, "sendProtocolMsgWithoutST");
		if (mGameHallService != null) {
			try {
				mGameHallService.sendMessageWithoutST(protocolID, encodeType, msg, ip, port,
						uin, sequenceID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	/**
	 * Must get the same raw name used at registration, since both sides wrap it with the same
	 * package prefix before the remote call.
	 */
	public int unregisterNetServiceListener(int msgType, String listenerName,
			IGameHallServiceMsgCallbackListener l) {
		listenerName = getWrapperListenerName(listenerName);
		U.log(TAG, "unregisterNetServiceListener listenerName = " + listenerName);
		if (mGameHallService != null) {
			try {
				mGameHallService.removeMsgCallbackListener(msgType, listenerName, l);
				return 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	private String getWrapperListenerName(String orinListenerName) {
		// For example, package com.example.game and name chat give com.example.game/chat, so the
		// same name from different packages maps to distinct keys.
		return mContext.getPackageName() + "/" + orinListenerName;
	}
	
	public void addListener(OnNetServiceStateChangedListener l) {
		U.log(TAG, "addListener l=" + l);
		if (l != null) {
			synchronized (mListeners) {
				if (!mListeners.contains(l)) {
					mListeners.add(l);
				}
			}
			// A listener added after the connection is already up is told at once, outside the
			// lock, so it does not wait for a connect event that already happened.
			if (mGameHallService != null) {
				l.onServiceConnected();
			}
		}
	}

	public void removeListener(OnNetServiceStateChangedListener l) {
		U.log(TAG, "removeListener");
		if (l != null) {
			synchronized (mListeners) {
				mListeners.remove(l);
			}
		}
	}
	
	private void removeAllListeners() {
		U.log(TAG, "removeAllListeners");
		synchronized (mListeners) {
			mListeners.clear();
		}
	}
	
	/**
	 * Called from the connection callback after mGameHallService is cleared, so listeners already
	 * see isServerConnected return false.
	 */
	public void onServerDisconnected() {
		U.log(TAG, "onServerDisconnected");
		if (!mListeners.isEmpty()) {
			synchronized (mListeners) {
				for (OnNetServiceStateChangedListener l : mListeners) {
					l.onServiceDisconnected();
				}
			}
		}
	}
	
	/**
	 * Runs after mGameHallService is set, so listeners may call the forwarding methods right away.
	 */
	public void onServerConnected() {
		U.log(TAG, "onServerConnected");
		if (!mListeners.isEmpty()) {
			synchronized (mListeners) {
				for (OnNetServiceStateChangedListener l : mListeners) {
					U.log(TAG, "onServerConnected l=" + l);
					l.onServiceConnected();
				}
			}
		}
	}
	
	/**
	 * True only between onServiceConnected and the next disconnect or unbind.
	 */
	public boolean isServerConnected() {
		return mGameHallService != null;
	}
}
