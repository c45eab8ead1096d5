/*
 * Server side of the password service. A caller's IBinder becomes a PasswordSystem through
 * asInterface. Each incoming transaction is checked against the descriptor, decoded from the data
 * parcel, handed to the matching abstract PasswordSystem method, and answered in the reply parcel.
 * Every handled code writes writeNoException before any result, so the caller can read the status
 * first. Booleans are not encoded the same way for every code, so each case must be read on its
 * own. isVersionSupported is the one method the stub implements itself.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PasswordSystemStub extends Binder implements PasswordSystem {
	/**
	 * A null binder gives null. A same-process binder whose local interface is a PasswordSystem is
	 * returned as is, so no proxy is built. Anything else is wrapped in a PasswordSystemProxy.
	 */
	public static PasswordSystem asInterface(IBinder obj) {
		PasswordSystem passwordSystem;
		if (obj == null) {
			passwordSystem = null;
		} else {
			IInterface iin = obj.queryLocalInterface("com.tencent.tmsecurelite.IPassWordSystem");
			passwordSystem = (iin == null || !(iin instanceof PasswordSystem)) ? new PasswordSystemProxy(obj) : (PasswordSystem) iin;
		}
		return passwordSystem;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		String result;
		boolean notSet;
		switch (code) {
			case 1:
				// enforceInterface rejects a parcel whose descriptor token differs, so a call
				// meant for another interface cannot reach these handlers. Each case repeats it
				// before reading any argument.
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				result = getFileSafePassword();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			case 2:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				setFileSafePassword(data.readString());
				reply.writeNoException();
				return true;
			case 3:
				int result2;
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				result2 = getPrivacyUnifiedPasswordType();
				reply.writeNoException();
				reply.writeInt(result2);
				return true;
			case 4:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				setPrivacyUnifiedPasswordType(data.readInt());
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				result = getPrivacySafeQQ();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			case 6:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				setPrivacySafeQQ(data.readString());
				reply.writeNoException();
				return true;
			case 7:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				result = getSecureSpacePassword();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			case 8:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				setSecureSpacePassword(data.readString());
				reply.writeNoException();
				return true;
			case 9:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				// The reply is inverted: a supported version writes 0 and an unsupported one
				// writes 1.
				boolean result3 = isVersionSupported(data.readInt());
				reply.writeNoException();
				reply.writeInt(result3 ? 0 : 1);
				return true;
			case 10:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				int result4 = getStatus();
				reply.writeNoException();
				reply.writeInt(result4);
				return true;
			case 11:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				boolean result5 = hasPasswordSet();
				reply.writeNoException();
				// Inverted like code 9: 0 means a password is set, 1 that none is.
				reply.writeInt(result5 ? 0 : 1);
				return true;
			case 12:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				// Unlike code 24, this flag is not inverted: any non-zero int means true.
				setPasswordRequired(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 13:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				registerCallback(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 14:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				int result6 = checkFileSafePassword(data.readString());
				reply.writeNoException();
				reply.writeInt(result6);
				return true;
			case 15:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				unregisterPasswordListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 16:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				int result7 = verifyPasswordType(data.readInt());
				reply.writeNoException();
				reply.writeInt(result7);
				return true;
			case 17:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				registerPrivacyListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 18:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				int result8 = checkPrivacySafeQQ(data.readString());
				reply.writeNoException();
				reply.writeInt(result8);
				return true;
			case 19:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				unregisterPrivacyListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 20:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				int result9 = checkSecureSpacePassword(data.readString());
				reply.writeNoException();
				reply.writeInt(result9);
				return true;
			// No case handles code 21, so it reaches Binder's default handling along with other
			// unknown codes.
			case 22:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				registerSecureSpaceListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 23:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				unregisterSecureSpaceListener(TmsCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 24:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				// Inverted: 0 on the wire becomes true, so a caller sending 1 gets
				// updatePasswordState(false). The int result goes back unchanged.
				if (data.readInt() == 0) {
					notSet = true;
				} else {
					notSet = false;
				}
				int result10 = updatePasswordState(notSet);
				reply.writeNoException();
				reply.writeInt(result10);
				return true;
			case 25:
				data.enforceInterface("com.tencent.tmsecurelite.IPassWordSystem");
				boolean isPackageProtected = isPackageProtected(data.readString());
				reply.writeNoException();
				// Only this boolean reply uses 1 for true, the opposite of codes 9 and 11.
				reply.writeInt(isPackageProtected ? 1 : 0);
				return true;
			default:
				// Unknown codes go to Binder's own onTransact, which answers the standard
				// interface queries and returns false for anything else.
				return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Accepts protocol versions up to 2. For example, 2 gives true and 3 gives false, and any
	 * negative number also passes.
	 */
	public boolean isVersionSupported(int ver) {
		if (2 >= ver) {
			return true;
		}
		return false;
	}
}
