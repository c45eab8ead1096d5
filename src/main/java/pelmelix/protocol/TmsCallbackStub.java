/*
 * Receives results over Binder and passes them to the abstract TmsCallback methods. Code 1 carries
 * an error code and one JSON object, and code 2 carries an error code and a list of them.
 * asInterface returns the in-process callback or wraps a remote binder in Proxy, and a null binder
 * stays null.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;

public abstract class TmsCallbackStub extends Binder implements TmsCallback {

        public static TmsCallback asInterface(IBinder binder) {
                if (binder == null)
                        return null;
                IInterface iinterface = binder.queryLocalInterface("com.tencent.tmsecurelite.ITmsCallback");
                if (iinterface != null && iinterface instanceof TmsCallback) {
                        return (TmsCallback) iinterface;
                } else {
                        return new Proxy(binder);
                }
        }

        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                switch (code) {
                case 1: {
                        int err = data.readInt();
                        ParcelableJsonObject result = null;
                        // An unparsable payload is printed and passed on as null, so onResult must
                        // accept a null result alongside the error code.
                        try {
                                result = new ParcelableJsonObject(data);
                        } catch (JSONException e) {
                                e.printStackTrace();
                        }
                        onResult(err, result);
                        reply.writeNoException();
                }
                        // The break sits outside the case block but still ends case 1, so code 1
                        // never falls into code 2.
                        break;
                case 2: {
                        int err = data.readInt();
                        // readList reads the count and entries laid out by
                        // ParcelableJsonObject.writeList. On a bad entry the list is cut short
                        // instead of the call failing.
                        ArrayList<ParcelableJsonObject> list = ParcelableJsonObject.readList(data);
                        onResultList(err, list);
                        reply.writeNoException();
                }
                        break;
                default:
                        return super.onTransact(code, data, reply, flags);
                }
                return true;
        }
}
