package com.dalsaria.zhushouE.util;

public class NetWorkSpeedInfo {
	public long speed = 0;
	public long hadFinishedBytes = 0;
	/**
	 * The nonzero default keeps percentage division defined before the real length arrives.
	 */
	public long totalBytes = 1024;
	public int networkType = 0;
	public int downloadPercent = 0;// 下载百分百
}
