/*
 * Picks focus targets for a row of settings children: left and right step the inherited
 * mCurrentPosition by one within the child range and return that child, or null at either end,
 * while up and down use the standard focusSearch.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class SettingFocusParentLayout extends FocusParentLayout {

	public SettingFocusParentLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingFocusParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingFocusParentLayout(Context context) {
		super(context);
	}

	@Override
	public View getFirstChild() {
		// Resets the position so later left and right steps count from the first child.
		mCurrentPosition = 0;
		return getChildAt(mCurrentPosition);
	}

	@Override
	public View getDirectKeyEventView(int eventKeyCode) {
		View view = null;
		switch (eventKeyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mCurrentPosition > 0) {
				mCurrentPosition--;
				view = getChildAt(mCurrentPosition);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mCurrentPosition < getChildCount() - 1) {
				mCurrentPosition++;
				view = getChildAt(mCurrentPosition);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			view = focusSearch(FOCUS_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// If focusSearch finds nothing, view stays null, the same result as the up case.
			if (focusSearch(FOCUS_DOWN) != null) {
				view = focusSearch(FOCUS_DOWN);
			}
		default:
			break;
		}
		return view;
	}

	@Override
	protected Rect getFocusSonViewRect(View focusView) {
		// 焦点控件去掉内边距后的范围
		Rect focusRect = new Rect(focusView.getLeft()
				+ focusView.getPaddingLeft(), focusView.getTop()
				+ focusView.getPaddingTop(), focusView.getRight()
				- focusView.getPaddingRight(), focusView.getBottom()
				- focusView.getPaddingBottom());
		return focusRect;
	}

	@Override
	public int getStartIndex() {
		return 0;
	}

}
