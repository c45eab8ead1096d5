package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 通用的SharedPreferences读写。getData 的第三个参数可以是默认值（返回同类型的值），
 * 也可以是类型（String.class、Integer.class、Long.class、Boolean.class），此时默认值为 ""、0、0L、false。
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "share_data";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public static void saveData(Context context, String key, Object data) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (data instanceof Integer) {
			editor.putInt(key, (Integer) data);
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else if (data instanceof Long) {
			editor.putLong(key, (Long) data);
		} else if (data instanceof Float) {
			editor.putFloat(key, (Float) data);
		} else if (data instanceof Set) {
			editor.putStringSet(key, (Set<String>) data);
		} else {
			editor.putString(key, data == null ? null : data.toString());
		}
		editor.apply();
	}

	@SuppressWarnings("unchecked")
	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences sp = getSp(context);
		if (defValue == String.class) defValue = "";
		else if (defValue == Integer.class) defValue = 0;
		else if (defValue == Long.class) defValue = 0L;
		else if (defValue == Boolean.class) defValue = false;
		else if (defValue == Float.class) defValue = 0f;
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Set) {
			return sp.getStringSet(key, (Set<String>) defValue);
		}
		return sp.getString(key, (String) defValue);
	}

	public static void removeData(Context context, String key) {
		getSp(context).edit().remove(key).apply();
	}
}
