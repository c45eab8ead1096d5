package com.tencent.tvgamehall.update;

public abstract class BaseUpdateInfoResolver {

    public static int MaxTVVersion = 0;
    public static String hallApkUrl = "";
    public static long curTime = 0;//最新包的时间 单位ms
    public String versionCode = "";//安装包版本号
    public int updateType = -1;//升级类型，0,不需要升级; 1,强制升级; 2, 建议升级
    public String downloadUrl = "";//安装包下载路径
    public String desc = "";//升级内容

    /**
     * 解析数据
     */
    public abstract boolean resolveUpdateInfo(String content);
}
