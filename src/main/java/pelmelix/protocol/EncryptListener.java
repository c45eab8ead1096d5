/*
 * Listener interface through which an encrypt task reports its start, per-file results and errors,
 * pause, progress and finish, each call tagged with an integer task id.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface EncryptListener extends IInterface
{
  public abstract void onError(int taskId, String path)
    throws RemoteException;

  public abstract void onFileEncrypted(int taskId, int errCode, String path)
    throws RemoteException;

  public abstract void onFinish(int taskId)
    throws RemoteException;

  public abstract void onPause(int taskId)
    throws RemoteException;

  /**
   * The deprecated three-int overload carries only progress and total; the four-int overload below
   * adds a status and an error code.
   */
  @Deprecated
  public abstract void onProgress(int taskId, int progress, int total)
    throws RemoteException;

  public abstract void onProgress(int taskId, int status, int total, int errCode)
    throws RemoteException;

  public abstract void onStart(int taskId)
    throws RemoteException;
}
