/*
 * Contract for an input backend that is prepared and released with a context, reports readiness
 * and service state to listeners, and takes event, code and optional value inputs.
 */
package com.tencent.ugame;

import android.content.Context;

public interface IUinputSupport {
	public void prepare(Context ctx);
	public boolean isReady();
	public void addListener(IOnServiceStateChangeListener l);
	public void removeListener(IOnServiceStateChangeListener l);
	
	public void input(int event, int code, int value);
	public void input(int event, int code);
	
	public void getInfo(String deviceName);
	public void killProcess(String processName);
	public void release(Context ctx);
}
