package com.tencent.tvgamehall.hall.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营页面的 JS 接口（页面里的 GetHallInfo）：页面读取大厅的信息；页面用 setIsFinish 告诉大厅返回键
 * 是否先交给页面（非0时调用页面的 tvGoBack()）；页面用 closePage 关闭自己（arg1 为1时不关闭）。
 */
public class WebAppInterface {
	public static int isFinish = 0;

	private Context mContext;
	private Handler mHandler;
	private Activity mActivity;

	public WebAppInterface(Context context, Handler handler, Activity activity) {
		mContext = context;
		mHandler = handler;
		mActivity = activity;
	}

	@JavascriptInterface
	public String getHallInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("versionCode", Util.getMyVersionCode(mContext));
			json.put("versionName", Util.getMyVersionName(mContext));
			json.put("channel", Util.getChannelId());
			json.put("uin", SharedPreferencesUtil.getData(HallApplication.getApplication(), "info.mUin", 0L));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@JavascriptInterface
	public void setIsFinish(int finish) {
		isFinish = finish;
	}

	@JavascriptInterface
	public void closePage(int code) {
		if (mActivity.isFinishing()) return;
		Message msg = mHandler.obtainMessage();
		msg.arg1 = code;
		mHandler.sendMessage(msg);
	}
}
