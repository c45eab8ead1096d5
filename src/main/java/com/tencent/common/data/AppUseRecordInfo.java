/*
 * Stores per-game usage as one row keyed by tvGameId: launch time and count, last login account
 * type, control type and two account strings. Plain getters and setters move the values; only the
 * full constructor and setWxAuthCode turn a null string into an empty one.
 */
package com.tencent.common.data;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.InTable;

/**
 * 应用使用的动态信息
 */
@InTable(version = 2)
public class AppUseRecordInfo {
    @Column(primaryKey = true)
    private int tvGameId;//应用id
    @Column
    private long lastStartTime;//最近启动时间
    @Column
    private int startCount;//启动次数
    @Column
    private int loginAccountType;//最后一次登录账户类型 0：未使用 1：微信 2: Q
    @Column
    private int controlType;//遥控类型
    @Column
    private String wxAuthCode;//微信登录code
    @Column
    private String qqAccount;//QQ账号

    /**
     * Leaves wxAuthCode and qqAccount null, unlike the full constructor, which stores empty
     * strings for them.
     */
    public AppUseRecordInfo() {
    }

    public AppUseRecordInfo(int tvGameId, long lastStartTime, int startCount, int loginAccountType,int controlType,String wxAuthCode,String qqAccount) {
        this.tvGameId = tvGameId;
        this.lastStartTime = lastStartTime;
        this.startCount = startCount;
        this.loginAccountType = loginAccountType;
        this.controlType = controlType;
        this.wxAuthCode = wxAuthCode==null?"":wxAuthCode;
        this.qqAccount = qqAccount==null?"":qqAccount;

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

    public int getLoginAccountType() {
        return loginAccountType;
    }

    /**
     * The setter name does not mirror getLoginAccountType; callers must use this exact name.
     */
    public void setAccountLoginType(int loginAccountType) {
        this.loginAccountType = loginAccountType;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public String getWxAuthCode() {
        return wxAuthCode;
    }

    public void setWxAuthCode(String wxAuthCode) {
        this.wxAuthCode =wxAuthCode==null?"":wxAuthCode;
    }

    public String getQqAccount() {
        return qqAccount;
    }

    /**
     * Stores null as given, so qqAccount can be null here even though the full constructor never
     * leaves it null.
     */
    public void setQqAccount(String qqAccount) {
        this.qqAccount = qqAccount;
    }

    @Override
    public String toString() {
        // Prints all seven fields, with controlType last even though it is declared before the two
        // strings.
        return " tvGameId=" + tvGameId + " lastStartTime=" + lastStartTime + " startCount=" + startCount + " loginAccountType=" + loginAccountType+ " wxAuthCode=" + wxAuthCode + "  qqAccount=" + qqAccount+" controlType="+controlType;
    }
}
