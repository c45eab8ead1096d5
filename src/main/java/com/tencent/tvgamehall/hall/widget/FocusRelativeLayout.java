/*
 * Layout dimmed to half alpha unless it has focus. Real view focus changes and mouse-focus
 * callbacks both drive the same changeFocus.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.helper.MouseFocusChangeListener;

public class FocusRelativeLayout extends RelativeLayout implements MouseFocusChangeListener{

    private static final String TAG = "FocusRelativeLayout";

	public FocusRelativeLayout(Context context) {
		super(context);
		// 初始状态
		changeFocus(hasFocus());
	}

	public FocusRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// 初始状态
		changeFocus(hasFocus());
	}
	
	public FocusRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始状态
		changeFocus(hasFocus());
	}
	
	@Override
	public void changeFocus(boolean hasFocus) {
		if(hasFocus) {
			setAlpha(1f);
		} else {
			setAlpha(0.5f);
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        TvLog.log(TAG, "onFocusChanged=" + gainFocus, true);
		// Keeps alpha in step with real view focus as well as with direct changeFocus callers.
		changeFocus(gainFocus);
	}

}
