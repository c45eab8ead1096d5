package com.tencent.tvgamehall.hall.ui.gamebox;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.tvgamehall.hall.util.FullScreenVideoView;

/**
 * 引导动画的全屏视频视图。
 */
public class GameGuideFullVideoView extends FullScreenVideoView {

	public GameGuideFullVideoView(Context context) {
		super(context);
	}

	public GameGuideFullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
