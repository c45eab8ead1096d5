package com.tencent.joypadSet.util;

import android.view.InputDevice;

import com.tencent.joypadSet.JoypadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the connected game pads (joystick input devices that are not virtual).
 */
public class InputInfoUtils {
	/** The pads of the last getInputDeviceList, by descriptor. */
	public static Map<String, InputDevice> devicelistMap = new HashMap<String, InputDevice>();

	public ArrayList<InputDevice> getInputDeviceList() {
		ArrayList<InputDevice> list = new ArrayList<InputDevice>();
		Map<String, InputDevice> map = new HashMap<String, InputDevice>();
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null && !device.isVirtual() && JoypadManager.getInstance().isjoystick(device)) {
				list.add(device);
				map.put(device.getDescriptor(), device);
			}
		}
		devicelistMap = map;
		return list;
	}
}
