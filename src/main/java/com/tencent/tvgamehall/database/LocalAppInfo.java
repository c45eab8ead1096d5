/*
 * Plain data holder for one local app record; DaoSession registers this class as the entity type
 * for LocalAppInfoDao. It keeps a package name, names and ids, version data, image and download
 * addresses, counters, controller plugin details and several small type flags. Each field has a
 * getter and a setter that store or return the value with no checks. Most fields are boxed types,
 * so null means never set. tvGameId and versionCode are primitive ints and read 0 when unset.
 */
package com.tencent.tvgamehall.database;

public class LocalAppInfo {

    /**
     * LocalAppInfoEx builds its equals, hashCode and toString on this field, so it acts as the
     * identity of a record there.
     */
    private String packageName; // 包名
    private String appName; // APP名
    /**
     * Boxed, unlike tvGameId, so it can be null; unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer appId; // APP ID
    private String wxAppId; // 微信APP ID
    /**
     * Primitive int, so an unset value reads 0 and can never be null.
     */
    private int tvGameId; // 游戏ID
    private String version; // 版本名称
    /**
     * Primitive int like tvGameId; LocalAppInfoEx.toString prints it after the package name.
     */
    private int versionCode; // 版本号
    private String imgUrlPrefix; // 图片URL前缀
    private String homepageImg; // 首页图片
    private String settingImg; // 详情图
    private String iconImg; // 图标图
    private Integer postCount; // 点赞数
    private String postImg; // 帖子图片名
    private String desc; // APP描述
    private Integer downloadCount; // 下载次数
    /**
     * Long rather than long, so a record can carry no size at all, and reading it into a long
     * while null throws.
     */
    private Long apkFileSize; // APK文件大小
    private String apkFileUrl; // APK下载地址
    private Integer tag; // APP的限定标签
    private String controllerUrl; // 手柄插件地址
    private Long controllerFileSize; // 手柄插件文件大小
    private Integer controllerVersionCode; // 手柄插件版本号
    private Integer minControllerVersion;  // 最小手柄插件版本号
    private Integer minVersion; // 最小版本号
    /**
     * Boxed Byte: only values from -128 to 127 fit, and unboxing a null value throws
     * NullPointerException.
     */
    private Byte controllerType; // 手柄类型（应用的手柄类型）
    private String controllerPackageName; //手柄包名
    private Float starLevel;//星级评分
    private Integer minHallVersion;// 最小大厅版本
    /**
     * Boxed Boolean with three states: true, false and null. A plain if-test on a null value
     * throws NullPointerException.
     */
    private Boolean isDrawTouchPoint;//手柄捕获事件时画点
    private Integer gameSelfChannelId;//游戏自身的渠道号
    /**
     * Held apart from apkFileUrl; the full constructor and both LocalAppInfoEx conversions copy
     * the two separately.
     */
    private String apkUrl;
    private String delimiter; //分隔符
    private String controllerResourceUrl;//手柄资源地址
    private String controllerSOUrl; //手柄so地址
    /**
     * This Short and the three Short fields further down hold values from -32768 to 32767; nothing
     * in this class checks which values are meaningful.
     */
    private Short gameType;//游戏类型
    private String apkMd5;
    private String maintenanceTips;
    private Short addinType;//增值类型
    private Short needLogin;//是否需要登录
    private Short netDemand;//网络需要

    /**
     * Leaves every boxed field null and tvGameId and versionCode at 0; the setters can fill the
     * record afterwards.
     */
    public LocalAppInfo() {

    }

    /**
     * Sets only the package name, the field LocalAppInfoEx compares on; all other fields stay null
     * or 0.
     */
    public LocalAppInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * appName comes before packageName here, the reverse of the field order. gameType comes after
     * controllerSOUrl, while the AppInfoEx constructor takes it right after controllerType.
     * Arguments are stored exactly as given, with no checks, so positional callers must match this
     * order. LocalAppInfoEx forwards its arguments in the same order, so a new field needs changes
     * in both constructors and in both conversions.
     */
    public LocalAppInfo(String appName, String packageName, Integer appId, String wxAppId, int tvGameId,
                        String version, int versionCode, String imgUrlPrefix, String homepageImg,
                        String settingImg, String iconImg, Integer postCount, String postImg, String desc,
                        Integer downloadCount, Long apkFileSize, String apkFileUrl, Integer tag, String controllerUrl,
                        Long controllerFileSize, Integer controllerVersionCode, Integer minControllerVersion, Integer minVersion,
                        Byte controllerType, String controllerPackageName, Float starLevel, Integer minHallVersion, Boolean isDrawTouchPoint,Integer gameSelfChannelId,String apkUrl,String delimiter,
                        String controllerResourceUrl, String controllerSOUrl, Short gameType, String apkMd5, String maintenanceTips,Short addinType,Short needLogin,Short netDemand) {
        this.appName = appName;
        this.packageName = packageName;
        this.appId = appId;
        this.wxAppId = wxAppId;
        this.tvGameId = tvGameId;
        this.version = version;
        this.versionCode = versionCode;
        this.imgUrlPrefix = imgUrlPrefix;
        this.homepageImg = homepageImg;
        this.settingImg = settingImg;
        this.iconImg = iconImg;
        this.postCount = postCount;
        this.postImg = postImg;
        this.desc = desc;
        this.downloadCount = downloadCount;
        this.apkFileSize = apkFileSize;
        this.apkFileUrl = apkFileUrl;
        this.tag = tag;
        this.controllerUrl = controllerUrl;
        this.controllerFileSize = controllerFileSize;
        this.controllerVersionCode = controllerVersionCode;
        this.minControllerVersion = minControllerVersion;
        this.minVersion = minVersion;
        this.controllerType = controllerType;
        this.controllerPackageName = controllerPackageName;
        this.starLevel = starLevel;
        this.minHallVersion = minHallVersion;
        this.isDrawTouchPoint = isDrawTouchPoint;
        this.gameSelfChannelId = gameSelfChannelId;
        
        // The remaining assignments cover the later fields in constructor order; none of them has
        // a default, so null arguments stay null.
        this.apkUrl = apkUrl;
        this.delimiter = delimiter;
        this.controllerResourceUrl = controllerResourceUrl;
        this.controllerSOUrl = controllerSOUrl;
        this.gameType = gameType;
        this.apkMd5 = apkMd5;
        this.maintenanceTips = maintenanceTips;
        this.addinType = addinType;
        this.needLogin = needLogin;
        this.netDemand = netDemand;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * May return null; assigning the result to an int unboxes it and throws NullPointerException.
     */
    public Integer getAppId() {
        return this.appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getWxAppId() {
        return this.wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    /**
     * Never null; 0 when neither the full constructor nor the setter supplied a value.
     */
    public int getTvGameId() {
        return this.tvGameId;
    }

    public void setTvGameId(int tvGameId) {
        this.tvGameId = tvGameId;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Never null; 0 when unset, and it then shows as "0" in LocalAppInfoEx.toString.
     */
    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getImgUrlPrefix() {
        return this.imgUrlPrefix;
    }

    public void setImgUrlPrefix(String imgUrlPrefix) {
        this.imgUrlPrefix = imgUrlPrefix;
    }

    public String getHomepageImg() {
        return this.homepageImg;
    }

    public void setHomepageImg(String homepageImg) {
        this.homepageImg = homepageImg;
    }

    public String getSettingImg() {
        return this.settingImg;
    }

    public void setSettingImg(String settingImg) {
        this.settingImg = settingImg;
    }

    public String getIconImg() {
        return this.iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public Integer getPostCount() {
        return this.postCount;
    }

    public void setPostCount(Integer postCount) {
        this.postCount = postCount;
    }

    public String getPostImg() {
        return this.postImg;
    }

    public void setPostImg(String postImg) {
        this.postImg = postImg;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getDownloadCount() {
        return this.downloadCount;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Returns null when no size was set; compare against null before doing arithmetic.
     */
    public Long getApkFileSize() {
        return this.apkFileSize;
    }

    public void setApkFileSize(Long apkFileSize) {
        this.apkFileSize = apkFileSize;
    }

    public String getApkFileUrl() {
        return this.apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public Integer getTag() {
        return this.tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public String getControllerUrl() {
        return this.controllerUrl;
    }

    public void setControllerUrl(String controllerUrl) {
        this.controllerUrl = controllerUrl;
    }

    public Long getControllerFileSize() {
        return this.controllerFileSize;
    }

    public void setControllerFileSize(Long controllerFileSize) {
        this.controllerFileSize = controllerFileSize;
    }

    public Integer getControllerVersionCode() {
        return this.controllerVersionCode;
    }

    public void setControllerVersionCode(Integer controllerVersionCode) {
        this.controllerVersionCode = controllerVersionCode;
    }

    public Integer getMinControllerVersion() {
        return this.minControllerVersion;
    }

    public void setMinControllerVersion(Integer minControllerVersion) {
        this.minControllerVersion = minControllerVersion;
    }

    public Integer getMinVersion() {
        return this.minVersion;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * Returns the boxed Byte as stored; null when unset.
     */
    public Byte getControllerType() {
        return this.controllerType;
    }

    public void setControllerType(Byte controllerType) {
        this.controllerType = controllerType;
    }

    public String getControllerPackageName() {
        return this.controllerPackageName;
    }

    public void setControllerPackageName(String controllerPackageName) {
        this.controllerPackageName = controllerPackageName;
    }

    /**
     * Returns null when unset; unboxing into a float would throw.
     */
    public Float getStarLevel(){
        return this.starLevel;
    }

    public void setStarLevel(Float starLevel){
        this.starLevel=starLevel;
    }

    public Integer getMinHallVersion(){
        return this.minHallVersion;
    }

    public void setMinHallVersion(Integer minHallVersion){
        this.minHallVersion=minHallVersion;
    }

    /**
     * Returns null, true or false; use Boolean.TRUE.equals(...) to treat null as false without an
     * exception.
     */
    public Boolean getIsDrawTouchPoint(){
        return this.isDrawTouchPoint;
    }

    public void setIsDrawTouchPoint(Boolean isDrawTouchPoint){
        this.isDrawTouchPoint=isDrawTouchPoint;
    }

    public Integer getGameSelfChannelId() {
        return gameSelfChannelId;
    }

    public void setGameSelfChannelId(Integer gameSelfChannelId) {
        this.gameSelfChannelId = gameSelfChannelId;
    }

    /**
     * Returns exactly what the full constructor or setApkUrl stored, including null.
     */
    public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getControllerResourceUrl() {
		return controllerResourceUrl;
	}

	public void setControllerResourceUrl(String controllerResourceUrl) {
		this.controllerResourceUrl = controllerResourceUrl;
	}

	public String getControllerSOUrl() {
		return controllerSOUrl;
	}

	public void setControllerSOUrl(String controllerSOUrl) {
		this.controllerSOUrl = controllerSOUrl;
	}

	/**
	 * Boxed Short, so a null value must be checked before numeric comparison.
	 */
	public Short getGameType() {
		return gameType;
	}

	public void setGameType(Short gameType) {
		this.gameType = gameType;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public String getMaintenanceTips() {
		return maintenanceTips;
	}

	public void setMaintenanceTips(String maintenanceTips) {
		this.maintenanceTips = maintenanceTips;
	}

	/**
	 * Same null rule as the other Short fields: null when unset.
	 */
	public Short getAddinType() {
		return addinType;
	}

	public void setAddinType(Short addinType) {
		this.addinType = addinType;
	}

	public Short getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(Short needLogin) {
		this.needLogin = needLogin;
	}

	/**
	 * Last field that both conversions in LocalAppInfoEx copy; it is passed as the final
	 * constructor argument there.
	 */
	public Short getNetDemand() {
		return netDemand;
	}

	public void setNetDemand(Short netDemand) {
		this.netDemand = netDemand;
	}

}
