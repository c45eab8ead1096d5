/*
 * Defines a logging interface that works across processes over Android Binder. Callers get an
 * ILogReportService from Stub.asInterface. In the same process that call returns the service
 * object itself; in another process it returns a Proxy that packs each call into a Parcel. The
 * service side extends Stub, whose onTransact unpacks the Parcel by transaction code and calls the
 * matching abstract method. Every Proxy call is sent one-way, so the caller does not wait and gets
 * no reply. Proxy writes and onTransact reads arguments in one fixed order, and both sides must
 * keep that order and the codes in step.
 */
package com.tencent.common.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILogReportService extends IInterface{
	public void logInfo(String tag,String msg) throws RemoteException;
	public void logErr(String tag,String msg) throws RemoteException;
	public void setUserInfo(long uin, String stKey, String mac, String deviceType) throws RemoteException;
	public void setClientDataInfo(boolean printCatLog, boolean printLocalToFile, int iUploadDataLimit,
						          String startTime, String endTime, String level) throws RemoteException;
	public void onExit() throws RemoteException;
	public static abstract class Stub extends Binder implements ILogReportService{
		/**
		 * Token written at the head of every Parcel and checked by enforceInterface on arrival; it
		 * is also the answer to INTERFACE_TRANSACTION, so both sides must use the identical
		 * string.
		 */
		private static final String DESCRIPTOR = "com.tencent.common.aidl.ILogReportService";
		/**
		 * Transaction codes tell onTransact which method a Parcel carries; Proxy and Stub must
		 * agree on each number, or a call runs the wrong method with misread arguments.
		 */
		static final int TRANSACTION_logInfo = 1;
		static final int TRANSACTION_logErr = 2;
		static final int TRANSACTION_setUserInfo = 3;
		static final int TRANSACTION_setClientDataInfo = 4;
		static final int TRANSACTION_onExit = 5;	
		public Stub() {
		   // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can find
		   // it when caller and service share a process.
		   this.attachInterface(this, DESCRIPTOR);
		}

		public static ILogReportService asInterface(IBinder obj){
	        if (obj == null) {
	            return null;
	        }
	        // A non-null result means the binder is a local Stub, so calls go straight to it with
	        // no parceling; otherwise a Proxy wraps the remote binder.
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin!=null)&&(iin instanceof ILogReportService))) {
	            return ((ILogReportService)iin);
	        }
	        return (ILogReportService) (new ILogReportService.Stub.Proxy(obj));	
	    }	    
		
		@Override
		public IBinder asBinder() {
			return this;
		}

	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
	    	switch(code){
		    	// Binder's built-in query for the interface name, answered with DESCRIPTOR.
		    	case INTERFACE_TRANSACTION: {
		            reply.writeString(DESCRIPTOR);
		            return true;
		        }		    
		        case TRANSACTION_logInfo:{
		        	// enforceInterface throws SecurityException if the token Proxy wrote does not
		        	// match DESCRIPTOR, so no arguments are read from a foreign Parcel.
		        	data.enforceInterface(DESCRIPTOR);
		        	String tag = data.readString();
                    String msg = data.readString();
                    this.logInfo(tag, msg);
		        	return true;
		        }
		        case TRANSACTION_logErr:{
		        	data.enforceInterface(DESCRIPTOR);
		        	String tag = data.readString();
                    String msg = data.readString();
                    this.logErr(tag, msg);
		        	return true;
		        }
		        case TRANSACTION_setUserInfo:{
		        	data.enforceInterface(DESCRIPTOR);
		        	// Reads must mirror Proxy.setUserInfo exactly: one long, then three strings.
		        	long uin = data.readLong();
		        	String st = data.readString();
		        	String mac = data.readString();
		        	String deviceType = data.readString();
		        	this.setUserInfo(uin, st, mac, deviceType);
		        	return true;
		        }
		        case TRANSACTION_setClientDataInfo:{
		        	data.enforceInterface(DESCRIPTOR);
		        	// Booleans travel as ints; Proxy writes 1 or 0, and any non-zero value reads
		        	// back as true. The order after that is the limit int, then startTime, endTime
		        	// and level.
		        	boolean printCatLog = (0!=data.readInt());
		        	boolean printLocalToFile = (0!=data.readInt());
		        	int iUploadDataLimit = data.readInt();
		        	String startTime = data.readString();
		        	String enedTime = data.readString();
		        	String level = data.readString();
		        	setClientDataInfo(printCatLog, printLocalToFile, iUploadDataLimit, startTime, enedTime, level);
		        	return true;
		        }
		        case TRANSACTION_onExit:{
		        	data.enforceInterface(DESCRIPTOR);
		        	this.onExit();
		        	return true;
		        }
	        }
	    	// Codes not handled above go to Binder's default handling.
	    	return super.onTransact(code, data, reply, flags);
	    }
	    private static class Proxy implements ILogReportService{
	    	/**
	    	 * Binder of the service in the other process; every call is sent through it.
	    	 */
	    	private IBinder mRemote;
	    	Proxy(IBinder remote) {
	            mRemote = remote;
	        }	    	
	    	
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

	        public String getInterfaceDescriptor() {
	            return DESCRIPTOR;
	        }			
			
			@Override
			public void logInfo(String tag, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(tag);
	                _data.writeString(msg);
	                // FLAG_ONEWAY with a null reply Parcel makes transact return without waiting
	                // for logInfo to run, so exceptions thrown by the service never reach this
	                // caller.
	                mRemote.transact(Stub.TRANSACTION_logInfo, _data, null, FLAG_ONEWAY);
	            }finally {
	                // Hands the pooled Parcel back even when transact throws.
	                _data.recycle();
	            }				
			}

			@Override
			public void logErr(String tag, String msg) throws RemoteException {
				Parcel _data = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(tag);
	                _data.writeString(msg);
	                mRemote.transact(Stub.TRANSACTION_logErr, _data, null, FLAG_ONEWAY);
	            }finally {
	                _data.recycle();
	            }					
			}

			@Override
			public void setUserInfo(long uin, String stKey, String mac, String deviceType)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // uin is written as a long and must stay in this position to match readLong in
	                // onTransact.
	                _data.writeLong(uin);
	                _data.writeString(stKey);
	                _data.writeString(mac);
	                _data.writeString(deviceType);
	                mRemote.transact(Stub.TRANSACTION_setUserInfo, _data, null, FLAG_ONEWAY);
	            }finally {
	                _data.recycle();
	            }					
			}
			
			@Override
			public void setClientDataInfo(boolean printCatLog,
					boolean printLocalToFile, int iUploadDataLimit,
					String startTime, String endTime, String level) throws RemoteException {
				Parcel _data = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // Flags go as 1 or 0 ints, followed by the limit and then the three strings,
	                // in the order onTransact reads them.
	                _data.writeInt((printCatLog) ? 1 : 0);
	                _data.writeInt((printLocalToFile) ? 1 : 0);
	                _data.writeInt(iUploadDataLimit);
	                _data.writeString(startTime);
	                _data.writeString(endTime);
	                _data.writeString(level);
	                mRemote.transact(Stub.TRANSACTION_setClientDataInfo, _data, null, FLAG_ONEWAY);
	            }finally {
	                _data.recycle();
	            }					
			}			
			
			@Override
			public void onExit() throws RemoteException {
				Parcel _data = Parcel.obtain();
		        try {
		             // onExit carries only the interface token, no arguments.
		             _data.writeInterfaceToken(DESCRIPTOR);
		             mRemote.transact(Stub.TRANSACTION_onExit, _data, null, FLAG_ONEWAY);
		        }finally {
		                _data.recycle();
		        }	
			}	
	    }
	}

}
