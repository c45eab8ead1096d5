package com.tencent.tvgamehall.hall.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间格式：把毫秒时间戳显示为"刚刚"、"5分钟前"、"3小时前"、"昨天"、"2天前"，
 * 一个月以前（或将来的时间）显示日期。
 */
public class RelativeDateFormat {
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_MONTH = 30 * ONE_DAY;

	public static String format(long time) {
		long delta = System.currentTimeMillis() - time;
		if (delta < 0 || delta >= ONE_MONTH) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
		}
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return (delta / ONE_MINUTE) + "分钟前";
		}
		if (delta < ONE_DAY) {
			return (delta / ONE_HOUR) + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		return (delta / ONE_DAY) + "天前";
	}
}
