/*
 * Listener that is told when a clean finishes and when memory changes, with the change given as a
 * long.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface MemoryListener extends IInterface {
	public abstract void onCleanFinished() throws RemoteException;

	public abstract void onMemoryChanged(long cleanMemory) throws RemoteException;
}
