package com.tencent.ugame.uinpututil;

import android.view.KeyEvent;

/**
 * Maps Android key codes to the Linux input key codes (linux/input-event-codes.h) that the uinput
 * service writes to its device.
 */
public class KeyAdapter {
	private static final int[][] KEYS = {
			{KeyEvent.KEYCODE_HOME, 102}, {KeyEvent.KEYCODE_BACK, 158}, {KeyEvent.KEYCODE_MENU, 139},
			{KeyEvent.KEYCODE_DPAD_UP, 103}, {KeyEvent.KEYCODE_DPAD_DOWN, 108},
			{KeyEvent.KEYCODE_DPAD_LEFT, 105}, {KeyEvent.KEYCODE_DPAD_RIGHT, 106},
			{KeyEvent.KEYCODE_DPAD_CENTER, 353}, {KeyEvent.KEYCODE_ENTER, 28},
			{KeyEvent.KEYCODE_VOLUME_UP, 115}, {KeyEvent.KEYCODE_VOLUME_DOWN, 114},
			{KeyEvent.KEYCODE_BUTTON_A, 304}, {KeyEvent.KEYCODE_BUTTON_B, 305},
			{KeyEvent.KEYCODE_BUTTON_X, 307}, {KeyEvent.KEYCODE_BUTTON_Y, 308},
			{KeyEvent.KEYCODE_BUTTON_L1, 310}, {KeyEvent.KEYCODE_BUTTON_R1, 311},
			{KeyEvent.KEYCODE_BUTTON_L2, 312}, {KeyEvent.KEYCODE_BUTTON_R2, 313},
			{KeyEvent.KEYCODE_BUTTON_SELECT, 314}, {KeyEvent.KEYCODE_BUTTON_START, 315}};

	/**
	 * Returns 0 (KEY_RESERVED) for a key that has no Linux code here.
	 */
	public static int android2linux(int androidKeyCode) {
		for (int[] key : KEYS) {
			if (key[0] == androidKeyCode) {
				return key[1];
			}
		}
		return 0;
	}
}
