package com.tencent.tvgamehall.hall.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

/**
 * 带转圈和提示文字的等待对话框（布局 customprogressdialog）。
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		TextView msgView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (msgView != null) {
			msgView.setText(message);
		}
		return this;
	}
}
