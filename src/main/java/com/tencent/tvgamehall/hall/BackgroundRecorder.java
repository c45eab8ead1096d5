/*
 * Sets the background image of an ImageView and fades a mask view in or out over it. A resource
 * change swaps bg_gamemanager for the shared HallOPTUiUtil.showBackground bitmap when one exists.
 * A bitmap change may use the shared background instead when available memory is low. The current
 * mask state is kept in the mask view's tag, so repeated calls with the same value do not restart
 * the fade.
 */
package com.tencent.tvgamehall.hall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;

public class BackgroundRecorder {
	private static String TAG = "BackgroundRecorder";
	
	private ImageView backgroundRecorder = null;
	private View backgroundMasklayer = null;
	
    public BackgroundRecorder(ImageView bg, View layer) {
        init(bg, layer);
    }
	
    private void init(ImageView bg, View layer) {
    	TvLog.log(TAG, "init bg:" + bg + " layer:" + layer, false);
    	backgroundRecorder = bg;
    	backgroundMasklayer = layer;
    }
    
    /**
     * With no image view, only the mask is updated.
     */
    public void change(int res, boolean show) {
    	TvLog.log(TAG, "change resId = " + res + " , mask = " + show + " ,HallOPTUiUtil.showBackground = " + HallOPTUiUtil.showBackground, 
                false);
    	if (backgroundRecorder != null) {
            if (res == R.drawable.bg_gamemanager && HallOPTUiUtil.showBackground != null) {
                TvLog.log(TAG, "to change bitmap", 
                        false);
            	change(HallOPTUiUtil.showBackground, show);
            } else {
                TvLog.log(TAG, "to change setImageResource", 
                        false);
            	backgroundRecorder.setImageResource(res);
            }
        }
    	mask(show);
    }
    
    /**
     * A null image changes nothing, not even the mask. When Util.getAvailMemory returns 150 or
     * less, the given image is not used; the shared background is shown, or bg_gamemanager decoded
     * from resources if there is none.
     */
    public void change(Bitmap image, boolean show) {
    	if (image != null) {
    		int availMemory = Util.getAvailMemory(HallApplication.getApplication());
    		TvLog.log(TAG, "change availMemory = " + availMemory, false);
    		// low memory: fall back to the shared background instead of the given bitmap
    		if (availMemory <= 150) {
    			if (HallOPTUiUtil.showBackground != null) {
    				backgroundRecorder.setImageBitmap(HallOPTUiUtil.showBackground);
    			} else {
    				Bitmap bmp = BitmapFactory.decodeResource(HallApplication.getApplication().getResources(),
    						R.drawable.bg_gamemanager);
    				backgroundRecorder.setImageBitmap(bmp);
    			}
    			mask(show);
    		} else {
	    		if (backgroundRecorder != null) {
	    			backgroundRecorder.setImageBitmap(image);
				}
	    		mask(show);
    		}
    	}
    }
    
    /**
     * A missing tag counts as false, so a first call with false does nothing and a first call with
     * true fades in. The view is made visible in both directions and fades over 350 ms; fillAfter
     * keeps the final alpha, so hiding is done by alpha and not by visibility.
     */
    private void mask(boolean show) {
	    if (backgroundMasklayer != null) {
	    	Boolean mask = (Boolean)backgroundMasklayer.getTag();
	    	if (mask == null) {
	    		mask = false;
	    	}
	    	if (mask != show) {
	    		backgroundMasklayer.setVisibility(View.VISIBLE);
		    	AlphaAnimation animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
				animation.setDuration(350);
				animation.setFillAfter(true);
				backgroundMasklayer.startAnimation(animation);
	    		backgroundMasklayer.setTag(show);
	    		TvLog.log(TAG, "mask:" + show, false);
	    	} else {
	    		TvLog.log(TAG, "mask show == mask:" + mask, false);
	    	}
	    } else {
	    	TvLog.log(TAG, "mask backgroundMasklayer == null", false);
	    }
    }
}
