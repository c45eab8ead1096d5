package com.tencent.commonsdk.log;

import android.util.Log;

import com.tencent.common.logreport.LogReportServiceHelper;

/**
 * 大厅日志：bPrintLog 打开时输出到 LogCat；第三个参数为 true 的日志，在 setPrintLogToFile(true) 之后
 * 还经 LogReportServiceHelper 交给 LogReportService 写入本地日志文件。两个开关由日志配置（LogCfg）设置。
 */
public class TvLog {
	public static boolean bPrintLog = true;
	private static boolean bPrintLogToFile = false;

	public static void setPrintLog(boolean printLog) {
		bPrintLog = printLog;
	}

	public static void setPrintLogToFile(boolean printLogToFile) {
		bPrintLogToFile = printLogToFile;
	}

	public static void log(String tag, String msg, boolean bLogToFile) {
		if (bPrintLog) {
			Log.i(tag, msg);
		}
		if (bLogToFile && bPrintLogToFile) {
			LogReportServiceHelper.getInstance().logInfo(tag, msg);
		}
	}

	public static void logV(String tag, String msg) {
		if (bPrintLog) {
			Log.v(tag, msg);
		}
	}

	/** 错误日志总是输出到 LogCat。 */
	public static void logErr(String tag, String msg, boolean bLogToFile) {
		Log.e(tag, msg);
		if (bLogToFile && bPrintLogToFile) {
			LogReportServiceHelper.getInstance().logErr(tag, msg);
		}
	}
}
