/*
 * Contract for a page that builds a controller-connection guide view, may handle remote key
 * events, and reports the chosen controller type to a listener that the caller registers.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 展示手柄连接指南页
 * 
 */
public interface IConnectStrategy {

	/**
	 * Controller type codes passed to onControllerSelected and compared with the FOCUS_POS
	 * argument; interface fields are implicitly public static final.
	 */
	final int CONTROL_TYPE_PHONE = 10;
	final int CONTROL_TYPE_JOYPAD = 11;
	final int CONTROL_TYPE_REMOTE = 12;

	public interface OnControllerSelectedListener {
		void onControllerSelected(int controllerType);
	}

	/**
	 * 创建手柄连接引导页页面
	 * 
	 * @param container
	 * @return 带有引导页的View
	 */
	public View createConnectGuideUI(Fragment fragment,LayoutInflater inflater, ViewGroup container);

	/**
	 * 处理按键事件
	 * 
	 * @param event
	 * @return 是否已处理该事件
	 */
	public boolean dispatchKeyEvent(KeyEvent event);

	public void setControllerSelectedListener(
			OnControllerSelectedListener listener);

	public boolean isMultiControllerSupported();
}
