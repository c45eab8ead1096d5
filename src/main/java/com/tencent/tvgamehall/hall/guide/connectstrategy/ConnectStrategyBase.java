/*
 * Default half of a connect-guide strategy: it keeps the selection listener for subclasses,
 * consumes no key events and reports no multi-controller support.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.view.KeyEvent;

public abstract class ConnectStrategyBase implements IConnectStrategy {

	protected OnControllerSelectedListener mListener;

	@Override
	public void setControllerSelectedListener(OnControllerSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isMultiControllerSupported() {
		return false;
	}

}
