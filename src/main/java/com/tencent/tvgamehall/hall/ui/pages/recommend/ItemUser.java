/*
 * Recommend-page tile for the user. When logged in it shows the nickname and a round avatar;
 * otherwise it shows a default icon and "登录". updateData draws the current state and registers
 * loginResultListener, which redraws the tile after a successful login or a logout;
 * onFragmentDistory unregisters it. Avatars come from ThumbnailManager and are cropped on
 * NormalThreadPool. They are then set through a main-looper Handler, so bitmap work stays off the
 * UI thread while view changes happen on it.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.NormalThreadPool;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

public class ItemUser extends RecommendItemModeCtrl{
	final String TAG = "ItemUser";
	
	/**
	 * Thumbnail callback that ignores transID and the success flag; changeBitmap drops a null
	 * bitmap.
	 */
	OnGetBitmapListener listener = new OnGetBitmapListener(){

		@Override
		public void onGetThumbnail(int transID, boolean isSuccess, String url,
				Bitmap bmp) {
			changeBitmap(bmp);
		}
	};
	
	TvLoginFgHelper.ITvLoginResultListener loginResultListener = new TvLoginFgHelper.ITvLoginResultListener(){
		@Override
		 public void onLoginResult(boolean userCanceled, int errCode){
			 TvLog.log(TAG, "onLoginResult userCanceled:"+userCanceled+" errCode:"+errCode, false);
			 // Only a login that was not canceled and has error code 0 refreshes the tile, and the
			 // refresh is posted rather than run inside the callback.
			 if(userCanceled == false && errCode == 0){
				handler.post(new Runnable(){
					public void run(){
						onLogin();
					}
				});
			 }
		 }
		 
		 public void onGetQrCode(int errCode, String access_token, byte[] qrImg){
			 TvLog.log(TAG, "onGetQrCode", false);
		 }

		 public void onLoginResult(int errCode, String errMsg){
			 TvLog.log(TAG, "onLoginResult errCode:"+errCode+" errMsg:"+errMsg, false);
			 if(errCode == 0){
				// View.post queues onLogin on the UI thread, where textView may be changed.
				post(new Runnable(){
					public void run(){
						onLogin();
					}
				});
			 }
		 }
		 public void onGetGameToken(long appid, String gameToken, String openId, String openKey){
			 TvLog.log(TAG, "onGetGameToken", false);
		 }
		 
		 public void onLogout(){
			 TvLog.log(TAG, "onLogout", false);
			 post(new Runnable(){
				public void run(){
					doLogout();
				}
			 });
		 }
	};
	
	public ItemUser(Context context) {
		super(context, ViewMode.USER);
		
		setViewRect(ViewModeInfo.VIEW_MODE_0_RECT.width, ViewModeInfo.VIEW_MODE_0_RECT.height);
		initUI();
	}
	
	protected void initUI() {
		TvLog.log(TAG, "initUI", false);
	}
	
	@Override
	public void updateData(RecommendInfo data) {
		super.updateData(data);
		if(data != null) {
			TvLog.log(TAG, "updateData data:"+data, false);
			info = data;
			if(TvLoginFgHelper.getInstance().isLogined()){
				textView.setText(TvLoginFgHelper.getInstance().getNick());
				String url = TvLoginFgHelper.getInstance().getImgUrl();
				if(url != null && url.length() > 0){
					// getThumbnail2 may return a bitmap at once; a null result is only logged by
					// changeBitmap, so the current image stays.
					Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(url, listener);
					changeBitmap(bitmap);
				}
			}else{
				imageView.setImageResource(R.drawable.user);
				textView.setText("登录");
			}

			// The listener is registered on each non-null update, even while logged out, so that
			// later login and logout events reach this tile until onFragmentDistory removes it.
			TvLoginFgHelper.getInstance().addLoginResultListener(loginResultListener);
		}
	}

	@Override
	public void onFragmentDistory() {
		TvLog.log(TAG, "onFragmentDistory", false);
		TvLoginFgHelper.getInstance().removeLoginResultListener(loginResultListener);
		super.onFragmentDistory();
	}
	
	@Override
	protected void onAttachedToWindow() {
		TvLog.log(TAG, "onAttachedToWindow", false);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		TvLog.log(TAG, "onDetachedFromWindow", false);
		super.onDetachedFromWindow();
		
	}
	
	 private void onLogin() {
		 TvLog.log(TAG, "onLogin", false);
		 if(TvLoginFgHelper.getInstance().isLogined()){
			textView.setText(TvLoginFgHelper.getInstance().getNick());
			
			String url = TvLoginFgHelper.getInstance().getImgUrl();
			if(url != null && url.length() > 0){
				Bitmap bitmap = ThumbnailManager.getInstance().getThumbnail2(url, listener);
				// Unlike updateData, this path passes on no null bitmap; a ready one goes through
				// the listener, so both paths end in changeBitmap.
				if(bitmap != null){
					listener.onGetThumbnail(0, true, url, bitmap);
				}
			}
		 }
	}
	
	private void changeBitmap(Bitmap bmp) {
		TvLog.log(TAG, "changeBitmap null:"+(bmp == null), false);
		if(bmp != null){
			final Bitmap bitmap = bmp;
			// The circle crop allocates and draws a new bitmap, so it runs on the pool thread;
			// setIcon then hands the result back to the main looper.
			NormalThreadPool.getInstance().post(null, new Runnable(){

				@Override
				public void run() {
					Bitmap bit = ItemUser.getCircleBitmap(bitmap);
					setIcon(bit);
				}
				
			}, null);
		}else{
			TvLog.log(TAG, "changeBitmap null", false);
		}

	}

	private void setIcon(Bitmap bitmap) {
		TvLog.log(TAG, "setIcon null:"+(bitmap == null), false);
		if(bitmap != null) {
			final Bitmap b = bitmap;
			// A main-looper Handler is needed here because the caller runs on the pool thread, and
			// the ImageView may only be changed on the UI thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){

				@Override
				public void run() {
					TvLog.log(TAG, "setImageBitmap", false);
					imageView.setImageBitmap(b);
				}
				
			});
		}else{
			TvLog.log(TAG, "setIcon null", false);
		}

	}

	
	private void doLogout() {
		 TvLog.log(TAG, "onLogout private", false);
		 textView.setText("登录");
		 TvLog.log(TAG, "onLogout private textView.text = " + textView.getText(), false);
		 TvLog.log(TAG, "onLogout private imageView(pre) = " + imageView.getDrawable(), false);
		 // This is reached through post from onLogout, so these view calls run on the UI thread.
		 imageView.setImageDrawable(getResources().getDrawable(R.drawable.user));
		 TvLog.log(TAG, "onLogout private imageView(after) = " + imageView.getDrawable(), false);
		 
	}

	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		if(bitmap == null) {
			return null;
		}
		
		Bitmap output = bitmap;
		try{
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			// Despite its name, this is the side of the largest centred square: 200x120 gives 120,
			// and the source square then spans x 40 to 160.
			int radius = Math.min(bitmapHeight, bitmapWidth);
			output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
	
			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, radius, radius);
	
			final RectF rectF = new RectF(new Rect(0, 0, radius, radius));
			// The division is done in integers before widening: a side of 120 gives 60.0, a full
			// circle, while 121 also gives 60.0, just under half.
			final float roundPx = radius / 2;
	
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// 画圆角
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// SRC_IN keeps the bitmap drawn next only where the black circle is already opaque, so
			// the corners stay transparent.
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
	
			// 盖着去画减掉的那部分图像
			canvas.drawBitmap(
					bitmap,
					new Rect((bitmapWidth - radius) / 2,
							(bitmapHeight - radius) / 2,
							(bitmapWidth - radius) / 2 + radius,
							(bitmapHeight - radius) / 2 + radius),
					rect, paint);
		}catch(Exception e){
			// Any exception, such as createBitmap rejecting a zero-sized side, falls back to the
			// uncropped bitmap.
			output = bitmap;
		}
		return output;
	}

}
