/*
 * Small recommendation tile on the recommend_item_1 layout at mode-1 size. On focus it toggles the
 * border light, animates the tile, shows the info bar for elementType 3, and fetches the image
 * when the image tag is still null.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendItemModeSmall extends RecommendItemModeGame {

    final String TAG = "RecommendItemModeSmall";

    public RecommendItemModeSmall(Context context) {
        super(R.layout.recommend_item_1, context, RecommendItemBase.ViewMode.SMALL);
        // This replaces the mode-2 size that the superclass constructor set with the mode-1 rect.
        setViewRect(ViewModeInfo.VIEW_MODE_1_RECT.width, ViewModeInfo.VIEW_MODE_1_RECT.height);
    }


    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus + " info:" + info, false);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        showItemSelectedView(gainFocus);

        startAnimation(getSelectedAnimation(gainFocus, 1.2f));

        // info is dereferenced without a null check, so updateData must run before this tile can
        // gain focus.
        if (info.elementType == 3) {
            infoBar.setVisibility(View.VISIBLE);
            infoBar.startAnimation(getSelectedAnimation(gainFocus));
        }

        if (gainFocus && null == imageView.getTag()) {
            Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
            if (null != bitmap) {
                // Passing a null url keeps imageView's tag null after display, so the fetch
                // repeats on each focus gain.
                onGetBitmapListener.onGetThumbnail(0, true, null, bitmap);
            }
        }
    }
}
