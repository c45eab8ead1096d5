package com.tencent.tvgamehall.hall;

import android.app.Activity;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.ugame.UGameSessionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Keys that reach the screen in front: the phone's (PhoneKeyEventReceiver) and the small-screen remote's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class, shadows = KeysToTopActivityTest.DeviceInput.class)
public class KeysToTopActivityTest {
    /** The device's input system: an injected key goes to the focused window, on the main thread. */
    @Implements(InputManagerGlobal.class)
    public static class DeviceInput extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
            return true;
        }
    }

    private Activity mScreen;

    @Before
    public void setUp() throws Exception {
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 5000));
        // The hall in front: Back asks whether to leave it.
        mScreen = Robolectric.buildActivity(GameHallActivity.class).setup().get();
    }

    private static boolean exitAsked() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void phoneKeyReachesTopActivity() throws Exception {
        try (PhoneClient phone = UGameSessionTest.connectPhone()) {
            phone.send(70, (byte) 0, KeyEventProtocol.RequestMsg.encode((byte) 0, KeyEvent.KEYCODE_BACK, (byte) KeyEvent.ACTION_DOWN));
            phone.send(70, (byte) 0, KeyEventProtocol.RequestMsg.encode((byte) 0, KeyEvent.KEYCODE_BACK, (byte) KeyEvent.ACTION_UP));
            assertTrue(HostSupport.waitFor(KeysToTopActivityTest::exitAsked, 3000));
        }
    }

    @Test
    public void screenRemoteSendsKeysToTopActivity() {
        ScreenRemoteController.createController();
        List<Button> buttons = new ArrayList<>();
        collectButtons(mScreen.getWindow().getDecorView(), buttons);
        Button back = buttons.get(buttons.size() - 1);
        assertEquals("返回", back.getText().toString());
        back.performClick();
        assertTrue(exitAsked());
    }

    private static void collectButtons(View view, List<Button> into) {
        if (view instanceof Button) into.add((Button) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectButtons(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
