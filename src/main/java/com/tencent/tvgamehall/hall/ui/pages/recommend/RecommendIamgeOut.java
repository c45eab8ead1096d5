/*
 * A recommend item for view mode 3 (IMAGE_OUT), sized from VIEW_MODE_3_RECT. On focus change it
 * toggles the selected look and plays zoom animations on itself, its image and its info bar, and
 * on gaining focus it fetches a thumbnail for its image.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class RecommendIamgeOut extends RecommendItemModeUI {
    final String TAG = "RecommendItemModeBig";
    public RecommendIamgeOut(Context context) {
        super(R.layout.recommend_item_imageout, context, ViewMode.IMAGE_OUT);
 
        setViewRect(ViewModeInfo.VIEW_MODE_3_RECT.width, ViewModeInfo.VIEW_MODE_3_RECT.height);
    }	
	
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        TvLog.log(TAG, "onFocusChanged gainFocus:"+gainFocus+" bgView:"+bgView+" info:"+info, false);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        showItemSelectedView(gainFocus);
        // The whole item is animated with factor 1.2 and its image with 1.1.
        startAnimation(getSelectedAnimation(gainFocus, 1.2f));
        imageView.startAnimation(getSelectedAnimation(gainFocus, 1.1f));
        if (infoBar != null) {
            infoBar.setVisibility(View.VISIBLE);
            infoBar.startAnimation(getSelectedAnimation(gainFocus));
        }
        
        if(gainFocus){
            // A thumbnail is requested only while the image view has no tag; a synchronous result
            // goes straight to the listener.
            if(imageView.getTag() == null){
                Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(info.imgUrl, onGetBitmapListener);
                if (bitmap != null) {
                    onGetBitmapListener.onGetThumbnail(0, true, info.imgUrl, bitmap);
                }
            }
        }
        
    }

}
