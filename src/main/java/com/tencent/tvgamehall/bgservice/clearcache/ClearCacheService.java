/*
 * Runs a one-shot cache clean and then ends the whole process. onStartCommand starts the strategy
 * the factory returns for 2, at most once, guarded by isRunning, and hands it a stop callback. The
 * process is killed by its own pid when the strategy calls back, when the service is destroyed, or
 * when any thread throws an uncaught exception.
 */
package com.tencent.tvgamehall.bgservice.clearcache;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.util.clearcache.ClearCacheStrategyFactory;

/**
 * 启动时调用清理缓存逻辑，清理完成、销毁或出现未捕获异常时结束自身进程
 */
public class ClearCacheService extends Service {
    private static String TAG = ClearCacheService.class.getSimpleName();

    private boolean isRunning = false;

    @Override
    public void onCreate() {
        TvLog.log(TAG, "onCreate", false);
        // Replaces the default handler for every thread, so an uncaught exception is logged with
        // its stack trace and then ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtHandler());
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        TvLog.log(TAG, "onStartCommand " + " isRunning = " + isRunning, false);
        // Repeated start commands during a clean are ignored. isRunning is never reset, because
        // the process ends when the clean finishes.
        if (!isRunning) {
            isRunning = true;
            TvLog.log(TAG, "start ClearCache", false);
            ClearCacheStrategyFactory.getClearCacheStrategy(2).clearCache(new ClearCacheServiceStopCallBack());
        }
        // With START_NOT_STICKY the system does not recreate the service after the process is
        // killed, unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        TvLog.log(TAG, "onBind", false);
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TvLog.log(TAG, "onDestroy callStopService", false);
        // Kills the process even if the clean has not yet called back.
        killProcess();
    }

    private void killProcess() {
        TvLog.logErr(TAG, "killProcess", false);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private class ClearCacheServiceStopCallBack implements ServiceStopCallBack{

        @Override
        public void callStopService() {
            TvLog.log(TAG, "callStopService", false);
            killProcess();
        }
    }
    /**
     * for dumpStackTrace
     */
    class MyUncaughtHandler implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread thread, Throwable ex) {
            TvLog.logErr(TAG,"MyUncaughtHandler Exception : "+ Log.getStackTraceString(ex),false);
            killProcess();
        }
    }
}
