/*
 * Image view whose alpha follows mouse-focus callbacks: half transparent while focused and opaque
 * otherwise, the reverse of FocusRelativeLayout.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.tvgamehall.helper.MouseFocusChangeListener;

public class FocusImageView extends ImageView implements MouseFocusChangeListener{

	public FocusImageView(Context context) {
		super(context);
	}

	public FocusImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FocusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void changeFocus(boolean hasFocus) {
		// Only changeFocus changes alpha here; ordinary view focus changes do not reach it.
		if(hasFocus) {
			setAlpha(0.5f);
		} else {
			setAlpha(1f);
		}
	}
	
}
