/*
 * Shows a push message as a small overlay window in the bottom-right corner of the screen, then
 * stops the service ten seconds later; onDestroy removes the overlay. onStartCommand reads a
 * serialized PushMsgInfo from the intent. A type-1 message with an image URL first gets its
 * thumbnail through ThumbnailManager, either from the return value or from the callback, and
 * stores it in logoBitmap before building the view; any other message builds the view at once. The
 * static isShowDialog flag is set after the view is added and cleared by the delayed stop, and
 * messages that arrive while it is set are dropped, not queued.
 */
package com.tencent.tvgamehall.bgservice.pushservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.data.PushMsgInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.XGPushShowLayout;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

public class XGShowTipsService extends Service{
	
    private final String TAG = XGShowTipsService.class.getSimpleName();
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	/**
	 * Static, so it is shared by every instance: true from a successful addView until the
	 * ten-second timer fires.
	 */
	public static boolean isShowDialog = false;
	private XGPushShowLayout pushShowLayout;
	private TextView showPushTitle;
	private TextView showPushMessage;
	private ImageView logoImageView;
	private ImageView pushFlagImg;
	public Bitmap logoBitmap;
	/**
	 * Created when the service is constructed, which happens on the main thread, so the delayed
	 * stop runnable also runs there.
	 */
	private Handler handler = new Handler();
	@Override  
    public void onCreate() {  
        super.onCreate();  
		TvLog.log(TAG, "onCreate()", false);
    }  

	@Override
	public IBinder onBind(Intent intent) {
		TvLog.log(TAG, "onBind()", false);
		return null;
	}
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
	    if (intent != null) {
	        PushMsgInfo pushMsgInfo = (PushMsgInfo) intent.getSerializableExtra("pushMsgInfo");
	        if (pushMsgInfo == null) {
                // Nothing is shown and no stop timer is scheduled, so the service keeps running
                // after this return.
                return 0;
            }
	        String text = pushMsgInfo.getMessage();
	        String tilte = pushMsgInfo.getTitle();
	        TvLog.log(TAG, "onStartCommand text="+text + "   tilte=" +tilte + "  isShowDialog = "+isShowDialog, false);
			try {
				if (!isShowDialog) {
					// Only type 1 with a non-empty image URL takes the thumbnail path; type 1
					// without a URL shows the default logo.
					if (pushMsgInfo.getMsgType() == 1 && !TextUtils.isEmpty(pushMsgInfo.getImgUrl())) {
						setDetailImage(pushMsgInfo);
					}else {
						createFloatView(pushMsgInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				TvLog.logErr(TAG, e.toString(), true);
			}
		}
	    return super.onStartCommand(intent, flags, startId);
	}
	private void setDetailImage(final PushMsgInfo msgInfo){

		TvLog.log(TAG, "setDetailImage msgInfo.getImgUrl() = "+msgInfo.getImgUrl(), false);
		if (!TextUtils.isEmpty(msgInfo.getImgUrl())) {

				// A non-null return is treated as a cache hit; otherwise the listener stores the
				// bitmap and builds the view later. It does this even when success is false, and a
				// null bitmap makes createFloatView fall back to the default logo.
				Bitmap cached = ThumbnailManager.getThumbnail(msgInfo.getImgUrl(), new OnGetBitmapListener() {

					@Override
					public void onGetThumbnail(int requestId, boolean success, String pic_url,
							Bitmap thumbnailBitmap) {
						TvLog.log(TAG, "setDetailImage getThumbnail isSuccess = "+success + ", bmp =" + thumbnailBitmap, false);
						logoBitmap = thumbnailBitmap;
						createFloatView(msgInfo);
					}
				});
				if (cached != null) {
					logoBitmap = cached;
					createFloatView(msgInfo);
				}
		}
	}
	/**
	 * 显示推送消息悬浮窗
	 */
	private void createFloatView(PushMsgInfo pushMsgInfo) {
		
		// Both title and message must be non-empty; otherwise nothing is reported or shown, and
		// isShowDialog stays false.
		if (pushMsgInfo == null || TextUtils.isEmpty(pushMsgInfo.getTitle()) ||
				TextUtils.isEmpty(pushMsgInfo.getMessage())) {
			return;
		}
		TLogReporter.reportTvEvent(TLogReporter.TVEvent.ReceivePushShow.getValue(), "NULL", "NULL", "NULL");
		TvLog.log(TAG, "createFloatView()", false);

		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// TYPE_PHONE draws above other applications and needs the system overlay permission.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_TOUCHABLE passes all touches through to the windows below, so the tip never
		// takes input.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// x and y are offsets from the bottom-right corner given by gravity, so zero pins the
		// window to that corner.
		wmParams.x = 0;
		wmParams.y = 0;
		// Window width and height come from integer resources and are read as pixels by
		// LayoutParams.
		int widht = getResources().getInteger(R.integer.push_show_wmParamsX);
		int height = getResources().getInteger(R.integer.push_show_wmParamsY);

		wmParams.width = widht;
		wmParams.height = height;

		TvLog.log(TAG," wmParams.width ="+wmParams.width + "  wmParams.height = "+wmParams.height, false);

		LayoutInflater inflater = LayoutInflater.from(getApplication());     
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.showpush_layout, null); 
		pushShowLayout = (XGPushShowLayout) mFloatLayout.findViewById(R.id.showpush_linear);
		logoImageView = (ImageView) mFloatLayout.findViewById(R.id.push_game_img);
		pushFlagImg = (ImageView) mFloatLayout.findViewById(R.id.push_flag_igm);
		// Type 2 gets the system badge; every other type gets the recommend badge.
		if (pushMsgInfo.getMsgType() == 2) {
			pushFlagImg.setBackgroundResource(R.drawable.push_system_img1);
		}else {
			pushFlagImg.setBackgroundResource(R.drawable.push_recommend_img);
		}
		// The downloaded thumbnail is used only for type 1; any other case, or a null bitmap, uses
		// the bundled image.
		if (pushMsgInfo.getMsgType() == 1 && logoBitmap != null) {

			Drawable imagebakground  = new BitmapDrawable(this.getResources(), logoBitmap);
			logoImageView.setBackgroundDrawable(imagebakground);
		}else {
			logoImageView.setBackgroundResource(R.drawable.push_image);
		}
		pushShowLayout.setPushMsgInfo(pushMsgInfo);
		showPushTitle = (TextView) mFloatLayout.findViewById(R.id.showpush_title_tv);
		
		showPushTitle.setText(pushMsgInfo.getTitle());
		TextPaint tp = showPushTitle.getPaint();
		tp.setFakeBoldText(true);
		showPushMessage = (TextView) mFloatLayout.findViewById(R.id.showpush_message_tv);
		showPushMessage.setText(pushMsgInfo.getMessage());
		
		// If addView throws, the next two steps are skipped, so isShowDialog stays false and no
		// stop is scheduled.
		mWindowManager.addView(mFloatLayout, wmParams);  
		mFloatLayout.setFocusable(true);
		isShowDialog = true;
		stopFloatLayout();

	}
	/**
	 * 该方法可能会导致字符串出现乱码
	 * */
	public String interceptStr(String textStr, int strLength){
		if(TextUtils.isEmpty(textStr)){
			return "";
		}
		// Text shorter than strLength is returned unchanged. Text of equal or greater length is
		// cut to strLength characters and "..." is appended; for example "abcd" with 4 becomes
		// "abcd...", and "abcdef" with 4 also becomes "abcd...".
		return textStr.length() < strLength ? textStr:textStr.substring(0, strLength)+"...";
	}
	
	public void stopFloatLayout(){
		TvLog.log(TAG, "10s stopFloatLayout", false);
		// Posts a new runnable that fires after 10,000 ms; earlier posts are not cancelled.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {        
				TvLog.log(TAG, " 10s stopService and removeView", false);
				// The timeout event is reported only if the tip is still marked as shown; stopSelf
				// then leads to onDestroy, which removes the view.
				if(isShowDialog){
					TLogReporter.reportTvEvent(TLogReporter.TVEvent.PushTimeOutDisView.getValue(), "NULL", "NULL", "NULL");
				}
				isShowDialog = false;
				stopSelf();
			}
		}, 1000*10);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		TvLog.log(TAG, "onDestroy()", false);
		// mFloatLayout is null when no view was ever built; it is non-null only after
		// createFloatView has also set mWindowManager.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
	
}
