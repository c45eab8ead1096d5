/*
 * Sends data-change notifications to a listener in another process by packing the action type into
 * a parcel and sending it as transaction 1 over the held binder.
 */
package pelmelix.protocol;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class EncryptDataChangeListenerProxy implements EncryptDataChangeListener {
	private IBinder mRemote;

	public EncryptDataChangeListenerProxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void onDataChanged(int actionType) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInt(actionType);
			// Flags 0 makes the call block until the receiver replies, and readException then
			// rethrows any exception the receiver wrote into the reply.
			mRemote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			_data.recycle();
			_reply.recycle();
		}
	}
}
