/*
 * Mirrors three connection states (network, phone client and joypad) onto three two-state image
 * views of the hall activity. The constructor looks up each view and disables it when the matching
 * singleton reports no connection at creation time. After that, the IStatusPanel setters update
 * the views. Each setter posts its change to its view's message queue, so callers on any thread
 * can report a state. Only the phone view also swaps its drawable.
 */
package com.tencent.tvgamehall.hall.ui;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.joypadSet.JoypadManager;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.widget.TwoStateImageView;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.UIConnectionManager;

public class StatusPanel implements IStatusPanel {
    final String TAG = StatusPanel.class.getSimpleName();
    
    private GameHallActivity mActivity;
    
    private TwoStateImageView mWifiStateView;
    private TwoStateImageView mPhoneConnectSateView;
    private TwoStateImageView mJoypadConnectSateView;
    
    /**
     * The layout holding these ids must already be set on the activity. If findViewById returns
     * null, the setEnabled calls below throw.
     */
    public StatusPanel(GameHallActivity activity) {
        mActivity = activity;
        
        mWifiStateView = (TwoStateImageView) activity.findViewById(R.id.wifi_state);
        
        if (!NetStateHelper.getInstance().isNetEnabled()) {
            TvLog.log(TAG, "StatusPanel mWifiStateView unable", false);
            mWifiStateView.setEnabled(false);
        }
        
        mPhoneConnectSateView = (TwoStateImageView) activity.findViewById(R.id.client_phone_state);
        
        // A disconnected phone gets both the ic_client_no image and the disabled state, the same
        // result as setPhoneConnectedState(false).
        if (!UIConnectionManager.getInstance().getConnectionState()) {
            mPhoneConnectSateView.setImageResource(R.drawable.ic_client_no);
            mPhoneConnectSateView.setEnabled(false);
            
            TvLog.log(TAG, "StatusPanel mPhoneConnectSateView unable", false);
        }
        
        mJoypadConnectSateView = (TwoStateImageView) activity.findViewById(R.id.client_joypad_state);
        
        if (!JoypadManager.getInstance().isJoypadDeviceReady()) {
            TvLog.log(TAG, "StatusPanel mJoypadConnectSateView unable", false);
            
            mJoypadConnectSateView.setEnabled(false);
        }
    }
    
    /**
     * 设置wifi连接状态
     */
    @Override
    public void setWifiConnectedState(final boolean connected) {
        
        // post queues the change on the UI thread. The final parameter is captured by the
        // Runnable, so each call applies its own value.
        mWifiStateView.post(new Runnable() {
            @Override
            public void run() {
                
                TvLog.log(TAG, "setWifiConnectedState mWifiStateView connected:" + connected, false);
                
                mWifiStateView.setEnabled(connected);
            }
        });
    }
    
    /**
     * 手机连接状态
     */
    @Override
    public void setPhoneConnectedState(final boolean connected) {
        
        mPhoneConnectSateView.post(new Runnable() {
            @Override
            public void run() {
                TvLog.log(TAG, "setPhoneConnectedState mPhoneConnectSateView connected:" + connected, false);
                
                // For example, true gives ic_client_phone and an enabled view, and false gives
                // ic_client_no and a disabled view.
                mPhoneConnectSateView.setImageResource(connected ? R.drawable.ic_client_phone : R.drawable.ic_client_no);
                mPhoneConnectSateView.setEnabled(connected);
            }
        });
    }
    
    /**
     * 手柄连接状态
     */
    @Override
    public void setJoypadConnectedState(final boolean connected) {
        
        mJoypadConnectSateView.post(new Runnable() {
            @Override
            public void run() {
                TvLog.log(TAG, "setJoypadConnectedState mJoypadConnectSateView connected:" + connected, false);

                mJoypadConnectSateView.setEnabled(connected);
            }
        });
    }
}
