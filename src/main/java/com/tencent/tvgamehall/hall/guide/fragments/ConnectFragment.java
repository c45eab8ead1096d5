/*
 * Hands building its view to an IConnectStrategy supplied through setConnectStrategy, which has to
 * be called before the view is created.
 */
package com.tencent.tvgamehall.hall.guide.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tvgamehall.hall.guide.connectstrategy.IConnectStrategy;

public class ConnectFragment extends Fragment {

	private IConnectStrategy mConnectStrategy;
	
	public void setConnectStrategy(IConnectStrategy connectStrategy) {
		this.mConnectStrategy = connectStrategy;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no strategy this falls back to Fragment's default, which creates no view.
		return this.mConnectStrategy == null ? super.onCreateView(inflater, container, savedInstanceState) : this.mConnectStrategy.createConnectGuideUI(this, inflater, container);
	}
	
}
