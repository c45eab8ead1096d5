/*
 * Builds a joypad-only guide page with a highlighted title; nothing in it calls the selection
 * listener, and key handling stays with the base class.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

public class JoypadStrategy extends ConnectStrategyBase {
	private TextView titleView;
	
	protected void setTitle(Resources res) {
		SpannableString spannableString = new SpannableString("使用 游戏手柄 畅玩游戏");
		// Colors positions 3 to 6, the four characters between the two spaces.
		spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.connect_phone_title_mark_color)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
	}
	
	@Override
	public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater,
			ViewGroup container) {
		View retView = inflater.inflate(R.layout.guide_connect_joypad_layout, container, false);
		titleView = (TextView)retView.findViewById(R.id.title_view);
		TextView text = (TextView)retView.findViewById(R.id.joypad_hint_txt_1);
		// Removes any compound drawables set on the first hint line.
		text.setCompoundDrawables(null, null, null, null);
		setTitle(fragment.getResources());
		return retView;
	}

}
