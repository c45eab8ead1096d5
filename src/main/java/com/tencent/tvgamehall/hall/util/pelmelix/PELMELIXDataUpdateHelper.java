/*
 * Runs a background check-then-update of the PELMELIX SDK data and reports the end of the job
 * through a ServiceStopCallBack. checkAndUpdateTMData starts a new thread that asks UpdateManager
 * to check. A finished check passes its result to startUpdateData, which starts the update or,
 * when there is nothing to update, stops at once. Each failure, cancel, empty result and finished
 * update calls mStopService.
 */
package com.tencent.tvgamehall.hall.util.pelmelix;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.clearcache.ServiceStopCallBack;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.update.CheckResult;
import pelmelix.common.module.update.ICheckListener;
import pelmelix.common.module.update.IUpdateListener;
import pelmelix.common.module.update.UpdateInfo;
import pelmelix.common.module.update.UpdateManager;

public class PELMELIXDataUpdateHelper {

	/**
	 * Lazily created shared instance; volatile so the double-checked locking in getInstance
	 * publishes a fully constructed object.
	 */
	private static volatile PELMELIXDataUpdateHelper instance;
	private static String TAG = PELMELIXDataUpdateHelper.class.getSimpleName();
	private UpdateManager mUpdateManager;
	private ServiceStopCallBack mServiceStopCallBack;
	
	/**
	 * Only the first call's callback is kept: once the instance exists, later arguments are
	 * ignored and stop requests go to the first caller's callback.
	 */
	public static PELMELIXDataUpdateHelper getInstance(ServiceStopCallBack serviceStopCallBack) {
		if (instance == null) {
			synchronized (PELMELIXDataUpdateHelper.class) {
				if (instance == null) {
					instance = new PELMELIXDataUpdateHelper(serviceStopCallBack);
				}
			}
		}
		return instance;
	}
	
	protected PELMELIXDataUpdateHelper(ServiceStopCallBack serviceStopCallBack) {
		TvLog.log(TAG, "PELMELIXDataUpdateHelper", false);
		mServiceStopCallBack = serviceStopCallBack;
		// Fetched once and used for both the check and the update.
		mUpdateManager = ManagerCreatorC.getManager(UpdateManager.class);
	}
	
	//启动tmsdk数据的更新
	public void checkAndUpdateTMData() {
		TvLog.log(TAG, "checkAndUpdateTMData", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				TvLog.log(TAG, "checkAndUpdateTMData running", false);
				long flags = 2105344L;
				mUpdateManager.check(flags, new ICheckListener() {
					@Override
					public void onCheckStarted() {
						TvLog.log(TAG, "checkAndUpdateTMData onCheckStarted", false);
					}
					
					@Override
					public void onCheckFinished(CheckResult result) {
						TvLog.log(TAG, "checkAndUpdateTMData checkFinished, start update...", false);
						startUpdateData(result);
					}
					
					// Any check event, whatever errorCode it carries, is treated as a failure and
					// ends the job.
					@Override
					public void onCheckEvent(int errorCode) {
						TvLog.log(TAG, "checkAndUpdateTMData faild:NETWORK_ERROR", false);
						mStopService();
					}

					@Override
					public void onCheckCanceled() {
						TvLog.log(TAG, "checkAndUpdateTMData onCheckCanceled", false);
						mStopService();
					}
				});
			}
		}).start();
	}
	
	private void startUpdateData(CheckResult result) {
		TvLog.log(TAG, "startUpdateData",false);
		// A null result, a null list and an empty list all mean there is nothing to update, so the
		// else branch stops the service without calling update.
		if (result != null && result.mUpdateInfoList != null && result.mUpdateInfoList.size() > 0) {
			mUpdateManager.update(result.mUpdateInfoList, new IUpdateListener() {
				@Override
				public void onUpdateStarted() {
					TvLog.log(TAG, "startUpdateData onUpdateStarted", false);
				}
				
				// Any update event, for any item and any errorCode, stops the service; progress
				// events only log.
				@Override
				public void onUpdateEvent(UpdateInfo updateInfo, int errorCode) {
					TvLog.log(TAG, "startUpdateData NETWORK_ERROR, errorCode:" + errorCode, false);
					mStopService();
				}
				
				@Override
				public void onUpdateFinished() {
					TvLog.log(TAG, "startUpdateData onUpdateFinished", false);
					mStopService();
				}
				
				@Override
				public void onProgressChanged(UpdateInfo updateInfo, int progress) {
					TvLog.log(TAG, "startUpdateData Progress:" + progress, false);
				}
				
				@Override
				public void onUpdateCanceled() {
					TvLog.log(TAG, "startUpdateData onUpdateCanceled", false);
					mStopService();
				}
			});
		} else {
			TvLog.log(TAG, "result == null || result.mUpdateInfoList == null || result.mUpdateInfoList.size() <= 0", false);
			mStopService();
		}
		
	}
	
	/**
	 * Single exit point of the job: every terminal branch above comes here to notify the callback
	 * given at construction.
	 */
	private void mStopService() {
		TvLog.log(TAG, "mStopService", false);
		mServiceStopCallBack.callStopService();
	}
}
