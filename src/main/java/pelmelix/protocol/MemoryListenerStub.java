/*
 * Receives memory-listener calls over Binder: asInterface turns an IBinder into a MemoryListener,
 * and onTransact maps incoming codes to the abstract callbacks a subclass implements.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MemoryListenerStub extends Binder implements MemoryListener {
	/**
	 * A null binder gives null. When queryLocalInterface finds a MemoryListener in this process,
	 * that object is returned as is. Any other binder is wrapped in a MemoryListenerProxy.
	 */
	public static MemoryListener asInterface(IBinder obj) {
		MemoryListener memoryListener;
		if (obj == null) {
			memoryListener = null;
		} else {
			IInterface iInterface = obj.queryLocalInterface("com.tencent.tmsecurelite.IMemoryListener");
			memoryListener = (iInterface == null || !(iInterface instanceof MemoryListener)) ? new MemoryListenerProxy(obj) : (MemoryListener) iInterface;
		}
		return memoryListener;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case 1:
				onStarted();
				reply.writeNoException();
				break;
			case 2:
				onMemoryChanged(data.readLong());
				reply.writeNoException();
				break;
			default:
				return super.onTransact(code, data, reply, flags);
		}
		return true;
	}
}
