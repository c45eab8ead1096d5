package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.tencent.tvgamehall.R;

/**
 * 透明背景、无标题的对话框；theme 为 0 时用 TransparenceTheme。
 */
public class TransparentDialog extends Dialog {

	public TransparentDialog(Context context, int theme) {
		super(context, theme == 0 ? R.style.TransparenceTheme : theme);
	}

	public TransparentDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		this(context, 0);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}
}
