/*
 * Adds package-name-based equality, hashing and a text form to the local app record, and converts
 * between it and the shared AppInfoEx type field by field. convertFromAppInfo builds a
 * LocalAppInfoEx from an AppInfoEx, and convertToAppInfoEx goes the other way from any
 * LocalAppInfo. Both read every getter and pass the values by position, so the constructors'
 * argument orders must be kept in step whenever a field is added.
 */
package com.tencent.tvgamehall.database;

import com.tencent.common.data.AppInfoEx;

public class LocalAppInfoEx extends LocalAppInfo {

    /**
     * Only forwards to the full LocalAppInfo constructor, with the same parameter order.
     */
    public LocalAppInfoEx(String appName, String packageName, Integer appId, String wxAppId, int tvGameId, String version, int versionCode, String imgUrlPrefix, String homepageImg, String settingImg, String iconImg, Integer postCount, String postImg, String desc, Integer downloadCount, Long apkFileSize, String apkFileUrl, Integer tag, String controllerUrl, Long controllerFileSize, Integer controllerVersionCode, Integer minControllerVersion, Integer minVersion, Byte controllerType, String controllerPackageName, Float starLevel, Integer minHallVersion, Boolean isDrawTouchPoint, Integer gameSelfChannelId,String apkUrl,String delimiter,String controllerResourceUrl, String controllerSOUrl, Short gameType, 
            String apkMd5, String maintenanceTips, Short addinType, Short needLogin, Short netDemand) {
        super(appName, packageName, appId, wxAppId, tvGameId, version, versionCode, imgUrlPrefix, homepageImg, settingImg, iconImg, postCount, postImg, desc, downloadCount, apkFileSize, apkFileUrl, tag, controllerUrl, controllerFileSize,
                controllerVersionCode, minControllerVersion, minVersion, controllerType, controllerPackageName, starLevel, minHallVersion, isDrawTouchPoint, gameSelfChannelId,apkUrl,delimiter,controllerResourceUrl,controllerSOUrl, gameType, apkMd5, maintenanceTips, addinType, needLogin, netDemand);
    }

    @Override
    public boolean equals(Object o) {
        // Two objects count as equal when their hashCode values match. item.hashCode() runs the
        // override of the argument's runtime class, so a plain LocalAppInfo supplies Object's
        // identity hash, not a package hash. Example: two records for package "a.b" with different
        // versions are equal, and two with null package names both hash to 0 and are equal.
        boolean bret = false;
        if (o instanceof LocalAppInfo && o != null) {
            LocalAppInfo item = (LocalAppInfo)o;
            if (item.hashCode() == this.hashCode())
                bret = true;
        }
        return bret;
    }

    @Override
    public int hashCode() {
        // A null package name maps to 0; otherwise the result is String.hashCode of the name, so
        // no other field affects hashing in sets or maps.
        String sHashStr = getPackageName();
        return (sHashStr == null) ? 0 : sHashStr.hashCode();
    }

    @Override
    public String toString() {
        // Example: package "com.x.game" with versionCode 12 gives "com.x.game : 12", and a null
        // package gives "null : 12".
        return getPackageName() + " : " + getVersionCode();
    }

    public static AppInfoEx convertToAppInfoEx(LocalAppInfo item) {

        // In this call gameType is passed right after controllerType, which matches AppInfoEx's
        // order rather than LocalAppInfo's. A null item throws NullPointerException at the first
        // getter.
        AppInfoEx appinfo = new AppInfoEx(item.getAppName(),item.getPackageName(),item.getAppId(),item.getWxAppId(),item.getTvGameId(),item.getVersion(),item.getVersionCode(),item.getImgUrlPrefix(),
        		item.getHomepageImg(),item.getSettingImg(),item.getIconImg(),item.getPostCount(),item.getPostImg(),item.getDesc(),item.getDownloadCount(),item.getApkFileSize(),item.getApkFileUrl(),item.getTag(),
        		item.getControllerUrl(),item.getControllerFileSize(),item.getControllerVersionCode(),item.getMinControllerVersion(),item.getMinVersion(),item.getControllerType(),item.getGameType(),
        		item.getControllerPackageName(),item.getStarLevel(),item.getMinHallVersion(), item.getIsDrawTouchPoint(), item.getGameSelfChannelId(),item.getApkUrl(),item.getDelimiter(),item.getControllerResourceUrl(),
            item.getControllerSOUrl(),item.getApkMd5(), item.getMaintenanceTips(), item.getAddinType(), item.getNeedLogin(), item.getNetDemand());

        return appinfo;
    }

    public static LocalAppInfoEx convertFromAppInfo(AppInfoEx appInfo) {

        // Builds a new object and does not change the AppInfoEx passed in; a null appInfo throws
        // NullPointerException.
        LocalAppInfoEx localAppInfo = new LocalAppInfoEx(appInfo.getAppName(), appInfo.getPackageName(), appInfo.getAppId(), 
        		appInfo.getWxAppId(), appInfo.getTvGameId(), appInfo.getVersion(), appInfo.getVersionCode(), appInfo.getImgUrlPrefix(),
        		appInfo.getHomepageImg(), appInfo.getSettingImg(), appInfo.getIconImg(), appInfo.getPostCount(), appInfo.getPostImg(), 
        		appInfo.getDesc(), appInfo.getDownloadCount(), appInfo.getApkFileSize(), appInfo.getApkFileUrl(), appInfo.getTag(), 
        		appInfo.getControllerUrl(), appInfo.getControllerFileSize(),appInfo.getControllerVersionCode(),appInfo.getMinControllerVersion(),
        		appInfo.getMinVersion(),appInfo.getControllerType(),appInfo.getControllerPackageName(),appInfo.getStarLevel(),
        		appInfo.getMinHallVersion(), appInfo.getIsDrawTouchPoint(),appInfo.getGameSelfChannelId(),appInfo.getApkUrl(),appInfo.getDelimiter(),
        		appInfo.getControllerResourceUrl(),appInfo.getControllerSOUrl(), appInfo.getGameType(),appInfo.getApkMd5(), 
        		appInfo.getMaintenanceTips(), appInfo.getAddinType(), appInfo.getNeedLogin(), appInfo.getNetDemand());

        return localAppInfo;
    }
}
