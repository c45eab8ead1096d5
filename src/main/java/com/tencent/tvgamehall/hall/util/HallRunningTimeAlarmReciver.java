/*
 * Handles a scheduled broadcast that measures how long the hall has run. It reads and restarts the
 * "hallRunningTime" timer, reports the raw value to statistics, clamps the value, and sends it as
 * a device-exit logout event.
 */
package com.tencent.tvgamehall.hall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.util.TimeCostHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;

public class HallRunningTimeAlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "passDay" marker is added before the cost is read, and the begin time is reset
        // after, so the next alarm measures only the interval from here.
        TimeCostHelper.getInstance().addTimeItem("hallRunningTime", "passDay");
        Long hallRunningTime = TimeCostHelper.getInstance().getTimeCost("hallRunningTime");
        TimeCostHelper.getInstance().resetBeginTime("hallRunningTime");
        // Statistics get the unclamped value; only the logout report below sees the clamped one.
        StatisticsReporter.getInstance().reportEvent("HallRunningTime", true, hallRunningTime, -1L, null, true);
        
        //运行超过一天的【86400】秒则置0
        if( hallRunningTime > 24* 60 * 60 ){
        	hallRunningTime = 0L;
        }
        
        
        if(hallRunningTime < 0 ){
        	hallRunningTime = 0L;
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.NegativeTime.getValue(), "NULL", "NULL", "NULL");
        }
        
        
       
        // The Long is narrowed with intValue, which is exact because the value is now between 0
        // and 86400.
        TLogReporter.reportLogout(TLogReporter.LogoutType.ExitDevice.getValue(),
                hallRunningTime.intValue());
        TvLog.log("HallRunningTimeAlarmReciver", "HallRunningTimeAlarmReciver HallRunningTime "+hallRunningTime, true);
        
        
    }

}
