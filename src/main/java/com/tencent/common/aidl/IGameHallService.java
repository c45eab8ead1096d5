package com.tencent.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the hall's background service: the hall UI and games register message
 * listeners by type, answer phones, send to back-end servers and call numbered general commands.
 */
public interface IGameHallService extends IInterface {
	public void registerMsgCallbackListener(int msgType, String listenerName,
			IGameHallServiceMsgCallbackListener l) throws RemoteException;
	public void removeMsgCallbackListener(int msgType, String listenerName,
			IGameHallServiceMsgCallbackListener l) throws RemoteException;
	public void sendMessageWithoutST(int protocolID, byte encodeType, byte[] msg, String netAddress, int port,
			long UIN, int sequenceID) throws RemoteException;
	public void sendMessage(int protocolID, byte encodeType, byte[] msg, String netAddress, int port, String st,
			String key, long UIN, int sequenceID) throws RemoteException;
	public void responseMessage(int connectionId, int msgType, byte encodeType, byte[] msg) throws RemoteException;
	public String generalInterface(int type, String data) throws RemoteException;

	public static abstract class Stub extends Binder implements IGameHallService {
		private static final String DESCRIPTOR = "com.tencent.common.aidl.IGameHallService";
		/**
		 * These codes are the wire contract. Stub and Proxy in both processes must use the same
		 * numbers, or calls reach the wrong method.
		 */
		static final int TRANSACTION_registerMsgCallbackListener = 1;
		static final int TRANSACTION_removeMsgCallbackListener = 2;
		static final int TRANSACTION_sendMessageWithoutST = 3;
		static final int TRANSACTION_sendMessage = 4;
		static final int TRANSACTION_responseMessage = 5;
		static final int TRANSACTION_generalInterface = 6;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IGameHallService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Within the same process the Stub itself is returned, so calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IGameHallService) {
				return (IGameHallService) iin;
			}
			return new IGameHallService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case reads fields in exactly the order its Proxy method writes them.
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerMsgCallbackListener:
			case TRANSACTION_removeMsgCallbackListener: {
				data.enforceInterface(DESCRIPTOR);
				int msgType = data.readInt();
				String listenerName = data.readString();
				IGameHallServiceMsgCallbackListener l = IGameHallServiceMsgCallbackListener.Stub
						.asInterface(data.readStrongBinder());
				if (code == TRANSACTION_registerMsgCallbackListener) {
					this.registerMsgCallbackListener(msgType, listenerName, l);
				} else {
					this.removeMsgCallbackListener(msgType, listenerName, l);
				}
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessageWithoutST: {
				data.enforceInterface(DESCRIPTOR);
				this.sendMessageWithoutST(data.readInt(), data.readByte(), data.createByteArray(), data.readString(),
						data.readInt(), data.readLong(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				this.sendMessage(data.readInt(), data.readByte(), data.createByteArray(), data.readString(),
						data.readInt(), data.readString(), data.readString(), data.readLong(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_responseMessage: {
				data.enforceInterface(DESCRIPTOR);
				this.responseMessage(data.readInt(), data.readInt(), data.readByte(), data.createByteArray());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_generalInterface: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.generalInterface(data.readInt(), data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGameHallService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends data (already holding its arguments) and returns the reply, recycling data. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private static Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			private void listenerCall(int code, int msgType, String listenerName,
					IGameHallServiceMsgCallbackListener l) throws RemoteException {
				Parcel data = start();
				data.writeInt(msgType);
				data.writeString(listenerName);
				data.writeStrongBinder(l != null ? l.asBinder() : null);
				call(code, data).recycle();
			}

			@Override
			public void registerMsgCallbackListener(int msgType, String listenerName,
					IGameHallServiceMsgCallbackListener l) throws RemoteException {
				listenerCall(Stub.TRANSACTION_registerMsgCallbackListener, msgType, listenerName, l);
			}

			@Override
			public void removeMsgCallbackListener(int msgType, String listenerName,
					IGameHallServiceMsgCallbackListener l) throws RemoteException {
				listenerCall(Stub.TRANSACTION_removeMsgCallbackListener, msgType, listenerName, l);
			}

			@Override
			public void sendMessageWithoutST(int protocolID, byte encodeType, byte[] msg, String netAddress,
					int port, long UIN, int sequenceID) throws RemoteException {
				Parcel data = start();
				data.writeInt(protocolID);
				data.writeByte(encodeType);
				data.writeByteArray(msg);
				data.writeString(netAddress);
				data.writeInt(port);
				data.writeLong(UIN);
				data.writeInt(sequenceID);
				call(Stub.TRANSACTION_sendMessageWithoutST, data).recycle();
			}

			@Override
			public void sendMessage(int protocolID, byte encodeType, byte[] msg, String netAddress, int port,
					String st, String key, long UIN, int sequenceID) throws RemoteException {
				Parcel data = start();
				data.writeInt(protocolID);
				data.writeByte(encodeType);
				data.writeByteArray(msg);
				data.writeString(netAddress);
				data.writeInt(port);
				data.writeString(st);
				data.writeString(key);
				data.writeLong(UIN);
				data.writeInt(sequenceID);
				call(Stub.TRANSACTION_sendMessage, data).recycle();
			}

			@Override
			public void responseMessage(int connectionId, int msgType, byte encodeType, byte[] msg)
					throws RemoteException {
				Parcel data = start();
				data.writeInt(connectionId);
				data.writeInt(msgType);
				data.writeByte(encodeType);
				data.writeByteArray(msg);
				call(Stub.TRANSACTION_responseMessage, data).recycle();
			}

			@Override
			public String generalInterface(int type, String extData) throws RemoteException {
				Parcel data = start();
				data.writeInt(type);
				data.writeString(extData);
				Parcel reply = call(Stub.TRANSACTION_generalInterface, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
