/*
 * Remote interface for per-app network state: direct checks of whether it is active and whether a
 * package is enabled, plus callback-based calls to list apps, set app state from a single string,
 * read state and stop. ServiceBinderStubD dispatches incoming transactions to it.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface NetworkMgrService extends IInterface {
	public abstract void getAppListAsync(TmsCallback callback)
			throws RemoteException;

	public abstract boolean isActive() throws RemoteException;

	public abstract boolean isAppEnabled(String packageName)
			throws RemoteException;

	public abstract void setAppState(String listData, TmsCallback callback)
			throws RemoteException;

	public abstract void getStateAsync(TmsCallback callback)
			throws RemoteException;

	public abstract void stopAsync(TmsCallback callback) throws RemoteException;

}
