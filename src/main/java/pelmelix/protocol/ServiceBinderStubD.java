/*
 * Receiving side of NetworkMgrService over Binder. asInterface returns the local object or wraps
 * the binder in a proxy. For each of codes 1 to 7, onTransact checks the descriptor, reads the
 * arguments, calls the subclass's method and writes the reply, sending booleans back as 1 or 0.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class ServiceBinderStubD extends Binder implements
		NetworkMgrService {

	public static NetworkMgrService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj
				.queryLocalInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
		if ((iin != null) && ((iin instanceof NetworkMgrService))) {
			return (NetworkMgrService) iin;
		}
		return new NetworkMgrServiceProxy(obj);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws android.os.RemoteException {
		switch (code) {
		default:
			// Returning here keeps unknown codes from reaching the trailing return true.
			return super.onTransact(code, data, reply, flags);
		case 1: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			boolean active = isActive();
			reply.writeNoException();
			reply.writeInt(active ? 1 : 0);
			break;
		}
		case 2: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			// The app state arrives as one string, read before the callback binder; the proxy must
			// write them in that order.
			String listData = data.readString();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			setAppState(listData,callback);
			reply.writeNoException();
			break;
		}
		case 3: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getAppListAsync(callback);
			reply.writeNoException();
			break;
		}
		case 4: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			stopAsync(callback);
			reply.writeNoException();
			break;
		}
		case 5: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			int version = data.readInt();
			// Uses the concrete isVersionSupported below rather than a method the subclass
			// supplies.
			boolean supported = isVersionSupported(version);
			reply.writeNoException();
			reply.writeInt(supported ? 1 : 0);
			break;
		}
		case 6: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getStateAsync(callback);
			reply.writeNoException();
			break;
		}
		case 7: {
			data.enforceInterface("com.tencent.tmsecurelite.networkmgr.INetworkMgrService");
			String packageName = data.readString();
			boolean enabled = isAppEnabled(packageName);
			reply.writeNoException();
			reply.writeInt(enabled ? 1 : 0);
			break;
		}
		}
		// Codes 1 to 7 are reported as handled; any other code goes to Binder's default
		// handling.
		return true;
	}

	/**
	 * Unlike the version in ServiceBinderStubC, this one declares no RemoteException; for example,
	 * 0 gives true and 5 gives false.
	 */
	public boolean isVersionSupported(int version) {
		// interface versions up to 2 are supported
		return (2 >= version) ? true : false;
	}
}
