/*
 * A LinearLayout that tracks one child as the selected view and draws it last, so it appears above
 * its siblings. setCurrentSelectedView finds the child's position by identity.
 * getChildDrawingOrder swaps that position with the last drawing slot, and every other child keeps
 * its place. clearFocusPosition resets both stored positions to -1, meaning none.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;

public class PushRecommendOrderLinearLayout extends LinearLayout {
	private final static String TAG = PushRecommendOrderLinearLayout.class.getSimpleName();

	public PushRecommendOrderLinearLayout(Context context) {
		this(context, null);
	}

	public PushRecommendOrderLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PushRecommendOrderLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Without this, getChildDrawingOrder is never consulted and children draw in index order.
		setChildrenDrawingOrderEnabled(true);
	}
	
	/**
     * 当前focus的是哪里一个view
     */
    private int mFocusedPosition = -1;
    /**
     * 保存最后focus的position
     */
    private int mLastFocusedPosition = -1;
	
	/**
	 *  清空focus的保存值
	 */
	public void clearFocusPosition(){
		this.mFocusedPosition = -1;
		this.mLastFocusedPosition = -1;
	}
	
	public int getLastFocusedPosition(){
		return mLastFocusedPosition;
	}
	
	public void setCurrentSelectedView(View view){
		if(view != null){
		    int N = getChildCount();
		    for(int i = 0; i < N; i++){
		    	if(getChildAt(i) == view){
		    		TvLog.log(TAG, "setCurrentSelectedView i = " + i, false);
		    		mFocusedPosition = i;
		    		return ;
		    	}
		    }
		    // A view that is not a direct child clears the selection, the same as passing null.
		    mFocusedPosition = -1;
		}else{
			 mFocusedPosition = -1;
		}
	}
	
	public View getCurrentSelectedView(){
		int N = getChildCount();
		// A stale position beyond the current child count gives null rather than a wrong child.
		if(mFocusedPosition != -1 && mFocusedPosition < N){
			return getChildAt(mFocusedPosition);
		}
		return null;
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// With four children and position 1 selected, slots 0 to 3 draw children 0, 3, 2 and 1, so
		// child 1 is drawn on top.
		if (mFocusedPosition == -1 || mFocusedPosition >= childCount) {
			return super.getChildDrawingOrder(childCount, i);
		}
		if (i == childCount - 1) {
			return mFocusedPosition;
		}
		if (i == mFocusedPosition) {
			return childCount - 1;
		}
		return i;
	}
}
