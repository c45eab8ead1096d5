/*
 * Wraps an optional TvClientData; processTvClientData returns at once when none was given and does
 * no other work.
 */
package com.tencent.common.logcfg;

/*
 * 日志收集配置信息处理类
 *
 */
public class LogCfgProcessor {

    private LogCfgResolver.TvClientData mTvClientData = null;


    public LogCfgProcessor() {

    }

    public LogCfgProcessor(LogCfgResolver.TvClientData tvClientData) {
        this.mTvClientData = tvClientData;
    }


    public void processTvClientData() {
        if (mTvClientData == null) {
            return;
        }

        // do nothing
    }

}
