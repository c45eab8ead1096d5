/*
 * Shows one fixed layout with no logic; each onCreateView inflates it anew and leaves attaching it
 * to the container to the fragment framework.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tvgamehall.R;

public class WaitClientLoginFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.guide_login_wait_phone, container, false);
		return root;
	}

}
