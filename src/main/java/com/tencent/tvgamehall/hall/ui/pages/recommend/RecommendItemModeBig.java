/*
 * Large recommendation tile built on the recommend_item_3 layout. RecommendItemModeGame supplies
 * the views, data binding and download display. This class changes the size and defines what
 * happens on focus: border light, separate animations for the tile and its image, the info bar for
 * elementType 3, and a lazy image fetch.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendItemModeBig extends RecommendItemModeGame {

    final String TAG = "RecommendItemModeBig";

    public RecommendItemModeBig(Context context) {
        super(R.layout.recommend_item_3, context, RecommendItemBase.ViewMode.BIG);
        // This replaces the mode-2 size that the superclass constructor set with the mode-3 rect.
        setViewRect(ViewModeInfo.VIEW_MODE_3_RECT.width, ViewModeInfo.VIEW_MODE_3_RECT.height);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus + " bgView:" + bgView + " info:" + info, false);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        showItemSelectedView(gainFocus);

        startAnimation(getSelectedAnimation(gainFocus, 1.2f));
        // The tile and its image get separate animations with different factors, 1.2f and 1.1f.
        imageView.startAnimation(getSelectedAnimation(gainFocus, 1.1f));

        if (info.elementType == 3) {
            infoBar.setVisibility(View.VISIBLE);
            infoBar.startAnimation(getSelectedAnimation(gainFocus));
        }

        // The image tag is set only after a bitmap is displayed, so a null tag means no image yet.
        // Passing info.imgUrl makes the tag non-null once shown, which stops later refetches.
        if (gainFocus && null == imageView.getTag()) {
            Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
            if (null != bitmap) {
                onGetBitmapListener.onGetThumbnail(0, true, info.imgUrl, bitmap);
            }
        }
    }
}
