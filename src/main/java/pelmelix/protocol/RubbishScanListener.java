/*
 * Listener for a scan, which reports start, each found item with an integer type and a
 * ParcelableJsonObject, progress, and then finish or cancellation.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface RubbishScanListener extends IInterface {
	public abstract void onItemFound(int type, ParcelableJsonObject item)
			throws RemoteException;

	public abstract void onProgress(int progress) throws RemoteException;

	public abstract void onScanCanceled() throws RemoteException;

	public abstract void onScanFinished() throws RemoteException;

	public abstract void onScanStarted() throws RemoteException;
}
