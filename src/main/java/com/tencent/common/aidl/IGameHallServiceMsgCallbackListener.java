package com.tencent.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the hall's background service hands a received message (from a
 * phone, a game or the service itself) to a registered listener.
 */
public interface IGameHallServiceMsgCallbackListener extends IInterface {
	public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time)
			throws RemoteException;

	public static abstract class Stub extends Binder implements IGameHallServiceMsgCallbackListener {
		private static final String DESCRIPTOR = "com.tencent.common.aidl.IGameHallServiceMsgCallbackListener";
		static final int TRANSACTION_onGetMsg = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IGameHallServiceMsgCallbackListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the same process the Stub itself is returned, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IGameHallServiceMsgCallbackListener) {
				return (IGameHallServiceMsgCallbackListener) iin;
			}
			return new IGameHallServiceMsgCallbackListener.Stub.Proxy(obj);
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
			case TRANSACTION_onGetMsg:
				data.enforceInterface(DESCRIPTOR);
				int connection = data.readInt();
				int msgType = data.readInt();
				byte encodeType = data.readByte();
				byte[] msg = data.createByteArray();
				int sequenceID = data.readInt();
				long time = data.readLong();
				this.onGetMsg(connection, msgType, encodeType, msg, sequenceID, time);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGameHallServiceMsgCallbackListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(connection);
					_data.writeInt(msgType);
					_data.writeByte(encodeType);
					_data.writeByteArray(msg);
					_data.writeInt(sequenceID);
					_data.writeLong(time);
					mRemote.transact(Stub.TRANSACTION_onGetMsg, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
