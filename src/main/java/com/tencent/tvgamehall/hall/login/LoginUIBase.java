/*
 * Base for login screens: it swaps fragments in a container view, turns raw QR image bytes into
 * bitmaps and sends state messages through the background service. QR bytes go to a thread-pool
 * task that decodes them into mQrCodeImgMap, keyed by the account type's int value. A UI-thread
 * step then reads the bitmap for that type and hands it to the subclass through setQrCodeBitmap.
 * onActivityDestroy recycles every stored bitmap and sets the map to null under the same lock the
 * decoder uses. The decode task and the UI step both check for that null, so work that finishes
 * after destruction is dropped.
 */
package com.tencent.tvgamehall.hall.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.NormalThreadPool;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.helper.threadpool.TaskStateListener;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public abstract class LoginUIBase {
	private static final String TAG = "LoginUIBase";
	
	protected Activity mActivity;
	protected FragmentManager mFragmentManager;
	protected int mFragmentContainerViewId;
	/**
	 * Set to null by onActivityDestroy; every later access checks for null first. A new decode for
	 * the same type replaces its entry.
	 */
	protected ConcurrentHashMap<Integer, Bitmap> mQrCodeImgMap = new ConcurrentHashMap<Integer, Bitmap>();
	
	public LoginUIBase(Activity activity, int fragmentContainerViewId) {
		mActivity = activity;
		mFragmentManager = activity.getFragmentManager();
		mFragmentContainerViewId = fragmentContainerViewId;
		// The container background is set once here, so each fragment swapped in later shows over
		// it.
		GameHallUtil.setNetworkBackground(mActivity.findViewById(mFragmentContainerViewId), mActivity);
	}
	
	protected void replaceFragment(Fragment fragment,boolean addToStack){
		replaceFragment(fragment, addToStack, false);
	}

	protected void replaceFragment(Fragment fragment,boolean addToStack ,boolean anim) {
		TvLog.log(TAG, "replaceFragment",false);
		if(fragment!=null){
			// Makes the container visible again before showing the fragment; a null fragment
			// leaves the screen unchanged.
			mActivity.findViewById(mFragmentContainerViewId).setVisibility(View.VISIBLE);
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			if(anim){
				setFragmentCustomAnimation(ft);
			}
	        ft.replace(mFragmentContainerViewId,fragment);
	        if(addToStack){
	        	ft.addToBackStack(null);
	        }
	        // Allows the replace to go through even after the activity has saved its state, in
	        // which case the change is not restored with that state.
	        ft.commitAllowingStateLoss();
		}
	}
	
	protected abstract void setQrCodeBitmap(Constant.AccountType accountType, Bitmap bitmap);
	
	public void onActivityDestroy() {
		// Shares the lock taken by DecodeQrCodeRunnable, so a decode cannot store a bitmap while
		// the map is being recycled and set to null.
		synchronized (this) {
			Collection<Bitmap> bitmaps = mQrCodeImgMap.values();
			for(Bitmap bmp:bitmaps){
				if(bmp!=null){
					bmp.recycle();
				}
			}
			mQrCodeImgMap.clear();
			mQrCodeImgMap=null;
		}
	}
	
	/**
	 * Does nothing here; it is called only when replaceFragment is asked for animation, so
	 * subclasses can override it to add transitions.
	 */
	public void setFragmentCustomAnimation(FragmentTransaction ft){
	}

	public void updateQrCodeImage(Constant.AccountType accountType, byte[] qrImgBuf){
		if(qrImgBuf!=null && accountType!= Constant.AccountType.ACCOUNT_NONE ){
			decodeQrCodeImg(accountType, qrImgBuf);
		}else{
			TvLog.logErr(TAG, "updateQrCodeImage qrImgBuf=null", true);
		}
	}
	private void decodeQrCodeImg(Constant.AccountType accountType, byte[] qrImgBuf) {
		// The account type is passed as the task's user data and comes back as userData in
		// onTaskFinish, where it is cast back to pick the map entry.
		NormalThreadPool.getInstance().post(new TaskStateListener() {
			
			@Override
			public void onTaskStop(Object userData, Throwable t) {
				TvLog.log(TAG, "decodeQrCodeImg onTaskBegin", false);
			}
			
			@Override
			public void onTaskFinish(final Object userData) {
				TvLog.log(TAG, "decodeQrCodeImg onTaskFinish", false);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mQrCodeImgMap!=null){
							Constant.AccountType type = (Constant.AccountType) userData;
							TvLog.log(TAG, "decodeQrCodeImg type=" + type, false);
							if(type != Constant.AccountType.ACCOUNT_NONE){
								// If the decode failed, nothing was stored and setQrCodeBitmap
								// receives null for that type.
								Bitmap bmp = mQrCodeImgMap.get(type.getValue());
								setQrCodeBitmap(type, bmp);
							}
						}
					}
				});
			}
			
			@Override
			public void onTaskBegin(Object userData) {
				TvLog.log(TAG, "decodeQrCodeImg onTaskBegin", false);
			}
		}, new DecodeQrCodeRunnable(accountType,qrImgBuf), accountType);
	}
	
	private class DecodeQrCodeRunnable implements Runnable{
		private byte[] mQrImgBuf;
		private Constant.AccountType mAccountType;
		
		public DecodeQrCodeRunnable(Constant.AccountType accountType, byte[] qrImgBuf) {
			this.mAccountType = accountType;
			this.mQrImgBuf = qrImgBuf;
		}

		@Override
		public void run() {
			// This first check skips decoding after destruction; the check inside the lock covers
			// destruction that happens while decoding.
			if(mQrCodeImgMap!=null){
				TvLog.log(TAG, "DecodeQrCodeRunnable", false);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.outWidth=300;
				opts.outHeight=300;
				Bitmap bitmap=BitmapFactory.decodeByteArray(mQrImgBuf, 0, mQrImgBuf.length,opts);
				// A file that does not decode gives null, which a ConcurrentHashMap refuses.
				if (bitmap != null) {
					synchronized (LoginUIBase.this) {
						if (mQrCodeImgMap != null) {
							mQrCodeImgMap.put(mAccountType.getValue(), bitmap);
						} else {
							// The map was cleared during decoding, so the new bitmap is recycled
							// here because nothing else holds it.
							bitmap.recycle();
						}
					}
				}
			}
		}
		
	}
	/**
	 * 通知Game Hall Controller 启动QQ或WX
	 */
	protected void notifyStartQQorWX(Constant.AccountType accountType) {
		TvLog.log(TAG, "notifyStartQQorWX type=" + accountType, false);
		// The state is 15 for QQ and 16 for WX; any other type returns without sending anything.
		short state;
		if(accountType == Constant.AccountType.ACCOUNT_QQ){
			state = 15;
		}else if(accountType == Constant.AccountType.ACCOUNT_WX){
			state = 16;
		}else{
			return ;
		}
		try {
			TvLog.log(TAG, "notifyStartQQorWX state="+state, false);
			byte encodetype = 0;
			// If encoding throws a JSONException, it is logged and no message is sent.
			byte[] msg = SetStateProtocol.RequestMsg
					.encode(encodetype,3, state,null);
			BgServiceHelper.getInstance().responseBgServiceMsg(
					UIConnectionManager.getInstance().getConnectionId(),
					40, encodetype, msg);
		} catch (JSONException e) {
			TvLog.log(TAG, "notifyStartQQorWX error!",false);
			e.printStackTrace();
		}
		
	}
	/**
	 * 通知game hall controller, 取消二维码图片消息
	 */
	protected void notifyReturnHallController() {
		try {
			TvLog.log(TAG, "notifyReturnHallController", false);
			byte encodetype = 0;
			byte[] msg = SetStateProtocol.RequestMsg
					.encode(encodetype,3, (short) 17,null);
			BgServiceHelper.getInstance().responseBgServiceMsg(
					UIConnectionManager.getInstance().getConnectionId(),
					40, encodetype, msg);
		} catch (JSONException e) {
			TvLog.log(TAG, "notifyStartQQorWX error!",false);
			e.printStackTrace();
		}
		
	}

	public void hideUi() {
		TvLog.log(TAG, "hideFragment",false);
		ViewGroup v = (ViewGroup)mActivity.findViewById(mFragmentContainerViewId);
		if(v!=null){
			// This empties the container but leaves it visible; replaceFragment sets visibility
			// again before adding the next fragment.
			v.removeAllViews();
		}
	}
}
