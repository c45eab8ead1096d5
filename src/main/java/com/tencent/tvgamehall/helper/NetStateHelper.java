/*
 * Tracks whether a Wi-Fi or Ethernet connection is active and notifies registered listeners when
 * that changes. The first getInstance reads the current state, shows a no-network toast if neither
 * link is up, and registers a connectivity broadcast receiver that recomputes the flag on each
 * broadcast. Listeners are kept in a list guarded by LISTENERS_LOCK, and they are called only on a
 * change, not on every broadcast.
 */
package com.tencent.tvgamehall.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.util.ArrayList;
import java.util.List;

/** 网络监听相关 该类提供网络监听以及获取网络状态等相关API
 * 
 */
public class NetStateHelper
{
    public final static String TAG = NetStateHelper.class.getSimpleName();
    private static volatile NetStateHelper mInstance = null;
    /**
     * True only for a connected Wi-Fi or Ethernet network; any other active type, such as mobile
     * data, leaves it false.
     */
    private boolean isNetEnabled = false;
    private ConnectivityManager mCm = null;
    private boolean isRegisterReceiver = false;

    /** 获取网络状态 */
    public boolean isNetEnabled()
    {
        return isNetEnabled;
    }

    public static NetStateHelper getInstance()
    {
        if (mInstance == null)
        {
            synchronized (NetStateHelper.class)
            {
                if (mInstance == null)
                {
                    mInstance = new NetStateHelper();
                }
            }

        }
        return mInstance;
    }

    /**
     * Unlike isNetEnabled, this accepts any connected network type and does not create the
     * singleton; it returns false if the connectivity service is unavailable.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean netAvailble = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected())
        {
            netAvailble = true;
        }
        return netAvailble;
    }

    private NetStateHelper()
    {
        // Instance field initializers, including mRssiReceiver and LISTENERS_LOCK, run before this
        // body, so startReceiver below already has a receiver to register.
        mCm = (ConnectivityManager) HallApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mCm.getActiveNetworkInfo();
        if (info != null)
        {
            int nettype = info.getType();
            boolean isConnected = info.isConnected();
            if ((nettype == ConnectivityManager.TYPE_ETHERNET
                    || nettype == ConnectivityManager.TYPE_WIFI) && isConnected)
            {
                isNetEnabled = true;
            }
        }
        if (!isNetEnabled)
        {
            Util.ShowToast(HallApplication.getApplication(), "无网络连接，请检查您的网络连接是否正常！");
        }
        startReceiver();
    }

    public void startReceiver()
    {
        TvLog.log("WifiStateView", "startListener", true);
        // 注册广播
        if (!isRegisterReceiver)
        {
            // The flag stops repeated calls from registering the receiver twice, and lets
            // stopReceiver skip unregistering a receiver that is not registered, which the
            // platform rejects with an exception.
            isRegisterReceiver = true;
            HallApplication.getApplication().registerReceiver(
                    mRssiReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stopReceiver()
    {
        if (isRegisterReceiver)
        {
            isRegisterReceiver = false;
            HallApplication.getApplication().unregisterReceiver(mRssiReceiver);
        }
    }

    /**
     * 网络连接变化的广播
     */
    private BroadcastReceiver mRssiReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            NetworkInfo info = mCm.getActiveNetworkInfo();
            boolean newIsNetEnabled = false;
            if (info != null)
            {
                int nettype = info.getType();
                boolean isConnected = info.isConnected();
                if ((nettype == ConnectivityManager.TYPE_ETHERNET
                        || nettype == ConnectivityManager.TYPE_WIFI) && isConnected)
                {
                    newIsNetEnabled = true;
                }
            }
            // Listeners and the warning toast fire only on a transition, so repeated broadcasts
            // with the same state change nothing.
            if (isNetEnabled != newIsNetEnabled)
            {
                isNetEnabled = newIsNetEnabled;
                if (isNetEnabled)
                {
                    onNetEnabled();
                } else
                {
                    Util.ShowToast(HallApplication.getApplication(),
                            "无网络连接，请检查您的网络连接是否正常！");
                    onNetDisabled();
                }
            }
        }
    };

    private final Object LISTENERS_LOCK = new Object();
    private List<NetStateChangeListener> mListeners = new ArrayList<NetStateChangeListener>();

    /**
     * Null and already-present listeners are ignored, so each listener is called at most once per
     * change.
     */
    public void addListener(NetStateChangeListener l)
    {
        if (l != null)
        {
            synchronized (LISTENERS_LOCK)
            {
                if (!mListeners.contains(l))
                {
                    mListeners.add(l);
                }
            }
        }
    }

    public void removeListener(NetStateChangeListener l)
    {
        if (l != null)
        {
            synchronized (LISTENERS_LOCK)
            {
                if (mListeners.contains(l))
                {
                    mListeners.remove(l);
                }
            }
        }
    }

    private void onNetDisabled()
    {
        // Listeners run while LISTENERS_LOCK is held and the list is iterated directly, so a
        // callback must not add or remove listeners.
        synchronized (LISTENERS_LOCK)
        {
            if (mListeners.size() > 0)
            {
                for (NetStateChangeListener l : mListeners)
                {
                    l.onNetworkDisabled();
                }
            }
        }
    }

    private void onNetEnabled()
    {
        synchronized (LISTENERS_LOCK)
        {
            if (mListeners.size() > 0)
            {
                for (NetStateChangeListener l : mListeners)
                {
                    l.onNetworkEnabled();
                }
            }
        }
    }

    public static interface NetStateChangeListener
    {
        public void onNetworkDisabled();

        public void onNetworkEnabled();
    }
}
