/*
 * Scans for and cleans storage rubbish through the PELMELIX deep-clean SDK, then hands over to
 * PELMELIXDataUpdateHelper, whose data update ends by stopping the owning service. getInstance
 * initializes the SDK through PELMELIXInitHelper before building the instance. deepCacheClean
 * starts the chain: scan, mark suggested items from other apps, clean, refresh rubbish data, then
 * start the data update. Scan and clean errors skip ahead to the data update, while a failed SDK
 * or manager init stops the service at once. The startUpdateTM flag, the Handler timer and
 * MyUpdateRubbishDataCallback decide when the data update begins after cleaning.
 */
package com.tencent.tvgamehall.hall.util.pelmelix;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.clearcache.ServiceStopCallBack;
import com.tencent.tvgamehall.hall.HallApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.deepclean.DeepcleanManager;
import pelmelix.fg.module.deepclean.RubbishEntity;
import pelmelix.fg.module.deepclean.RubbishEntityManager;
import pelmelix.fg.module.deepclean.ScanProcessListener;
import pelmelix.fg.module.deepclean.UpdateRubbishDataCallback;

public class PELMELIXDeepCleanHelper {

	private static final String TAG = PELMELIXDeepCleanHelper.class.getSimpleName();
	
	private Handler mHandler;
	//清缓存成功后，开启升级任务的延时
	private static final long MSG_UPDATE_DELAY = 1000 * 10;
	private static volatile PELMELIXDeepCleanHelper instance;
	/**
	 * Set by startUpdateTMData and read by the timer runnable and MyUpdateRubbishDataCallback;
	 * volatile so a write made on one thread is seen by the others.
	 */
	private volatile boolean startUpdateTM = false;
	private DeepcleanManager mDeepcleanManager;
	/**
	 * Starts true and is cleared only when DeepcleanManager.init returns false; an exception
	 * during setup leaves it true.
	 */
	private boolean initSuccess = true;
	private ServiceStopCallBack mServiceStopCallBack;
	
	/**
	 * Runs the shared SDK init before the first construction, so the constructor and
	 * deepCacheClean can check its outcome; the callback of the first call is the one kept.
	 */
	public static PELMELIXDeepCleanHelper getInstance(ServiceStopCallBack serviceStopCallBack) {
		if (instance == null) {
			synchronized (PELMELIXDeepCleanHelper.class) {
				if (instance == null) {
					PELMELIXInitHelper.getInstance().init();
					instance = new PELMELIXDeepCleanHelper(serviceStopCallBack);
				}
			}
		}
		return instance; 
	}
	
	protected PELMELIXDeepCleanHelper(ServiceStopCallBack serviceStopCallBack) {
		TvLog.log(TAG, "PELMELIXDeepCleanHelper", false);
		mServiceStopCallBack = serviceStopCallBack;
		// new Handler() binds to the current thread's Looper, so the first getInstance call must
		// come from a thread that has one; the delayed fallback in onCleanFinish runs on that
		// thread.
		mHandler = new Handler();
		try {
			mDeepcleanManager = ManagerCreatorF.getManager(DeepcleanManager.class);
			ScanProcessListener listener = initProcessListener();
			// The listener is registered once here; all scan and clean progress for this instance
			// arrives through it.
			if (!mDeepcleanManager.init(listener)) {
				initSuccess = false;
				TvLog.log(TAG, "mDeepcleanManager.init(listener) error!" , false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//进行垃圾扫描，进行垃圾清理
	public void deepCacheClean() {
		// Both the shared SDK init and this manager's init must have succeeded; otherwise nothing
		// is scanned and the service is told to stop straight away.
		if (PELMELIXInitHelper.getInstance().isPelmelixInitScuess() && initSuccess) {
			int flags = 7;
			mDeepcleanManager.startScan(flags);
		} else {
			TvLog.log(TAG, "PELMELIX Init faild, PELMELIXDeepCleanHelper deepCacheClean not run or mDeepcleanManager.init error, startScan cancle!", false);
			mServiceStopCallBack.callStopService();
		}
	}
	
	private ScanProcessListener initProcessListener() {
		ScanProcessListener listener = new ScanProcessListener() {
			
			@Override
			public void onScanStarted() {
				TvLog.log(TAG, "onScanStarted", false);
			}
			
			@Override
			public void onScanProcessChange(int nowPercent, String scanPath) {
				TvLog.log(TAG, "onScanProcessChange : " + nowPercent + " %", false);
			}
			
			@Override
			public void onRubbishFound(RubbishEntity aRubbish) {
				String _log = "[找到垃圾]";
				_log += "垃圾类型：" + aRubbish.getRubbishType();
				_log += "；垃圾大小：" + transformShortType(aRubbish.getSize(), true);
				_log += "；是否建议：" + aRubbish.isSuggest();
				_log += "；所属应用：" + aRubbish.getAppName();
				_log += "；应用包名：" + aRubbish.getPackageName();
				_log += "；垃圾描述：" + aRubbish.getDescription();
				TvLog.log(TAG, _log, false);
			}
			
			@Override
			public void onScanFinished() {
				TvLog.log(TAG, "onScanFinished", false);
				
			    RubbishEntityManager _rubbishManager = mDeepcleanManager.getmRubbishEntityManager();
			    List<RubbishEntity> _rubbish = _rubbishManager.getRubbishes();
			    // Only entries the SDK suggests, that name a package, and whose package is not
			    // this application's get status 1 before cleaning; the rest keep the status they
			    // had, so this loop never marks this application's own entries.
			    for (RubbishEntity _aRubbish : _rubbish) {
			      if (_aRubbish.isSuggest() 
			    		  && !TextUtils.isEmpty(_aRubbish.getPackageName())
			    		  && !_aRubbish.getPackageName().equals(HallApplication.getApplication().getPackageName())) {
			        _aRubbish.setStatus(1);
			      }
			    }
				mDeepcleanManager.startClean();
			}
			
			// Cancels only log: neither this nor onCleanCancel starts the data update or stops the
			// service.
			@Override
			public void onScanCanceled() {
				TvLog.log(TAG, "onScanCanceled", false);
			}
			
			@Override
			public void onCleanStart() {
				TvLog.log(TAG, "onCleanStart", false);
			}
			
			@Override
			public void onCleanProcessChange(long currenCleanSize, int nowPercent) {
				TvLog.log(TAG, "onCleanProcessChange : " + nowPercent + "% ::" + currenCleanSize, false);
			}
			
			@Override
			public void onCleanFinish() {
				TvLog.log(TAG, "onCleanFinish", false);
				// A return of -1 starts the data update at once. Any other value waits for
				// MyUpdateRubbishDataCallback, with a 10 s timer as fallback.
				// startUpdateTM lets only the first of the callback and the timer start the
				// update. It is cleared before the request so an early callback is not undone.
				startUpdateTM = false;
				int i = mDeepcleanManager.updateRubbishData(new MyUpdateRubbishDataCallback());
				TvLog.log(TAG, "onCleanFinish updateRubbishData return :" + i, false);
				if (i == -1) {
					startUpdateTMData();
				} else {
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (!startUpdateTM) {
								startUpdateTMData();
							}
						}
					}, MSG_UPDATE_DELAY);
				}
			}

			@Override
			public void onCleanCancel() {
			}

			@Override
			public void onScanError(int error) {
				TvLog.log(TAG, "onScanError", false);
				if (-1 == error) {
					TvLog.log(TAG, "onScanError load  do error!! report in ui ...", false);
				} else if (-2 == error) {
					TvLog.log(TAG, "onScanError service error!! report in ui ...", false);
				}
				// Every error code, not just -1 and -2, moves on to the data update, so the job
				// continues to that helper's stop path.
				startUpdateTMData();
			}

			@Override
			public void onCleanError(int error) {
				TvLog.log(TAG, "onCleanError", false);
				if (-1 == error) {
					TvLog.log(TAG, "onCleanError load  do error!! report in ui ...", false);
				} else if (-2 == error) {
					TvLog.log(TAG, "onCleanError service error!! report in ui ...", false);
				}
				startUpdateTMData();
			}
		};
		return listener;
	}
	
	/**
	 * Completion callback for updateRubbishData; it starts the data update unless the timer or a
	 * direct call has already done so.
	 */
	private class MyUpdateRubbishDataCallback implements UpdateRubbishDataCallback {

		@Override
		public void updateFinished() {
			TvLog.log(TAG, "MyUpdateRubbishDataCallback updateFinished", false);
			if (!startUpdateTM) {
				startUpdateTMData();
			}
		}
	}
	
	/**
	 * Sets the flag first so a later timer or callback skips its own start, then launches the
	 * check-and-update and releases the deep-clean manager through onDestory.
	 */
	private void startUpdateTMData() {
		startUpdateTM = true;
		PELMELIXDataUpdateHelper.getInstance(mServiceStopCallBack).checkAndUpdateTMData();
		if (mDeepcleanManager != null) {
			mDeepcleanManager.onDestory();
		}
	}
	
	/***************************清理信息相关说明******************/
	/** bytes换算单位 */
	public static final long ONE_KB = 1024;
	public static final long ONE_MB = ONE_KB * 1024;
	public static final long ONE_GB = ONE_MB * 1024;
	public static final long ONE_TB = ONE_GB * 1024;
	
	public String transformShortType(long bytes, boolean isShortType) {
		String result_text = null;
		// 是负数，先转成正数
		boolean isNegative = false;
		if (bytes < 0) {
			isNegative = true;
			bytes *= -1;
		}
		long currenUnit = ONE_KB;

		int unitLevel = 0;
		// Counts how many times 1024 fits: unitLevel is 0 below 1 KB, 1 below 1 MB, 2 below 1 GB.
		// Example 1572864 bytes: /1024 = 1536 > 0 gives level 1, /1048576 = 1 > 0 gives level 2,
		// /1073741824 = 0 stops.
		while (bytes / currenUnit > 0) {
			unitLevel += 1;
			currenUnit *= 1024;
		}

		// A value of 1000 or more in the current unit is shown in the next unit up with two
		// decimals, which keeps the number to at most three integer digits.
		int skipLevel = 1000;
		double currenResult;

		switch (unitLevel) {
		case 0:result_text = "0K";
			break;
		case 1:
			// Level 1 divides as longs, so the KB figure is a whole number before formatting; for
			// example, 1536 bytes gives 1K.
			currenResult = bytes / ONE_KB;
			if (currenResult < skipLevel) {
				result_text = getFloatValue(currenResult, 1) + "K";
			} else {
				result_text = getFloatValue(((bytes * 1.0) / ONE_MB), 2) + "M";
			}
			break;
		case 2:
			// Example: 1572864 bytes is 1.5 MB, below 1000, so getFloatValue(1.5, 1) returns 1.5
			// and the text is 1.5M.
			currenResult = bytes * 1.0 / ONE_MB;
			if (currenResult < skipLevel) {
				result_text = getFloatValue(currenResult, 1) + "M";
			} else {
				result_text = getFloatValue(((bytes * 1.0) / ONE_GB), 2) + "G";
			}
			break;
		case 3:
			currenResult = bytes * 1.0 / ONE_GB;
			if (currenResult < skipLevel) {
				result_text = getFloatValue(currenResult, 2) + "G";
			} else {
				result_text = getFloatValue(((bytes * 1.0) / ONE_TB), 2) + "T";
			}
			break;
		// Level 4 covers 1 TB up to just under 1024 TB; from 1024 TB on, the default branch leaves
		// the result null.
		case 4:
			result_text = getFloatValue(((bytes * 1.0) / ONE_TB), 2) + "T";
			break;
		default:
			break;
		}
		// Puts back as a leading minus the sign removed at the start.
		if (isNegative) {
			result_text = "-" + result_text;
		}
		return result_text;
	}

	/**
	 * Truncates (ROUND_DOWN, no rounding) to decimalCount places, lowered to 1 place at 100 or
	 * more and to 0 at 1000 or more, then formats without trailing zeros. Example: 123.456 with 2
	 * becomes 1 place and shows as 123.4; 5.0 shows as 5.
	 */
	private String getFloatValue(double oldValue, int decimalCount) {
		if (oldValue >= 1000) {
			decimalCount = 0;
		} else if (oldValue >= 100) {
			decimalCount = 1;
		}
		BigDecimal b = new BigDecimal(oldValue);
		try {
			if (decimalCount <= 0) {
				oldValue = b.setScale(0, BigDecimal.ROUND_DOWN).floatValue();
			} else {
				oldValue = b.setScale(decimalCount, BigDecimal.ROUND_DOWN).floatValue();
			}
		} catch (ArithmeticException e) {
			Log.w("Unit.getFloatValue", e.getMessage());
		}
		String decimalStr = "";
		if (decimalCount <= 0) {
			decimalStr = "#";
		} else {
			for (int index = 0; index < decimalCount; index++) {
				decimalStr += "#";
			}
		}
		DecimalFormat df = new DecimalFormat("###." + decimalStr);
		return df.format(oldValue);
	}
	
}
