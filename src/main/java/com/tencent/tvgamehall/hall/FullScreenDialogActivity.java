package com.tencent.tvgamehall.hall;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏显示的界面基类（无标题栏、无状态栏），引导页和登录页继承它。
 */
public class FullScreenDialogActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}
}
