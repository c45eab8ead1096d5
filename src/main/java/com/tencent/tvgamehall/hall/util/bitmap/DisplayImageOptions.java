/*
 * Holds options for showing an image. The options are built once through Builder and read back
 * only through getters. Calling showImageOnLoading decodes the placeholder right away and takes
 * the width and height from that bitmap, so the three values always agree. If it is never called,
 * they stay 0, 0 and null.
 */
package com.tencent.tvgamehall.hall.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片显示选项
 * 请使用Builder的build构造只读副本
 */
public final class DisplayImageOptions {
	private int imageResWidth = 0;
	private int imageResHeight = 0;
	private Bitmap mLoadingBitmap = null;
	private OnLoadBitmapListener mOnLoadBitmapListener;	
	
    /**
     * Copies each builder field by reference, so the placeholder Bitmap object is shared with the
     * builder and with every options object built from it.
     */
    private DisplayImageOptions(Builder builder) {
    	imageResWidth = builder.imageResWidth;
    	imageResHeight = builder.imageResHeight;
    	mLoadingBitmap = builder.mLoadingImgRes;
    	mOnLoadBitmapListener = builder.mOnLoadBitmapListener;
    }
    
    public int getImageResWidth() {
    	return imageResWidth;
    }
    
    public int getImageResHeight() {
    	return imageResHeight;
    }
    
    public Bitmap getLoadingImgRes() {
    	return mLoadingBitmap;
    }
    
    public OnLoadBitmapListener getOnLoadBitmapListener() {
    	return mOnLoadBitmapListener;
    }
    
    public static class Builder {
    	private int imageResWidth = 0;
    	private int imageResHeight = 0;
    	private Bitmap mLoadingImgRes = null;
    	private OnLoadBitmapListener mOnLoadBitmapListener;  
    	
    	private Context mContext;
    	
        public Builder(Context context) {
        	mContext = context;
        }

        /**
         * Decodes on the calling thread, and a later call replaces the earlier bitmap and size. If
         * the id cannot be decoded, decodeResource returns null and getWidth throws a
         * NullPointerException.
         */
        public Builder showImageOnLoading(int mImgResId) {        	
        	Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImgResId);
        	imageResWidth = bitmap.getWidth();
        	imageResHeight = bitmap.getHeight();
        	mLoadingImgRes = bitmap;
        	
            return this;
        }

        public Builder setOnLoadBitmapListener(OnLoadBitmapListener mOnLoadBitmapListener) {
            this.mOnLoadBitmapListener = mOnLoadBitmapListener;
            return this;
        }

        /** Builds configured {@link DisplayImageOptions} object */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
    
	public interface OnLoadBitmapListener {
		void onLoadFinish(Bitmap bitmap); 
	}
}
