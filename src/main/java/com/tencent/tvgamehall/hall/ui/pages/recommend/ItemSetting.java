/*
 * Recommend-page tile in SETTING mode, built like the manager tile: mode-0 size, a fixed drawable,
 * the label "设置", and the last non-null RecommendInfo kept in info.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;

import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;

public class ItemSetting extends RecommendItemModeCtrl{
	final String TAG = "ItemSetting";
	public ItemSetting(Context context) {
		super(context, ViewMode.SETTING);
		
		setViewRect(ViewModeInfo.VIEW_MODE_0_RECT.width, ViewModeInfo.VIEW_MODE_0_RECT.height);
		initUI();
	}
	
	protected void initUI() {
		TvLog.log(TAG, "initUI", false);
		imageView.setBackgroundResource(R.drawable.recommend_setting);
		textView.setText("设置");
	}
	
	@Override
	public void updateData(RecommendInfo data) {
		super.updateData(data);
		// Even a null update is logged, but it then leaves info unchanged.
		TvLog.log(TAG, "updateData data:"+data, false);
		if(data != null) {
			info = data;
		}
	}
}
