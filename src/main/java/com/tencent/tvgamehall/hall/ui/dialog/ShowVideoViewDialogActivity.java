/*
 * Plays a guide video full screen in a GameGuideFullVideoView and closes itself when playback
 * completes or fails. The static show and hide methods start the activity with SHOW_ACTION or
 * HODE_ACTION and NEW_TASK, and onNewIntent finishes it on the hide action. The isPlay flag is
 * shared by the completion listener, onDestroy and the polling loop in seekThread, which reads the
 * video's position and stops playback near the end.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.ui.gamebox.GameGuideFullVideoView;

public class ShowVideoViewDialogActivity extends ActivityBase implements
        SurfaceHolder.Callback {
    public static final String TAG = ShowVideoViewDialogActivity.class
            .getSimpleName();

    public final static String SHOW_ACTION = "show.ShowVideoViewDialogActivity";
    public final static String HODE_ACTION = "hide.ShowVideoViewDialogActivity";
    public static final String EXTRA_VERSION_CODE = "VERSION_CODE";
    public static final String EXTRA_CHANNEL = "CHANNEL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private GameGuideFullVideoView guideSevenVideo;
    /**
     * Loop condition of seekThread. It is cleared on completion, when the end is near, and in
     * onDestroy.
     */
    private boolean isPlay = true;
    /**
     * Duration in milliseconds, as last read by seekThread. It stays 0 until known, and the
     * near-end check is skipped while it is 0.
     */
    private int videoDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_animation_gameloading_view);
        TvLog.log(TAG, "onCreate", false);
        guideSevenVideo = (GameGuideFullVideoView) findViewById(R.id.guide_animation_videoview);
        // 准备事件
        guideSevenVideo.setOnPreparedListener(new PreparedListener());
        // 完成事件
        guideSevenVideo.setOnCompletionListener(new CompletionOver());
        // 错误事件
        guideSevenVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning false means MediaPlayer also calls the completion listener, so
            // CompletionOver runs after this finish as well.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return false;
            }
        });
    }

    /**
     * Preparation needs no action here.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only HODE_ACTION closes the activity. A repeated SHOW_ACTION leaves the running video
        // alone.
        if (intent.getAction().equals(HODE_ACTION)) {
            finish();
        }
    }

    /**
     * NEW_TASK lets a non-activity context start the screen. No extras are put, so the EXTRA_
     * constants are not read by this method.
     */
    public static void show(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(SHOW_ACTION);
        intent.setClass(ctx, ShowVideoViewDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void hide(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(HODE_ACTION);
        intent.setClass(ctx, ShowVideoViewDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    class CompletionOver implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            TvLog.log(TAG, "onCompletion", false);
            // Clearing the flag first ends any polling loop before the activity closes.
            isPlay = false;
            finish();
        }
    }

    /**
     * Polls about every 3 ms, because sleep takes milliseconds. It stops once the position is past
     * the last 500 ms. Example: with a duration of 60000 and a position of 59600, the check 59600
     * > 59500 stops playback and finishes. An exception is printed and the loop continues.
     */
    class seekThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isPlay) {
                try {
                    videoDuration = guideSevenVideo.getDuration();
                    TvLog.log(TAG, "videoDuration=" + videoDuration, false);
                    sleep(3);
                    int index = guideSevenVideo.getCurrentPosition();
                    if (videoDuration > 0 && index > videoDuration - 500) {
                        isPlay = false;
                        guideSevenVideo.stopPlayback();
                        finish();
                    }
                    TvLog.log(TAG, "index=" + index, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so any polling loop exits after the activity is gone.
        isPlay = false;
    }

    /**
     * The surface callbacks are required by SurfaceHolder.Callback and do nothing here.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
