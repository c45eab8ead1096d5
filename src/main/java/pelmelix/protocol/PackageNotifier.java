/*
 * Binder interface with one call that passes a single string.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public interface PackageNotifier extends IInterface {
	void notifyPackage(String str) throws RemoteException;
}
