/*
 * Callback interface through which a decrypt operation reports a file list, progress and
 * completion, each call carrying an integer error code.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract interface DecryptCallback extends IInterface {
	public abstract void onFileList(int errorcode,
			ArrayList<ParcelableJsonObject> files) throws RemoteException;

	public abstract void onProgress(int errorcode, int progress)
			throws RemoteException;

	public abstract void onFinished(int errorcode) throws RemoteException;
}
