/*
 * A recommendation tile for the SMALL_EX view mode, sized from VIEW_MODE_4_RECT, that on each
 * focus change toggles its selected view and runs the selection animations. When it gains focus
 * and its image view still has no tag, it also starts loading its thumbnail.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendItemModeSmallEx extends RecommendItemModeGame {
    final String TAG = "RecommendItemModeSmall";

    public RecommendItemModeSmallEx(Context context) {
        super(R.layout.recommend_item_1, context, ViewMode.SMALL_EX);
        setViewRect(ViewModeInfo.VIEW_MODE_4_RECT.width, ViewModeInfo.VIEW_MODE_4_RECT.height);
    }
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        TvLog.log(TAG, "onFocusChanged gainFocus:" + gainFocus + " info:" + info, false);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        showItemSelectedView(gainFocus);
        startAnimation(getSelectedAnimation(gainFocus, 1.2f));
        // Only items with elementType 3 show and animate the info bar; for any other type this
        // method leaves it alone.
        if (info.elementType == 3) {
            infoBar.setVisibility(View.VISIBLE);
            infoBar.startAnimation(getSelectedAnimation(gainFocus));
        }
      //getThumbnail
        if (gainFocus && imageView.getTag() == null) {
            Bitmap b = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
            // A non-null return means the bitmap was on hand at once, so the listener is called
            // directly with transaction 0, success and a null URL instead of waiting for a
            // callback.
            if (b != null) {
                onGetBitmapListener.onGetThumbnail(0, true, null, b);
            }
        }
    }
}
