package com.tencent.tvgamehall.hall;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * On-screen remote for small screens: a row of buttons over the hall that sends D-pad, OK and Back
 * keys to the top activity.
 */
public class ScreenRemoteController {
	private static final String[] LABELS = {"↑", "↓", "←", "→", "OK", "返回"};
	private static final int[] KEYS = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER,
			KeyEvent.KEYCODE_BACK};

	/** Adds the remote to the bottom right of the top activity's window (the hall, its caller). */
	public static void createController() {
		Activity top = HallActivityManager.getInstance().getTopActivity();
		LinearLayout bar = new LinearLayout(top);
		for (int i = 0; i < KEYS.length; i++) {
			final int key = KEYS[i];
			Button button = new Button(top);
			button.setText(LABELS[i]);
			// Focus stays with the activity's own views, which get the keys.
			button.setFocusable(false);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendKey(key);
				}
			});
			bar.addView(button);
		}
		((ViewGroup) top.getWindow().getDecorView()).addView(bar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	private static void sendKey(int keyCode) {
		Activity top = HallActivityManager.getInstance().getTopActivity();
		if (top != null) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}
}
