/*
 * Holds the codes and operation names used to address the game service. Four integer codes each
 * pick a backend, and each nested class holds the string operation names for the backend of the
 * same name. OperateTencent, for example, pairs TENCENT with tencent.HANDMSG or
 * tencent.KILLPROCESS.
 */
package com.selnolix.gameassistant.constant;

public class Method {
	/**
	 * These backend codes are all distinct. OperateTencent passes TENCENT as the first argument of
	 * its GameInterface calls.
	 */
	public final static int LAJIAO = 90010;
	public final static int BAIDU = 90020 ;
	public final static int TENCENT = 90030 ;
	public final static int ATET = 90040;
	
	/**
	 * These operation names belong to the LAJIAO code. They are plain strings, so changing a
	 * spelling changes which operation is named.
	 */
	public final static class lajiao{
		public final static String CLOSE = "closeVirtualDriver";
		public final static String OPEN = "openVirtualDriver";
		public final static String SHELL = "cmd";
		public final static String KEY = "key";
		public final static String TOUCH = "touch";
		public final static String GET_SCREEN = "getScreenShot";
		public final static String INSTALL = "installSilent";
		public final static String SETDEFUALTMETHOD = "setSystemDefaultInputMethod"; 
		public final static String ACTIVITYMETHOD = "activationInputMethod";
		public final static String UNINSTALL = "uninstallSilent";
		public final static String TOUCH_SWITCH = "setTouchIconSwitch";
		public final static String GRAVITY = "gravity";
		public final static String KILL_PROGRESS = "KillProgressAll";
		public final static String TOUCH_HOVER = "touchHover" ;
		public final static String HOVER_TIME = "setTouchHoverTime";
	}
	
	public final static class baidu{
		public final static String CREATE = "create";
		public final static String OPENDEV = "openDev";
		public final static String GETDEV_NAME = "getDevName";
		public final static String SEND = "send";
		public final static String SEND_MUL = "sendMulti";
		public final static String DESTORY = "destroy";
		public final static String DEBUG = "setDebug" ;
		
	}
	
	
	/**
	 * OperateTencent uses HANDMSG for its callback request and KILLPROCESS for its direct call.
	 */
	public final static class tencent{
		public final static String HANDMSG = "handleMsg";
		public final static String KILLPROCESS = "killProcess";
		
	}
	
	public final static class atet{
		public final static String INPUT = "injectInputEvent" ;
		public final static String SETINPUTMETHOD = "setInputMethod" ;
		public final static String SWITCHLASTMETHOD = "switchToLastInputMethod" ;
		public final static String FORCE ="forceStopPackage" ;
		public final static String GETTYPE = "getType" ;
		
	}
	
	
	
	
	
}
