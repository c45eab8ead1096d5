package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 两种状态的图标：可用时正常显示，不可用时变暗。
 */
public class TwoStateImageView extends ImageView {

	private static final float DISABLED_ALPHA = 0.3f;

	public TwoStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAlpha(isEnabled() ? 1.0f : DISABLED_ALPHA);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
	}
}
