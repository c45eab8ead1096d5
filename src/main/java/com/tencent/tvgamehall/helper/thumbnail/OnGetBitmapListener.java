/*
 * Listener for asynchronously loaded thumbnails with transfer ID and bitmap result.
 */
package com.tencent.tvgamehall.helper.thumbnail;

import android.graphics.Bitmap;

public interface OnGetBitmapListener { // 异步加载图片监听器
	public void onGetThumbnail(int nTransID, boolean bGetSucc, String sUrl, Bitmap bmp);
}
