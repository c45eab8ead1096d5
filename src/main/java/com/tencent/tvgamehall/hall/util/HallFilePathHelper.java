/*
 * Picks a download folder for a game package after checking that enough storage is free. It logs a
 * ready event, then works out the space needed. It asks the shared FilePathHelper for a folder
 * large enough, and retries with a smaller amount if the first try fails. When no folder
 * qualifies, it reports the failure, shows a confirmation dialog and returns null. Callers must
 * treat a null result as "not enough space".
 */
package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.os.Environment;

import com.dalsaria.zhushouE.util.dalsaria;
import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.ConfirmMouseDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.OnDialogClickListener;
import com.tencent.tvgamehall.helper.AppHelper;
import com.prilalia.providers.DownloadError;
import com.prilalia.providers.TvGameHallDownloadNewManager;

public class HallFilePathHelper {

    private static String TAG = HallFilePathHelper.class.getSimpleName();

    /**
     * 检查空间并获取下载地址
     * @param fileSize
     * @param cxt 
     * @param url
     * @param Tag
     * @return 当地址为空,空间不足
     */
    public static String getFilePathWithSpaceCheck(long fileSize, Context cxt, String url, AppInfo mAppInfo, final String Tag) {
    	
    	// Only the event type differs between the two branches: a plain download when the app has
    	// no update type, otherwise an update.
    	if(mAppInfo.mUpdateType == AppInfo.UpdateType.None){
    		TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.ReadyDownloadGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()),0, "no fail,source = " + Tag);
    	} else {
    		TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.ReadyUpdateGame.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()),0, "no fail,source = " + Tag);
    	}
      
        // 需要两倍apk空间加预留空间
        TvLog.log(Tag, "Constant.DownloadReservedSpace" + Constant.DownloadReservedSpace + "+fileSize"+fileSize, false);
        // Space already claimed by downloads that are still running is added in, so a new download
        // cannot count the same free bytes twice.
        long needSpace = TvGameHallDownloadNewManager.getInstance().getRuningDownloadNeedSpace();
        TvLog.log(Tag, "Constant.needSpace" + Constant.DownloadReservedSpace + "+needSpace"+needSpace, false);
        // Base budget is the reserve plus twice the package plus running downloads; for example, a
        // 100 MB package with 50 MB running needs reserve + 200 MB + 50 MB.
        long totalSize = Constant.DownloadReservedSpace + 2l * fileSize + needSpace;
        
        if (AppHelper.isTCLChaneel())
        {
        	TvLog.log(TAG, "tcl download 3s", false);
        	// On the channel matched by this first AppHelper check, three copies of the package
        	// are budgeted instead of two.
        	totalSize = Constant.DownloadReservedSpace + 3l * fileSize + needSpace;
        }
        
        if( AppHelper.isChangeHongChaneel()){
        	long totalRom = dalsaria.getTotalInternalMemorySize();
            TvLog.log(TAG, "totalRom"+totalRom, false);
            // On the channel matched by this second check, 15% of total internal storage replaces
            // the fixed reserve. This check runs after the previous one, so on a device matching
            // both, this formula wins and uses two copies.
            totalSize = (long)(totalRom * 0.15 +  2l * fileSize + needSpace);
            TvLog.log(TAG, "size"+totalSize, false);
        }
        
        TvLog.log(Tag, "DownloadingSpace" + needSpace + " totalSize " + totalSize, false);

        String folderPath = FilePathHelper.getInstance().getDownloadFilePath(totalSize);
        TvLog.log(TAG, "Util.getChannelId()"+Util.getChannelId()+"folderPath"+folderPath, false);
        // 该渠道不使用外接磁盘路径
        if(Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID && folderPath != null && 
                (folderPath.contains("disk") || folderPath.contains("sda") || folderPath.contains("rive") ) ){
            folderPath = null;
        }

        if (folderPath == null)
        {
        	// The fallback asks again without the fixed reserve. It keeps the result only if it
        	// lies under the primary external storage directory; any other path still counts as no
        	// space.
        	folderPath = FilePathHelper.getInstance().getDownloadFilePath(totalSize - Constant.DownloadReservedSpace);
        	if(folderPath != null && folderPath.startsWith(Environment.getExternalStorageDirectory() + ""))
        	{
	            TvLog.log(Tag, "folderPath"+folderPath, false);
        	} else {
	            folderPath = null;
	            TvLog.log(Tag, "folderPath=null", false);
        	}
        }
        if (folderPath == null)
        {
            StatisticsReporter.getInstance().reportEvent("SpaceNotEnough", true, -1L, -1L, null, true);
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.DownloadSpaceNotEnough.getValue(), "NULL", "NULL", url);
            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.DownloadGameFail.getValue(), mAppInfo.getAppName(), Long.toString(mAppInfo.getTvGameId()), Integer.toString(mAppInfo.getVersionCode()),0, DownloadError.NOSPACE.toString());
            TvLog.log(TAG, "space not enough! " + url, false);
            // Both totals go through the same integer division. They are compared only to choose
            // the hint text: if they differ, a separate SD card is assumed present.
            long totalRom = dalsaria.getTotalInternalMemorySize() /(1024*1024);
            long totalSdCard = dalsaria.getTotalExternalMemorySize() /(1024*1024);
            boolean isSdcard = false;
            if (totalRom != totalSdCard)
            {
                isSdcard = true;
            }
            String remindStr =null;
            if(!isSdcard)
                remindStr = "请管理本机存储空间或插入SD卡";
            else
                remindStr = "请管理本机存储空间或管理SD卡";
            
            // The dialog is informational only; both callbacks return true and do nothing else,
            // and the method still returns null afterwards.
            ConfirmMouseDialogActivity.show(cxt, "可用空间不足", remindStr,new OnDialogClickListener() {
                @Override
                public boolean onConfirmClick() {
                    return true;
                }
    
                @Override
                public boolean onCancelClick() {
                    return true;
                }
    
                @Override
                public String getConfirmText() {
                    return "知道了";
                }
    
                @Override
                public String getCancelText() {
                    return HallApplication.getApplication().getResources().getString(R.string.cancel);
                }
            });
        }
        else
        {
            TvLog.log(Tag, "space is enough! " + url, false);
        }
        return folderPath;
    }

    private static boolean ExistSDCard() {  
        return Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);  
}  
}
