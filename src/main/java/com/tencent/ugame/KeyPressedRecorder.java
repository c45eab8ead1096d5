/*
 * Watches key events and calls UGameCenter.endGame when back goes down twice within one second.
 */
package com.tencent.ugame;

public class KeyPressedRecorder {
	private static final int BACK_PRESS_TIME_INTERVAL = 1000;
	private static long lastBackPressedTime = 0;
	private KeyPressedRecorder() {
		
	}
	public static void onGetKey(int down, int code) {
		// 4 is the back key code
		if (down == 1 && code == 4) {
			onBackPressed();
		}
	}

	private static void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// Times are in ms: presses at 5000 and 5600 differ by 600, under 1000, and end the game;
		// each press updates the stamp, so the gap is always measured from the previous press.
		if (curTime - lastBackPressedTime < BACK_PRESS_TIME_INTERVAL) {
			UGameCenter.endGame();
		}
		lastBackPressedTime = curTime;
	}
}
