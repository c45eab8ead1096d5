/*
 * Builds a two-choice guide page with phone and joypad buttons and puts initial focus on one of
 * them from the fragment's FOCUS_POS argument. A click reports the matching controller type to the
 * listener. Key events are left to the base class, so focus movement and clicks go through the
 * normal view system.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

public class JoypadPhoneStrategy extends ConnectStrategyBase {

	private View mPhoneSelectView, mJoypadSelectView;

	@Override
	public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
		View retView = inflater.inflate(R.layout.guide_connect_joypad_phone_layout, container, false);
		TextView titleView = (TextView)retView.findViewById(R.id.title_view);
		SpannableString spannableString = new SpannableString(fragment.getText(R.string.controller_select_title));
		// Highlights characters 3 to 6 of the title string, which must be at least 7 characters
		// long.
		spannableString.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(
				R.color.connect_phone_title_mark_color)), 3, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(spannableString);
		mPhoneSelectView = retView.findViewById(R.id.phone_select_btn);
		mJoypadSelectView = retView.findViewById(R.id.joypad_select_btn);
		Bundle bundle = fragment.getArguments();
		// A missing bundle or key leaves 0, which focuses the phone button; only
		// CONTROL_TYPE_JOYPAD (11) focuses the joypad button.
		int focusPos = 0;
		if (bundle != null) {
			focusPos =	bundle.getInt("FOCUS_POS");
		}
		if (focusPos == IConnectStrategy.CONTROL_TYPE_JOYPAD) {
			mJoypadSelectView.requestFocus();
		} else {
			mPhoneSelectView.requestFocus();
		}
		mPhoneSelectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks made before a listener is set are dropped.
				if (mListener != null) {
					mListener.onControllerSelected(IConnectStrategy.CONTROL_TYPE_PHONE);
				}
			}
		});
		mJoypadSelectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onControllerSelected(IConnectStrategy.CONTROL_TYPE_JOYPAD);
				}
				
			}
		});
		return retView;
	}

	@Override
	public boolean isMultiControllerSupported() {
		return true;
	}
}
