/*
 * Holds one game or app record: the annotated fields form a table row keyed by tvGameId, and a few
 * public fields carry install and download state alongside it. The copy constructor and the static
 * copy move the same list of annotated fields, and the long constructor takes that same list, so a
 * new column must be added to all three. Most derived answers are computed from the stored values
 * on each call: image URLs join the prefix to a file name, and the controller, add-in, login and
 * common-setting checks test bits or values of the boxed fields. The gallery URL list is the one
 * derived value that is cached.
 */
package com.tencent.common.data;

import android.util.Log;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.InTable;

import java.util.ArrayList;
import java.util.List;

@InTable(version = 4)
public class AppInfo {
	public boolean isInstalled;
	public boolean isInstalling;

	public enum UpdateType {
		None, OptionalUpdate, ForceUpdate
	}
	
	public static final int DOWNLOAD_STATE_NO = 0; //未下载
	public static final int DOWNLOAD_STATE_WATTING_DOWNLOAD = 1; //等待下载
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2; //下载中
    public static final int DOWNLOAD_STATE_FINISH = 3; //下载完成
    public static final int DOWNLOAD_STATE_ERR = 4; //下载有错

    /**
     * Like the flags above, mUpdateType (starting at None), downloadErrorCode (starting at -1) and
     * the other public download fields are not carried over by the copy constructor or copy().
     */
    public boolean isupdata = false;
	public UpdateType mUpdateType = UpdateType.None;
	public int downloadErrorCode = -1;
	public int downloadThousandth;
	public int downloadTaskId;
	/**
	 * Cache filled by the first getGalleryUrlList() call and not rebuilt while non-null, so
	 * setting it back to null is the only way for later changes to postImg, postCount or
	 * imgUrlPrefix to show up.
	 */
	public List<String> mPostImgList = null;
	@Column
	private String appName;// 应用名称
	@Column
	private String packageName;// 包名
	@Column
	private Integer appId;// 应用id
	@Column
	private String wxAppId;// 微信应用id
	/**
	 * Primary key column; equals() and hashCode() use packageName instead, so two records with
	 * different tvGameId values can still compare equal.
	 */
	@Column(primaryKey = true)
	private int tvGameId;// 应用id
	@Column
	private String version;// 版本号名称
	@Column
	private int versionCode;// 版本号
	@Column
	private String imgUrlPrefix;// 图片文件的url前缀
	@Column
	private String homepageImg;// 首页用的海报
	@Column
	private String settingImg;// 设置页icon
	@Column
	private String iconImg;// 应用icon
	@Column
	private Integer postCount;// 应用详情页海报数目
	@Column
	private String postImg;// 应用详情页海报
	@Column
	private String desc;// 应用描述
	@Column
	private String updateInfo;// 更新信息
	@Column
	private Integer downloadCount;// 下载次数
	@Column
	private Long apkFileSize;// apk文件大小 单位：byte
	@Column
	private String apkFileUrl;// apk文件地址
	@Column
	private Integer tag;// 游戏标签 用于游戏应用集的判断
	@Column
	private String controllerUrl;// 手柄应用地址
	@Column
	private Long controllerFileSize;// 手柄安装包大小 单位：byte
	@Column
	private Integer controllerVersionCode;// 手柄安装包应用版本号
	@Column
	private Integer minControllerVersion;// 手柄程序支持的最小手柄版本号
	@Column
	private Integer minVersion;// 手柄程序支持的最小游戏应用版本号
	/**
	 * Read as a bit set: the action checks below test 0x10, 0x20, 0x40 and 0x80, and isControlType
	 * tests any given mask.
	 */
	@Column
	private Byte controllerType;// 对应的手柄类型
	@Column
	private String controllerPackageName;// 手柄包名
	@Column
	private Float starLevel;// 星级
	@Column
	private Integer minHallVersion;// 支持的最小版本
	@Column
	private Boolean isDrawTouchPoint;// 是否显示触点
	@Column
	private Integer gameSelfChannelId;// 游戏自渠道号
	@Column
	private String apkUrl;// 多渠道或多握点游戏默认游戏包名列表
	@Column
	private String delimiter;// 多渠道渠道分隔符
	@Column
	private String controllerResourceUrl;// 手柄插件下载url
	@Column
	private String controllerSOUrl;// 手柄so下载url
	@Column
	private Short gameType;// 游戏类型
	@Column
	private String apkMd5;// apk包的md5值
	@Column
	private String maintenanceTips;// 游戏维护提示语
	@Column
	private Short addinType;// 游戏依赖插件类型 0：无，1：sdk，2：uinputdevice
	@Column
	private Short needLogin;// 是否需要登录
	@Column
	private Short netDemand;// 扫码流程中检测网络的要求
	@Column
	private String developer;// 应用开发者
	@Column
	private String guideImg;// 二维码图片
	/**
	 * Packs flags: bit 0 is read by isUseLastToken, bit 1 by isMustLoginHall, and bits 24 and up
	 * by getGameCfg.
	 */
	@Column
	private Long commonSet;// 游戏通用设置
	/**
	 * A column, yet left out of both constructors and both copy paths, so it is 0 in new objects
	 * and keeps its old value in a copy() target.
	 */
	@Column
	private long lastStartTime;

	/**
	 * These are compared with addinType by equality in isAddinType, so the field holds one of
	 * these values, not a combination of bits.
	 */
	public static final short ADDIN_TYPE_NONE = 0x00;
	public static final short ADDIN_TYPE_SDK = 0x01;
	public static final short ADDIN_TYPE_UINPUT = 0x02;

	/**
	 * Matched by equality against needLogin in isNeedLogin, one value at a time.
	 */
	public static final short NEED_LOGIN_NONE = 0x00; // 不需要登录
	public static final short NEED_LOGIN_MUST = 0x01; // 进入游戏需要登录
	public static final short NEED_LOGIN_CHOOCE = 0x02; // 扫码后选择是否登录

	/**
	 * Leaves every boxed field null, so the checks that unbox controllerType, addinType,
	 * needLogin, commonSet or postCount throw NullPointerException until those fields are set.
	 */
	public AppInfo() {
	}

	/**
	 * Arguments are positional and many share a type, so swapping two neighbouring Strings or
	 * Integers compiles silently; the order matches the field declarations, minus lastStartTime.
	 */
	public AppInfo(String appName, String packageName, Integer appId,
				   String wxAppId, int tvGameId, String version, int versionCode,
				   String imgUrlPrefix, String homepageImg, String settingImg,
				   String iconImg, Integer postCount, String postImg, String desc,
				   String updateInfo, Integer downloadCount, Long apkFileSize,
				   String apkFileUrl, Integer tag, String controllerUrl,
				   Long controllerFileSize, Integer controllerVersionCode,
				   Integer minControllerVersion, Integer minVersion,
				   Byte controllerType, String controllerPackageName,
				   Float starLevel, Integer minHallVersion, Boolean isDrawTouchPoint,
				   Integer gameSelfChannelId, String apkUrl, String delimiter,
				   String controllerResourceUrl, String controllerSOUrl,
				   Short gameType, String apkMd5, String maintenanceTips,
				   Short addinType, Short needLogin, Short netDemand,
				   String developer, String guideImg, Long commonSet) {
		super();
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
		this.updateInfo = updateInfo;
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
		this.developer = developer;
		this.guideImg = guideImg;
		this.commonSet = commonSet;
	}

	/**
	 * Copies the same columns as copy(); all are Strings or boxed primitives, which are immutable,
	 * so sharing the references is harmless. The new object has no cached gallery list and builds
	 * its own on demand.
	 */
	public AppInfo(AppInfo app) {
		this.appName = app.appName;
		this.packageName = app.packageName;
		this.appId = app.appId;
		this.wxAppId = app.wxAppId;
		this.tvGameId = app.tvGameId;
		this.version = app.version;
		this.versionCode = app.versionCode;
		this.imgUrlPrefix = app.imgUrlPrefix;
		this.homepageImg = app.homepageImg;
		this.settingImg = app.settingImg;
		this.iconImg = app.iconImg;
		this.postCount = app.postCount;
		this.postImg = app.postImg;
		this.desc = app.desc;
		this.updateInfo = app.updateInfo;
		this.downloadCount = app.downloadCount;
		this.apkFileSize = app.apkFileSize;
		this.apkFileUrl = app.apkFileUrl;
		this.tag = app.tag;
		this.controllerUrl = app.controllerUrl;
		this.controllerFileSize = app.controllerFileSize;
		this.controllerVersionCode = app.controllerVersionCode;
		this.minControllerVersion = app.minControllerVersion;
		this.minVersion = app.minVersion;
		this.controllerType = app.controllerType;
		this.controllerPackageName = app.controllerPackageName;
		this.starLevel = app.starLevel;
		this.minHallVersion = app.minHallVersion;
		this.isDrawTouchPoint = app.isDrawTouchPoint;
		this.gameSelfChannelId = app.gameSelfChannelId;
		this.apkUrl = app.apkUrl;
		this.delimiter = app.delimiter;
		this.controllerResourceUrl = app.controllerResourceUrl;
		this.controllerSOUrl = app.controllerSOUrl;
		this.gameType = app.gameType;
		this.apkMd5 = app.apkMd5;
		this.maintenanceTips = app.maintenanceTips;
		this.addinType = app.addinType;
		this.needLogin = app.needLogin;
		this.netDemand = app.netDemand;
		this.developer = app.developer;
		this.guideImg = app.guideImg;
		this.commonSet = app.commonSet;
	}
	/**
	 * Overwrites appTo in place with appFrom's columns but keeps appTo's runtime flags, download
	 * fields, lastStartTime and any cached gallery list, which will still hold URLs built from the
	 * old postImg.
	 */
	public static void copy(AppInfo appTo, AppInfo appFrom) {
		appTo.appName = appFrom.appName;
		appTo.packageName = appFrom.packageName;
		appTo.appId = appFrom.appId;
		appTo.wxAppId = appFrom.wxAppId;
		appTo.tvGameId = appFrom.tvGameId;
		appTo.version = appFrom.version;
		appTo.versionCode = appFrom.versionCode;
		appTo.imgUrlPrefix = appFrom.imgUrlPrefix;
		appTo.homepageImg = appFrom.homepageImg;
		appTo.settingImg = appFrom.settingImg;
		appTo.iconImg = appFrom.iconImg;
		appTo.postCount = appFrom.postCount;
		appTo.postImg = appFrom.postImg;
		appTo.desc = appFrom.desc;
		appTo.updateInfo = appFrom.updateInfo;
		appTo.downloadCount = appFrom.downloadCount;
		appTo.apkFileSize = appFrom.apkFileSize;
		appTo.apkFileUrl = appFrom.apkFileUrl;
		appTo.tag = appFrom.tag;
		appTo.controllerUrl = appFrom.controllerUrl;
		appTo.controllerFileSize = appFrom.controllerFileSize;
		appTo.controllerVersionCode = appFrom.controllerVersionCode;
		appTo.minControllerVersion = appFrom.minControllerVersion;
		appTo.minVersion = appFrom.minVersion;
		appTo.controllerType = appFrom.controllerType;
		appTo.controllerPackageName = appFrom.controllerPackageName;
		appTo.starLevel = appFrom.starLevel;
		appTo.minHallVersion = appFrom.minHallVersion;
		appTo.isDrawTouchPoint = appFrom.isDrawTouchPoint;
		appTo.gameSelfChannelId = appFrom.gameSelfChannelId;
		appTo.apkUrl = appFrom.apkUrl;
		appTo.delimiter = appFrom.delimiter;
		appTo.controllerResourceUrl = appFrom.controllerResourceUrl;
		appTo.controllerSOUrl = appFrom.controllerSOUrl;
		appTo.gameType = appFrom.gameType;
		appTo.apkMd5 = appFrom.apkMd5;
		appTo.maintenanceTips = appFrom.maintenanceTips;
		appTo.addinType = appFrom.addinType;
		appTo.needLogin = appFrom.needLogin;
		appTo.netDemand = appFrom.netDemand;
		appTo.developer = appFrom.developer;
		appTo.guideImg = appFrom.guideImg;
		appTo.commonSet = appFrom.commonSet;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public String getWxAppId() {
		return wxAppId;
	}

	public void setWxAppId(String wxAppId) {
		this.wxAppId = wxAppId;
	}

	public int getTvGameId() {
		return tvGameId;
	}

	public void setTvGameId(int tvGameId) {
		this.tvGameId = tvGameId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getImgUrlPrefix() {
		return imgUrlPrefix;
	}

	public void setImgUrlPrefix(String imgUrlPrefix) {
		this.imgUrlPrefix = imgUrlPrefix;
	}

	public String getHomepageImg() {
		return homepageImg;
	}

	public void setHomepageImg(String homepageImg) {
		this.homepageImg = homepageImg;
	}

	public String getSettingImg() {
		return settingImg;
	}

	public void setSettingImg(String settingImg) {
		this.settingImg = settingImg;
	}

	public String getIconImg() {
		return iconImg;
	}

	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}

	public Integer getPostCount() {
		return postCount;
	}

	public void setPostCount(Integer postCount) {
		this.postCount = postCount;
	}

	public String getPostImg() {
		return postImg;
	}

	public void setPostImg(String postImg) {
		this.postImg = postImg;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public Integer getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(Integer downloadCount) {
		this.downloadCount = downloadCount;
	}

	public Long getApkFileSize() {
		return apkFileSize;
	}

	public void setApkFileSize(Long apkFileSize) {
		this.apkFileSize = apkFileSize;
	}

	public String getApkFileUrl() {
		return apkFileUrl;
	}

	public void setApkFileUrl(String apkFileUrl) {
		this.apkFileUrl = apkFileUrl;
	}

	public Integer getTag() {
		return tag;
	}

	public void setTag(Integer tag) {
		this.tag = tag;
	}

	public String getControllerUrl() {
		return controllerUrl;
	}

	public void setControllerUrl(String controllerUrl) {
		this.controllerUrl = controllerUrl;
	}

	public Long getControllerFileSize() {
		return controllerFileSize;
	}

	public void setControllerFileSize(Long controllerFileSize) {
		this.controllerFileSize = controllerFileSize;
	}

	public Integer getControllerVersionCode() {
		return controllerVersionCode;
	}

	public void setControllerVersionCode(Integer controllerVersionCode) {
		this.controllerVersionCode = controllerVersionCode;
	}

	public Integer getMinControllerVersion() {
		return minControllerVersion;
	}

	public void setMinControllerVersion(Integer minControllerVersion) {
		this.minControllerVersion = minControllerVersion;
	}

	public Integer getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(Integer minVersion) {
		this.minVersion = minVersion;
	}

	public Byte getControllerType() {
		return controllerType;
	}

	public void setControllerType(Byte controllerType) {
		this.controllerType = controllerType;
	}

	public String getControllerPackageName() {
		return controllerPackageName;
	}

	public void setControllerPackageName(String controllerPackageName) {
		this.controllerPackageName = controllerPackageName;
	}

	public Float getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(Float starLevel) {
		this.starLevel = starLevel;
	}

	public Integer getMinHallVersion() {
		return minHallVersion;
	}

	public void setMinHallVersion(Integer minHallVersion) {
		this.minHallVersion = minHallVersion;
	}

	public Boolean getIsDrawTouchPoint() {
		return isDrawTouchPoint;
	}

	public void setIsDrawTouchPoint(Boolean isDrawTouchPoint) {
		this.isDrawTouchPoint = isDrawTouchPoint;
	}

	public Integer getGameSelfChannelId() {
		return gameSelfChannelId;
	}

	public void setGameSelfChannelId(Integer gameSelfChannelId) {
		this.gameSelfChannelId = gameSelfChannelId;
	}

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

	public Short getNetDemand() {
		return netDemand;
	}

	public void setNetDemand(Short netDemand) {
		this.netDemand = netDemand;
	}

	public long getLastStartTime() {
		return lastStartTime;
	}

	public void setLastStartTime(long lastStartTime) {
		this.lastStartTime = lastStartTime;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public Long getCommonSet() {
		return commonSet;
	}

	public void setCommonSet(Long commonSet) {
		this.commonSet = commonSet;
	}

	/**
	 * Builds one URL per poster by putting a 1-based index in place of $N$ in postImg and
	 * prefixing imgUrlPrefix: prefix "img/", postImg "p$N$.jpg" and postCount 2 give img/p1.jpg
	 * and img/p2.jpg.
	 */
	public List<String> getGalleryUrlList() {
		if (null == mPostImgList) {
			mPostImgList = new ArrayList<String>();
			// Unboxing throws NullPointerException if postCount is null; a count of 0 or less
			// caches an empty list.
			int postCount = this.getPostCount();
			for (int i = 0; i < postCount; i++) {
				// replace swaps every occurrence of the marker; a postImg without it yields
				// postCount identical URLs.
				String postImg = this.getPostImg().replace("$N$",
						Integer.toString(i + 1));
				String url = this.getImgUrlPrefix() + postImg;
				Log.d("getGalleryUrlList", "url=" + url);
				mPostImgList.add(url);
			}
		}
		// Returns the cached list itself, so a caller that edits it changes what later calls
		// return.
		return mPostImgList;
	}

	/**
	 * 判断手柄类型是否包含指定的类型位
	 * @return
	 */
	public boolean isControlType(short controlType) {
		// Unboxes controllerType (throwing if null), widens it to int with sign extension, ANDs it
		// with the mask and keeps the low byte. Example: controllerType 0x30 with mask 0x10 gives
		// 0x10, which equals the mask, so true; mask 0x50 also gives 0x10, which is not 0x50, so
		// false.
		Byte ret = (byte) (getControllerType() & controlType);
		// Masking to 0..0xFF removes the sign of a byte such as 0x80, so the check works for the
		// top bit; a mask above 0xFF can never match.
		return (ret.byteValue() & 0xFF) ==controlType;
	}

	/**
	 * True when bit 0x10 is clear but the add-in type is SDK, e.g. controllerType 0x20 with
	 * addinType 1; isPhoneAction is then true as well.
	 */
	public boolean isMasqueradingPhoneAction() {
		return ((getControllerType() & 0x10) != 0x10)
				&& isAddinType(ADDIN_TYPE_SDK);
	}

	/**
	 * Bit 0x10 set, or an SDK add-in; the || short-circuits, so addinType is read only when the
	 * bit is clear.
	 */
	public boolean isPhoneAction() {
		return ((getControllerType() & 0x10) == 0x10)
				|| isAddinType(ADDIN_TYPE_SDK);
	}

	/**
	 * Each of these tests one bit of the sign-extended value; for byte -128 the int is negative,
	 * but masking with 0x80 still leaves 0x80, so isVoiceAction returns true for it.
	 */
	public boolean isRemoteAction() {
		return (getControllerType() & 0x20) == 0x20;
	}

	public boolean isHandleAction() {
		return (getControllerType() & 0x40) == 0x40;
	}

	public boolean isVoiceAction() {
		return (getControllerType() & 0x80) == 0x80;
	}

	/**
	 * 判断游戏依赖的插件类型
	 *
	 * @param addinType
	 *            ADDIN_TYPE_NONE // 不依赖
	 *            ADDIN_TYPE_SDK	// 依赖sdk
	 *            ADDIN_TYPE_UINPUT // 依赖uinput插件
	 * @return
	 */
	public boolean isAddinType(short addinType) {
		// The short argument is compared with the unboxed field, so a null addinType throws
		// NullPointerException.
		return addinType == getAddinType();
	}

	/**
	 * 是否需要登录
	 *
	 * @param needlogin
	 * 			NEED_LOGIN_NONE // 不需要登录
	 * 			NEED_LOGIN_MUST	// 进入游戏需要登录
	 * 			NEED_LOGIN_CHOOCE // 扫码后选择是否登录
	 * @return
	 */
	public boolean isNeedLogin(short needlogin) {
		// Same equality test against needLogin; a null field throws on unboxing.
		return needlogin == getNeedLogin();
	}

	/**
	 * 选择登录，但是必须要检查登录状态，通过是否使用lasttoken
	 * 0：使用lasttoken；1：不使用
	 * @return
	 */
	public boolean isUseLastToken(){
		// Bit 0 clear gives true. Example: commonSet 0x02 gives true here and false from
		// isMustLoginHall; 0x03 makes both false.
		return (getCommonSet() & 0x01) != 0x01;
	}

	/**
	 * 扫码是否一定要进入登陆界面
	 * 0：必须；1：选择
	 * @return
	 */
	public boolean isMustLoginHall(){
		// Reads bit 1 only, independent of bit 0; commonSet 0 makes both checks true.
		return (getCommonSet() & 0x02) != 0x02;
	}

	/**
	 * Equality rests only on the package name. Two records for the same package with
	 * different versions or ids compare equal. This stays consistent with hashCode().
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AppInfo) {
			if (null != o) {
				AppInfo info = (AppInfo) o;
				if (getPackageName() == null ? info.getPackageName() == null
						: getPackageName().equals(info.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null package hashes to 0, matching equals(), which treats two null package names as
		// equal.
		if (getPackageName() == null) {
			return 0;
		}
		return getPackageName().hashCode();
	}

	@Override
	public String toString() {
		// A default instance prints "null : 0".
		return getPackageName() + " : " + getVersionCode();
	}

	/**
	 * Plain concatenation with no separator added, so the prefix must end where the file name
	 * begins; a null prefix or name appears as the text null in these URLs.
	 */
	public String getHomepageImgUrl() {
		return this.getImgUrlPrefix() + this.getHomepageImg();
	}

	public String getSettingImgUrl() {
		return this.getImgUrlPrefix() + this.getSettingImg();
	}

	public String getIconImgUrl() {
		return this.getImgUrlPrefix() + this.getIconImg();
	}

	public String getPostImgUrl() {
		return this.getImgUrlPrefix() + this.getPostImg();
	}

	public String getGuideImgUrl() {
		return this.getImgUrlPrefix() + this.getGuideImg();
	}

	public String getGuideImg() {
		return guideImg;
	}

	public void setGuideImg(String guideImg) {
		this.guideImg = guideImg;
	}

	/**
	 * 游戏配置，取commonSet中第24位及以上的部分
	 * @return
	 */
	public long  getGameCfg(){
		// The arithmetic shift keeps the sign, so a negative commonSet gives a negative result;
		// 0x05000003 gives 5, dropping the low flag bits. A null commonSet throws on unboxing.
		return getCommonSet() >> 24;
	}
}
