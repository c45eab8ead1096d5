package com.tencent.joypadSet.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Saved pad settings: the pad descriptor of each player ("player0", "player1") and each pad's
 * remapped buttons, kept under its descriptor as "buttonIndex:keyCode;" pairs.
 */
public class SpUtil {
	static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences("joypad_set", Context.MODE_PRIVATE);
	}

	public static String getPlayDescriptor(Context ctx, String player) {
		return sp(ctx).getString(player, null);
	}

	/** A null descriptor (the "none" entry) clears the player's pad. */
	public static void savePlayDescriptor(Context ctx, String player, String descriptor) {
		sp(ctx).edit().putString(player, descriptor).commit();
	}

	public static void saveKeyCodeFromSp(Context ctx, String descriptor, HashMap<Integer, Integer> keyMap) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> entry : keyMap.entrySet()) {
			sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
		}
		sp(ctx).edit().putString(descriptor, sb.toString()).commit();
	}

	public static void restoreKeyCodeFromSp(Context ctx, String descriptor) {
		sp(ctx).edit().remove(descriptor).commit();
	}
}
