/*
 * Remote interface for scanning and cleaning paths, caches, records and rubbish. Deprecated calls
 * answer directly, while most current calls take a TmsCallback and return nothing. Scan events can
 * also reach a RubbishScanListener added through registerScanListener, and memory changes a
 * MemoryListener.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public abstract interface SecureService extends IInterface {
	/**
	 * Takes the same path and cache flag as the deprecated setPathFlag, but reports through the
	 * callback instead of returning a boolean.
	 */
	public abstract void addPath(String path, boolean isCache,
			TmsCallback callback) throws RemoteException;

	@Deprecated
	public abstract boolean setPathFlag(String path, boolean isCache)
			throws RemoteException;

	@Deprecated
	public abstract boolean isCleaning() throws RemoteException;

	@Deprecated
	public abstract boolean cleanPaths(List<String> paths, boolean isFake)
			throws RemoteException;

	@Deprecated
	public abstract boolean hasResult() throws RemoteException;

	@Deprecated
	public abstract ArrayList<ParcelableJsonObject> getRubbishItems(
			boolean isFake) throws RemoteException;

	@Deprecated
	public abstract ArrayList<ParcelableJsonObject> getCacheItems(boolean isFake)
			throws RemoteException;

	@Deprecated
	public abstract ArrayList<ParcelableJsonObject> getCleanItems()
			throws RemoteException;

	@Deprecated
	public abstract int getCleanProgress() throws RemoteException;

	/**
	 * A direct call that is not deprecated; getState is its callback form.
	 */
	public abstract int getCurrentState() throws RemoteException;

	@Deprecated
	public abstract boolean isStopped() throws RemoteException;

	@Deprecated
	public abstract boolean isPaused() throws RemoteException;

	@Deprecated
	public abstract void pauseClean() throws RemoteException;

	@Deprecated
	public abstract boolean isPathCleaned(String path) throws RemoteException;

	@Deprecated
	public abstract boolean hasSize(List<String> paths) throws RemoteException;

	/**
	 * Returns a long size for the paths, where the deprecated hasSize only answers yes or no.
	 */
	public abstract long getSize(ArrayList<String> paths) throws RemoteException;

	public abstract int registerScanListener(RubbishScanListener listener)
			throws RemoteException;

	public abstract void startScan(List<String> paths, TmsCallback callback)
			throws RemoteException;

	/**
	 * Adds the isFake flag that the deprecated cleanPaths, getRubbishItems and getCacheItems also
	 * take.
	 */
	public abstract void startScanWithFlag(List<String> paths, boolean isFake,
			TmsCallback callback) throws RemoteException;

	public abstract void stopScan(TmsCallback callback) throws RemoteException;

	public abstract void getState(TmsCallback callback) throws RemoteException;

	public abstract void getCacheSize(TmsCallback callback)
			throws RemoteException;

	public abstract void clearCache(TmsCallback callback) throws RemoteException;

	public abstract void getRecords(TmsCallback callback) throws RemoteException;

	public abstract void clearRecords(TmsCallback callback)
			throws RemoteException;

	public abstract void getRubbish(TmsCallback callback) throws RemoteException;

	public abstract void clearTrash(TmsCallback callback) throws RemoteException;

	public abstract void setPause(boolean isPause, TmsCallback callback)
			throws RemoteException;

	public abstract void checkPath(String path, TmsCallback callback)
			throws RemoteException;

	/**
	 * Takes the callback first and the file list second, the reverse of the order used by
	 * startScan.
	 */
	public abstract void cleanFiles(TmsCallback callback, ArrayList<String> files)
			throws RemoteException;

	public abstract boolean isPathAllowed(String packageName)
			throws RemoteException;

	public abstract boolean isVersionSupported(int version)
			throws RemoteException;

	public abstract void setAutoClean(boolean flag, TmsCallback callback)
			throws RemoteException;
	
	/**
	 * Registration is deprecated and returns nothing, while unregisterMemoryListener returns an
	 * int.
	 */
	@Deprecated
	public abstract void registerMemoryListener(MemoryListener listener) throws RemoteException;
	
	public abstract int unregisterMemoryListener(MemoryListener listener) throws RemoteException;

}
