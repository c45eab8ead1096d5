package com.tencent.common.aidl;

/**
 * One tile for the partner launcher: either a game (tvGameId with its catalog data) or a
 * recommend entry (element type, image, action and params).
 */
public class TKAppInfo {
	private int elementType;
	private String imgUrl;
	private String action;
	private String params;

	private int tvGameId;
	private String packageName;
	private String name;
	private String iconUrl;
	private Integer postCount;
	private String postImgUrl;
	private Long apkSize;
	private String apkUrl;
	private Integer downloadCount;
	private Float starLevel;
	private String desc;
	private String developer;
	private String maintenanceTips;
	private int updateType;
	private byte controllerType;
	private boolean installed;
	private boolean drawTouchPoint;

	public TKAppInfo(int elementType, String imgUrl, String action, String params) {
		this.elementType = elementType;
		this.imgUrl = imgUrl;
		this.action = action;
		this.params = params;
	}

	/** A game tile; homeImgUrl is its image. */
	public TKAppInfo(int tvGameId, String packageName, String name, String iconUrl, String homeImgUrl,
			Integer postCount, String postImgUrl, Long apkSize, String apkUrl, Integer downloadCount,
			Float starLevel, String desc, String developer, String maintenanceTips, int updateType,
			byte controllerType, boolean installed, boolean drawTouchPoint) {
		this.tvGameId = tvGameId;
		this.packageName = packageName;
		this.name = name;
		this.iconUrl = iconUrl;
		this.imgUrl = homeImgUrl;
		this.postCount = postCount;
		this.postImgUrl = postImgUrl;
		this.apkSize = apkSize;
		this.apkUrl = apkUrl;
		this.downloadCount = downloadCount;
		this.starLevel = starLevel;
		this.desc = desc;
		this.developer = developer;
		this.maintenanceTips = maintenanceTips;
		this.updateType = updateType;
		this.controllerType = controllerType;
		this.installed = installed;
		this.drawTouchPoint = drawTouchPoint;
	}

	public int getTvGameId() {
		return tvGameId;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
