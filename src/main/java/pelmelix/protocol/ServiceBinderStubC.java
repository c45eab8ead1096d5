/*
 * Receiving side of the DisturbIntercept interface over Binder. asInterface returns the local
 * object when the binder lives in this process and otherwise wraps it in a proxy. For each known
 * transaction code, onTransact checks the interface descriptor, reads the arguments in the order
 * the caller wrote them, calls the abstract method a subclass implements, then writes the
 * no-exception header and any result. Booleans travel as ints, and callbacks arrive as binders
 * converted by TmsCallbackStub.asInterface. Codes 1 to 13 serve the deprecated blocking methods,
 * 14 and 30 answer directly, and 15 to 27 and 29 start callback-based operations.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class ServiceBinderStubC extends Binder implements
		DisturbIntercept {

	public static DisturbIntercept asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// queryLocalInterface gives a non-null result only for a binder in this process registered
		// under the same descriptor; the instanceof check makes sure it really implements
		// DisturbIntercept before the cast.
		IInterface iin = obj.queryLocalInterface("com.tencent.tmsecurelite.IDisturbIntercept");
		if ((iin != null) && ((iin instanceof DisturbIntercept))) {
			return (DisturbIntercept) iin;
		}
		return new DisturbInterceptProxy(obj);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws android.os.RemoteException {
		// The default case only breaks, so an unknown code leaves the switch and reaches
		// super.onTransact at the end of the method.
		switch (code) {
		default:
			break;
		case 1: {
			// enforceInterface throws unless the parcel begins with the matching interface token,
			// so the proxy must write that token before any argument.
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			ArrayList<ParcelableJsonObject> list = queryEntries(type);
			reply.writeNoException();
			// The no-exception header must come before the list, because the caller reads the
			// exception status first and then the payload.
			ParcelableJsonObject.writeList(list, reply);
			return true;
		}
		case 2: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int phoneNumber = data.readInt();
			int type = data.readInt();
			// Both ints are passed straight through as containsEntry's entryId and type, in the
			// order they were read.
			boolean ok = containsEntry(phoneNumber, type);
			reply.writeNoException();
			// The boolean is sent back as 1 for true and 0 for false, and the caller must decode
			// it with the same convention.
			reply.writeInt(ok ? 1 : 0);
			return true;
		}
		case 3: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int phoneType = data.readInt();
			int phoneNumber = data.readInt();
			// Only exactly 1 counts as true; for example 0 and 2 both give false.
			boolean flag = data.readInt() == 1;
			// Passed as type, id and flag to match setSameNumber's parameter order, which differs
			// from the id, type, flag order used by case 4.
			setSameNumber(phoneType, phoneNumber, flag);
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int phoneNumber = data.readInt();
			int phoneType = data.readInt();
			boolean flag = data.readInt() == 1;
			// Passed as id, type and flag, the parameter order of setAllSameNumber.
			setAllSameNumber(phoneNumber, phoneType, flag);
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			// The single int read here is passed to removeEntry as its id.
			removeEntry(type);
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			ArrayList<ParcelableJsonObject> list = queryList(type);
			reply.writeNoException();
			ParcelableJsonObject.writeList(list, reply);
			return true;
		}
		case 7: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			String phoneName = data.readString();
			String phoneNumber = data.readString();
			int type = data.readInt();
			// The two strings are read name first, then number, then the type int; the proxy must
			// write them in that order.
			boolean ok = addEntry(phoneName, phoneNumber, type);
			reply.writeNoException();
			reply.writeInt(ok ? 1 : 0);
			return true;
		}
		case 8: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int id = data.readInt();
			int type = data.readInt();
			// Case 8 is the two-int form of removal; case 5 takes only the id.
			removeEntryByType(id, type);
			reply.writeNoException();
			return true;
		}
		case 9: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int mode = getMode();
			reply.writeNoException();
			// The mode int is written after the header, so the caller reads the status first and
			// then the value.
			reply.writeInt(mode);
			return true;
		}
		case 10: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int confs = getConfs();
			reply.writeNoException();
			reply.writeInt(confs);
			return true;
		}
		case 11: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int mode = data.readInt();
			int confs = data.readInt();
			// Mode and confs are read in that order and set together; case 25 is the callback form
			// of this call.
			setModeConfs(mode, confs);
			reply.writeNoException();
			return true;
		}
		case 12: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int holdoffMode = getHoldoff();
			reply.writeNoException();
			reply.writeInt(holdoffMode);
			return true;
		}
		case 13: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int mode = data.readInt();
			setHoldoffMode(mode);
			reply.writeNoException();
			return true;
		}
		case 14: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int version = data.readInt();
			// Handled by the concrete isVersionSupported below, so no subclass code is involved;
			// for example, version 2 writes 1 and version 3 writes 0.
			boolean ok = isVersionSupported(version);
			reply.writeNoException();
			reply.writeInt(ok ? 1 : 0);
			return true;
		}
		case 15: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			// In every callback case the binder is read last, after all other arguments, so the
			// caller must write it last.
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getEntriesAsync(type, callback);
			reply.writeNoException();
			return true;
		}
		case 16: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			int phoneType = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			// The two ints are passed as updateEntryAsync's id and type.
			updateEntryAsync(type, phoneType, callback);
			reply.writeNoException();
			return true;
		}
		case 17: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int id = data.readInt();
			int type = data.readInt();
			// Same 1-means-true rule as case 3; the flag is read before the callback binder.
			boolean f = data.readInt() == 1;
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			addSameNumberAsync(id, type, f, callback);
			reply.writeNoException();
			return true;
		}
		case 18: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int id = data.readInt();
			int type = data.readInt();
			boolean f = data.readInt() == 1;
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			updateSameNumberAsync(id, type, f, callback);
			reply.writeNoException();
			return true;
		}
		case 19: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			// The single int is passed as removeEntryAsync's id.
			removeEntryAsync(type, callback);
			reply.writeNoException();
			return true;
		}
		case 20: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getListAsync(type, callback);
			reply.writeNoException();
			return true;
		}
		case 21: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			String phoneName = data.readString();
			String phoneNumber = data.readString();
			int phoneType = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			// Same argument order as case 7, with the callback binder added at the end.
			addEntryAsync(phoneName, phoneNumber, phoneType, callback);
			reply.writeNoException();
			return true;
		}
		case 22: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int type = data.readInt();
			int phoneType = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			// The two ints are passed as queryEntry's id and type.
			queryEntry(type, phoneType, callback);
			reply.writeNoException();
			return true;
		}
		case 23: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getModeAsync(callback);
			reply.writeNoException();
			return true;
		}
		case 24: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getConfsAsync(callback);
			reply.writeNoException();
			return true;
		}
		case 25: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int mode = data.readInt();
			int type = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			// The second int is passed as the confs argument.
			setModeAndConfsAsync(mode, type, callback);
			reply.writeNoException();
			return true;
		}
		case 26: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			getHoldoffAsync(callback);
			reply.writeNoException();
			return true;
		}
		case 27: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			int holdoffMode = data.readInt();
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			setHoldoffAsync(holdoffMode, callback);
			reply.writeNoException();
			return true;
		}
		// There is no case 28, so code 28 takes the default path to super.onTransact.
		case 29: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			TmsCallback callback = TmsCallbackStub.asInterface(data
					.readStrongBinder());
			clearAllAsync(callback);
			reply.writeNoException();
		}
			// Returning after the block has the same effect as returning inside it.
			return true;
		case 30: {
			data.enforceInterface("com.tencent.tmsecurelite.IDisturbIntercept");
			String packageName = data.readString();
			boolean ret = isPackageAllowed(packageName);
			reply.writeNoException();
			reply.writeInt(ret ? 1 : 0);
		}
			// Case 30 answers directly and writes the boolean as 1 or 0.
			return true;
		}
		// Codes without a case go to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Concrete here, so a subclass need not supply it; for example, versions 1 and 2 give true, 3
	 * gives false, and any negative version gives true.
	 */
	public boolean isVersionSupported(int version) throws RemoteException {
		// interface versions up to 2 are supported
		return (2 >= version) ? true : false;
	}
}
