package com.selnolix.gameassistant.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the game assistant app's service (its AIDL): a request names a method id
 * (constant.Method) and an operation name, with a GameEvent; getCallBack also hands a callback for
 * the answer.
 */
public interface GameInterface extends IInterface {
	public void get(int method, String name, int arg, GameEvent event) throws RemoteException;

	public void getCallBack(int method, String name, int arg, GameEvent event, GameCallBack callBack)
			throws RemoteException;

	public static abstract class Stub extends Binder implements GameInterface {
		private static final String DESCRIPTOR = "com.selnolix.gameassistant.aidl.GameInterface";
		static final int TRANSACTION_get = 1;
		static final int TRANSACTION_getCallBack = 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static GameInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the same process the Stub itself is returned, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof GameInterface) {
				return (GameInterface) iin;
			}
			return new GameInterface.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_get:
			case TRANSACTION_getCallBack: {
				data.enforceInterface(DESCRIPTOR);
				int method = data.readInt();
				String name = data.readString();
				int arg = data.readInt();
				GameEvent event = (0 != data.readInt()) ? GameEvent.CREATOR.createFromParcel(data) : null;
				if (code == TRANSACTION_get) {
					this.get(method, name, arg, event);
				} else {
					this.getCallBack(method, name, arg, event, GameCallBack.Stub.asInterface(data.readStrongBinder()));
				}
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements GameInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void get(int method, String name, int arg, GameEvent event) throws RemoteException {
				call(TRANSACTION_get, method, name, arg, event, null);
			}

			@Override
			public void getCallBack(int method, String name, int arg, GameEvent event, GameCallBack callBack)
					throws RemoteException {
				call(TRANSACTION_getCallBack, method, name, arg, event, callBack);
			}

			private void call(int code, int method, String name, int arg, GameEvent event, GameCallBack callBack)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(method);
					_data.writeString(name);
					_data.writeInt(arg);
					if (event != null) {
						_data.writeInt(1);
						event.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (code == TRANSACTION_getCallBack) {
						_data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
					}
					mRemote.transact(code, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
