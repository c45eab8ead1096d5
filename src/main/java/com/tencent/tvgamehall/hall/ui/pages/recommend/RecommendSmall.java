/*
 * Four-grid recommend tile sized from VIEW_MODE_4_RECT (210 by 230). Focus handling toggles the
 * stroke border, scales the tile through a 1.2 selection animation, animates the info bar, and on
 * gaining focus retries the thumbnail while imageView has no tag.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendSmall extends RecommendItemModeUI {
	final String TAG = "RecommendItemModeSmall";
	
	public RecommendSmall(Context context) {
		super(R.layout.recommend_item, context,ViewMode.SMALL);
		// Replaces the two-cell size set by the base constructor with 210 by 230.
		setViewRect(ViewModeInfo.VIEW_MODE_4_RECT.width, ViewModeInfo.VIEW_MODE_4_RECT.height);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus+" info:"+info, false);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		showItemSelectedView(gainFocus);
		startAnimation(getSelectedAnimation(gainFocus,1.2f));

		if (infoBar != null) {
			// Made visible on both gain and loss; the animation built for gainFocus decides how it
			// looks.
			infoBar.setVisibility(View.VISIBLE);
			infoBar.startAnimation(getSelectedAnimation(gainFocus));
		}
		
		// Needs info set; a bitmap found here is applied with a null URL, so the tag stays null
		// and the next focus gain retries.
		if( gainFocus && imageView.getTag() == null )
		{
			Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
			if( bitmap != null ){
				onGetBitmapListener.onGetThumbnail(0, true, null, bitmap);
			}
		}
	}
}
