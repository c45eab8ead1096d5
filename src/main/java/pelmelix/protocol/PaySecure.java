/*
 * Binder interface for enabling a protection mode, registering a listener and asking whether a
 * package is protected.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public interface PaySecure extends IInterface {
	boolean isPackageProtected(String str) throws RemoteException;

	void registerListener(TmsCallback tmsCallback) throws RemoteException;

	void setPaySecureEnabled(boolean z, TmsCallback tmsCallback) throws RemoteException;
}
