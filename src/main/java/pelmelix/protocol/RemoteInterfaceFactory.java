/*
 * Chooses which stub's asInterface wraps a binder according to a numeric service type, so a caller
 * holding a raw IBinder gets back the matching typed interface as an IInterface.
 */
package pelmelix.protocol;

import android.os.IBinder;
import android.os.IInterface;

/**
 * 工厂方法：用于创建远程服务代理引用
 * 
 */
public class RemoteInterfaceFactory {
	
	/**
	 * Types 0 to 9 each map to one stub, with 3 going to FileSafeEncryptStub. Any other value,
	 * such as 10 or -1, leaves face null, so callers must cast the result to the interface for the
	 * type they passed and handle null.
	 */
	public final static IInterface createInterface(int serviceType, IBinder binder) {
		IInterface face = null;
		switch (serviceType) {
		case 0:
			face = ServiceType0Stub.asInterface(binder);
			break;
			
		case 1:
			face = ServiceType1Stub.asInterface(binder);
			break;
			
		case 2:
			face = ServiceType2Stub.asInterface(binder);
			break;
			
		case 3:
			face = FileSafeEncryptStub.asInterface(binder);
			break;
			
		case 4:
			face = ServiceType4Stub.asInterface(binder);
			break;
			
		case 5:
			face = ServiceType5Stub.asInterface(binder);
			break;
			
		case 6:
			face = ServiceType6Stub.asInterface(binder);
			break;
			
		case 7:
			face = ServiceType7Stub.asInterface(binder);
			break;
			
		case 8:
			face = ServiceType8Stub.asInterface(binder);
			break;
			
		case 9:
			face = ServiceType9Stub.asInterface(binder);
			break;
			
		default:
			break;
		}
		return face;
	}
}
