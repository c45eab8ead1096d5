/*
 * A horizontal scroll view for focus-driven screens that changes two things. When focus enters
 * from outside and its first child is a FocusParentLayout, it hands the previous focus rectangle
 * to that layout; otherwise it finds the nearest focusable from that rectangle, treating forward
 * and backward as right and left. When scrolling a child into view, it scrolls an extra fixed
 * distance past the minimum.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.tencent.commonsdk.log.TvLog;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private static final String TAG = "MyHorizontalScrollView";
	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyHorizontalScrollView(Context context) {
		super(context);
	}
	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		TvLog.log(TAG, "onRequestFocusInDescendants direction="+direction+",previouslyFocusedRect="+previouslyFocusedRect+",hasfocus="+hasFocus(), false);
		boolean result=false;
		View firstChildView=getChildAt(0);
		// Delegation needs all three: a FocusParentLayout child, a known previous rectangle and
		// focus already inside this view. Only the rectangle's left and top corner are passed on.
		if(firstChildView instanceof FocusParentLayout && previouslyFocusedRect!=null && hasFocus()){
		    FocusParentLayout pLayout=(FocusParentLayout)firstChildView;
			result=pLayout.onFocusMove(previouslyFocusedRect.left, previouslyFocusedRect.top);
		}else{
			if(direction==View.FOCUS_FORWARD){
				direction=View.FOCUS_RIGHT;
			}else if(direction == View.FOCUS_BACKWARD){
				direction=View.FOCUS_LEFT;
			}
			// With a rectangle, the first child is replaced by whatever FocusFinder finds, which
			// may be null and then gives false. With no rectangle, focus is requested on the first
			// child itself.
			if(previouslyFocusedRect!=null){
			    firstChildView=FocusFinder.getInstance().findNextFocusFromRect(this, previouslyFocusedRect, direction);	
			}
			if(null!=firstChildView){
				result= firstChildView.requestFocus(direction, previouslyFocusedRect);
			}
		}
		return result;
	}
	
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Adds 200 px when scrolling right and 160 px when scrolling left, so the child stops
		// short of the edge. For example, 50 becomes 250 and -30 becomes -190, while 0 stays 0.
		int result=super.computeScrollDeltaToGetChildRectOnScreen(rect);
		if(result>0){
		    result+=200;	
		}else if(result<0){
			result-=160;
		}
		return result;
	}
}
