package com.tencent.common.tlog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells the report address that this device is online: one TLog "OnLine" record at once, then one
 * every REPORT_INTERVAL_MS for as long as the process runs.
 */
public class OnLineUserReporter
{
	private static final long REPORT_INTERVAL_MS = 5 * 60 * 1000L;
	private static Timer sTimer = null;

	public static synchronized void beginReportOnLineInfo()
	{
		if (sTimer != null)
		{
			return;
		}
		sTimer = new Timer("OnLineUserReporter", true);
		sTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TLogReporter.report("OnLine");
			}
		}, 0, REPORT_INTERVAL_MS);
	}
}
