/*
 * Stops the background processes of other apps through the PELMELIX OptimizeManager, sparing a
 * white list from the caller and three fixed packages. getInstance runs the shared SDK init before
 * the first construction. The manager is fetched only if that init succeeded, so a failed first
 * init leaves this instance without a manager, and every later killRunningProcess only logs. The
 * work runs on NormalThreadPool: list the running processes, keep other apps whose priority group
 * is at least 4, drop the spared packages, then pass the rest to killTasks.
 */
package com.tencent.tvgamehall.hall.util.pelmelix;

import android.util.Log;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.NormalThreadPool;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.optimize.OptimizeManager;
import pelmelix.common.module.optimize.RunningProcessEntity;

public class PELMELIXOptimizeClearHelper {
	private static final String TAG = PELMELIXOptimizeClearHelper.class.getSimpleName();
	private static volatile PELMELIXOptimizeClearHelper instance;
	private OptimizeManager mOptimizeManager;

	public static PELMELIXOptimizeClearHelper getInstance() {
		if (instance == null) {
			synchronized (PELMELIXOptimizeClearHelper.class) {
				if (instance == null) {
					PELMELIXInitHelper.getInstance().init();
					instance = new PELMELIXOptimizeClearHelper();
				}
			}
		}
		return instance;
	}
	
	protected PELMELIXOptimizeClearHelper() {
		TvLog.log(TAG, "PELMELIXOptimizeClearHelper", false);
		if (PELMELIXInitHelper.getInstance().isPelmelixInitScuess()) {
			mOptimizeManager = ManagerCreatorC.getManager(OptimizeManager.class);
		} else {
			TvLog.log(TAG, "PELMELIX Init faild, ManagerCreatorC.getManager not run.", false);
		}
	}

	//结束后台运行的进程（白名单中的除外）
	public void killRunningProcess(final ArrayList<String> whiteList) {
		// mOptimizeManager stays null when init had failed at construction, even if a later init
		// succeeded, so both checks are needed.
		if (PELMELIXInitHelper.getInstance().isPelmelixInitScuess() && mOptimizeManager != null) {
			NormalThreadPool.getInstance().post(null,
					new Runnable() {
						@Override
						public void run() {
							TvLog.log(TAG, "killRunningProcess runnig", false);
							// Any exception while listing or killing is logged and ends this run;
							// the caller is not told.
							try {
								//获取所有的进程项
								List<RunningProcessEntity> list = mOptimizeManager.getRunningProcessList(true, true);
								if (list != null && list.size() > 0) {
									TvLog.log(TAG, "RunningAppList size:" + list.size(), false);
									// Holds one entry per matching process, so a package with
									// several such processes appears several times.
									ArrayList<String> mPkglist = new ArrayList<String>();
									//遍历进程，收集可结束的进程
									for (RunningProcessEntity entity : list) {
										TvLog.log(TAG, "RunningappPkg: mPackageName:" + entity.mProcessEntity.mPackageName
												+ " mProcessName:" + entity.mProcessEntity.mProcessName
												+ " mPid:" + entity.mProcessEntity.mPid
												+ " mPriority:" + entity.mProcessEntity.mPriority
												+ " mPriorityGroup:" + entity.mProcessEntity.mPriorityGroup, false);
										//排除本应用，只处理优先级分组不小于4的进程
										if (!HallApplication.getApplication().getPackageName().equals(entity.mProcessEntity.mPackageName)
												&& entity.mProcessEntity.mPriorityGroup >= 4 ) {
											TvLog.log(TAG, "RunningappPkg mPkglist add:" + entity.mProcessEntity.mPackageName, false);
											mPkglist.add(entity.mProcessEntity.mPackageName);
										}
									}
									// A null or empty white list skips this step; the three fixed
									// packages below are removed in either case.
									if (whiteList != null && whiteList.size() > 0) {
										for (String whiteItem : whiteList) {
											TvLog.log(TAG, "RunningappPkg remove whiteApp:" + whiteItem, false);
											// remove drops one matching entry per pass, so the
											// loop clears every entry of a package listed for
											// several processes.
											while (mPkglist.remove(whiteItem)) {
											}
										}
									}
									//以下加强移除通用白名单
									while (mPkglist.remove("com.letv.tvos.gamecenter")) { }
									while (mPkglist.remove("com.android.launcher")) { }
									while (mPkglist.remove("com.selnolix.stbserver")) { }
									// killTasks receives the remaining package names, duplicates
									// included; its return value is logged as KB freed.
									if (mPkglist.size() > 0) {
										TvLog.log(TAG, "We can kll RunningAppList size:" + mPkglist.size(), false);
										long _release = mOptimizeManager.killTasks(mPkglist, true, null);
										TvLog.log(TAG, "killRunningProcess release of memory:" + _release + "KB", false);
									} else {
										TvLog.log(TAG, "We can not kill any process.", false);
									}
								} else {
									TvLog.log(TAG, "Have no running process.", false);
								}
							}catch(Exception e) {
								TvLog.logErr(TAG, "killRunningProcess Exception e=" + Log.getStackTraceString(e), false);
							}
						}
					},
					null);
		} else {
			TvLog.log(TAG, "PELMELIX Init faild, killRunningProcess not run.", false);
		}
	}
 
}
