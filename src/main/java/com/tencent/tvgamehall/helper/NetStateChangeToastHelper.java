/*
 * Shows a toast when the connection state reported by UIConnectionManager differs from the last
 * state toasted. In the foreground the check is posted to the main looper; in the background it is
 * deferred until showDelayToastIfNeed.
 */
package com.tencent.tvgamehall.helper;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;

/**
 * 网络状态变化的Toast提示：在前台时延时500ms弹出，不在前台则等调用showDelayToastIfNeed时再弹出
 * 只有当前状态与上次提示的状态不同时才弹出
 */
public class NetStateChangeToastHelper
{
    public static final String TAG = NetStateChangeToastHelper.class.getSimpleName();
    private static volatile NetStateChangeToastHelper instance;
    private boolean showToast = false;
    /**
     * The last state a toast was shown for; it starts false, so a first check that finds no
     * connection shows nothing.
     */
    private boolean toastShowedState = false;
    private Handler mHandler = null;

    private NetStateChangeToastHelper()
    {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static NetStateChangeToastHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (NetStateChangeToastHelper.class)
            {
                if (instance == null)
                {
                    instance = new NetStateChangeToastHelper();
                }
            }

        }
        return instance;
    }

    public void showToast()
    {
        if (Util.isRunningForeground(HallApplication.getApplication()))
        {
            // The state is read when the runnable runs, 500 ms later, not at call time, so a quick
            // flip back shows no toast.
            mHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {

                    toast();

                }
            }, 500);
        } else
        {
            addDelayTask();
        }
    }

    public synchronized void showDelayToastIfNeed()
    {
        if (showToast)
        {
            toast();
        }
    }

    private void addDelayTask()
    {
        showToast = true;
    }

    private void toast()
    {
        boolean newConnectionValue = UIConnectionManager.getInstance().getConnectionState();
        // The pending flag is cleared even when no toast follows, so one check consumes a deferred
        // request.
        showToast = false;
        if (toastShowedState != newConnectionValue)
        {
            if (newConnectionValue)
            {
                toastShowedState = true;
                Util.ShowToast(HallApplication.getApplication(), HallApplication.getApplication().getResources()
                        .getString(R.string.connection_on));
            } else
            {
                toastShowedState = false;
                Util.ShowToast(HallApplication.getApplication(), HallApplication.getApplication().getResources()
                        .getString(R.string.connection_off));
            }
        }
    }
}
