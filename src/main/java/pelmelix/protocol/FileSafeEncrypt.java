/*
 * Remote interface to an encrypted file store: adding and checking files, running encrypt, decrypt
 * and delete tasks over lists of paths, listing files and tasks, and registering listeners for
 * data changes and decrypt results. Deprecated methods return their results directly, while most
 * current ones take a TmsCallback and return nothing. Each task method takes a listener, which
 * receives that task's events tagged with a task id.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract interface FileSafeEncrypt extends IInterface {
	/**
	 * addDataListener and removeDataListener return an int and replace the deprecated
	 * setDataListener and unregisterDataChange, which return a boolean.
	 */
	public abstract int addDataListener(EncryptDataChangeListener listener)
			throws RemoteException;

	/**
	 * Deprecated overload that returns an int directly; the non-deprecated addFile and
	 * addFileAsync take a name, a path and a state, and answer through the callback.
	 */
	@Deprecated
	public abstract int addFile(String path, String type, int extraFlag)
			throws RemoteException;

	public abstract void addFile(String name, String path, int state,
			TmsCallback callback) throws RemoteException;

	public abstract void addFileAsync(String name, String path, int state,
			TmsCallback callback) throws RemoteException;

	@Deprecated
	public abstract int checkFileState(String name, String type,
			int extraFlag) throws RemoteException;

	public abstract void checkFile(String path, TmsCallback callback)
			throws RemoteException;

	/**
	 * decryptFiles returns an int where the deprecated decrypt returns nothing; deleteFiles and
	 * delete, and encryptFiles and encrypt, follow the same pattern.
	 */
	public abstract int decryptFiles(DecryptListener listener,
			ArrayList<String> paths) throws RemoteException;

	@Deprecated
	public abstract void decrypt(DecryptListener listener,
			ArrayList<String> paths) throws RemoteException;

	public abstract int deleteFiles(DeleteListener listener,
			ArrayList<String> list) throws RemoteException;

	@Deprecated
	public abstract void delete(DeleteListener listener, ArrayList<String> path)
			throws RemoteException;

	public abstract int encryptFiles(EncryptListener listener,
			ArrayList<String> paths) throws RemoteException;

	@Deprecated
	public abstract void encrypt(EncryptListener listener,
			ArrayList<String> paths) throws RemoteException;

	@Deprecated
	public abstract boolean setDataListener(EncryptDataChangeListener listener)
			throws RemoteException;

	@Deprecated
	public abstract void setEnabled(boolean enable) throws RemoteException;

	/**
	 * Registers one DecryptCallback, together with an integer type.
	 */
	public abstract void setDecryptCallback(int type,
			DecryptCallback decrypCallback) throws RemoteException;

	@Deprecated
	public abstract int getFileCount() throws RemoteException;

	@Deprecated
	public abstract ArrayList<String> getFileNames(int type, int id)
			throws RemoteException;

	public abstract void getAllFiles(TmsCallback callback)
			throws RemoteException;

	@Deprecated
	public abstract ParcelableJsonObject getFileInfo(String name)
			throws RemoteException;

	public abstract void queryFileInfo(int state, TmsCallback callback)
			throws RemoteException;

	/**
	 * The boolean selects encrypted or not-encrypted files; the list comes back through the
	 * callback.
	 */
	public abstract void getFiles(boolean encrypted, TmsCallback callback)
			throws RemoteException;

	@Deprecated
	public abstract boolean isBusy() throws RemoteException;

	@Deprecated
	public abstract boolean isEncrypting() throws RemoteException;

	@Deprecated
	public abstract boolean isDecrypting() throws RemoteException;

	public abstract int removeDataListener(EncryptDataChangeListener listener)
			throws RemoteException;

	@Deprecated
	public abstract boolean unregisterDataChange(
			EncryptDataChangeListener listener) throws RemoteException;

	public abstract void queryState(int taskId, TmsCallback callback)
			throws RemoteException;

	public abstract void getTaskList(TmsCallback callback)
			throws RemoteException;

	/**
	 * getTaskState, getTaskFiles and stopTask answer directly; queryState, getTaskList and stop
	 * are the callback-based calls.
	 */
	@Deprecated
	public abstract int getTaskState(int taskId) throws RemoteException;

	@Deprecated
	public abstract ArrayList<ParcelableJsonObject> getTaskFiles(int type)
			throws RemoteException;

	@Deprecated
	public abstract void stopTask(int taskId) throws RemoteException;

	public abstract void stop(TmsCallback callback) throws RemoteException;

	public abstract void getStatus(TmsCallback callback) throws RemoteException;

	/**
	 * Overloaded: with a type and an id, or with an id alone; both forms answer through the
	 * callback.
	 */
	public abstract void listFiles(int type, int id, TmsCallback callback)
			throws RemoteException;

	public abstract void listFiles(int id, TmsCallback callback)
			throws RemoteException;
}
