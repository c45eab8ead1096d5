/*
 * Formats download speeds and passes finished downloads to the game signature check, then acts on
 * the result. callCheckSignature posts a check with a private listener. When the check succeeds,
 * or is cancelled because no MD5 is expected, the listener looks up the download record and
 * installs its file. The exception is a success on a TCL device outside the TCL channel, which
 * only shows a confirmation dialog. Failure and check-start callbacks do nothing.
 */
package com.tencent.tvgamehall.helper;

import android.text.TextUtils;

import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GameApkDownloadHelper {
	private String TAG = GameApkDownloadHelper.class.getSimpleName();
	/**
	 * Public static list that this file never reads or writes.
	 */
	public static ArrayList<String> downloadList = new ArrayList<String>();
	
	private GameApkDownloadHelper() {
		
	}
	
	private static class GameApkDownloadHelperHolder {
		public static final GameApkDownloadHelper instance = new GameApkDownloadHelper();
	}
	
	public static GameApkDownloadHelper getInstance() {
		return GameApkDownloadHelperHolder.instance;
	}

	/**
	 * Divides by 1024*1024 and rounds to three decimals with rounding mode 4 (half up); for
	 * example 2000000 gives 1.9073486 and then 1.907.
	 */
	public float changeDownloadSpeed(float currentSpeed) {
		float changeSpeed = 0;
        // Zero returns 0 without going through BigDecimal.
        if (currentSpeed != 0) {
        	changeSpeed =  currentSpeed / (1024 * 1024);
        	changeSpeed = new BigDecimal(changeSpeed).setScale(3, 4).floatValue();
        }
        
        return changeSpeed;
	}
	
	public void callCheckSignature(AppInfo appInfo, String filePath) {
		TvLog.log(TAG, "callCheckSignature appInfo="+appInfo, false);
		// A null appInfo skips the check, so no callback fires.
		if ( appInfo != null ){
			CheckGameSignatureHelper
					.getInstance()
					.checkSignature(appInfo, HallApplication.getApplication(),
							filePath, new CheckSignatureListener());
		}
	}
	
	private class CheckSignatureListener implements
			CheckGameSignatureHelper.ICheckSignatureUIListener {

		@Override
		public void onSuccess(String packageName) {
			AppInfo appInfo = AppManager.getInstance().getApp(packageName);
			TvLog.log(TAG, "Call AppInstallHelper to install " + packageName, false);
			// On a TCL device outside the TCL channel, success only shows a dialog, using the
			// server message or the default string; both buttons return false and no install
			// starts here.
			if ( AppHelper.isTCLTvDevice() && !AppHelper.isTCLChaneel() ) {
	            String msg = TextUtils.isEmpty(ClientDataRequester.tclInstallMsg) ? ComponentContext.getContext().getResources().getString(R.string.tclinstall_msg)
	            		: ClientDataRequester.tclInstallMsg;
	            ConfirmMouseDialogActivity.show(
	            		ComponentContext.getContext(), 
	            		ComponentContext.getContext().getString(R.string.tclinstall_title), 
	            		msg, 
	            		new OnDialogClickListener() {
							
							@Override
							public boolean onConfirmClick() {
								return false;
							}
							
							@Override
							public boolean onCancelClick() {
								return false;
							}

							public String getConfirmText() {
								return HallApplication.getApplication().getResources().getString(R.string.confirm);
							}

							@Override
							public String getCancelText() {
								return null;
							}
						});
			} else {
				// Installs only when a download record exists for the app's tv game id and has a
				// non-empty file name; the app from AppManager is used without a null check.
				TvHallDownloadInfo info = TvGameHallDownloadNewManager
						.getInstance().getTvGameHallInfo(
								appInfo.getTvGameId());
				if(info != null && !info.getmFileName().equals("")) {
					AppInstallHelper.getInstance().installApk(
						appInfo,
						appInfo.getAppName(),
						info.getmFileName(), null);
				}
			}
		}

		@Override
		public void onIntoCheckProcess(String packageName) {
		}

		@Override
		public void onFail(String packageName) {
		}

		/**
		 * Treated like a pass: an app with no expected MD5 is installed, and the TCL dialog branch
		 * never applies.
		 */
		@Override
		public void onCheckCancel(String packageName) {
			TvLog.log(TAG, "CheckSignatureListener  onCheckCancel packageName = "+packageName, false);
			
			AppInfo appInfo = AppManager.getInstance().getApp(packageName);
			TvHallDownloadInfo info = TvGameHallDownloadNewManager
					.getInstance().getTvGameHallInfo(
							appInfo.getTvGameId());
			if(info != null && !info.getmFileName().equals("")) {
				AppInstallHelper.getInstance().installApk(
					appInfo,
					appInfo.getAppName(),
					info.getmFileName(), null);
			}
		}
		
	}
 
}
