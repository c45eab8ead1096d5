/*
 * Receives decryption progress callbacks over Binder and hands each numbered transaction to the
 * matching abstract DecryptListener method that a subclass implements. asInterface turns a binder
 * into a DecryptListener. It returns the local object when the binder is in this process and wraps
 * it in a DecryptListenerProxy otherwise. Each handled code reads its arguments in a fixed order,
 * calls the callback and writes an empty success reply. Unknown codes go to Binder's default
 * handling.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class  DecryptListenerStub extends Binder implements DecryptListener {
	
	/**
	 * Cast an IBinder object into an DecryptListener interface, generating a
	 * proxy if needed.
	 */
	public static DecryptListener asInterface(IBinder obj) {
		// A null binder maps to a null listener, so callers of asInterface must accept null.
		if (obj == null) {
			return null;
		}
		IInterface iin = obj
				.queryLocalInterface("com.tencent.tmsecurelite.IDecryptListener");
		// queryLocalInterface returns an object only when the binder lives in this process under
		// the same descriptor, and in that case calls skip parceling entirely.
		if (((iin != null) && (iin instanceof DecryptListener))) {
			return ((DecryptListener) iin);
		}
		return new DecryptListenerProxy(obj);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch(code) {
		case 1: {
			  int totalCount = data.readInt();
			  onBegin(totalCount);
			  reply.writeNoException();
			  break;
		  }
		  case 2: {
			  int errorCode = data.readInt();
			  onError(errorCode);
			  reply.writeNoException();
			  break;
		  }
		  case 3: {
			  int progress = data.readInt();
			  onProgress(progress);
			  reply.writeNoException();
			  break;
		  }
		  case 4: {
			  int progress = data.readInt();  
			  String filePath = data.readString();
			  onFileSucceeded(progress,filePath);
			  reply.writeNoException();
		     break;
		  }
		  // Arguments are read by position, so a sender must write progress, then the error code,
		  // then the path, or the values land in the wrong parameters.
		  case 5: {
		      int progress = data.readInt();  
		      int errorCode = data.readInt();
		      String filePath = data.readString();
		      onFileFailed(progress,errorCode,filePath);
		      reply.writeNoException();
		      break;
		  }
		 // This finish message carries four ints, ending with a finish status, and all four must
		 // be present in this order.
		 case 6: {
			  int failCount = data.readInt();  
		      int successCount = data.readInt();
		      int totalCount = data.readInt();
		      int finishStatus = data.readInt();
		      onFinish(failCount,successCount,totalCount,finishStatus);
			  reply.writeNoException();
		      break;
		  }
			default:
				return super.onTransact(code, data, reply, flags);
		}   
		// Returning true tells Binder the code was handled; only the default branch can report an
		// unhandled code.
		return true;
	}
}
