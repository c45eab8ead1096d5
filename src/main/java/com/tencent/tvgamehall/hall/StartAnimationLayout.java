/*
 * Full-screen view that plays one guide page at a time. show(n) releases the previous sound,
 * cancels pending steps, inflates the layout for page 1, 2 or 3 and starts its frame animations.
 * changeAnimation and change3Animation add up the frame durations of the intro animation and use
 * that total to time the later steps: switching to a follow-up animation, fading in the
 * explanation view and starting the page sound through playMedia. playMedia creates a fresh
 * MediaPlayer for each sound and, when it completes, swaps the image to the page's stop animation.
 * The host drives pauseSound, resumeSound and killSound from its lifecycle; isKillSound blocks
 * playback after a kill until resumeSound clears it.
 */
package com.tencent.tvgamehall.hall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;

public class StartAnimationLayout extends RelativeLayout
{
    protected static final String TAG = "StartAnimationLayout";
    private Context context;
    private LinearLayout guideAddlinear;
    private AnimationDrawable animationDrawable1;
    private MediaPlayer mediaPlayer;
    private String soundUrl;
    /**
     * Playback position saved by pauseSound; resumeSound uses it only as a greater-than-zero
     * signal that a replay is needed.
     */
    private int position;
    /**
     * While true, playMedia does nothing; killSound sets it, and only resumeSound resets it.
     */
    private boolean isKillSound = false;
    /**
     * Shared handler for the delayed page steps, so that show can cancel every pending step of the
     * previous page in one call.
     */
    private Handler handler = new Handler();
    private LayoutInflater mLayoutInflater;
    /**
     * The last arguments given to playMedia are kept in these fields so that resumeSound can
     * replay the same sound and completion animation.
     */
    private int soundId;
    private int stopImgResource;
    private ImageView img;

    public StartAnimationLayout(Context context)
    {
        super(context);
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        inflate(getContext(), R.layout.view_guideanimation_layout, this);
        guideAddlinear = (LinearLayout) findViewById(R.id.guide_animation_addlinear);
    }

    public void show(int guiodepageIndex)
    {
        // Releases the player of the previous page before anything else, including for index 0,
        // which only silences the sound.
        stopSound();
        if (guiodepageIndex == 0)
        {
            return;
        }
        else
        {
            // Drops delayed steps from the previous page so they cannot animate views that are
            // about to be removed. Posts made by changeThirdAnimation use their own handler and
            // are not removed here.
            handler.removeCallbacksAndMessages(null);
            if (guideAddlinear.getChildCount() > 0)
            {
                guideAddlinear.removeAllViews();
            }
            guideAddlinear.setLayoutParams(new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
            switch (guiodepageIndex)
            {
            case 1:
                RelativeLayout mRelativeLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.start_animation_first_view, null);
                mRelativeLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                guideAddlinear.addView(mRelativeLayout);
                final ImageView first_img = (ImageView) mRelativeLayout.findViewById(R.id.start_first_qq_img);
                // The image's background in the inflated layout must be an AnimationDrawable,
                // otherwise this cast throws.
                animationDrawable1 = (AnimationDrawable) first_img.getBackground();
                animationDrawable1.start();
                final LinearLayout firstExplainLinear = (LinearLayout) mRelativeLayout.findViewById(R.id.start_first_explain_linear);
                final ImageView pageImg = (ImageView) mRelativeLayout.findViewById(R.id.start_img_animation);
                pageImg.setBackgroundResource(R.anim.frame_animation_click_down);
                AnimationDrawable anim = (AnimationDrawable) pageImg.getBackground();
                anim.start();
                // For page 1, once the intro animation has run through, this swaps to
                // start_first_2_frame, plays sound 1 and fades in the explanation.
                changeAnimation(1, animationDrawable1, first_img, R.anim.start_first_2_frame, firstExplainLinear, R.anim.start_first_stop_frame);
                break;
            case 2:
                RelativeLayout mRelativeLayout2 = (RelativeLayout) mLayoutInflater.inflate(R.layout.start_animation_second_view, null);
                mRelativeLayout2.setLayoutParams(new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                guideAddlinear.addView(mRelativeLayout2);
                final ImageView second_img = (ImageView) mRelativeLayout2.findViewById(R.id.start_second_qq_img);
                animationDrawable1 = (AnimationDrawable) second_img.getBackground();
                animationDrawable1.start();
                final ImageView pageImg2 = (ImageView) mRelativeLayout2.findViewById(R.id.start_second_img_animation);
                pageImg2.setBackgroundResource(R.anim.frame_animation_click_down);
                AnimationDrawable anim1 = (AnimationDrawable) pageImg2.getBackground();
                anim1.start();
                final LinearLayout secondExplainLinear = (LinearLayout) mRelativeLayout2.findViewById(R.id.start_second_explain_linear);
                ImageView tvImg = (ImageView) mRelativeLayout2.findViewById(R.id.start_second_tv_img);
                // Starts offset 1000 px to the left and 200 px down, then slides to its laid-out
                // place over 700 ms.
                TranslateAnimation tAnimation = new TranslateAnimation(-1000, 0, 200, 0);
                tAnimation.setDuration(700);
                tvImg.startAnimation(tAnimation);
                changeAnimation(2, animationDrawable1, second_img, R.anim.start_second_2_frame, secondExplainLinear, R.anim.start_second_stop_frame);
                break;
            case 3:
                RelativeLayout mRelativeLayout3 = (RelativeLayout) mLayoutInflater.inflate(R.layout.start_animation_third_view, null);
                mRelativeLayout3.setLayoutParams(new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
                guideAddlinear.addView(mRelativeLayout3);
                final ImageView third_img = (ImageView) mRelativeLayout3.findViewById(R.id.start_third_qq_img);
                animationDrawable1 = (AnimationDrawable) third_img.getBackground();
                animationDrawable1.start();
                final RelativeLayout thirdExplainLinear = (RelativeLayout) mRelativeLayout3.findViewById(R.id.third_explain_linear);
                SpannableString msp = new SpannableString(getResources().getString(R.string.start_explain_third_1));
                // Characters 0–10 are white, 11–24 are drawn at 1.1 times the size, and 25 to the
                // end are white. The string must therefore be at least 25 characters long, or
                // setSpan throws.
                msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new RelativeSizeSpan(1.1f), 11, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new ForegroundColorSpan(Color.WHITE), 25, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                
                TextView showExplainTv = (TextView)mRelativeLayout3.findViewById(R.id.start_third_explain_tv);
                showExplainTv.setText(msp);
                
                final ImageView pageImg3 = (ImageView) mRelativeLayout3.findViewById(R.id.start_third_img_animation);
                pageImg3.setBackgroundResource(R.anim.frame_animation_click_down);
                AnimationDrawable anim2 = (AnimationDrawable) pageImg3.getBackground();
                anim2.start();
                // Page 3 takes a different timing path: the fade-in and the sound follow a fixed
                // delay instead of the end of the intro.
                change3Animation(3,animationDrawable1, third_img, R.anim.start_third_3_frame, thirdExplainLinear, R.anim.start_third_stop_frame);
                break;
            }

        }
    }

    
    /**
     * Sets up two independent timers on the shared handler. At a fixed 1700 ms it fades in the
     * view and plays the sound. At the intro's total frame time it switches img to
     * start_third_2_frame. For example, with 10 frames of 100 ms the switch happens at 1000 ms,
     * before the fade-in.
     */
    public void change3Animation(final int indexId,AnimationDrawable animationDrawable, final ImageView img, final int bgResource, final View view, final int stopImgResource)
    {
        // Total running time of one pass of the intro animation, in milliseconds, found by adding
        // up every frame's duration.
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)
        {
            duration += animationDrawable.getDuration(i);
        }

        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (view != null)
                {
                    view.setVisibility(View.VISIBLE);
                    // Fades the view from fully transparent to fully opaque over one second after
                    // making it visible.
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(1000);
                    view.setAnimation(alpha);
                }                
                playMedia(indexId, img, stopImgResource);
            }
        }, 1700);
        
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                img.setBackgroundResource(R.anim.start_third_2_frame);
                final AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
                startAnimationDrawable.start();
            }
        }, duration);
    
    
    }
    
    /**
     * Uses a single delayed step that runs once the intro has played through. It swaps img to
     * bgResource and starts it, plays the page sound, and then reveals the view with a one-second
     * fade.
     */
    public void changeAnimation(final int indexId,AnimationDrawable animationDrawable, final ImageView img, final int bgResource, final View view, final int stopImgResource)
    {
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)
        {
            duration += animationDrawable.getDuration(i);
        }

        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                img.setBackgroundResource(bgResource);
                final AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
                startAnimationDrawable.start();
                // For index 3 a second swap is chained, timed by the animation that was just
                // started.
                if(indexId == 3){
                    changeThirdAnimation(startAnimationDrawable,img);
                }
                // The sound starts before the view fades in, and the sound's completion later
                // swaps img to stopImgResource.
                playMedia(indexId, img, stopImgResource);
                if (view != null)
                {
                    view.setVisibility(View.VISIBLE);
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(1000);
                    view.setAnimation(alpha);
                }
            }
        }, duration);
    }

    /**
     * Waits one full pass of the given animation, then restarts img on start_third_2_frame.
     */
    public void changeThirdAnimation(AnimationDrawable animationDrawable, final ImageView img)
    {
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++)
        {
            duration += animationDrawable.getDuration(i);
        }
        // This local handler is separate from the field, so show's removeCallbacksAndMessages does
        // not cancel this post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Clearing the background first makes the following setBackgroundResource load a
                // new drawable instead of reusing the current one.
                img.setBackgroundResource(0);
                img.setBackgroundResource(R.anim.start_third_2_frame);
                final AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
                startAnimationDrawable.start();
            }
        }, duration);
    }

    /**
     * Plays the sound for soundId 1, 2 or 3 from an android.resource URI built from the package
     * name and a fixed resource number. For any other id, soundUrl keeps its previous value. The
     * player is prepared synchronously on the calling thread. Failures are only printed, which
     * leaves the image on its current animation.
     */
    public void playMedia(int soundId, final ImageView img, final int stopImgResource)
    {
        TvLog.log(TAG, "startAnimation playMedia soundId=" + soundId, false);
        if (!isKillSound)
        {
            this.soundId = soundId;
            this.img = img;
            this.stopImgResource = stopImgResource;
            // Releases the previous player before a new one replaces the field, so only one player
            // is ever held.
            stopSound();
            mediaPlayer = new MediaPlayer();
            switch (soundId)
            {
            case 1:
                soundUrl = "android.resource://" + context.getPackageName() + "/2131034120";
                break;
            case 2:
                soundUrl = "android.resource://" + context.getPackageName() + "/2131034121";
                break;
            case 3:
                soundUrl = "android.resource://" + context.getPackageName() + "/2131034122";
                break;
            }
            try
            {
                mediaPlayer.setDataSource(context, Uri.parse(soundUrl));
                mediaPlayer.prepare();
                mediaPlayer.start();
                // The completion listener is attached after start, so it also covers replays
                // started by resumeSound.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        img.setBackgroundResource(stopImgResource);
                        final AnimationDrawable startAnimationDrawable = (AnimationDrawable) img.getBackground();
                        startAnimationDrawable.start();
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the player rather than pausing it, because resumeSound replays from the start with a
     * new player.
     */
    public void pauseSound()
    {
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                TvLog.log(TAG, "startAnimation pauseSound", false);
                // Because position is set only while the player is playing, a pause after the
                // sound has finished leaves it at 0, and resume then plays nothing.
                position = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replays the last sound from the beginning through playMedia, which builds a new player, then
     * resets position so a second resume does nothing.
     */
    public void resumeSound()
    {
        if (mediaPlayer != null && position > 0)
        {
            // Clearing the kill flag first lets playMedia run.
            isKillSound = false;
            playMedia(soundId, img, stopImgResource);
            mediaPlayer.seekTo(0);
            position = 0;
        }
    }

    /**
     * Releases the player but keeps the reference, so the later null checks still see a player.
     */
    public void stopSound()
    {
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the kill flag only when a player exists; from then on, delayed playMedia calls from
     * pending page steps do nothing.
     */
    public void killSound()
    {
        try
        {
            if (mediaPlayer != null)
            {
                isKillSound = true;
                TvLog.log(TAG, "startAnimation killSound", false);
                mediaPlayer.stop();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
