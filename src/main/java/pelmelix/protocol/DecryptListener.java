/*
 * Listener interface through which a decrypt task reports its start, per-file results and errors,
 * pause, status and finish, each call tagged with an integer task id.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface DecryptListener extends IInterface {
	public abstract void onError(int taskId, String path)
			throws RemoteException;

	public abstract void onFileDecrypted(int taskId, int errCode, String path)
			throws RemoteException;

	public abstract void onFinish(int taskId) throws RemoteException;

	public abstract void onPause(int taskId) throws RemoteException;

	public abstract void onStart(int taskId) throws RemoteException;

	public abstract void onStatus(int taskId, int status, int total, int errCode)
			throws RemoteException;
}
