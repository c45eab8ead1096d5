package com.tencent.tvgamehall.hall.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that tells its adapter when it is only measuring (isOnMeasure), so that getView can skip
 * binding data during measure passes.
 */
public class GridViewEx extends GridView {
	public boolean isOnMeasure;

	public GridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}
}
