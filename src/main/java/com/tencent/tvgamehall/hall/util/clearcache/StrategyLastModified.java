/*
 * Deletes any cached file last modified more than seven days ago, whatever its type. One shared
 * instance comes from getInstance.
 */
package com.tencent.tvgamehall.hall.util.clearcache;

import android.util.Log;

import com.tencent.commonsdk.log.TvLog;

import java.io.File;

public class StrategyLastModified extends ClearCacheStrategyBase {
    private final static String TAG = StrategyLastModified.class.getSimpleName();
    
	/**
	 * 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int before being widened to long.
	 */
	private long delTimeMillis = 7 * 24 * 60 * 60 * 1000;
	
    private volatile static StrategyLastModified instance;
	
	protected StrategyLastModified() {
        TvLog.log(TAG, "StrategyLastModified", false);
    }
    
    public static StrategyLastModified getInstance() {
        if (instance == null) {
            synchronized (StrategyLastModified.class) {
                if (instance == null) {
                    instance = new StrategyLastModified();
                }
            }
        }
        return instance;
	} 
    
    @Override
	protected void deleteFile(File file) {
		super.deleteFile(file);
        TvLog.log(TAG, "deleteFile", false);
        
		try {
			if (null == file || !file.exists()) {
			    TvLog.log(TAG, "file is null or not exist, file = " + file, false);
				return;
			}

			long currentTime = System.currentTimeMillis();
			// A file modified exactly seven days ago is kept, because the test is strictly
			// greater. A file whose timestamp lies in the future gives a negative age and is kept
			// too.
			if (currentTime - file.lastModified() > delTimeMillis) {
	            TvLog.log(TAG, "delete file:" + file, false);
				file.delete();
			}
		} catch (Exception e) {
			TvLog.logErr(TAG, "Exception e=" + Log.getStackTraceString(e), false);
		}
	}
}
