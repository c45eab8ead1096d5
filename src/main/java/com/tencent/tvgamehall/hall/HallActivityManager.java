package com.tencent.tvgamehall.hall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.TimeCostHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.helper.NetStateChangeToastHelper;
import com.tencent.tvgamehall.helper.PhoneKeyEventReceiver;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Tracks live activities, the Home-key receiver and the foreground state reported to the
 * controller and the service.
 */
public class HallActivityManager {
    public static final String TAG = HallActivityManager.class.getSimpleName();
    
    private static HallActivityManager instance;
	public static HallActivityManager getInstance() {
		if (instance == null) {
			synchronized(HallActivityManager.class) {
				if (instance == null) {
					instance = new HallActivityManager();
				}
			}
		}
		return instance;
	}
	private HallActivityManager() {}
	
	private HomeKeyEventBroadCastReceiver mHomeKeyEventBroadCastReceiver = null;
	private boolean isRegisterHomeKeyEventBroadCastReceiver = false;
	
	/**
	 * The newest activity goes to index 0. An activity already listed is not added twice.
	 */
	public void onActivityCreate(Activity foregroundRef) {
        synchronized (mActivities) {
            for(SoftReference<Activity> record : mActivities) {
                Activity activity = record.get();
                if (activity != null && activity == foregroundRef) {
                    return;
                }
            }
            mActivities.add(0, new SoftReference<Activity>(foregroundRef));
        }
    }
    
	private boolean hasActivityForeground = false;
    /**
     * Order: restore the controller state first, then register the Home-key receiver, then report
     * foreground to the service.
     */
    public void onActivityResume() {
        Util.log(TAG, "onActivityResume", true);
		// 处于后台时，将前台设回去。
		if (hasTellControllerBackground) tellControlToForeground();
        hasActivityForeground = true;
        // The phone's keys are turned into key events while a hall screen is in front.
        PhoneKeyEventReceiver.getInstance().on();
        addHomeKeyEventBroadCastReceiver();
        tellServiceToForeground();
        NetStateChangeToastHelper.getInstance().showDelayToastIfNeed();
    }
    
    public void onActivityPause() {
        hasActivityForeground = false;
        PhoneKeyEventReceiver.getInstance().off();
    }
    
    /**
     * The receiver is removed only when stop arrives with no pause since the last resume.
     */
    public void onActivityStop() {
        if(hasActivityForeground) removeHomeKeyEventBroadCastReceiver();
    }
    
    public void onActivityDestroy(Activity destroyedRef) {
        synchronized (mActivities) {
            for(SoftReference<Activity> record : mActivities) {
                Activity activity = record.get();
                if (activity != null && activity == destroyedRef) {
                    // Break right after removing, since continuing the for-each over a changed
                    // list would throw ConcurrentModificationException.
                    mActivities.remove(record);
                    break;
                }
            }
        }
    }
    
    private void addHomeKeyEventBroadCastReceiver() {
        if(mHomeKeyEventBroadCastReceiver==null) mHomeKeyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
        synchronized (mHomeKeyEventBroadCastReceiver) {
            // The flag keeps the receiver from being registered twice.
            if(!isRegisterHomeKeyEventBroadCastReceiver) {
                HallApplication.getApplication().registerReceiver(mHomeKeyEventBroadCastReceiver, 
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                isRegisterHomeKeyEventBroadCastReceiver = true;
            }
        }
    }
    
    public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {  
        static final String SYSTEM_REASON = "reason";  
        static final String SYSTEM_HOME_KEY = "homekey";  
        static final String SYSTEM_RECENT_APPS = "recentapps";
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // The system sends this broadcast with reason "homekey" when Home is pressed.
            // "recentapps" is declared but never handled.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(SYSTEM_REASON);  
                if (reason != null) {  
                    if (reason.equals(SYSTEM_HOME_KEY)) {  
                        // Set before sending so the next onActivityResume sends the matching
                        // foreground message.
                        hasTellControllerBackground = true;
                        try {
                            byte[] msg = StateChangeProtocol.RequestMsg.encode((byte)0, 2, (short) 4, null);
                            BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(), 30, (byte)0, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }  
                }  
            }  
        }  
    } 
    
    private void removeHomeKeyEventBroadCastReceiver() {
        if(mHomeKeyEventBroadCastReceiver==null) return;
        synchronized (mHomeKeyEventBroadCastReceiver) {
            // Unregistering a receiver that is not registered throws, so the flag guards the call.
            if(isRegisterHomeKeyEventBroadCastReceiver) {
                HallApplication.getApplication().unregisterReceiver(mHomeKeyEventBroadCastReceiver);
                isRegisterHomeKeyEventBroadCastReceiver = false;
            }
        }
    }
    
    private boolean hasTellControllerBackground = false;
    
    private void tellControlToForeground() {
        // Cleared first so each Home press leads to only one foreground message.
        hasTellControllerBackground = false;
        try {
            byte[] msg = StateChangeProtocol.RequestMsg.encode((byte)0, 2, (short) 3, null);
            BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(), 30, (byte)0, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void tellServiceToForeground() {
        Util.log(TAG, "tellServiceToForeground", true);
        if(BgServiceHelper.getInstance().isServerConnected()) {
            BgServiceHelper.getInstance().generalInterface(8, null);
        } else {
            // Not connected yet, so the listener makes the same call once the service connects.
            BgServiceHelper.getInstance().addListener(mOnNetServiceStateChangedListener);
        }
    }
    
    BgServiceHelper.OnNetServiceStateChangedListener mOnNetServiceStateChangedListener = new BgServiceHelper.OnNetServiceStateChangedListener() {
        
        @Override
        public void onServiceDisconnected() {
            // do nothing
        }
        
        @Override
        public void onServiceConnected() {
            BgServiceHelper.getInstance().generalInterface(8, null);
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                     // Removal runs on another thread rather than inside the callback itself.
                     BgServiceHelper.getInstance().removeListener(mOnNetServiceStateChangedListener);
                }
            }).start();
        }
    };
	
	public Activity getTopActivity() {
		synchronized (mActivities) {
			for (SoftReference<Activity> record : mActivities) {
				Activity activity = record.get();
				if (activity != null) return activity;
			}
		}
		return null;
	}

	public String getTopActivitySimpleName() {
		Activity top = getTopActivity();
		return top == null ? null : top.getClass().getSimpleName();
	}

	/**
	 * 记下当前最上层的界面，游戏退出后 StartUpActivity 据此回到原来的界面。
	 */
	public void onSaveTopActivitySimpleName() {
		String name = getTopActivitySimpleName();
		SharedPreferencesUtil.saveData(HallApplication.getApplication(), "SaveTopActivity", name == null ? "" : name);
	}

	public boolean hasActivityForeground() {
		return hasActivityForeground;
	}

	public boolean isStopping() {
		return isStopping;
	}

	private volatile boolean isStopping = false;

	public void stopApp() {
		isStopping = true;
		// The end time is recorded before the cost is read, so the report covers the whole run.
		TimeCostHelper.getInstance().addTimeItem("hallRunningTime", "hallEnd");
			//statics
		    Long  timeCost = TimeCostHelper.getInstance().getTimeCost("hallRunningTime") ;
		    StatisticsReporter.getInstance().reportEvent("HallRunningTime", true, timeCost, -1L, null, true);
		    StatisticsReporter.getInstance().reportClientExit();
		// Every listed activity is finished and the list cleared before the process is killed.
		synchronized (mActivities) {
            for(SoftReference<Activity> record : mActivities) {
                Activity activity = record.get();
                if(activity!=null)
                    activity.finish();
            }
            mActivities.clear();
        }
        // 简单的杀掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	private List<SoftReference<Activity>> mActivities = new ArrayList<SoftReference<Activity>>();
}
