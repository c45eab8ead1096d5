package com.tencent.ugame.uinputsupport.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the uinput service app (action com.tencent.ugame.uinputservice), which turns
 * input sent to it into events of a uinput device. type 1 is a pointer event "act_x_y", 2 a key
 * "act_code" (Linux key code), 3 an info query; replies come back through the client. One-way.
 */
public interface IUinputService extends IInterface {
	public void handleMsg(int type, String data, IUinputClient client) throws RemoteException;

	public static abstract class Stub extends Binder implements IUinputService {
		private static final String DESCRIPTOR = "com.tencent.ugame.uinputsupport.aidl.IUinputService";
		static final int TRANSACTION_handleMsg = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IUinputService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the same process the Stub itself is returned, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IUinputService) {
				return (IUinputService) iin;
			}
			return new IUinputService.Stub.Proxy(obj);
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
				int type = data.readInt();
				String msg = data.readString();
				IUinputClient client = IUinputClient.Stub.asInterface(data.readStrongBinder());
				this.handleMsg(type, msg, client);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IUinputService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void handleMsg(int type, String data, IUinputClient client) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeString(data);
					_data.writeStrongBinder(client == null ? null : client.asBinder());
					mRemote.transact(Stub.TRANSACTION_handleMsg, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
