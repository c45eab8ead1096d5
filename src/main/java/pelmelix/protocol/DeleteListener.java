/*
 * Listener interface through which a delete task reports its start, progress against a total,
 * per-file results and errors, cancellation and finish, each call tagged with an integer task id.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface DeleteListener extends IInterface {
	public abstract void onCancel(int taskId) throws RemoteException;

	public abstract void onError(int taskId, String path)
			throws RemoteException;

	public abstract void onFileDeleted(int taskId, int errCode, String path)
			throws RemoteException;

	public abstract void onFinish(int taskId) throws RemoteException;

	public abstract void onProgress(int taskId, int progress, int total)
			throws RemoteException;

	public abstract void onStart(int taskId) throws RemoteException;
}
