/*
 * Callback pair telling a listener when a service connection comes up or goes down.
 */
package com.tencent.ugame;

public interface IOnServiceStateChangeListener {
	public void onServiceConnected();
	public void onServiceDisconnected();
}
