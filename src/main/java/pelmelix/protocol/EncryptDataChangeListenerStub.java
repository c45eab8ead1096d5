/*
 * Receiving side of data-change notifications. asInterface converts a binder into an
 * EncryptDataChangeListener, and onTransact decodes transaction 1 into a call to the subclass's
 * onDataChanged.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EncryptDataChangeListenerStub
  extends Binder implements EncryptDataChangeListener {
	
	/**
	 * Returns null for a null binder and the local object when the binder is in this process under
	 * the same descriptor. Otherwise it returns an EncryptDataChangeListenerProxy.
	 */
	public static EncryptDataChangeListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj
				.queryLocalInterface("com.tencent.tmsecurelite.IEncryptDataChangeListener");
		if (((iin != null) && (iin instanceof EncryptDataChangeListener))) {
			return ((EncryptDataChangeListener) iin);
		}
		return new EncryptDataChangeListenerProxy(obj);
	}
	
	@Override  
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)   
    		throws RemoteException {  
		switch(code) {
		// Code 1 reads a single int with no interface token before it, which is the same layout
		// EncryptDataChangeListenerProxy.onDataChanged writes.
		case 1: {
		  int actionType = data.readInt();
		  onDataChanged(actionType);
		  reply.writeNoException();
		  break;
	  }
			default:
				return super.onTransact(code, data, reply, flags);
		}
		return true;
	}
}
