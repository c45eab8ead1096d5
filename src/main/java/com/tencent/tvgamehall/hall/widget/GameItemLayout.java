/*
 * Base item layout that reacts to setSelected. Selecting shows the optional child with id
 * selected_border_view and plays a scale-up animation about the item's center. Deselecting hides
 * the border and clears the animation. Scale factors and duration are read once from the
 * GameItemAnim style attributes in the constructor.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.tencent.tvgamehall.R;

/**
 * 游戏item布局
 * 选中时显示边框(selected_border_view)并播放放大动画
 */
public class GameItemLayout extends LinearLayout {
    private SelectedBorderView mSelectedView;
    private Animation mItemAnimation;
    
    private float mScaleXFactor;
    private float mScaleYFactor;
    private int mDuration;
    
    public GameItemLayout(Context context) {
        this(context, null);
    }

    public GameItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // Reads indices 0, 1 and 2 of GameItemAnim, with defaults of 1.17 scale and 200 ms. Example:
        // a 300 px wide item grows to about 351 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GameItemAnim);
        if (typedArray != null) {
            mScaleXFactor = typedArray.getFloat(0, 1.17f);
            mScaleYFactor = typedArray.getFloat(1, 1.17f);
            mDuration = typedArray.getInt(2, 200);
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Optional; when the layout has no such child, selection only animates.
        mSelectedView = (SelectedBorderView) findViewById(R.id.selected_border_view);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setItemSelectedStatus(this, selected);
    }
    
    //清除放大动画
    private void clearItemAnim(View v) {
    	v.clearAnimation();//清除动画
    }
    
    //触发放大动画
    private void triggerItemAnim(View v) {
    	// The animation is built once, on first selection, from the constructor values and reused
    	// for every later selection.
    	if (mItemAnimation == null) {
	        int type = Animation.RELATIVE_TO_SELF;
	        float toxscale = mScaleXFactor;
	        float toyscale = mScaleYFactor;
	        float pivotXValue = 0.5f;
	        float pivotYValue = 0.5f;
	        mItemAnimation = new ScaleAnimation(1f, toxscale, 1f, toyscale, type, pivotXValue, type, pivotYValue);
	        // Fill-after keeps the enlarged scale once the animation ends, so the item stays
	        // zoomed while selected.
	        mItemAnimation.setFillAfter(true);       
	        mItemAnimation.setDuration(mDuration);
	        v.startAnimation(mItemAnimation);
    	} else {
    		v.startAnimation(mItemAnimation);
    	}
    }

    private void setItemSelectedStatus(View v, boolean selected){
    	if (!selected) {//未选中时Item恢复正常
    		// Clearing the animation drops the kept scale, so the item returns to normal size at
    		// once with no shrink animation.
    		clearItemAnim(v);//清除放大动画
    		if (mSelectedView != null) {
    			mSelectedView.setVisibility(View.INVISIBLE);// 选中时的边框隐藏
    		}
    	} else{//选中时显示边框并放大Item
    		if (mSelectedView != null) {
    			mSelectedView.setVisibility(View.VISIBLE);
    		}
    		triggerItemAnim(v);//开始放大动画
    	}
    }
}
