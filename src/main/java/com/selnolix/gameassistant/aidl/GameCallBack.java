package com.selnolix.gameassistant.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback (the game assistant app's AIDL contract) through which that app answers a
 * GameInterface.getCallBack request.
 */
public interface GameCallBack extends IInterface {
	public void getResult(GameResult result) throws RemoteException;

	public static abstract class Stub extends Binder implements GameCallBack {
		private static final String DESCRIPTOR = "com.selnolix.gameassistant.aidl.GameCallBack";
		static final int TRANSACTION_getResult = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static GameCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the same process the Stub itself is returned, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof GameCallBack) {
				return (GameCallBack) iin;
			}
			return new GameCallBack.Stub.Proxy(obj);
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
			case TRANSACTION_getResult:
				data.enforceInterface(DESCRIPTOR);
				// A null result travels as a 0 flag.
				GameResult result = (0 != data.readInt()) ? GameResult.CREATOR.createFromParcel(data) : null;
				this.getResult(result);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements GameCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void getResult(GameResult result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (result != null) {
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_getResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
