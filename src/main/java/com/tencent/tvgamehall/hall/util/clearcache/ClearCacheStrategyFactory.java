package com.tencent.tvgamehall.hall.util.clearcache;

public class ClearCacheStrategyFactory {
	
    /**
     * Maps a ClearCacheStrategyMode value to its shared singleton, so repeated calls with the same
     * mode give the same object. Any other value, such as 3, returns null, and callers must check
     * for that before calling clearCache.
     */
    public static ClearCacheStrategyBase getClearCacheStrategy(int strategyMode) {
    	ClearCacheStrategyBase strategy = null;
        
       switch(strategyMode) {
            case ClearCacheStrategyMode.STRATEGY_BY_LAST_MODIFIED:
                strategy = StrategyLastModified.getInstance();
                break;
            case ClearCacheStrategyMode.STRATEGY_BY_FILE_TYPE:
                strategy = StrategyFileType.getInstance();
                break;
            case ClearCacheStrategyMode.STRATEGY_BY_WHITE_LIST:
                strategy = StrategyWhiteList.getInstance();
                break;
            default:
                break;
                
        }
       return strategy;
    }
}
