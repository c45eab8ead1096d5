/*
 * Single-method listener that is told, with an error code, when encrypted data changes.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface EncryptDataChangeListener extends IInterface {
	public abstract void onDataChanged(int errcode) throws RemoteException;
}
