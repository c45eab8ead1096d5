/*
 * A recommend tile that inflates its own layout into itself, sizes itself from the mode-0
 * rectangle and tints its background. When focus changes, it shows or hides a stroke overlay and
 * starts the base class's selection animation.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;

/**
 * @Descrition 控制控件
 */
public class RecommendItemModeCtrl extends RecommendItemBase  {
    final String TAG = "RecommendItemModeCtrl";
    protected ImageView imageView = null;
    protected TextView textView = null;
    protected View bgView = null;
    protected View strokeView = null;
    
    /**
     * The size always comes from VIEW_MODE_0_RECT, whatever mode is passed in; the mode is only
     * handed to the base and logged.
     */
    public RecommendItemModeCtrl(Context context, ViewMode mode) {
	super(context, mode);
	setViewRect(ViewModeInfo.VIEW_MODE_0_RECT.width, ViewModeInfo.VIEW_MODE_0_RECT.height);
	
	initCtrlUI();
    }
    
    protected void initCtrlUI()
    {
	// The layout is inflated without a parent, so it is attached only later by addView at the end
	// of this method.
	View view = LayoutInflater.from(getContext()).inflate(R.layout.recommend_item_0, null);
	
	imageView = (ImageView)view.findViewById(R.id.recommend_item_icon);
	textView = (TextView)view.findViewById(R.id.recommend_item_text);
	bgView = (View)view.findViewById(R.id.recommend_item_bg);
	strokeView = (View)view.findViewById(R.id.recommend_item_stroke);
	
	TvLog.log(TAG, "initUI mode:" + viewMode, false);
	
	// Color.parseColor reads this as #AARRGGBB, so the leading byte is alpha and the background
	// stays partly see-through.
	bgView.setBackgroundColor(Color.parseColor("#B20066FF"));
	
	addView(view);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
	    Rect previouslyFocusedRect) {
	TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus, false);
	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

	// INVISIBLE rather than GONE keeps the stroke's layout space, so the tile does not reflow when
	// focus moves.
	strokeView.setVisibility(gainFocus ? View.VISIBLE : View.INVISIBLE);
	// strokeView is set in initCtrlUI from the constructor, so it is never null here.
	startAnimation(getSelectedAnimation(gainFocus, 1.15f));
    }

}
