/*
 * Server side of the main secure service. asInterface gives callers a SecureService, either the
 * local object or a SecureServiceProxy. onTransact checks the descriptor, reads arguments in the
 * order the sender wrote them and calls the abstract method a subclass implements. It then writes
 * writeNoException followed by any result. Listener binders are converted by the matching stub's
 * asInterface before the subclass sees them, and list results are written with
 * ParcelableJsonObject.writeList.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class SecureServiceStub extends Binder implements SecureService {
	/**
	 * A null binder yields null. queryLocalInterface returns the object itself when caller and
	 * service share a process; otherwise the binder is wrapped in a SecureServiceProxy.
	 */
	public static SecureService asInterface(IBinder obj) {
		SecureService secureService;
		if (obj == null) {
			secureService = null;
		} else {
			IInterface iin = obj.queryLocalInterface("com.tencent.tmsecurelite.ISecureService");
			secureService = (iin == null || !(iin instanceof SecureService)) ? new SecureServiceProxy(obj) : (SecureService) iin;
		}
		return secureService;
	}

	// Boolean values travel inverted here (0 means true), except the reply of isPackageProtected.
	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		ArrayList<ParcelableJsonObject> getResult;
		boolean ret;
		boolean state;
		boolean z;
		TmsCallback cb_partner;
		int result;
		boolean flag;
		switch (code) {
			case 1:
				// Every case calls enforceInterface first, so a parcel carrying another descriptor
				// fails before any argument is read.
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				getResult = getAllItems();
				reply.writeNoException();
				// The list goes into the reply after the no-exception marker, and the caller must
				// read them in that order.
				ParcelableJsonObject.writeList(getResult, reply);
				return true;
			case 2:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ret = isEnabled();
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 3:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// The int flag becomes true when it is 0, so a caller sending 0 gets
				// getItems(true).
				getResult = getItems(data.readInt() == 0);
				reply.writeNoException();
				ParcelableJsonObject.writeList(getResult, reply);
				return true;
			case 4:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// Argument order is fixed: package name first, then the flag. Reading them the
				// other way round would misparse the parcel.
				String pkg = data.readString();
				if (data.readInt() == 0) {
					state = true;
				} else {
					state = false;
				}
				// For example, sending (pkg, 0) calls setPackageProtected(pkg, true), and a true
				// result goes back as 0.
				ret = setPackageProtected(pkg, state);
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 5:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// The string list is read before the flag. A list written as null comes back as
				// null here.
				ArrayList<String> pkgs = data.createStringArrayList();
				if (data.readInt() == 0) {
					z = true;
				} else {
					z = false;
				}
				boolean result5 = setPackagesProtected(pkgs, z);
				reply.writeNoException();
				reply.writeInt(result5 ? 0 : 1);
				return true;
			case 6:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ArrayList<ParcelableJsonObject> result6 = getProtectedItems(data.readInt() == 0);
				reply.writeNoException();
				ParcelableJsonObject.writeList(result6, reply);
				return true;
			case 7:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ret = isPackageSafe(data.readString());
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 8:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				boolean result7 = addPackages(data.createStringArrayList());
				reply.writeNoException();
				reply.writeInt(result7 ? 0 : 1);
				return true;
			case 9:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// Versions up to 3 are supported here, so version 3 replies 0 and version 4
				// replies 1.
				ret = isVersionSupported(data.readInt());
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 10:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ret = isPasswordSet();
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 11:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ret = isPrivacyOpen();
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 12:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// Status ints pass through unchanged; the inversion applies only to booleans.
				result = getStatus();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case 13:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ret = isSecureSpaceOpen();
				reply.writeNoException();
				reply.writeInt(ret ? 0 : 1);
				return true;
			case 14:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// Memory listeners are converted with MemoryListenerStub, not TmsCallbackStub.
				// Code 29 removes them and returns an int.
				registerMemoryListener(MemoryListenerStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 15:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				reset();
				reply.writeNoException();
				return true;
			case 16:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				registerCallback(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 17:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				unregisterCallback(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 18:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// The flag is read before the callback binder, so a sender must write them in that
				// order.
				if (data.readInt() == 0) {
					flag = true;
				} else {
					flag = false;
				}
				cb_partner = TmsCallbackStub.asInterface(data.readStrongBinder());
				setEnabled(flag, cb_partner);
				reply.writeNoException();
				return true;
			case 19:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				String pkg2 = data.readString();
				if (data.readInt() == 0) {
					z = true;
				} else {
					z = false;
				}
				cb_partner = TmsCallbackStub.asInterface(data.readStrongBinder());
				// Package name, flag and callback are read in that order, and the reply carries
				// only the no-exception marker.
				setPackageProtectedWithCallback(pkg2, z, cb_partner);
				reply.writeNoException();
				return true;
			case 20:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ArrayList<String> pkgs2 = data.createStringArrayList();
				if (data.readInt() == 0) {
					z = true;
				} else {
					z = false;
				}
				setPackagesProtectedWithCallback(pkgs2, z, TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 21:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				if (data.readInt() == 0) {
					flag = true;
				} else {
					flag = false;
				}
				// Here the flag is a parameter of the registration itself, decoded with the same
				// rule that 0 means true.
				registerEnabledListener(flag, TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 22:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// The reply carries nothing but the no-exception marker; the check's answer is
				// left to the callback passed in.
				checkPackageProtected(data.readString(), TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 23:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				checkPackagesProtected(data.createStringArrayList(), TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			// No case handles code 24, so it reaches the default branch like any unknown code.
			case 25:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				registerPrivacyListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 26:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				unregisterPrivacyListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 27:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				registerPasswordListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 28:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				unregisterPasswordListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 29:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// The int returned by unregisterMemoryListener is written back unchanged.
				int result10 = unregisterMemoryListener(MemoryListenerStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result10);
				return true;
			case 30:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				registerSecureSpaceListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 31:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				registerMemoryCallback(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 32:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// The rubbish-scan listener is converted by RubbishScanListenerStub.asInterface,
				// which returns the object itself for an in-process listener.
				int result11 = registerRubbishListener(RubbishScanListenerStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result11);
				return true;
			case 33:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				result = getScanStatus();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case 34:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				// Unlike the other codes that take a callback, the callback comes before its
				// arguments here: the binder is read first, then the string list.
				TmsCallback tmsCallback = TmsCallbackStub.asInterface(data.readStrongBinder());
				ArrayList<String> list = new ArrayList<>();
				// readStringList fills the list passed in, which is why a fresh empty ArrayList is
				// created for it.
				data.readStringList(list);
				setFilesProtected(tmsCallback, list);
				reply.writeNoException();
				return true;
			case 35:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				boolean isPackageProtected = isPackageProtected(data.readString());
				reply.writeNoException();
				// This reply uses 1 for a protected package, matching PaySecureStub and
				// PasswordSystemStub code 25.
				reply.writeInt(isPackageProtected ? 1 : 0);
				return true;
			case 36:
				data.enforceInterface("com.tencent.tmsecurelite.ISecureService");
				ArrayList<String> list2 = new ArrayList<>();
				data.readStringList(list2);
				// The total comes back as a long, which the caller reads with readLong after the
				// no-exception marker.
				long result14 = getFilesSize(list2);
				reply.writeNoException();
				reply.writeLong(result14);
				return true;
			default:
				// Unknown codes fall through to Binder's onTransact, which handles the standard
				// interface queries and returns false otherwise.
				return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Overrides the SecureService declaration. The limit here is 3, one higher than in the
	 * password and pay stubs, so version 3 is accepted here but rejected by PasswordSystemStub.
	 */
	@Override
	public boolean isVersionSupported(int ver) throws RemoteException {
		return 3 >= ver;
	}
}
