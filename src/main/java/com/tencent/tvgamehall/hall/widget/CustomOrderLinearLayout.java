/*
 * Row container that draws its focused child above its siblings and keeps left and right presses
 * from leaving the row's ends. The focused index is set through setCurrentSelectedView and read by
 * getChildDrawingOrder. clearFocus remembers that index as the last focused position and drops the
 * index itself only after a short delay.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;

/**
 * 自定义View绘制顺序的LinearLayout
 */
public class CustomOrderLinearLayout extends LinearLayout {

    private static final String TAG = CustomOrderLinearLayout.class.getSimpleName();

    private int mFocusedPosition = -1;
    private int mLastFocusedPosition = -1;

    public CustomOrderLinearLayout(Context context) {
        this(context, null);
    }

    public CustomOrderLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomOrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public void clearFocus() {
    	// The remembered index lasts until clearFocusPosition, while mFocusedPosition stays set
    	// for 200 ms, so the child keeps drawing on top briefly after focus leaves.
    	mLastFocusedPosition = mFocusedPosition;
    	postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mFocusedPosition = -1;
			}
		}, 200);
    	
        super.clearFocus();
    }

    public void clearFocusPosition() {
    	mFocusedPosition = -1;
    	mLastFocusedPosition = -1;
    }
    
    public int getLastFocusedPosition() {
    	return mLastFocusedPosition;
    }

    public void setCurrentSelectedView(View v) {
        if (v == null) {
            mFocusedPosition = -1;
            return;
        }

        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            // Only direct children match; a view nested deeper, or not in this layout, clears the
            // focused index.
            if (child == v) {
                TvLog.log(TAG, "setCurrentSelectedView i = " + i, false);
                mFocusedPosition = i;
                return;
            }
        }

        mFocusedPosition = -1;
    }

    public View getCurrentSelectedView() {
        View ret = null;
        int childCount = this.getChildCount();

        // The index may be stale after children are removed, so an index at or beyond the child
        // count yields null.
        if (mFocusedPosition == -1 || mFocusedPosition >= childCount) {
            return ret;
        }

        ret = this.getChildAt(mFocusedPosition);

        return ret;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int ret = i;
        // Example: with 5 children and index 1 focused, slot 4 draws child 1 and slot 1 draws
        // child 4, so child 1 is drawn last.
        if (mFocusedPosition == -1 || mFocusedPosition >= childCount) {
            ret = super.getChildDrawingOrder(childCount, i);
        } else if (i == childCount - 1) {
            // 最后一个子视图与当前选中子视图交换
            ret = mFocusedPosition;
        } else if (i == mFocusedPosition) {
            // 如果i==当前选中子视图的位置，用最后一个子视图代替
            ret = childCount - 1;
        }
        
        return ret;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Only DOWN events are consumed. A LEFT on the first child or a RIGHT on the last is
    	// swallowed, which keeps focus inside the row.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    		View v = getFocusedChild();
    		int keyCode = event.getKeyCode();
    		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
    			// 左侧第一个
    			if (v == getChildAt(0)) {
    				return true;
    			}
    		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
    			// 右侧最后一个
    			if (v == getChildAt(getChildCount() - 1)) {
    				return true;
    			}
    		}
    	}
    	
    	return super.dispatchKeyEvent(event);
    }
}
