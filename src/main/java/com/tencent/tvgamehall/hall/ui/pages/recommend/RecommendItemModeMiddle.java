/*
 * Medium recommendation tile on the recommend_item_2 layout at mode-2 size. On focus it toggles
 * the border light, animates the tile, shows the info bar for elementType 3, and fetches the image
 * if none is shown yet. Unlike the big tile, the inner image gets no separate animation.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendItemModeMiddle extends RecommendItemModeGame {

    final String TAG = "RecommendItemModeMiddle";

    public RecommendItemModeMiddle(Context context) {
        super(R.layout.recommend_item_2, context, RecommendItemBase.ViewMode.MIDDLE);
        // This sets the same mode-2 rect the superclass constructor already applied.
        setViewRect(ViewModeInfo.VIEW_MODE_2_RECT.width, ViewModeInfo.VIEW_MODE_2_RECT.height);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus + " bgView:" + bgView + " info:" + info, false);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        showItemSelectedView(gainFocus);

        startAnimation(getSelectedAnimation(gainFocus, 1.2f));

        // info is read without a null check, so updateData must have bound data before the tile
        // can take focus.
        if (info.elementType == 3) {
            infoBar.setVisibility(View.VISIBLE);
            infoBar.startAnimation(getSelectedAnimation(gainFocus));
        }

        if (gainFocus && null == imageView.getTag()) {
            Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
            if (null != bitmap) {
                // A null url here leaves the image tag null after display. Each later focus gain
                // therefore calls getThumbnail2 again.
                onGetBitmapListener.onGetThumbnail(0, true, null, bitmap);
            }
        }
    }
}
