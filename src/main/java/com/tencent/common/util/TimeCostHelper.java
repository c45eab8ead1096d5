package com.tencent.common.util;

import com.tencent.commonsdk.log.TvLog;

import java.util.HashMap;

/**
 * 计时：同一 key 第一次 addTimeItem 记下开始时间，之后每次记下最近时间点，getTimeCost 返回两者相差的秒数。
 */
public class TimeCostHelper {
	private static final String TAG = "TimeCostHelper";

	private static class TimeCostHelperHolder {
		public static final TimeCostHelper instance = new TimeCostHelper();
	}

	public static TimeCostHelper getInstance() {
		return TimeCostHelperHolder.instance;
	}

	/** key -> {开始时间, 最近时间点}，毫秒 */
	private final HashMap<String, long[]> mTimeItems = new HashMap<String, long[]>();

	public synchronized void addTimeItem(String key, String pointName) {
		long now = System.currentTimeMillis();
		long[] item = mTimeItems.get(key);
		if (item == null) {
			mTimeItems.put(key, new long[] {now, now});
		} else {
			item[1] = now;
		}
		TvLog.log(TAG, "addTimeItem key=" + key + " point=" + pointName + " time=" + now, false);
	}

	/** 开始到最近时间点的秒数，没有该 key 时为 0 */
	public synchronized long getTimeCost(String key) {
		long[] item = mTimeItems.get(key);
		return item == null ? 0 : (item[1] - item[0]) / 1000;
	}

	/** 以最近时间点作为新的开始时间 */
	public synchronized void resetBeginTime(String key) {
		long[] item = mTimeItems.get(key);
		if (item != null) {
			item[0] = item[1];
		}
	}

	public synchronized void clearTimeItem(String key) {
		mTimeItems.remove(key);
	}
}
