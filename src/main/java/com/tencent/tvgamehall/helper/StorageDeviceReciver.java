/*
 * Singleton that listens for external storage broadcasts and tells registered observers when media
 * is mounted or gone. The first getInstance call builds the instance, which starts a background
 * handler thread and registers a receiver on the application context. Each broadcast is logged on
 * the receiving thread, and its handling is posted to the background thread. Observer callbacks
 * therefore run there, one event at a time, in arrival order.
 */
package com.tencent.tvgamehall.helper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;

import java.util.HashSet;

/**
 * 外置存储设备广播接收器
 *
 */
@SuppressLint("NewApi")
public class StorageDeviceReciver {
    private static final String TAG = StorageDeviceReciver.class.getSimpleName();
    private static HandlerThread mHandlerThread = null;
    /**
     * Shared static so the receiver's posted work reaches the looper started in the constructor;
     * it is set before the receiver is registered, so it is already assigned when a broadcast
     * arrives.
     */
    private static Handler mHandler = null;
    /**
     * Observer set; adding the same observer twice keeps one entry, and callback order is
     * unspecified.
     */
    private HashSet<StorageInfoObserver> mObservers = new HashSet<StorageDeviceReciver.StorageInfoObserver>();
    private BroadcastReceiver mStorageDeviceReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context cxt, Intent i) {
            final String action = i.getAction();
            TvLog.log(TAG, "tvgame onreceive " + action, false);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        Environment.getExternalStorageDirectory();
                        try {
                            // Waits ten seconds before announcing the mount; this blocks the
                            // handler thread, so any later storage event is handled only after the
                            // wait ends.
                            Thread.sleep(1000 * 10);
                            for (StorageInfoObserver observer : mObservers) {
                                observer.onSDCardMounted();
                            }
                        } catch (InterruptedException e) {
                            // If the wait is interrupted, the stack trace is printed and no
                            // observer is told of the mount.
                            e.printStackTrace();
                        }
                    } else if (action.equals(Intent.ACTION_MEDIA_REMOVED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                        Environment.getDataDirectory();
                        // Removal, unmount and bad removal all lead to the same unmounted
                        // callback.
                        for (StorageInfoObserver observer : mObservers) {
                            observer.onSDCardUnMounted();
                        }
                    } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {

                    } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {

                    } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {

                    }
                }
            });
        }
    };

    //内部类只有在getInstance()方法第一次被调用的时候才会被加载(实现了延迟加载)
    private static class StorageDeviceReciverHolder {
        public final static StorageDeviceReciver instance = new StorageDeviceReciver();
    }

    public static StorageDeviceReciver getInstance() {
        return StorageDeviceReciverHolder.instance;
    }

    /**
     * Runs once, on the thread that first calls getInstance, so ComponentContext must already hold
     * a context at that point.
     */
    private StorageDeviceReciver(){
        mHandlerThread = new HandlerThread("SendMsg");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI, and a filter with no data scheme would not match
        // them.
        iFilter.addDataScheme("file");
        ComponentContext.getContext().getApplicationContext().registerReceiver(mStorageDeviceReciver, iFilter);
    }

    public void addObserver(StorageInfoObserver observer) {
        if(mObservers != null) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(StorageInfoObserver observer) {
        if(mObservers != null) {
            mObservers.remove(observer);
        }
    }

    public static interface StorageInfoObserver {
        void onSDCardMounted();

        void onSDCardUnMounted();
    }
}
