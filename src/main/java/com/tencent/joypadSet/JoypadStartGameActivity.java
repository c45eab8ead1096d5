/*
 * Lets the user bind up to two input devices to player slots before launching a game whose package
 * name comes in the launching intent. initplayer rebuilds the two-element player array from
 * descriptors stored through SpUtil, looks each one up in InputInfoUtils.devicelistMap and shows
 * the names in two text views. It runs on create, on resume and on each USB attach or detach
 * broadcast. Tapping a slot records selectplayer, rebuilds the device list plus a placeholder and
 * shows a single-choice popup; its callback writes the choice back into that slot and into
 * storage. The key-setup buttons open JoypadSetKeyActivity for a bound slot, and the start button
 * launches the target package and finishes.
 */
package com.tencent.joypadSet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.joypadSet.entity.JoyPadInfo;
import com.tencent.joypadSet.popwindow.AbstractChoicePopWindow;
import com.tencent.joypadSet.popwindow.SingleChoicePopWindow;
import com.tencent.joypadSet.util.InputInfoUtils;
import com.tencent.joypadSet.util.MyKeyUtil;
import com.tencent.joypadSet.util.SpUtil;
import com.tencent.tvgamecontrol.controlutil.ControlUtil;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.database.AppInfoResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JoypadStartGameActivity extends Activity implements
		View.OnClickListener,AbstractChoicePopWindow.InputDeviceSelectChangedListener {
	private final String TAG =JoypadStartGameActivity.class.getSimpleName();
	Button hand_startGame_but,keySet1,keySet2;
	public String packageName;
	/**
	 * Replaced from iiu in onCreate, initplayer and initData; each call swaps in a new list rather
	 * than updating the old one.
	 */
	private ArrayList<InputDevice> inputDevices ;
	InputInfoUtils iiu =new InputInfoUtils();
	private InputManager mInputManager;
	Button textView1; LinearLayout shoubingl,shoubing2;
	private SingleChoicePopWindow mSingleChoicePopWindow;
	private ArrayList<JoyPadInfo> joyPadInfos ; //the InputDevices' infomation
	/**
	 * Two slots, index 0 and 1, matching selectplayer and the two name views; after initplayer
	 * each slot holds either a real device's info or the placeholder from getNullJoyPad.
	 */
	JoyPadInfo[] player ;
	/**
	 * The slot the popup is editing. The slot clicks set it before initData, so initPopWindow and
	 * onInputDeviceSelectChanged both target that slot.
	 */
	int selectplayer=0;
	private View mRootView;
	/**
	 * Index-aligned with player and filled in initView.
	 */
	private TextView[] joypad_devicesname_tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 // Window features must be requested before setContentView, or the framework throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.joypad_main);
		inputDevices = new ArrayList<InputDevice>();
		inputDevices =iiu.getInputDeviceList();
		shoubingl = (LinearLayout) findViewById(R.id.shoubing1);
		hand_startGame_but = (Button) findViewById(R.id.hand_startGame_but);
		hand_startGame_but.setOnClickListener(this);
		shoubingl.setOnClickListener(this);
		shoubing2 = (LinearLayout)findViewById(R.id.shoubing2);
		shoubing2.setOnClickListener(this);
		// Must run before initplayer, which writes into joypad_devicesname_tv.
		initView();
		 // Allocated before the first initplayer, which fills both slots.
		 player=new JoyPadInfo[2];
		initplayer();
		keySet1 = (Button)findViewById(R.id.keySet1);
		keySet1.setOnClickListener(this);
		keySet2 = (Button)findViewById(R.id.keySet2);
		keySet2.setOnClickListener(this);
		//初始化usb插入及拔出监控广播
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED"); 
		filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED"); 
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mUsbReceiver, filter);
		Intent intent2 = getIntent();
		// May be null; the start button then does nothing.
		packageName = intent2.getStringExtra("packageName");
		//加载设置按键时的按键映射
		MyKeyUtil.initKeyMap(this);
	}
				@Override
				protected void onResume() {
					// Re-reads the bindings whenever the screen comes back to the front, including
					// on return from the key-setup screen.
					initplayer();
					super.onResume();
				}		
	
	@Override
    protected void onDestroy() {
         unregisterReceiver(mUsbReceiver); 
        super.onDestroy();
    }
	
		
		// 广播接收者，接收USB插拔信息
		  BroadcastReceiver mUsbReceiver = new BroadcastReceiver() { 
			  @Override
			  public void onReceive(Context context, Intent intent) { 
				  String action = intent.getAction();
				  UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
				  // Attach and detach are handled the same way: rebuild the slots against the new
				  // device list and close any open popup, whose choices were built from the old
				  // devices.
				  if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { 			        				  
					  initplayer();  
					  if (mSingleChoicePopWindow != null) {
						  mSingleChoicePopWindow.dismissPop();
					  }
				  } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					  initplayer();
					  if (mSingleChoicePopWindow != null) {
						  mSingleChoicePopWindow.dismissPop();
					  }
					  
				  } } 
		  };

		 /**
		  * Sends one statistics event and one game-pad report for every current input device.
		  * Then, for slots 0 and 1, it resolves the descriptor stored under "player0" or
		  * "player1". An absent or unknown device yields the placeholder, so once the loop ends no
		  * slot is null and each text view gets a name.
		  */
		 @SuppressLint("NewApi")
		private void initplayer() {	
		//通过tlog上报手柄信息
		 inputDevices =iiu.getInputDeviceList();
		 for (int i=0;i<inputDevices.size();i++){
			 Map<String, String> event = new HashMap<String, String>();
		     long time = System.currentTimeMillis();
		    event.put("JoyPadtime", "" + time);
		    event.put("MAC", Util.getMac(this));
		    event.put("Version", "" + ControlUtil.getResourceVersion(this));
		    event.put("channelId", "" + AppInfoResolver.getCheckedChannelId());
		    event.put("deviceName", inputDevices.get(i).getName());
		    StatisticsReporter.getInstance().reportEvent("JoyPadCount",true, -1L, -1L, event, true);
		    TLogReporter.reportGameJoy(inputDevices.get(i).getName(), "", 0);
		 }     
		     // For example, a saved pad that is now unplugged is missing from devicelistMap, so
		     // its slot shows the placeholder name while the stored descriptor stays as it was.
		     for (int j=0; j<player.length;j++){
		    	 String des = SpUtil.getPlayDescriptor(this, "player"+j);
		    	 InputDevice m1 = InputInfoUtils.devicelistMap.get(des);
		    	 if(m1!=null){
		    		 JoyPadInfo jpi = new JoyPadInfo();
		    		 jpi.setDescriptor(m1.getDescriptor());
		    		 jpi.setDeviceName(m1.getName());
		    		 jpi.setDeviceType(JoyPadInfo.JoyPadInfoType.JoyPad);
		    		 player[j]=jpi;
		    	 }else {
		    		 JoyPadInfo jpi = getNullJoyPad();
		    		 player[j]=jpi;
		    	 }
		    	 joypad_devicesname_tv[j].setText(player[j].getDeviceName());
		     }
		 }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		 // Gives the start button the initial focus.
		 textView1 = (Button) findViewById(R.id.hand_startGame_but);
		 textView1.setFocusable(true);
		 textView1.requestFocus();
	}

	public void initView(){
		mRootView = findViewById(R.id.rootView);
		 joypad_devicesname_tv = new TextView[2];
		 joypad_devicesname_tv[0] =(TextView)findViewById(R.id.joypad_devicesname_tv1);
		 joypad_devicesname_tv[1] =(TextView)findViewById(R.id.joypad_devicesname_tv2);
	}
	
	@SuppressLint("NewApi")
	public void initData() {
		inputDevices = new ArrayList<InputDevice>();
		inputDevices =iiu.getInputDeviceList();
		joyPadInfos = new  ArrayList<JoyPadInfo>();
	
			for (int i=0;i<inputDevices.size();i++){
				JoyPadInfo jpi = new JoyPadInfo();
				   jpi.setDescriptor(inputDevices.get(i).getDescriptor());
			       jpi.setDeviceName(inputDevices.get(i).getName());
			       jpi.setDeviceType(JoyPadInfo.JoyPadInfoType.JoyPad);
			   joyPadInfos.add(jpi);
			}
				
			JoyPadInfo jpi = getNullJoyPad();
		    joyPadInfos.add(jpi);
		
		initPopWindow();
	}
	
	/**
	 * Type joyNull marks an empty slot; startSetKey refuses to open key setup for it.
	 */
	public JoyPadInfo getNullJoyPad(){
		JoyPadInfo jpi = new JoyPadInfo();
		jpi.setDeviceName("无");
		jpi.setDeviceType(JoyPadInfo.JoyPadInfoType.joyNull);
		return jpi;
	}

	/**
	 * Preselects the current device of the slot being edited; a selectplayer other than 0 or 1, or
	 * a null slot, leaves nothing preselected.
	 */
	public void initPopWindow() {
		mSingleChoicePopWindow = new SingleChoicePopWindow(
				JoypadStartGameActivity.this, mRootView, joyPadInfos);
		if(selectplayer==0){
			if(player[0]!=null)
			mSingleChoicePopWindow.setSelectDevice(player[0]);
		}else if(selectplayer==1){
			if(player[1]!=null)
			mSingleChoicePopWindow.setSelectDevice(player[1]);
		}
		mSingleChoicePopWindow.setChangedListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes an open popup on Back and still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&&mSingleChoicePopWindow!=null) {
			mSingleChoicePopWindow.dismissPop();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void showSingleChoiceWindow() {
		// Runs first because it creates the popup that show is then called on.
		initData();
		mSingleChoicePopWindow.show(true);
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.hand_startGame_but:
			PackageManager pm = this.getPackageManager();
			// A null package name, or a package with no launch intent, leaves the screen open and
			// reports nothing.
			Intent intent = packageName == null ? null : pm.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				break;
			}
			startActivity(intent);
			TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.StartUpGame.getValue(),packageName, "NULL", "NULL", 0, "NULL");
            finish();
			break;
		case R.id.shoubing1:
			 // The slot index is set before initData so initPopWindow preselects that slot's
			 // device.
			 selectplayer=0;		
			initData();
			mSingleChoicePopWindow.show(true);
			break;
		case R.id.shoubing2:
			 selectplayer=1;
			initData();
			mSingleChoicePopWindow.show(true);	
			break;
		case R.id.keySet1:
			startSetKey(0);
			break;
		case R.id.keySet2:
			startSetKey(1);
			break;
			default:
				break;
		
		}	
		
	}

	@Override
	public void onInputDeviceSelectChanged(JoyPadInfo joyPadInfo) {
		int a=0;
		if(selectplayer==0){
			a=0;
		}else if (selectplayer==1){
			a=1;
		}
		player[a]=joyPadInfo;
		SpUtil.savePlayDescriptor(this, "player"+a, joyPadInfo.getDescriptor());
		joypad_devicesname_tv[a].setText(player[a].getDeviceName());
	}

	
	
	/**
	 * Index 0 uses slot 0 and any other index uses slot 1; an empty or placeholder slot returns
	 * without starting anything. The device id comes from the live device when its descriptor is
	 * in devicelistMap, otherwise from the stored info's own id. The descriptor extra is added
	 * only on API 16 and later, where InputDevice descriptors exist.
	 */
	private void startSetKey(int playerindex){
			Intent localIntent = new Intent(this, JoypadSetKeyActivity.class);
			JoyPadInfo j =null;
			if(playerindex==0){
				j= player[0];
			}else {
				j=player[1];
			}
			if (j == null ||j.getDeviceType() == JoyPadInfo.JoyPadInfoType.joyNull) {
				return;
			}
			InputDevice dev = InputInfoUtils.devicelistMap.get(j.getDescriptor());
			if (dev != null) {
				localIntent.putExtra("inputDeviceId", dev.getId());
			} else {
				localIntent.putExtra("inputDeviceId", j.getId());
			}
			localIntent.putExtra("inputDeviceName", j.getDeviceName());
			if (Build.VERSION.SDK_INT >= 16) {
				localIntent.putExtra("inputDeviceDescriptor", j.getDescriptor());
			}
			startActivity(localIntent);
	}
}
