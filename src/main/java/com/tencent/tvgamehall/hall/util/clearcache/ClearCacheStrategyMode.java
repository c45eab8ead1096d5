/*
 * Integer modes read by ClearCacheStrategyFactory, where each value selects one strategy
 * singleton.
 */
package com.tencent.tvgamehall.hall.util.clearcache;

public interface ClearCacheStrategyMode {
	public final static int STRATEGY_BY_LAST_MODIFIED = 0;
	public final static int STRATEGY_BY_FILE_TYPE = 1;
	public final static int STRATEGY_BY_WHITE_LIST = 2;
}
