/*
 * Decodes transactions for the PaySecure interface and dispatches them to a subclass's
 * implementation, with asInterface choosing between a local object and a PaySecureProxy. Here
 * booleans use 1 for true in both directions, unlike the inverted encoding in SecureServiceStub.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PaySecureStub extends Binder implements PaySecure {
	public static PaySecure asInterface(IBinder obj) {
		PaySecure paySecure;
		if (obj == null) {
			paySecure = null;
		} else {
			IInterface iInterface = obj.queryLocalInterface("com.tencent.tmsecurelite.IPaySecure");
			paySecure = (iInterface == null || !(iInterface instanceof PaySecure)) ? new PaySecureProxy(obj) : (PaySecure) iInterface;
		}
		return paySecure;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// z starts true and is cleared only when the decoded flag or result is false. It carries
		// the request flag in code 1 and the reply in code 2.
		boolean z = true;
		switch (code) {
			case 1:
				data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
				if (data.readInt() == 0) {
					z = false;
				}
				setPaySecureEnabled(z, TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case 2:
				boolean isVersionSupported_result;
				data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
				isVersionSupported_result = isVersionSupported(data.readInt());
				reply.writeNoException();
				if (!isVersionSupported_result) {
					z = false;
				}
				// For example, version 2 writes 1 and version 3 writes 0.
				reply.writeInt(z ? 1 : 0);
				break;
			case 3:
				data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
				registerListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			case 4:
				data.enforceInterface("com.tencent.tmsecurelite.IPaySecure");
				// The version-result variable is reused here to hold the package check's answer.
				isVersionSupported_result = isPackageProtected(data.readString());
				reply.writeNoException();
				reply.writeInt(isVersionSupported_result ? 1 : 0);
				break;
			default:
				return super.onTransact(code, data, reply, flags);
		}
		return true;
	}

	public boolean isVersionSupported(int ver) {
		return 2 >= ver;
	}
}
