package com.tencent.joypadSet.entity;

/**
 * One entry of the pad chooser: a connected pad, or the "none" entry that clears a player slot.
 */
public class JoyPadInfo {
	public enum JoyPadInfoType {
		JoyPad, joyNull
	}

	private int id;
	private String descriptor;
	private String deviceName;
	private JoyPadInfoType deviceType;

	public int getId() {
		return id;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public JoyPadInfoType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(JoyPadInfoType deviceType) {
		this.deviceType = deviceType;
	}
}
