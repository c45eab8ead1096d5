/*
 * Data holder for one persisted record per game id, storing when it was last started and how many
 * times it has started, with annotated fields exposed through plain getters and setters.
 */
package com.tencent.common.data;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.InTable;

/**
 * 记录应用使用次数
 */

@InTable(version = 1)
public class AppLastTimeInfo {
    /**
     * The only field marked as primary key.
     */
    @Column(primaryKey = true)
    private int tvGameId;

    @Column
    private long lastStartTime;

    @Column
    private int startCount;

    /**
     * Leaves all three fields at zero until the setters fill them.
     */
    public AppLastTimeInfo() {

    }

    /**
     * Stores the arguments exactly as given, with no checks.
     */
    public AppLastTimeInfo(int tvGameId, long lastStartTime, int startCount) {
        this.tvGameId = tvGameId;
        this.lastStartTime = lastStartTime;
        this.startCount = startCount;
    }

    public int getTvGameId() {
        return tvGameId;
    }

    public void setTvGameId(int tvGameId) {
        this.tvGameId = tvGameId;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public int getStartCount() {
        return startCount;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }
}
