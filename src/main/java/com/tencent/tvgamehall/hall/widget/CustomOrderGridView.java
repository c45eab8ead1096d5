/*
 * Grid for key-driven navigation. Left and right presses at row edges or list ends wrap the
 * selection, the selected item is drawn after its siblings, and touch mode can be forced off.
 * onKeyDown routes unmodified left and right presses to arrowScroll, which picks a wrap target and
 * moves there through setSelectionInt. Any press it does not handle, including a failed reflective
 * move, falls back to GridView's own navigation.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.tencent.commonsdk.log.TvLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * GridView that draws the selected item on top, wraps left/right navigation across rows and can disable touch mode
 */
public class CustomOrderGridView extends GridView {
	private static final String TAG = "CustomOrderGridView";
	private boolean mDisableTouchMode;

	public CustomOrderGridView(Context context) {
		this(context, null);
	}

	public CustomOrderGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomOrderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Needed so getChildDrawingOrder below is consulted when children are drawn.
		setChildrenDrawingOrderEnabled(true);
	}

	private boolean arrowScroll(int keyCode) {
		boolean handled = false;
		int selected = getSelectedItemPosition();// 当前选中项position
        int num = getNumColumns();

        // With no adapter, no positive column count or no selection there is nothing to wrap, so
        // the key goes to GridView.
        if (getAdapter() == null || num <= 0 || selected < 0) {
            return false;
        }

        int nextSelected = -1;
		switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // Example with 4 columns and 10 items: RIGHT from 3 goes to 4, RIGHT from 9 goes to 0,
            // LEFT from 4 goes to 3 and LEFT from 0 goes to 9; every other position leaves
            // nextSelected at -1.
            if (selected == getCount() - 1) {
                // Wrap to the first item
                nextSelected = 0;
            } else if ((selected + 1) % num == 0) {
                // Move to the beginning of the next row
                nextSelected = selected + 1;
            }
            break;

        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (selected <= 0) {
                // Move to the last element
                nextSelected = getCount() - 1;
            } else if (selected % num == 0) {
                // Move to the end of the previous row
                nextSelected = selected - 1;
            }
            break;

        default:
            break;
		}
		
		if (nextSelected != -1) {
            handled = setSelectionInt(nextSelected);
        }
		return handled;
	}
	
	public boolean setSelectionInt(int position) {
		boolean ret = true;
		try{
			//获取GridView中的私有方法
			Method setSelectionIntMethod = GridView.class.getDeclaredMethod("setSelectionInt", Integer.TYPE);
			//获取AbsListView中的成员变量
			Field mLayoutModeFiled = AbsListView.class.getDeclaredField("mLayoutMode");
			Field LAYOUT_MOVE_SELECTION = AbsListView.class.getDeclaredField("LAYOUT_MOVE_SELECTION");
			//将访问控制权限将为true
			setSelectionIntMethod.setAccessible(true);
			mLayoutModeFiled.setAccessible(true);
			LAYOUT_MOVE_SELECTION.setAccessible(true);
			//设置此字段的值将新值设定为LAYOUT_MOVE_SELECTION
			mLayoutModeFiled.setInt(this, LAYOUT_MOVE_SELECTION.getInt(this));
			//调用invoke，执行GridView中的私有方法
			setSelectionIntMethod.invoke(this, position);
		}catch (Exception e) {
			ret = false;
			TvLog.log("", "setSelectionInt failed, err=" + e.getMessage(), false);
		}
		return ret;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
            if (event.hasNoModifiers()) {
                handled = arrowScroll(keyCode);
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (event.hasNoModifiers()) {
                handled = arrowScroll(keyCode);
            }
            break;
		default:
			break;
		}
		if (!handled) {
            return super.onKeyDown(keyCode, event);
        }
		// Wrapped moves are consumed here so GridView does not also move the selection.
		return true;
	}

	/**
	 * 禁用触摸模式
	 * @param disable
	 */
	public void disableTouchMode(boolean disable) {
		mDisableTouchMode = disable;
	}

	@Override
	public boolean isInTouchMode() {
		// When disabled, the grid reports non-touch mode and forwards false on touch-mode changes,
		// so it keeps behaving as under key navigation.
		return mDisableTouchMode ? false : super.isInTouchMode();
	}

	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
		super.onTouchModeChanged(mDisableTouchMode ? false : isInTouchMode);
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The selected child's index among visible children; it is negative when nothing is
		// selected or the selection lies above the first visible row.
		int selectedOfstNumber = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selectedOfstNumber >= 0) {
			// Swapping the last draw slot with the selected child's slot draws that child on top.
			// Example: with 6 children and offset 2, slot 5 draws child 2 and slot 2 draws child
			// 5; an offset past the last child leaves the order unchanged.
			if (i == childCount - 1) {
				i = selectedOfstNumber > i ? i : selectedOfstNumber;
			} else if (i == selectedOfstNumber) {
				i = childCount - 1;
			}
		}
		return i;
	}
	
}
