/*
 * Server side of the remote file-encryption service. onTransact decodes each numbered call, checks
 * the interface token, unpacks the arguments, invokes the abstract operation a subclass implements
 * and writes the reply. Some calls return their result directly in the reply. Others hand over a
 * TmsCallback, EncryptListener, DecryptListener, DeleteListener, DecryptCallback or
 * EncryptDataChangeListener taken from a binder in the request, so results can be reported through
 * it. Boolean results are sent as ints where 0 means true and 1 means false, while boolean
 * arguments arrive as ints where any nonzero value means true.
 */
package pelmelix.protocol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class FileSafeEncryptStub
  extends Binder
  implements FileSafeEncrypt
{
  
	/**
	 * Callers use this to get the service from the binder they were given. It returns the
	 * in-process implementation directly, wraps a remote binder in FileSafeEncryptProxy, and
	 * passes null through.
	 */
	public static FileSafeEncrypt asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj
				.queryLocalInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
		if (((iin != null) && (iin instanceof FileSafeEncrypt))) {
			return ((FileSafeEncrypt) iin);
		}
		return new FileSafeEncryptProxy(obj);
	}
  
	@Override  
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)   
            throws RemoteException {  
        switch (code)   
        {  
	        case 1:   
	        {   
	            // enforceInterface checks the token at the start of the request against this
	            // descriptor and throws SecurityException on a mismatch, so each request must
	            // begin with that token before its arguments.
	            data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
            	int result = getServiceVersion();
            	
                // writeNoException goes before the payload in each reply, so a reader has to
                // consume the exception header before reading the int.
                reply.writeNoException();   
                reply.writeInt(result);  
                return true;   
	        }   
	        case 2: {   
	        	data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
	        	
	        	int opAction = data.readInt();
	        	
	        	performAction(opAction);
	        	
	        	reply.writeNoException(); 
	        	              	
	        	return true; 
	        }
	        case 3: {   
	        	data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
	        	
	        	// The listener binder comes before the path list, and a null binder reaches
	        	// encryptFiles as a null listener.
	        	EncryptListener listener = EncryptListenerStub.asInterface(data.readStrongBinder());
	        	ArrayList<String> filePaths = new ArrayList<String>();
	        	// readStringList fills the list created just above, so encryptFiles always
	        	// receives a non-null list.
	        	data.readStringList(filePaths);
	        	encryptFiles(listener,filePaths);
	        	
	        	reply.writeNoException();
	        	
	        	return true;
	        }
	        case 4: {
	        	data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
	        	
                // 0 is ok
	        	int version = data.readInt();
                boolean result = isCompatible(version);
								
                reply.writeNoException(); 
                // The reply inverts the boolean. For version 1, isCompatible returns true and 0 is
                // written; for version 2 it returns false and 1 is written.
                reply.writeInt(result ? 0 : 1); 
				
		        return true;  
	        }
	        case 5: {
	        	data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
	        	
	        	int type = data.readInt();
	        			
	        	ArrayList<ParcelableJsonObject> list = getFileList(type);
	        	
	        	reply.writeNoException();
	        	
	        	// writeList calls size() on the list, so getFileList must return a list, not null.
	        	// The reply holds the count followed by one JSON string per entry.
	        	ParcelableJsonObject.writeList(list, reply);
	        	
	        	return true;
	        }
	        case 6: {
	        	data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
	        	
	            // Codes 6 and 7 share one layout: a single listener binder comes in, and an int
	            // where 0 means true goes out.
	            EncryptDataChangeListener listener = EncryptDataChangeListenerStub.asInterface(
					data.readStrongBinder());
		
				boolean result = registerDataChangeListener(listener);
				
				reply.writeNoException();
		
			    reply.writeInt(result ? 0 : 1);
				
				return true;
	        }
	        case 7:
	        {
	        	data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");  
	        	
	            EncryptDataChangeListener listener = EncryptDataChangeListenerStub.asInterface(
					data.readStrongBinder());
		
				boolean result = unregisterDataChangeListener(listener);
				
				reply.writeNoException();
		
			    reply.writeInt(result ? 0 : 1);
				
				return true;
			}
			case 8:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				DecryptListener listener = DecryptListenerStub.asInterface(data.readStrongBinder());
				
				ArrayList<String> filePaths = new ArrayList<String>();
             	data.readStringList(filePaths);
				
				decryptFiles(listener,filePaths); 
				
				reply.writeNoException();
				
				return true;
			}
			case 9:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				// Codes 8 and 9 follow the layout of code 3, with the listener binder first and
				// the path list second.
				DeleteListener listener = DeleteListenerStub.asInterface(data.readStrongBinder());
				
				ArrayList<String> filePaths = new ArrayList<String>();
             	data.readStringList(filePaths);
				
				deleteFiles(listener,filePaths); 
				
				reply.writeNoException();
				
				return true;
			}
			case 10:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int value = data.readInt();
				// Any nonzero int enables, so 1 and -1 both give true and only 0 gives false. This
				// is the reverse of the 0-for-true convention used for results.
				boolean isEnable = (0 == value ? false : true);
				this.setStatus(isEnable);
				
				reply.writeNoException();
				
				return true;
			}
			case 11:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				boolean result = isEncrypting();
				
				reply.writeNoException();
				
				// Codes 11 to 13 write 0 when the status method returns true and 1 when it returns
				// false.
				reply.writeInt(result ? 0 : 1);
				
				return true;
			}
			case 12:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				boolean result = isDecrypting();
				
				reply.writeNoException();
				
				reply.writeInt(result ? 0 : 1);
				
				return true;
			}
			case 13:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				boolean result = isDeleting();
				
				reply.writeNoException();
				
				reply.writeInt(result ? 0 : 1);
				
				return true;
			}
		    case 14:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int fileType = data.readInt();
				
				// The count from getFileCount is written unchanged, with no mapping.
				int result = getFileCount(fileType);
				
				reply.writeNoException();
				
				reply.writeInt(result);
				
				return true;
			}
			case 15:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int fileType = data.readInt();
				int fileCount = data.readInt();
				
				// fileCount is read after fileType and passed on as is; the returned list is
				// written with writeStringList after the success marker.
				ArrayList<String>result = getFilePaths(fileType,fileCount);
				
				reply.writeNoException();
				
				reply.writeStringList(result);
				
				return true;
			}
			case 16:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				String filePath = data.readString();
				
				ParcelableJsonObject result = getFileInfo(filePath);
				
				reply.writeNoException();
				
				// getFileInfo must return an object, because writeToParcel is called on it
				// directly. Its JSON text goes out as one string that the Parcel constructor of
				// ParcelableJsonObject can read back.
				result.writeToParcel(reply, 0);
				
				return true;
			}
			case 17:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				String filePath = data.readString();
				String newFilePath = data.readString();
				int file_type = data.readInt();
				
				// Codes 17 and 18 read the source path, then the destination path, then the type,
				// and write back the implementation's int status unchanged.
				int result = copyFile(filePath,newFilePath,file_type);
				
				reply.writeNoException();
				
				reply.writeInt(result);
				
				return true;
			}
			case 18:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				String filePath = data.readString();
				String newFilePath = data.readString();
				int file_type = data.readInt();
				
				int result = moveFile(filePath,newFilePath,file_type);
				
				reply.writeNoException();
				
				reply.writeInt(result);
				
				return true;
			}
			case 19:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				// In code 19 the binder is read before the type int. Every other call here that
				// takes both an int and a binder reads the int first, so a writer must follow this
				// order for each code.
				Object binder = data.readStrongBinder();
				DecryptCallback listener = DecryptCallbackStub.asInterface((IBinder)binder);
				int file_type = data.readInt();
				
				decryptByType(file_type,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 20:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				Object binder = data.readStrongBinder();
				TmsCallback listener = TmsCallbackStub.asInterface((IBinder)binder);
				// This is the asynchronous counterpart of code 1: the version is not written into
				// the reply, which carries only the success marker.
				getServiceVersionAsync(listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 21:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int type = data.readInt();
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				performActionAsync(type,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 22:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				Object binder = data.readStrongBinder();
				EncryptListener listener = EncryptListenerStub.asInterface((IBinder)binder);
				ArrayList<String> filePaths = new ArrayList<String>();
             	data.readStringList(filePaths);
				
				// Codes 22 and 25 to 28 return an int status in the reply. Their counterparts
				// differ: codes 3, 8 and 9 reply with no value, and codes 6 and 7 reply with a 0/1
				// flag.
				int ret = tryEncryptFiles(listener,filePaths);
				
				reply.writeNoException();
				
				reply.writeInt(ret);
				
				return true;
			}
			case 24:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int file_type = data.readInt();
				
				Object binder = data.readStrongBinder();
				TmsCallback listener = TmsCallbackStub.asInterface((IBinder)binder);
				
				// The type int is read before the callback binder, and only the success marker
				// goes back.
				getFileListAsync(file_type,listener);
				
				reply.writeNoException();
				
				return true;
			}
			
			case 25:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				Object binder = data.readStrongBinder();
				EncryptDataChangeListener listener = EncryptDataChangeListenerStub.asInterface((IBinder)binder);
				
				int ret = tryRegisterDataChangeListener(listener);
				
				reply.writeNoException();
				
				reply.writeInt(ret);
				
				return true;
			}
			
			case 26:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				Object binder = data.readStrongBinder();
				EncryptDataChangeListener listener = EncryptDataChangeListenerStub.asInterface((IBinder)binder);
				
				int ret = tryUnregisterDataChangeListener(listener);
				
				reply.writeNoException();
				
				reply.writeInt(ret);
				
				return true;
			}
			
			case 27:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				Object binder = data.readStrongBinder();
				DecryptListener listener = DecryptListenerStub.asInterface((IBinder)binder);
				ArrayList<String> filePaths = new ArrayList<String>();
				data.readStringList(filePaths);
				
				int ret = tryDecryptFiles(listener,filePaths);
				
				reply.writeNoException();
				
				reply.writeInt(ret);
				
				return true;
			}
			
			case 28:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				Object binder = data.readStrongBinder();
				DeleteListener listener = DeleteListenerStub.asInterface((IBinder)binder);
				ArrayList<String> filePaths = new ArrayList<String>();
				data.readStringList(filePaths);
				
				int ret = tryDeleteFiles(listener,filePaths);
				
				reply.writeNoException();	
				
				reply.writeInt(ret);
				
				return true;
			}
			case 29:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int value = data.readInt();
				boolean isEnable = (0 == value ? false : true);
				// Code 29 combines the nonzero-means-true flag of code 10 with a callback binder
				// read after it.
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				this.setStatusAsync(isEnable,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 30:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				// Codes 30 to 32 take only a callback binder and reply with just the success
				// marker.
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				this.isEncryptingAsync(listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 31:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				this.isDecryptingAsync(listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 32:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				this.isDeletingAsync(listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 33:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int file_type = data.readInt();
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				getFileCountAsync(file_type,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 34:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				int fileType = data.readInt();
				int fileCount = data.readInt();
				// Both ints are read before the callback binder, which keeps the order of code 15
				// with the binder appended.
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				getFilePathsAsync(fileType,fileCount,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 35:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				String filePath = data.readString();
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				getFileInfoAsync(filePath,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 36:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				String filePath = data.readString();
				String newFilePath = data.readString();
				int file_type = data.readInt();
				// Codes 36 and 37 keep the argument order of codes 17 and 18 and append the
				// callback binder last.
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				copyFileAsync(filePath,newFilePath,file_type,listener);
				
				reply.writeNoException();
				
				return true;
			}
			case 37:
			{
				data.enforceInterface("com.tencent.tmsecurelite.IFileSafeEncrypt");
				
				String filePath = data.readString();
				String newFilePath = data.readString();
				int file_type = data.readInt();
				TmsCallback listener = TmsCallbackStub.asInterface(data.readStrongBinder());
				
				moveFileAsync(filePath,newFilePath,file_type,listener);
				
				reply.writeNoException();
				
				return true;
			}
			
			// Codes not listed, including Binder's own system codes, go to Binder.onTransact,
			// which returns false for codes it does not recognise.
			default:   
	            return super.onTransact(code, data, reply, flags);
        }   
    }  
    
    
    // Compatible when the requested version is at most 1
	
    public boolean isCompatible(int version) {  
        // Any version up to and including 1 passes, so 0 and negative values are accepted too,
        // while 2 and above are rejected.
        return (1 >= version);   
    }  	
}
