/*
 * Mutable data for one personal-center tile. type picks the click action, the two drawable ids are
 * the unselected and selected logos, and the public fields are edited in place by PerCenterUI.
 */
package com.tencent.tvgamehall.hall.percenter;

public class PerCenterItemInfo {

	public static final int ITEM_TYPE_TASK = 10;
	public static final int ITEM_TYPE_MALL = 11;
	public static final int ITEM_TYPE_EXIT = 12;

	public int type;
	public int logoSmallResId;
	public int logoLargeResId;
	public String description;
	public String name;
	
	public PerCenterItemInfo(int type, int logoSmallResId, int logoLargeResId, String description, String name) {
		this.type = type;
		this.logoSmallResId = logoSmallResId;
		this.logoLargeResId = logoLargeResId;
		this.description = description;
		this.name = name;
	}
	
}
