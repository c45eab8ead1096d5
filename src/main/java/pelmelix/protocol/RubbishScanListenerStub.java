/*
 * Receives scan-progress callbacks over Binder and dispatches them to the abstract
 * RubbishScanListener methods a subclass implements. The constructor registers the object under
 * the descriptor. That lets asInterface hand back this object directly inside the same process
 * instead of building a RubbishScanListenerProxy.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONException;

public abstract class RubbishScanListenerStub extends Binder implements RubbishScanListener {
	public RubbishScanListenerStub() {
		attachInterface(this, "com.tencent.tmsecurelite.IRubbishScanListener");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public static RubbishScanListener asInterface(IBinder obj) {
		RubbishScanListener rubbishScanListener;
		if (obj == null) {
			rubbishScanListener = null;
		} else {
			IInterface iInterface = obj.queryLocalInterface("com.tencent.tmsecurelite.IRubbishScanListener");
			rubbishScanListener = (iInterface == null || !(iInterface instanceof RubbishScanListener)) ? new RubbishScanListenerProxy(obj) : (RubbishScanListener) iInterface;
		}
		return rubbishScanListener;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case 1:
				onScanStarted();
				reply.writeNoException();
				break;
			case 2:
				ParcelableJsonObject parcelableJsonObject;
				// The item's int must be read before the JSON object, matching their order in the
				// parcel. If the JSON cannot be parsed, the stack trace is printed and onItemFound
				// still runs with a null object.
				int readInt = data.readInt();
				try {
					parcelableJsonObject = new ParcelableJsonObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
					parcelableJsonObject = null;
				}
				onItemFound(readInt, parcelableJsonObject);
				reply.writeNoException();
				break;
			case 3:
				onProgress(data.readInt());
				reply.writeNoException();
				break;
			case 4:
				onScanCanceled();
				reply.writeNoException();
				break;
			// Codes 5 to 9 are unhandled and fall through to Binder's default.
			case 10:
				onScanFinished();
				reply.writeNoException();
				break;
			default:
				return super.onTransact(code, data, reply, flags);
		}
		return true;
	}
}
