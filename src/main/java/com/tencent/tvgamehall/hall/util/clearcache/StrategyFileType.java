/*
 * Deletes cached files by age according to the type FileTypeHelper reports: APK and image files
 * after seven days, every other type after three. One instance is shared through getInstance.
 */
package com.tencent.tvgamehall.hall.util.clearcache;

import android.util.Log;

import com.tencent.commonsdk.log.TvLog;

import java.io.File;

public class StrategyFileType extends ClearCacheStrategyBase {
    private final static String TAG = StrategyFileType.class.getSimpleName();

	/**
	 * 7*24*60*60*1000 is 604,800,000 and 3*24*60*60*1000 is 259,200,000 ms. Both are small enough
	 * for the int product before it is stored as long.
	 */
	private long sevenDayMillis = 7 * 24 * 60 * 60 * 1000;
	private long threeDayMillis = 3 * 24 * 60 * 60 * 1000;

    private volatile static StrategyFileType instance;
	
	protected StrategyFileType() {
        TvLog.log(TAG, "StrategyFileType", false);
    }

    /**
     * Double-checked locking on a volatile field creates at most one instance, even when threads
     * race.
     */
    public static StrategyFileType getInstance() {
        if (instance == null) {
            synchronized (StrategyFileType.class) {
                if (instance == null) {
                    instance = new StrategyFileType();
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
			FileTypeHelper.FileType type = FileTypeHelper.getFileType(file);
			// getFileType never returns null, so this switch does not throw, and a ".apk" file
			// counts as APK even though its zip header matched. For example, an image modified
			// five days ago stays, while a text file of the same age is deleted.
			switch(type) {
				case APK_TYPE:			
				case IMAGE_TYPE:
					if(currentTime - file.lastModified() > sevenDayMillis) {
				         TvLog.log(TAG, "delete seven days ago file:" + file, false);
                         file.delete();
					}
					break;
				case APK_DOWNLOAD_TEMP_TYPE:
				case TXT_TYPE:
				case ZIP_TYPE:
				case VIDEO_TYPE:
				case UNKNOW_TYPE:
					if(currentTime - file.lastModified() > threeDayMillis) {
				         TvLog.log(TAG, "delete three days ago file:" + file, false);
				         file.delete();
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			 TvLog.logErr(TAG, "Exception e=" + Log.getStackTraceString(e), false);
		}
	}
	
}
