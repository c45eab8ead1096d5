package com.tencent.joypadSet.util;

import android.content.Context;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.joypadSet.entity.JoypadFromJson;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The known pads (res/raw/joypad_devices.json: device name to pid, vid and default key map) and the
 * key maps the user set per pad.
 */
public class MyKeyUtil {
	private static final String TAG = MyKeyUtil.class.getSimpleName();
	/** Known pads by device name. */
	public static Map<String, JoypadFromJson> fileDeviceMap = new HashMap<String, JoypadFromJson>();

	/** 加载设置按键时的按键映射 */
	public static void initKeyMap(Context ctx) {
		HashMap<String, JoypadFromJson> map = new HashMap<String, JoypadFromJson>();
		try {
			InputStream in = ctx.getResources().openRawResource(R.raw.joypad_devices);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			for (Iterator<String> names = json.keys(); names.hasNext();) {
				String name = names.next();
				JSONObject pad = json.getJSONObject(name);
				JoypadFromJson device = new JoypadFromJson(pad.getString(JoypadFromJson.pidstr),
						pad.getString(JoypadFromJson.vidstr), pad.getJSONArray(JoypadFromJson.hmstr));
				device.setDeviceName(name);
				map.put(name, device);
			}
		} catch (Exception e) {
			TvLog.logErr(TAG, "initKeyMap " + e, false);
		}
		fileDeviceMap = map;
	}

	public static void getPidAndVidFromFile() {
		initKeyMap(HallApplication.getApplication());
	}

	/** The pad's remapped buttons, buttonIndex to keyCode; empty when none were set. */
	public static HashMap<Integer, Integer> getKeyCodeFromSp(Context ctx, String descriptor) {
		HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
		for (String pair : SpUtil.sp(ctx).getString(descriptor, "").split(";")) {
			String[] kv = pair.split(":");
			if (kv.length == 2) {
				keyMap.put(Integer.valueOf(kv[0]), Integer.valueOf(kv[1]));
			}
		}
		return keyMap;
	}
}
