package com.tencent.tvgamehall.hall;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the first-start guide's three pages, their frames and sounds, advanced by a key, a tap and the phone's pointer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class FirstStartActivityTest {

    @Test
    public void threePagesWithTheirSoundsThenCloses() throws Exception {
        // The host's media player: it plays whatever the app hands it for 500 ms, and notes it.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        FirstStartActivity activity = Robolectric.buildActivity(FirstStartActivity.class).setup().get();

        // Page 1: after the mascot's first frames, sound 1 with the explanation; when the sound ends, the mascot rests.
        // (Only what has happened by a time is checked: the app's other threads may move the clock on.)
        idle(1500);
        assertEquals(1, played.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_first_explain_linear).getVisibility());
        View mascot = activity.findViewById(R.id.start_first_qq_img);
        assertEquals(R.anim.start_first_stop_frame, shadowOf(mascot.getBackground()).getCreatedFromResId());

        // Page 2 by the key DOWN.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertNull(activity.findViewById(R.id.start_first_qq_img));
        idle(850);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_second_explain_linear).getVisibility());

        // Page 3 by a tap; its explanation's middle part is larger.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TextView explain = activity.findViewById(R.id.start_third_explain_tv);
        String text = activity.getString(R.string.start_explain_third_1);
        assertEquals(text, explain.getText().toString());
        RelativeSizeSpan larger = ((Spanned) explain.getText()).getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        assertEquals(11, ((Spanned) explain.getText()).getSpanStart(larger));
        idle(1750);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.third_explain_linear).getVisibility());

        // Each page played its own sound, by the number the code gives, and each number is a WAV file of the app.
        String base = "android.resource://" + activity.getPackageName() + "/";
        assertEquals(3, played.size());
        for (int page = 0; page < 3; page++) {
            Uri uri = Uri.parse(base + (2131034120 + page));
            assertEquals(DataSource.toDataSource(activity, uri), played.get(page));
            byte[] head = new byte[4];
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertEquals(4, in.read(head));
            }
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }

        // Past page 3 the phone's pointer click closes the guide with the scale transition.
        MouseFocusManager.getInstance().newClickEvent();
        idle(10);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.startactivity_out_scale, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
