/*
 * Counts the attached joystick-class input devices, leaving out any whose name the kernel input
 * list marks as virtual, and tells registered listeners when that count changes. A single lazily
 * built instance scans the devices in its constructor and registers for USB attach and detach
 * broadcasts on the application context. Each broadcast schedules a delayed re-scan on a thread
 * pool. The re-scan swaps in a new id-to-device map and compares its size with the old one.
 * Listeners receive only the new count, not which device came or went.
 */
package com.tencent.joypadSet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.view.InputDevice;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.NormalThreadPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class JoypadManager {
	private final static String TAG = "JoypadManager";
	private static final String USB = "USB";
	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile JoypadManager instance = null;
	private static final String BT = "BlueTooth";
	/**
	 * Maps device id to InputDevice for the joysticks found by the last scan. The whole map is
	 * replaced on each scan and never edited in place, and it is static so every caller reads the
	 * same snapshot.
	 */
	private static volatile HashMap<Integer,InputDevice> devicelistMap = null;
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building an instance, which would register the receiver twice.
	 */
	public static JoypadManager getInstance(){
		if(instance == null){
			synchronized(JoypadManager.class) {
				if(instance == null){
					instance = new JoypadManager();
				}
			}
		}
		return instance;
	}
	
	private JoypadManager(){
		TvLog.log(TAG,TAG,true);
		// The first scan runs before the receiver is registered, so the first broadcast already
		// has a baseline count to compare against.
		refreshInputDeviceList();
		registBroadcastReceiver();
	}
	
	private void registBroadcastReceiver(){
		TvLog.log(TAG, "registBroadcastReceiver",true);
        IntentFilter usb_filter = new IntentFilter();  
        usb_filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED  );  
        usb_filter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED  ); 
        HallApplication.getApplication().registerReceiver(mUsbReceiver, usb_filter);  
	}
	
	private void unregistBroadcastReceiver(){
		TvLog.log(TAG, "unregistBroadcastReceiver",true);
		HallApplication.getApplication().unregisterReceiver(mUsbReceiver);
	}
	
    
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {  
		@Override
		public void onReceive(Context context, Intent intent) {  
			// Attach and detach take the same path; the action is only logged. The re-scan goes to
			// the pool with 500 as its delay argument, so the input system has time to add or drop
			// the device before it is counted.
			String action = intent.getAction();  
			TvLog.log(TAG, "onReceive action:"+action,false);
			NormalThreadPool.getInstance().postDelay(null, new Runnable() {
				
				@Override
				public void run() {
					getInputDeviceState();
				}
			}, null, 500);
		}  
	};
	
	/**
	 * Counts before and after a re-scan and notifies only when they differ. With 1 pad listed,
	 * plugging in a second gives 1 then 2, so listeners get onChange(2). A detach and an attach
	 * inside the same delay leave both counts equal, so nothing is sent.
	 */
	private void getInputDeviceState(){
		int oldCount = getInputDeviceCount();
		refreshInputDeviceList();
		int newCount = getInputDeviceCount();
		if(oldCount != newCount){
			notifyConnectStateChange();
		}
	}
	
	
	/**
	 * Guarded by its own monitor in add, remove and notify. As a HashSet it keeps a listener added
	 * twice only once and calls listeners in no fixed order.
	 */
	private HashSet<OnJoypadConnectStateChangeListener> mOnStateChangeListenerList = new HashSet<OnJoypadConnectStateChangeListener>();
	
	public interface OnJoypadConnectStateChangeListener{
		void onChange(int connect);
	}
	
	public void addConnectStateChangeListener(OnJoypadConnectStateChangeListener mChangeListener){
		TvLog.log(TAG, "addConnectStateChangeListener mChangeListener="+mChangeListener,true);
		synchronized (mOnStateChangeListenerList) {
			mOnStateChangeListenerList.add(mChangeListener);
		}
	};
	
	public void removeConnectStateChangeListener(OnJoypadConnectStateChangeListener mChangeListener){
		TvLog.log(TAG, "mOnStateChangeListenerList.remove(mChangeListener);",false);
		synchronized (mOnStateChangeListenerList) {
			mOnStateChangeListenerList.remove(mChangeListener);
		}
	}
	
	private void notifyConnectStateChange(){
		TvLog.log(TAG, "notifyConnectStateChange",false);
		synchronized (mOnStateChangeListenerList) {
			// Each listener is called while the set's lock is held, and each call re-reads the
			// current count.
			for (OnJoypadConnectStateChangeListener mConnectStateChangeListener : mOnStateChangeListenerList) {
				mConnectStateChangeListener.onChange(getInputDeviceCount());
				TvLog.log(TAG, "OnJoypadConnectStateChangeListener mConnectStateChangeListener="+mConnectStateChangeListener,false);
			}
		}
	}

	/**
	 * Rescans only when no map exists yet; otherwise it reports the size of the last snapshot
	 * without querying the devices.
	 */
	public int getInputDeviceCount(){
		if (devicelistMap == null){
			synchronized (USB) {
				refreshInputDeviceList();
			}
		}
		int count;
		if(devicelistMap == null){
			count = 0;
		}else{
			count = devicelistMap.size();
		}
		TvLog.log(TAG, "getInputDeviceCount:"+count,false);
		return count;
	}
	
	public boolean isJoypadDeviceReady(){
		return true;
	}

	
	/**
	 * Builds the new map locally and assigns it in one step, so a reader of the volatile field
	 * sees either the old map or the complete new one.
	 */
	private void refreshInputDeviceList() {
		HashMap<Integer, InputDevice> map = new HashMap<Integer, InputDevice>();
		int[] arrayOfInt = InputDevice.getDeviceIds();
		TvLog.log(TAG, "refreshInputDeviceList arrayOfInt length:"+arrayOfInt.length,false);
		InputDevice _inputDevice;
		List<String> _deviceNameList = getVirtualDevices();
		for (int i = 0; i < arrayOfInt.length; i++) {
			int j = arrayOfInt[i];
			_inputDevice = InputDevice.getDevice(j);
			if(_inputDevice!=null)
			{
				if(isjoystick(_inputDevice) && !inList(_deviceNameList, _inputDevice.getName()))
				{
					map.put(j,_inputDevice);
					TvLog.log(TAG, "refreshInputDeviceList DeviceName:"+_inputDevice.getName(),false);
				}
			}
		}
		devicelistMap = map;
	}
	
	public boolean isjoystick(InputDevice inputDevice){
		
		// Every bit of SOURCE_JOYSTICK must be present, so a device reporting only keyboard
		// sources fails while one reporting gamepad and joystick sources passes.
		return (inputDevice.getSources() & InputDevice.SOURCE_JOYSTICK ) == InputDevice.SOURCE_JOYSTICK;
	}
	
	private boolean inList(List<String> _deviceNameList, String ob) {
		// A null list or a null name counts as not listed, so the device is kept; this is what
		// happens when the virtual-device read failed.
		if(_deviceNameList == null || ob == null)return false;
		for(String str : _deviceNameList){
			if(ob.equals(str)){
				return true;
			}
		}
		return false;
	}

	// Collects names of input devices whose sysfs path is virtual
	private List<String> getVirtualDevices(){
		TvLog.log(TAG, "getVirtualDevices",false);
		List<String> list = null;
		Process process = null;
		BufferedReader bufferedReader = null;
		try
		{
			// Runs the shell command and reads its standard output. Any exception along the way
			// makes the method return null.
			process = Runtime.getRuntime().exec("cat /proc/bus/input/devices");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			list = new ArrayList<String>();
			String line=null;
			String DeviceName = null;
			while((line = bufferedReader.readLine())!=null)
			{
				line = line.trim();
				// Remembers the most recent device name so a later Sysfs line in the same block
				// can be tied to it.
				if(line.startsWith("N: Name=\""))
				{
					// Skips the 9-character N: Name=" prefix and drops the closing quote, so N:
					// Name="Pad One" yields Pad One.
					DeviceName = line.substring(9, line.length()-1);
				}
				if(line.startsWith("S: Sysfs=") && line.contains("virtual")){
					if(DeviceName != null)
					{
						list.add(DeviceName);
						TvLog.log(TAG, "getVirtualDevices DeviceName:"+DeviceName,false);
					}
				}
			}
			// An empty result becomes null, so callers treat no virtual devices and a failed read
			// the same way.
			if(list.size() <= 0){
				list = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			list = null;
		}
		finally
		{
			if(bufferedReader != null){
				try { bufferedReader.close(); } catch (Exception e) { e.printStackTrace(); }
			}
			// Destroying the process after closing the reader ends the cat child even when reading
			// stopped on an exception.
			if(process != null){
				process.destroy();
			}
		}
		return list;
	}

}
