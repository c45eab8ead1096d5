/*
 * Forwards report events to a single lazily created TvHallReporter, but only while TvLoginBgHelper
 * reports a logged-in user; otherwise it just logs and drops them. Events come either as typed
 * arguments or as a JSON string that is first converted to TvHallReportInfo. Every HTTP response
 * goes through one shared listener into MsgCenter.
 */
package com.tencent.tvgamehall.bgservice.report;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.bgservice.login.TvLoginBgHelper;
import com.tencent.tvgamehall.report.TvHallReportInfo;

public class TvHallReportBgHelper
{

    private static final String TAG = TvHallReportBgHelper.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TvHallReportBgHelper sInstance = null;

    private TvHallReporter mHallReporter;

    public static TvHallReportBgHelper getInstance()
    {
        if (null == sInstance)
        {
            synchronized (TvHallReportBgHelper.class)
            {
                if (null == sInstance)
                {
                    sInstance = new TvHallReportBgHelper();
                }
            }
        }
        return sInstance;
    }

    private TvHallReportBgHelper()
    {
        mHallReporter = new TvHallReporter();
    }

    private TvGameHallHttpClient.OnResponseListener mHttpListener = new TvGameHallHttpClient.OnResponseListener()
    {
        @Override
        public void onResponse(String s)
        {
            TvLog.log(TAG, "onResponse s=" + s, false);

            // The response text is passed as bytes in the platform default charset, under message
            // code 530; a null response stays null.
            MsgCenter.getInstance().handleMessage(0, (short) 530,
                    (byte) 0, (null == s) ? null : s.getBytes(), 0L, 0L);
        }
    };

    public void report(String pkgName, String tvGameId, TvHallReportInfo.ReportType reportType, boolean isStock, String reverse)
    {
        // The login state is checked on every call, so reports made before login are lost, not
        // queued.
        if (TvLoginBgHelper.getInstance().isLogined())
        {
            mHallReporter.report(pkgName, tvGameId, reportType.getValue(), isStock, reverse, mHttpListener);
        }
        else
        {
            TvLog.log(TAG, "is not logined, don't report",false);
        }
    }

    public void report(String reportJsonStr){
        TvHallReportInfo info = TvHallReportInfo.json2Object(reportJsonStr);
        // A string that cannot be converted yields null, and the event is only logged.
        if (info != null)
        {
            report(info.pkgName, String.valueOf(info.tvGameId), info.type, info.isStock,info.reverse);
        }
        else
        {
            TvLog.log(TAG, "info==null reportJsonStr="+reportJsonStr, false);
        }
    }

}
