/*
 * Finishes itself in onCreate right after ActivityBase setup, so it keeps no screen open.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.os.Bundle;

import com.tencent.tvgamehall.hall.ActivityBase;

public class TransparentActivity extends ActivityBase {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
