/*
 * Contract for a panel showing Wi-Fi, phone and joypad connection states.
 */
package com.tencent.tvgamehall.hall.ui;

public interface IStatusPanel {
		
	void  setWifiConnectedState(boolean isConnected);
	void setPhoneConnectedState(boolean isConnected);
	void setJoypadConnectedState(boolean isConnected);
}
