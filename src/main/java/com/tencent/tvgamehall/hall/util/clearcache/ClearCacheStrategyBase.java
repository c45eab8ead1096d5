/*
 * Sweeps cache folders and passes each file it finds to deleteFile, which here only logs, so a
 * subclass decides which files go. clearCache works in order: the app's private cache folder, then
 * the tencent/tvgame folder on external storage, then the same folder on matching USB mounts, then
 * the deep clean helper. Each sweep walks its folders with searchFilesAndDel, which catches its
 * own errors, so one bad folder does not stop the others.
 */
package com.tencent.tvgamehall.hall.util.clearcache;

import android.os.Environment;
import android.util.Log;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.clearcache.ServiceStopCallBack;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.pelmelix.PELMELIXDeepCleanHelper;

import java.io.File;
import java.util.List;

public abstract class ClearCacheStrategyBase {
    private final static String TAG = ClearCacheStrategyBase.class.getSimpleName();
    
    protected ClearCacheStrategyBase() {
        TvLog.log(TAG, "ClearCacheRegularBaseRegular", false);
    }

    /**
     * If anything throws out of the try, the later steps are skipped and the callback's
     * callStopService runs. When every step succeeds, this method does not call it itself.
     */
    public void clearCache(ServiceStopCallBack serviceStopCallBack) {
        TvLog.log(TAG, "clearCache  PELMELIXDeep getInstance = "+PELMELIXDeepCleanHelper.getInstance(serviceStopCallBack), false);

        try {
            clearDataCache();
            clearSDCardCache();
            clearUSBCache();
            PELMELIXDeepCleanHelper.getInstance(serviceStopCallBack).deepCacheClean();
        } catch (Exception e) {
            serviceStopCallBack.callStopService();
            TvLog.log(TAG, "ClearCache Exception e = " + Log.getStackTraceString(e), false);
        }
    }

    public void clearDataCache() {
        TvLog.log(TAG, "clearDataCache", false);
        String dataCachePath = "/data/data/" + Util.getMyPackageName(HallApplication.getApplication()) + "/cache/";
        TvLog.log(TAG, "clearDataCache dataCachePath = " + dataCachePath, false);
        searchFilesAndDel(dataCachePath);
    }

    public void clearSDCardCache() {
        TvLog.log(TAG, "clearSDCardCache", false);

        File sdDir = Environment.getExternalStorageDirectory();
        String sdCardCachePath = sdDir.toString() + "/tencent/tvgame/";
        TvLog.log(TAG, "clearSDCardCache sdCardCachePath = " + sdCardCachePath, false);
        searchFilesAndDel(sdCardCachePath);
    }

    public void clearUSBCache() {
        TvLog.log(TAG, "clearUSBCache", false);
        
        try {
            // Only mount paths containing "disk", "sda" or "rive" are swept. For a mount at
            // /mnt/usb/sda1, the folder /mnt/usb/sda1/tencent/tvgame/ is visited.
            List<String> pathsArray = FilePathHelper.getInstance().getUsbMount(0L);
            for (int i = 0; i < pathsArray.size(); i++) {
                String path = pathsArray.get(i);
                TvLog.log(TAG, "path:" + path, true);
                if (path.contains("disk") || path.contains("sda") || path.contains("rive")) {
                    String usbPath = path + "/tencent/tvgame/";
                    TvLog.log(TAG, "clearUSBCache usbPath = " + usbPath, false);
                    searchFilesAndDel(usbPath);
                }
            }
        } catch (Exception e) {
            TvLog.logErr(TAG, "Exception e=" + Log.getStackTraceString(e), false);
        }
    }
    
    /**
     * A folder that is empty when entered is deleted, and that includes the start folder. A folder
     * emptied during this pass stays until a later sweep finds it empty. Subfolders whose path
     * contains "/." are skipped along with everything under them, but files whose names start with
     * a dot are still handed to deleteFile.
     */
    private void searchFilesAndDel(String path) {
        TvLog.log(TAG, "searchFilesAndDel", false);

    	if(path == null) {
    		return;
    	}
    	
        try {
        	File dirFile = new File(path);
        	if (null == dirFile || !dirFile.exists()) {
        		TvLog.log(TAG, "Path:" + path + " is null or not exist!", false);
        		return;
        	}
        	
        	File[] files = dirFile.listFiles();
        	if (null == files) {
        		TvLog.log(TAG, "Path:" + path + " listFiles is null!", false);
        		return;
        	} else if (files.length <= 0) {
        		TvLog.log(TAG, "Delete empty directory Path:" + path, false);
        		dirFile.delete();
        		return;
        	}	    	
	    	
            for (int i = 0; i < files.length; i++) {
	            File file = files[i];
	            if (file.exists()) {
	            	if (file.isFile()) {
	            		deleteFile(file);		            	
		            } else if (file.isDirectory()){
		                if(file.getPath().indexOf("/.") == -1) {
		                    searchFilesAndDel(file.getPath()); 
		                }
		            }
	            }else {
	            	TvLog.log(TAG, "File:" + file + " is not exist!", false);
	            }
	        }
        } catch (Exception e) {
            TvLog.logErr(TAG, "Exception e=" + Log.getStackTraceString(e), false);
        }
    }
    
    /**
     * Base hook that only logs. Subclasses call super and then decide whether to delete the file.
     */
    protected void deleteFile(File file) {
        TvLog.log(TAG, "deleteFile", false);
    }
}
