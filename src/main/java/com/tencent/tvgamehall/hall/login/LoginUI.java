/*
 * Drives QR-code login for QQ and WX. The constructor shows the QQ QR fragment, registers the
 * callback and starts login for both account types at once. Each QR image path is read into bytes
 * and passed to updateQrCodeImage, which decodes it off the UI thread before the fragment gets it.
 * Success opens the "com.tencent.tvgamehall.percenter" screen and closes this activity. Failure
 * shows a toast only if the failed type is the current one, then restarts login for that type so a
 * fresh QR code is fetched. onActivityDestroy undoes the registration and stops login before the
 * base class frees the bitmaps.
 */
package com.tencent.tvgamehall.hall.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.login.LoginCallback;
import com.tencent.tvgamehall.hall.login.fragment.GameQqQrFragment;
import com.tencent.tvgamehall.hall.login.fragment.GameQrFragmentBase;
import com.tencent.tvgamehall.hall.login.fragment.GameWxQrFragment;
import com.tencent.tvgamehall.hall.login.fragment.QrFragmentBase;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.LoginUtil;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

public class LoginUI extends MultiLoginUI {
	private static final String TAG = "LoginUI";

	private LoginCallback mLoginCallback = new LoginCallback() {
		@Override
		public void onLogout() {
		}
		@Override
		public void onLoginResult(final int accountType, final LoginInfo loginInfo,
				final int errCode, final String errMsg) {
			TvLog.log(TAG,"onLoginResult errCode="+errCode+" accountType="+accountType,false);
			// An errCode of 0 means success; any other value takes the retry path.
			if(errCode==0){
				Intent i = new Intent("com.tencent.tvgamehall.percenter");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				mActivity.startActivity(i);
				mActivity.finish();
			}else {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Login runs for both types at once, so a failure on the type that is not
						// shown is retried without a toast.
						if(mCurrentAccountType!=null&&mCurrentAccountType.getValue()==accountType){
							Util.ShowToast(mActivity, "登录失败，请重试");
						}
						// 登录失败，重新呼出QR显示
						if(accountType==Constant.AccountType.ACCOUNT_QQ.getValue()){
							TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_QQ);
						}else if(accountType == Constant.AccountType.ACCOUNT_WX.getValue()) {
							TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_WX);
						}
					}
				});
			}
		}

		@Override
		public void onGetQrCode(final int accountType, final String qrcodeImgPath,
				final int errCode, final String erMsg) {
			TvLog.log(TAG,"onGetQrCode errCode="+errCode+" accountType="+accountType+" erMsg="+erMsg,false);
			// A null buffer or an ACCOUNT_NONE type is only logged by updateQrCodeImage, so the QR
			// image stays as it is.
			updateQrCodeImage(Constant.AccountType.valueOf(accountType), LoginUtil.readFile(qrcodeImgPath));
		}
	};
	
	public LoginUI(Activity activity, int fragmentContainerViewId) {
		super(activity, fragmentContainerViewId);
		showQrScanFragment(Constant.AccountType.ACCOUNT_QQ, false);
		// The callback is registered before either login request, so results from both reach this
		// object.
		TvLoginFgHelper.getInstance().addLoginResultListener(mLoginCallback);
		TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_QQ);
		TvLoginFgHelper.getInstance().login(false, Constant.AccountType.ACCOUNT_WX);
	}
	
	@Override
	protected QrFragmentBase createQrFragment(Constant.AccountType accountType) {
		TvLog.log(TAG, "showQrScanFragment accountType="+accountType,false);
		GameQrFragmentBase fragment = null;
		if(accountType == Constant.AccountType.ACCOUNT_QQ){
			fragment =new GameQqQrFragment();
		}else if(accountType == Constant.AccountType.ACCOUNT_WX ){
			fragment =new GameWxQrFragment();
		}
		if(fragment!=null){
			fragment.setSwitchToQrFragmentListener(this);
		}
		// Any type other than QQ or WX gives null.
		return fragment;
	}

	@Override
	public void onActivityDestroy() {
		// 移除回调
		TvLoginFgHelper.getInstance().removeLoginResultListener(mLoginCallback);
		
		// 停止获取二维码，登录等
		TvLoginFgHelper.getInstance().stopLogin();
		
		// Tells the controller to drop the QR image before the base class recycles the bitmaps and
		// nulls the map; decodes that finish after this are then discarded.
		notifyReturnHallController();
		super.onActivityDestroy();
	}

	@Override
	protected boolean isEnableSwitchFragment() {
		return true;
	}
}
