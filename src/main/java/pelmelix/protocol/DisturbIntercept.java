/*
 * Remote interface for managing entries made of a name, a number and a type, same-number settings,
 * and mode, configuration and hold-off values. Many operations come in two forms: a deprecated
 * blocking call that returns its result directly, and a form that takes a TmsCallback and returns
 * nothing, so its result can only come back through the callback. ServiceBinderStubC is the
 * receiving side and maps each method to a transaction code.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract interface DisturbIntercept extends IInterface {
	@Deprecated
	public abstract ArrayList<ParcelableJsonObject> queryEntries(int type)
			throws RemoteException;

	@Deprecated
	public abstract boolean containsEntry(int entryId, int type)
			throws RemoteException;

	/**
	 * Takes type then id, the reverse of setAllSameNumber below; the stub passes its two ints
	 * straight through in each method's own order.
	 */
	@Deprecated
	public abstract void setSameNumber(int type, int id, boolean enable)
			throws RemoteException;

	@Deprecated
	public abstract void setAllSameNumber(int id, int type, boolean enable)
			throws RemoteException;

	/**
	 * Removes by id alone; removeEntryByType takes the type as well.
	 */
	@Deprecated
	public abstract void removeEntry(int id) throws RemoteException;

	@Deprecated
	public abstract ArrayList<ParcelableJsonObject> queryList(int listType)
			throws RemoteException;

	@Deprecated
	public abstract boolean addEntry(String phoneName, String phoneNumber,
			int type) throws RemoteException;

	@Deprecated
	public abstract void removeEntryByType(int id, int type)
			throws RemoteException;

	@Deprecated
	public abstract int getMode() throws RemoteException;

	/**
	 * Methods that take a TmsCallback return void, so any outcome has to be delivered through that
	 * callback.
	 */
	public abstract void clearAllAsync(TmsCallback callback)
			throws RemoteException;

	public abstract void queryEntry(int id, int type, TmsCallback callback)
			throws RemoteException;

	public abstract void addEntryAsync(String phoneName, String phoneNumber,
			int type, TmsCallback callback) throws RemoteException;

	public abstract void getListAsync(int listType, TmsCallback callback)
			throws RemoteException;

	public abstract void removeEntryAsync(int id, TmsCallback callback)
			throws RemoteException;

	/**
	 * updateSameNumberAsync and addSameNumberAsync take the same id, type and flag arguments and
	 * differ only in the operation.
	 */
	public abstract void updateSameNumberAsync(int id, int type,
			boolean enable, TmsCallback callback) throws RemoteException;

	public abstract void addSameNumberAsync(int id, int type, boolean f,
			TmsCallback callback) throws RemoteException;

	public abstract void updateEntryAsync(int id, int type, TmsCallback callback)
			throws RemoteException;

	public abstract void getEntriesAsync(int type, TmsCallback callback)
			throws RemoteException;

	public abstract void getModeAsync(TmsCallback callback)
			throws RemoteException;

	public abstract void getConfsAsync(TmsCallback callback)
			throws RemoteException;

	/**
	 * Sets mode and confs together in one call, like the deprecated setModeConfs.
	 */
	public abstract void setModeAndConfsAsync(int mode, int confs,
			TmsCallback callback) throws RemoteException;

	public abstract void getHoldoffAsync(TmsCallback callback)
			throws RemoteException;

	public abstract void setHoldoffAsync(int mode, TmsCallback callback)
			throws RemoteException;

	/**
	 * One of the few synchronous calls here that is not deprecated; it answers directly.
	 */
	public abstract boolean isPackageAllowed(String packageName)
			throws RemoteException;

	/**
	 * getConfs, setModeConfs, getHoldoff and setHoldoffMode are the blocking forms of
	 * getConfsAsync, setModeAndConfsAsync, getHoldoffAsync and setHoldoffAsync.
	 */
	@Deprecated
	public abstract int getConfs() throws RemoteException;

	@Deprecated
	public abstract void setModeConfs(int mode, int confs)
			throws RemoteException;

	@Deprecated
	public abstract int getHoldoff() throws RemoteException;

	@Deprecated
	public abstract void setHoldoffMode(int mode) throws RemoteException;
}
