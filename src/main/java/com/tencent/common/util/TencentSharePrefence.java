package com.tencent.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 大厅的 SharedPreferences 封装（文件名 TencentSharePrefence）。
 */
public class TencentSharePrefence {
	private static final String PREFS_NAME = "TencentSharePrefence";
	private final SharedPreferences mPrefs;

	public TencentSharePrefence(Context ctx) {
		mPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Context 缓存了同名的 SharedPreferences，每次包一层即可 */
	public static TencentSharePrefence getInstance(Context ctx) {
		return new TencentSharePrefence(ctx);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).commit();
	}
}
