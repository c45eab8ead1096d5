/*
 * Two-cell recommend tile built on the shared item layout. On every focus change it toggles the
 * stroke border, runs a selection animation with factor 1.2 on the whole tile and animates the
 * info bar; on gaining focus it retries the thumbnail while imageView has no URL tag.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendLong extends RecommendItemModeUI{
	/**
	 * Hides the inherited TAG for this class's own log lines only.
	 */
	final String TAG = "RecommendItemModeMiddle";
	
	public RecommendLong(Context context) {
		super(R.layout.recommend_item, context,ViewMode.LONG);
		// Repeats the two-cell size the base constructor already set.
		setViewRect(ViewModeInfo.VIEW_MODE_2_RECT.width, ViewModeInfo.VIEW_MODE_2_RECT.height);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus + " bgView:" + bgView+" info:"+info, false);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		showItemSelectedView(gainFocus);
		startAnimation(getSelectedAnimation(gainFocus,1.2f));

		if (infoBar != null) {
			// Made visible on both gain and loss, leaving the look to the animation built for
			// gainFocus.
			infoBar.setVisibility(View.VISIBLE);
			infoBar.startAnimation(getSelectedAnimation(gainFocus));
		}
		
		// 如果需要显示
		if( gainFocus && imageView.getTag() == null )
		{
			Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
			if( bitmap != null ){
				onGetBitmapListener.onGetThumbnail(0, true, null, bitmap);
			}
		}
		
	}
}
