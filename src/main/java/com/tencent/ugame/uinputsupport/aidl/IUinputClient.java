package com.tencent.ugame.uinputsupport.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the uinput service answers a handleMsg: a result code and a
 * message. One-way.
 */
public interface IUinputClient extends IInterface {
	public void handleMsg(int ret, String msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IUinputClient {
		private static final String DESCRIPTOR = "com.tencent.ugame.uinputsupport.aidl.IUinputClient";
		static final int TRANSACTION_handleMsg = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IUinputClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IUinputClient) {
				return (IUinputClient) iin;
			}
			return new IUinputClient.Stub.Proxy(obj);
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
			case TRANSACTION_handleMsg:
				data.enforceInterface(DESCRIPTOR);
				int ret = data.readInt();
				String msg = data.readString();
				this.handleMsg(ret, msg);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUinputClient {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void handleMsg(int ret, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(ret);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_handleMsg, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
