/*
 * Shows a dialog activity with a title and a QR code, hiding the QR section when the title matches
 * the update string resource. Static show and hide plus the isShow flag keep at most one launch
 * pending, as in SimpleDialogActivity. While resumed, it registers a background-service listener
 * for message type 40 and sends a state-change message. Set-state requests with target 2 then
 * close this dialog, hide SimpleButtonDialogActivity, or stop the app. The binder callback posts
 * each of these onto mHandler. onPause unregisters the listener, so these requests are acted on
 * only between onResume and onPause.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.qr.QrHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.ui.setting.ContactUsActivity;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.json.JSONException;

public class SimpleImageDialogActivity extends ActivityBase{

	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_VERSION_CODE = "VERSION_CODE";
	public static final String EXTRA_CHANNEL = "CHANNEL";
	public static final String SHOW_ACTION = "show.SimpleImageDialogActivity";
	public static final String HODE_ACTION = "hide.SimpleImageDialogActivity";
	/**
	 * Set in show before launching and cleared by hide, onNewIntent, showExit and onDestroy; while
	 * true, further show calls are dropped.
	 */
	public static boolean isShow = false; // Activity 是否显示flag

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple_image_layout);
		Intent intent = getIntent(); // 获取 Intent
		String titleString  = intent.getStringExtra(EXTRA_TITLE);
		simpleLinear = (LinearLayout) findViewById(R.id.simple_linear);
		title = (TextView)findViewById(R.id.simple_title);
		mImageView = ((ImageView) findViewById(R.id.simple_img));
		// A missing or empty title leaves the layout's own title text in place.
		if(!TextUtils.isEmpty(titleString)){
			title.setText(titleString);
		}
		// The QR image loads for any other title, null included, because TextUtils.equals(null,
		// text) is false. Only an exact match hides simpleLinear and skips the port query.
		if(!TextUtils.equals(titleString, getResources().getString(R.string.dialog_update_gall))){
			resetQRImage(mImageView);	
		}else {
			simpleLinear.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the hide action finishes the activity; other actions are ignored.
		if(intent.getAction().equals(HODE_ACTION)){
			isShow = false;
			SimpleImageDialogActivity.this.finish();
		}
	}

	public static void show(Context ctx, String title){
		TvLog.log(TAG, "show title = " + title, false);
		
		if(isShow){
			return;
		}
		isShow = true;
		
		Intent intent = new Intent();
		intent.setAction(SHOW_ACTION);
		// Leaving the extra out for an empty title makes onCreate read null, which keeps the
		// default title and still loads the QR image.
		if(null != title && title.length() > 0){
			intent.putExtra(EXTRA_TITLE, title);
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ctx, SimpleImageDialogActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * Asks the background service for the controller port and loads a QR image only when the reply
	 * parses to a positive int. The reply must be a decimal integer string for parseInt. The port
	 * only gates loading and is not part of the QR content, which is built from the version code
	 * and channel id.
	 */
	private void resetQRImage(ImageView imageView) {
		// 0: query the controller port
		String ret = BgServiceHelper.getInstance().generalInterface(0, null);
		if (null != ret) {
			int port = Integer.parseInt(ret);
			if (port > 0) {
				String qrContent = QrHelper.generateQrContent(
						-1,
						QrHelper.CodePosition.ControllerVersionError,
						Util.getVersionCode(this),
						Util.getChannelId());
				// mHandler is bound to the main thread, so the image is applied to the view on the
				// UI thread.
				QrHelper.loadQRImageToImageView(qrContent, mHandler, imageView);
			}
		}
	}

	public static void hide(Context ctx){
		if(isShow){
			isShow = false;
			Intent intent = new Intent();
			intent.setAction(HODE_ACTION);	
			intent.setClass(ctx, SimpleImageDialogActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back clears the flag and finishes through showExit, then the key still goes to the
		// default handling in super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run there.
	 * The binder callback depends on this to touch UI.
	 */
	private Handler mHandler = new Handler();
	private ImageView mImageView;
	public LinearLayout simpleLinear;
	private TextView title;

	/**
	 * Stops the whole app through HallActivityManager, not just this dialog.
	 */
	private void over() {

		TvLog.log(TAG, "over", false);
		HallActivityManager.getInstance().stopApp();
	}
	/**
	 * Clears the flag before finishing so a later show call can open the dialog again.
	 */
	private void showExit() {

		isShow = false;
		SimpleImageDialogActivity.this.finish();
	}
	
	/**
	 * Encodes subject and state with encode type 0 and sends them as message type 30 on the
	 * current UI connection id. If encoding throws JSONException, the stack trace is printed and
	 * nothing is sent.
	 */
	private void notifyStateChangePro(int mSubject, short mState){
		byte encodetype = 0;
		try {
			byte[] msg = StateChangeProtocol.RequestMsg.encode(encodetype, mSubject, mState, null);
			BgServiceHelper.getInstance().responseBgServiceMsg( UIConnectionManager.getInstance().getConnectionId(),
						30, encodetype,
						msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onGetMsg runs on a binder thread, which is why each action below is posted to mHandler
	 * rather than run directly.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(final int connection, final int msgType,
                final byte encodeType, byte[] msg, final int sequenceID, final long time)
                throws RemoteException {
            // A decode failure leaves ssrequest null, so the type-40 branch below does nothing for
            // that message.
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            TvLog.log(ActivityBase.TAG, "SetStateProtocol.RequestMsg", false);
            switch (msgType) {
                case 40:
                    {
                        // Requests for any target other than 2 are logged only by the line above
                        // and otherwise ignored.
                        if(ssrequest != null && ssrequest.mTarget == 2 ){
                            TvLog.log(ActivityBase.TAG, "SetStateProtocol.RequestMsg :"
                                    + ssrequest.mState, false);
                            switch (ssrequest.mState) {
    
                                case 2: {
    
                                    // After a 100 ms delay, hides the button dialog first and then
                                    // stops the app.
                                    mHandler.postDelayed(new Runnable() {
    
                                        @Override
                                        public void run() {
    
                                            SimpleButtonDialogActivity.hide(SimpleImageDialogActivity.this);
    
                                            SimpleImageDialogActivity.this.over();
    
                                        }
                                    }, 100);
    
                                }
                                    break;
                                case 4: {
                                    mHandler.post(new Runnable() {
    
                                        @Override
                                        public void run() {
    
                                            // State 4 closes only this dialog.
                                            SimpleImageDialogActivity.this.showExit();
                                        }
                                    });
    
                                }
                                    break;
                                case 5: {
                                    mHandler.post(new Runnable() {
    
                                        @Override
                                        public void run() {
    
                                            // State 5 hides SimpleButtonDialogActivity and leaves
                                            // this dialog open.
                                            SimpleButtonDialogActivity.hide(SimpleImageDialogActivity.this);
                                        }
                                    });
    
                                }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
            default:
                break;
            }
        }
	
	};
	
	 @Override
	 protected void onResume() {
		super.onResume();		
		// The listener is keyed by the ContactUsActivity class name, and onPause must pass the
		// same type and key to remove it.
		BgServiceHelper.getInstance().registerBgServiceListener(
	            40, ContactUsActivity.class.getName(),
	                mGameHallServiceMsgCallbackListenerStub);
		// Sent on every resume, so returning to the dialog announces subject 2, state 11 again.
		notifyStateChangePro(2, (short) 11);
	}


	@Override

	protected void onPause() {
		super.onPause();

		BgServiceHelper.getInstance().unregisterBgServiceListener(40,
				ContactUsActivity.class.getName(),
                mGameHallServiceMsgCallbackListenerStub);
	}
	
	@Override
	protected void onDestroy() {
		// Resets the flag even when the activity ends without hide or showExit.
		isShow = false;
		
		super.onDestroy();
	}
}
