/*
 * Plays the video whose address arrives in the "videoUrl" intent extra in a full-screen view, and
 * closes the screen when playback ends, when the extra is missing or empty, or when starting
 * playback throws.
 */
package com.tencent.tvgamehall.hall.ui.setting;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.FullScreenVideoView;

public class VideoPlayerActivity extends ActivityBase implements MediaPlayer.OnPreparedListener {
	private FullScreenVideoView video;
	private String uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.videoplayer_main);
		video = (FullScreenVideoView)findViewById(R.id.video_player_View);
		video.setOnPreparedListener(this);
		uri = getIntent().getStringExtra("videoUrl");
		TvLog.log(TAG,"onCreate uri = "+uri, false);
		// A null or empty extra shows a toast and finishes the screen without trying to play.
		if(TextUtils.isEmpty(uri))
		{
			Util.ShowToast(this, "url为空");
			finish();
		}
		else
		{
			play();
		}
	}

	/**
	 * Sets the parsed URI, starts playback and takes focus; any exception shows a toast and closes
	 * the screen.
	 */
	public void play() {
		try {
			video.setVideoURI(Uri.parse(uri));
			video.start();
			video.requestFocus();
			video.setOnCompletionListener(new completionOver());
		} catch (Exception e) {
			e.printStackTrace();
			Util.ShowToast(this, "应用出错");
			finish();
		}
	}

	/**
	 * Closes the screen as soon as playback reaches its end.
	 */
	class completionOver implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			finish();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}
}
