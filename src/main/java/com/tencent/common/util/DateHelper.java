/*
 * Static helpers that read parts of the current local time. Every method sets the single shared
 * Calendar c1 to now and then formats or reads one field. Each method is synchronized on the
 * class, so one call's setTime cannot be overwritten by another call before it reads.
 */
package com.tencent.common.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
	private static Calendar c1 = null;
	
	static{
		c1 = Calendar.getInstance();
	}
	
	public static synchronized String getFormateDate(){
		c1.setTime(new Date());
		// Joins year, month, day and 24-hour hour with underscores, so the value changes once per
		// hour.
		SimpleDateFormat sdate = new SimpleDateFormat("yyyy_MM_dd_HH");	
	    //获得完整日期表达式 
		DateFormat df = DateFormat.getDateInstance( DateFormat.FULL,Locale.getDefault());
		return sdate.format(c1.getTime());
	}
	
	public static synchronized String getDetailFormatDate(){
		c1.setTime(new Date());
		// Seconds and milliseconds are separated by a colon, not a dot, and HH is the 24-hour
		// clock.
		SimpleDateFormat sdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");	
	    //获得完整日期表达式 
		DateFormat df = DateFormat.getDateInstance( DateFormat.FULL,Locale.getDefault());
		return sdate.format(c1.getTime());
	}
	
	public static synchronized int getYear(){
		c1.setTime(new Date());
		return (c1.get(Calendar.YEAR));
	}
	
	public static synchronized int getMonth(){
		c1.setTime(new Date());
		// Calendar.MONTH is zero-based: January gives 0 and December gives 11.
		return (c1.get(Calendar.MONTH));
	}
	
	public static synchronized int getDate(){
		c1.setTime(new Date());
		return (c1.get(Calendar.DATE));
	}
	
	public static synchronized int getHour(){
		c1.setTime(new Date());
		return (c1.get(Calendar.HOUR_OF_DAY));
	}
	
	public static synchronized int getMinute(){
		c1.setTime(new Date());
		return (c1.get(Calendar.MINUTE));
	}
	
	public static synchronized int getSecond(){
		c1.setTime(new Date());
		return (c1.get(Calendar.SECOND));
	}
	
	public static synchronized int getMilliSecond(){
		c1.setTime(new Date());
		return (c1.get(Calendar.MILLISECOND));
	}

}
