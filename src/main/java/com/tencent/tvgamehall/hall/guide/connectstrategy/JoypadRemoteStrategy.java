/*
 * Builds a guide page with a joypad panel and a remote panel. It then fills in the highlighted
 * title and hint texts and gives all four hint views one highlight color; nothing here calls the
 * selection listener.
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

public class JoypadRemoteStrategy extends ConnectStrategyBase {
	private TextView titleView;
	private TextView mJoypadTextView1, mJoypadTextView2, mRemoteTextView1, mRemoteTextView2;
	
	/**
	 * Must run after createConnectGuideUI has bound the five text views. The span 3..7 covers the
	 * four characters between the two spaces of the title. Only the first hint line of each panel
	 * gets new text; the second keeps its layout text but is recolored.
	 */
	protected void setTitle(Resources res) {
		SpannableString spannableString = new SpannableString("确认 游戏操控 方式");
		spannableString.setSpan(new ForegroundColorSpan(res.getColor(R.color.connect_phone_title_mark_color)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannableString);
        mJoypadTextView1.setText("请连接游戏手柄，按图示位置 ");
        mRemoteTextView1.setText("按图示位置 ");
        int txtColor = res.getColor(R.color.guide_connect_highlight_txt_color);
        mJoypadTextView1.setTextColor(txtColor);
        mJoypadTextView2.setTextColor(txtColor);
        mRemoteTextView1.setTextColor(txtColor);
        mRemoteTextView2.setTextColor(txtColor);
	}
	
	@Override
	public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater,
			ViewGroup container) {
		View retView = inflater.inflate(R.layout.guide_connect_joypad_remote_layout, container, false);
		titleView = (TextView)retView.findViewById(R.id.title_view);
		View joypadParent = retView.findViewById(R.id.joypad_parent);
		mJoypadTextView1 = (TextView)joypadParent.findViewById(R.id.joypad_hint_txt_1);
		mJoypadTextView2 = (TextView)joypadParent.findViewById(R.id.joypad_hint_txt_2);
		
		View remoteParent = retView.findViewById(R.id.remote_parent);
		// Both panels reuse the same hint ids, so each lookup is scoped to its own parent to reach
		// distinct views.
		mRemoteTextView1 = (TextView)remoteParent.findViewById(R.id.joypad_hint_txt_1);
		mRemoteTextView2 = (TextView)remoteParent.findViewById(R.id.joypad_hint_txt_2);
		setTitle(fragment.getResources());
		return retView;
	}

}
