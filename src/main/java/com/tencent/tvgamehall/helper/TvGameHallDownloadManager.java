/*
 * Singleton download manager for the hall that layers on the base manager. startDownloadTask calls
 * the base start, records each URL whose start succeeded, reports download or update statistics
 * and adds the package to GameApkDownloadHelper.downloadList. Its callback listener posts every
 * task event to GameApkDownloadHelper on mDownloadHandler and also passes it to the base listener.
 * Completions and failures remove URLs from the record; once the record is empty and
 * DownloadService is running, the manager unbinds from it. Signature checks after completion run
 * only for URLs in the record.
 */
package com.tencent.tvgamehall.helper;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.download.multiplex.TvGameDownloadManagerBase;
import com.tencent.commonsdk.download.multiplex.download.DownloadTask;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TvGameHallDownloadManager extends TvGameDownloadManagerBase {
	private String TAG = TvGameHallDownloadManager.class.getSimpleName();
	
	/**
	 * URLs of downloads started through this manager; added on the caller's thread of
	 * startDownloadTask and removed inside runnables posted to mDownloadHandler.
	 */
	private HashSet<String> mStartDownloadGameRecord = new HashSet<String>();

	/**
	 * 构造方法
	 * 
	 */
	private TvGameHallDownloadManager() {
		mListener = new TvGameHallDownloadCallBackListener();
	}
	/**
	 * 获取实例
	 * 
	 */
	private static class TvGameHallDownloadManagerHolder {
		/**
		 * The JVM initializes the holder class once, on the first getInstance call, so one
		 * instance is created lazily.
		 */
		public final static TvGameHallDownloadManager instance = new TvGameHallDownloadManager();
	}

	public static TvGameHallDownloadManager getInstance() {
		return TvGameHallDownloadManagerHolder.instance;
	}

	@Override
	public boolean startDownloadTask(String url, String folderPath,
			String fileName, TvGameDownloadObserver downloadObserver) {
		TvLog.log(TAG, "url = " +url + "  folderPath = " + folderPath +"  fileName = "+ fileName+ "   downloadObserver = " +downloadObserver, false);
		boolean result = super.startDownloadTask(url, folderPath, fileName,
				downloadObserver);
		
		// A null AppInfo skips all statistics and the downloadList entry, but the URL is still
		// recorded.
		AppInfo mAppInfo = AppManager.getInstance().getAppInfo(url);
		TvLog.log(TAG, "startDownloadTask result = " +result, false);
		// A repeated start is only logged; the set keeps one entry, so a single completion or
		// failure clears it.
		if(mStartDownloadGameRecord.contains(url)) {
			TvLog.log(TAG, "StartDownloadGameRecord has contain " + url, false);
		}
		// The URL is recorded only when super returned true. It is removed by a completion or a
		// failure for that URL.
		if (result) {
			mStartDownloadGameRecord.add(url);
		}
		TvLog.log(TAG, "mStartDownloadGameRecord's size is " + mStartDownloadGameRecord.size(), false);
		
		if (mAppInfo != null && result) {
			String gameName = mAppInfo.getAppName();
			String tvGameID = Long.toString(mAppInfo.getTvGameId());
			String gameVersion = Integer.toString(mAppInfo.getVersionCode());
			Map<String, String> param1 = new HashMap<String, String>();
			param1.put("GameName", gameName);
			StatisticsReporter.getInstance().reportEvent("DownloadGame", true, -1, -1, param1, true);

			boolean isUpdate = false ;
			// An already installed app is reported as UpdateGame, otherwise as DownloadGame.
			if (mAppInfo.isInstalled) {
				isUpdate = true;
			}
			if (!isUpdate) {
				TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.DownloadGame.getValue(),
						gameName, tvGameID, gameVersion, 0,
						"NULL");
			} else {
				TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.UpdateGame.getValue(),
						mAppInfo.getAppName(),
						Long.toString(mAppInfo.getTvGameId()),
						Integer.toString(mAppInfo.getVersionCode()), 0, "NULL");
			}
			GameApkDownloadHelper.downloadList.add(mAppInfo.getPackageName());
		}

		return result;
	}

	// ------------------------CallBackListener----------------------------------

	private class TvGameHallDownloadCallBackListener extends TvGameDownloadCallBackListener {

		@Override
		public void onTaskStart(final DownloadTask taskInfo)
				throws RemoteException {
			// The helper sees the event later on the handler's thread, while super runs right away
			// on the calling thread.
			mDownloadHandler.post(new Runnable() {
				@Override
				public void run() {
					GameApkDownloadHelper.getInstance().onTaskStart(taskInfo);
				}
			});

			super.onTaskStart(taskInfo);
		}

		@Override
		public void onTaskProcess(final DownloadTask taskInfo)
				throws RemoteException {
			mDownloadHandler.post(new Runnable() {
				@Override
				public void run() {
					GameApkDownloadHelper.getInstance().onTaskProcess(taskInfo);
				}
			});

			super.onTaskProcess(taskInfo);
		}

		@Override
		public void onTaskFailed(final DownloadTask taskInfo)
				throws RemoteException {
			mDownloadHandler.post(new Runnable() {
				@Override
				public void run() {
					GameApkDownloadHelper.getInstance().onTaskFailed(taskInfo);
				}
			});

			super.onTaskFailed(taskInfo);
			// Removing the URL may leave the record empty and unbind the service.
			releaseRecord(taskInfo.getTaskUrl());

		}

		@Override
		public void onTaskComplete(final DownloadTask taskInfo) throws RemoteException {
			 // Folder and name are joined without a separator, so the folder path must end with
			 // one. If the file is missing, super.onTaskComplete is skipped and only the URL record is released.
			 String filePath = taskInfo.getFileFolderPath()
					+ taskInfo.getFileName();
			 File downloadFile = new File(filePath);
			 if(downloadFile.exists()){
				 // Handler.post runs runnables in posting order, so the helper's onTaskComplete
				 // runs before the signature check posted below.
				 mDownloadHandler.post(new Runnable() {
					@Override
					public void run() {
						GameApkDownloadHelper.getInstance().onTaskComplete(taskInfo);
					}
				});

				 super.onTaskComplete(taskInfo);
				 
				mDownloadHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only downloads started through this manager have their signature
						// checked.
						if(mStartDownloadGameRecord.contains(taskInfo.getTaskUrl())) {
							GameApkDownloadHelper.getInstance().callCheckSignature(taskInfo);
						}
						mStartDownloadGameRecord.remove(taskInfo.getTaskUrl());
						TvLog.log(TAG, "mStartDownloadGameRecord's size is " + mStartDownloadGameRecord.size(), false);
						// Example: record {A, B}; A completes, leaving {B}, so no unbind; B then
						// fails, releaseRecord empties the record and unbinds if the service is
						// running.
						if (mStartDownloadGameRecord.size() == 0) {
							boolean isServiceRun = Util.isServiceRunning(HallApplication.getApplication(), "com.tencent.commonsdk.download.multiplex.DownloadService");
							TvLog.log(TAG, " isServiceRun = " + isServiceRun, false);
							if(isServiceRun){
								try {
									TvGameHallDownloadManagerHolder.instance.unbindService(HallApplication.getApplication());
								} catch (IllegalArgumentException e) {
									TvLog.log(TAG, "unbindService Error IllegalArgumentException :" + Log.getStackTraceString(e),
											false);
								}
							}
						}
					}
				});
			 } else {
				 releaseRecord(taskInfo.getTaskUrl());
			 }
		}

		@Override
		public void onTaskExtEvent(final DownloadTask taskInfo)
				throws RemoteException {
			mDownloadHandler.post(new Runnable() {
				@Override
				public void run() {
					GameApkDownloadHelper.getInstance()
							.onTaskExtEvent(taskInfo);
				}
			});

			super.onTaskExtEvent(taskInfo);
		}

		/**
		 * Unlike the completion path, unbinding here also requires that the URL was actually in
		 * the record, so events for unrecorded URLs never unbind.
		 */
		private void releaseRecord(final String url) {
			mDownloadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mStartDownloadGameRecord.remove(url) && mStartDownloadGameRecord.isEmpty()
							&& Util.isServiceRunning(HallApplication.getApplication(), "com.tencent.commonsdk.download.multiplex.DownloadService")) {
						try {
							TvGameHallDownloadManagerHolder.instance.unbindService(HallApplication.getApplication());
						} catch (IllegalArgumentException e) {
							TvLog.log(TAG, "unbindService Error IllegalArgumentException :" + Log.getStackTraceString(e),
									false);
						}
					}
				}
			});
		}
	}
}
