/*
 * Gives app code a single client for LogReportService: bindService starts and binds the service,
 * and the ServiceConnection stores the binder proxy and tells each registered listener when it
 * connects or disconnects. Every forwarding method does nothing while no proxy is held, so calls
 * made before connection or after unbinding are dropped. logInfo and logErr post the remote call
 * to mHandler, while setUserInfo, setClientDataInfo and onExit call the service directly on the
 * caller's thread.
 */
package com.tencent.common.logreport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.aidl.ILogReportService;
import com.tencent.common.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The client side helper for binding to and calling LogReportService.
 */
public class LogReportServiceHelper
{

    /**
     * Fired from the ServiceConnection for every registered listener, in registration order.
     */
    public interface LogReportServiceHelperListener
    {
        public void onServiceDisconnectted();
        public void onServiceConnectted();

    }
    private static final String TAG = LogReportServiceHelper.class.getSimpleName();

    private List<LogReportServiceHelperListener> mListenerList = new ArrayList<LogReportServiceHelperListener>();

    private ILogReportService mLogReportService = null;
    /**
     * The callbacks set or clear mLogReportService before notifying listeners, so a listener can
     * already use the helper's methods from onServiceConnectted.
     */
    private ServiceConnection mCnn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Util.log(TAG, "onServiceDisconnected", false);
			mLogReportService = null;
			for(LogReportServiceHelperListener l : mListenerList)
            {
                l.onServiceDisconnectted();
            }
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Util.log(TAG, "onServiceConnected", false);
            mLogReportService = ILogReportService.Stub.asInterface(service);
            for(LogReportServiceHelperListener l : mListenerList)
            {
                l.onServiceConnectted();
            }
		}
	};
	
    /**
     * Built by the private constructor when getInstance first runs, so it posts to the looper of
     * the thread making that first call.
     */
    private Handler mHandler = new Handler();
    
    private LogReportServiceHelper() {}
    
	/**
     * Add the listener.
     *
     * @param listener
     */
    public void addListener(LogReportServiceHelperListener listener)
    {
        // Duplicates are allowed, and a listener added twice is notified twice.
        if (mListenerList != null)
        {
            mListenerList.add(listener);
        }
    }

    /**
     * Remove the listener.
     *
     * @param listener
     */
    public void removeListener(LogReportServiceHelperListener listener)
    {
        // Only the first matching entry is removed.
        if (mListenerList != null && mListenerList.contains(listener))
        {
            mListenerList.remove(listener);
        }
    }
    
    /**
     * Lazy evaluation.
     * @return The singleton instance.
     */
    public static LogReportServiceHelper getInstance() {
    	return LogReportServiceHelperHolder.instance;
    }
    
    /**
     * using lazy evaluation to get the singleton instance.
     */
    private static class LogReportServiceHelperHolder {
    	/**
    	 * The holder class is loaded on the first getInstance call, so the instance and its
    	 * Handler are created then.
    	 */
    	public static final LogReportServiceHelper instance = new LogReportServiceHelper();
    }
    
    public void bindService(Context ctx) {
    	Util.log(TAG, "bindLogReportService", false);
    	Intent intent = new Intent(ctx,
    				LogReportService.class);
    	// Starting as well as binding keeps the service alive beyond the binding until
    	// unbindService stops it.
    	ctx.startService(intent);
    	ctx.bindService(intent, mCnn, Context.BIND_AUTO_CREATE);

    }
    
    public void unbindService(Context ctx) {
    	Util.log(TAG, "unbindService", false);
    	// An explicit unbind does not trigger onServiceDisconnected, so the proxy is cleared here;
    	// the stop request then ends the started service.
    	ctx.unbindService(mCnn);
    	mLogReportService = null;
    	ctx.stopService(new Intent(ctx, LogReportService.class));
    }


    public void logInfo(final String tag, final String content){
        // The proxy is copied before posting so the runnable uses the service connected at call
        // time even if the field is cleared meanwhile.
        final ILogReportService service = mLogReportService;
        if(service != null){
        	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
					service.logInfo(tag, content);
					} catch (RemoteException e) {
						e.printStackTrace();
						}
				}
			});
        }
    }
    
    public void logErr(final String tag, final String content){
    	final ILogReportService service = mLogReportService;
    	if(service != null){
    		mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
			    		service.logErr(tag, content);
		            } catch (RemoteException e) {
		                e.printStackTrace();
		            }
				}
            });
    	}
    }
    
    public void setUserInfo(long uin, String sk, String mac, String deviceType){
    	// Runs the binder call on the caller's thread; the service side then opens its log file
    	// under its lock.
    	if(mLogReportService != null){
    		try {
    			mLogReportService.setUserInfo(uin, sk, mac, deviceType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    	}
    }

    public void setClientDataInfo(boolean activeLogReport, boolean passiveLogReport, 
    		int reportDataSize,String startTime, String endTime, String level){
    	if(mLogReportService != null){
    		try {
    			mLogReportService.setClientDataInfo(activeLogReport, passiveLogReport, 
    					reportDataSize, startTime, endTime, level);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    	}
    }
    
	public void onExit(){
		if(mLogReportService != null){
    		try {
    			mLogReportService.onExit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    	}
	}
	
    /**
     * True from onServiceConnected until a disconnect or unbindService.
     */
    public boolean isLogServerConnected(){
    	return mLogReportService != null;
    }
}
