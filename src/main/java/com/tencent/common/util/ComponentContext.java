package com.tencent.common.util;

import android.content.Context;

/**
 * 保存进程的 Application Context，供拿不到 Context 的工具类使用（HallApplication、LogReportService 设置）。
 */
public class ComponentContext {
	private static Context sContext = null;

	public static void setContext(Context ctx) {
		// 服务传入自身时也只保存 Application，getContext() 总是返回 Application
		Context appContext = ctx.getApplicationContext();
		sContext = appContext != null ? appContext : ctx;
	}

	public static Context getContext() {
		return sContext;
	}

	public static String getPackageName() {
		return sContext.getPackageName();
	}
}
