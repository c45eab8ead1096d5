/*
 * Enumerates two device kinds, each with a name and an index; getName maps an index back to its
 * name, e.g. 2 gives "Control", and returns null for unmatched indexes.
 */
package com.tencent.common.clientdata;

public enum DeviceType {
	Tv("TV", 1), Control("Control", 2);

	private String deviceType = null;
	private int index = 0;

	private DeviceType(String deviceType, int index) {
		this.deviceType = deviceType;
		this.index = index;
	}

	public static String getName(int index) {
		for (DeviceType c : DeviceType.values()) {
			if (c.getIndex() == index) {
				return c.deviceType;
			}
		}
		return null;
	}

	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Enum constants are shared singletons, so these setters change the values every caller sees,
	 * including getName's lookups.
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
