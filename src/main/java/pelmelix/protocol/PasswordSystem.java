/*
 * Binder interface served by PasswordSystemStub, which maps each method to a transaction code and
 * decides how its booleans and ints cross the wire. Changing a signature here therefore also means
 * changing that code's decoding in the stub.
 */
package pelmelix.protocol;

import android.os.IInterface;
import android.os.RemoteException;

public interface PasswordSystem extends IInterface {
	/**
	 * Each of the three check methods takes one string and returns an int, which the stub writes
	 * into the reply unchanged.
	 */
	int checkFileSafePassword(String str) throws RemoteException;

	int checkPrivacySafeQQ(String str) throws RemoteException;

	int checkSecureSpacePassword(String str) throws RemoteException;

	@Deprecated
	String getFileSafePassword() throws RemoteException;

	@Deprecated
	String getPrivacySafeQQ() throws RemoteException;

	@Deprecated
	int getPrivacyUnifiedPasswordType() throws RemoteException;

	@Deprecated
	String getSecureSpacePassword() throws RemoteException;

	@Deprecated
	int getStatus() throws RemoteException;

	@Deprecated
	boolean hasPasswordSet() throws RemoteException;

	boolean isPackageProtected(String str) throws RemoteException;

	void registerCallback(TmsCallback tmsCallback) throws RemoteException;

	void registerPrivacyListener(TmsCallback tmsCallback) throws RemoteException;

	void registerSecureSpaceListener(TmsCallback tmsCallback) throws RemoteException;

	@Deprecated
	void setFileSafePassword(String str) throws RemoteException;

	@Deprecated
	void setPasswordRequired(boolean z) throws RemoteException;

	@Deprecated
	void setPrivacySafeQQ(String str) throws RemoteException;

	@Deprecated
	void setPrivacyUnifiedPasswordType(int i) throws RemoteException;

	@Deprecated
	void setSecureSpacePassword(String str) throws RemoteException;

	/**
	 * The stub passes true when the caller sent 0, so this parameter's sense is inverted on the
	 * wire.
	 */
	int updatePasswordState(boolean z) throws RemoteException;

	void unregisterPasswordListener(TmsCallback tmsCallback) throws RemoteException;

	void unregisterPrivacyListener(TmsCallback tmsCallback) throws RemoteException;

	void unregisterSecureSpaceListener(TmsCallback tmsCallback) throws RemoteException;

	/**
	 * Both the int argument and the int result pass through the stub unchanged, under code 16.
	 */
	int verifyPasswordType(int i) throws RemoteException;
}
