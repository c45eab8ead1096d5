/*
 * Receiving side of DecryptCallback over Binder. asInterface turns an IBinder into a
 * DecryptCallback. onTransact decodes each incoming transaction by its code and calls the matching
 * abstract callback method, which a subclass supplies.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class DecryptCallbackStub extends Binder implements
		DecryptCallback {

	public static DecryptCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// A binder that lives in this process returns its own local object, so calls on it skip
		// marshalling; any other binder is wrapped in a proxy.
		IInterface iin = obj.queryLocalInterface("com.tencent.tmsecurelite.IGetEncryptFileSetListener");
		if ((iin != null) && ((iin instanceof DecryptCallback))) {
			return (DecryptCallback) iin;
		}
		return new DecryptCallbackProxy(obj);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		default:
			return super.onTransact(code, data, reply, flags);
		case 1: {
			int errCode = data.readInt();
			onFinished(errCode);
			reply.writeNoException();
			break;
		}
		case 2: {
			int errCode = data.readInt();
			// The error code is read before the list, so the sender must write them in that order.
			ArrayList<ParcelableJsonObject> files = ParcelableJsonObject
					.readList(data);
			onFileList(errCode, files);
			reply.writeNoException();
			break;
		}
		case 3: {
			int errCode = data.readInt();
			int progress = data.readInt();
			onProgress(errCode, progress);
			reply.writeNoException();
			break;
		}
		}
		// Codes 1 to 3 return true only after the no-exception header has been written to the
		// reply.
		return true;
	}
}
