package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.common.protocol.DefaultResponseMsgProtocol;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.setting.VideoPlayerActivity;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the dialog screens' buttons and hide, the phone's pointer on them, the screens others start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class DialogScreensTest {
    private final HallApplication mApp = HallApplication.getApplication();

    /** The caller's side: which button the user chose, and the labels it gives. */
    private static class Choice implements OnDialogClickListener {
        String chosen;

        @Override
        public boolean onConfirmClick() {
            chosen = "confirm";
            return true;
        }

        @Override
        public boolean onCancelClick() {
            chosen = "cancel";
            return true;
        }

        @Override
        public String getConfirmText() {
            return "好的";
        }

        @Override
        public String getCancelText() {
            return "算了";
        }
    }

    private interface Show {
        void show(Choice choice);
    }

    @Before
    public void startHost() throws Exception {
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 20000));
    }

    /** The screen the app asked for last, as the system starts it. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** A finished screen goes away, as the system ends it. */
    private static void closed(ActivityController<?> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void choose(Show show, Class<? extends Activity> screen, int button, String expected) {
        Choice choice = new Choice();
        show.show(choice);
        ActivityController<? extends Activity> dialog = open(screen);
        assertEquals("内容", text(dialog.get(), R.id.msg));
        dialog.get().findViewById(button).performClick();
        assertEquals(expected, choice.chosen);
        closed(dialog);
    }

    @Test
    public void buttonsTellTheCallerAndClose() {
        Activity hall = Robolectric.buildActivity(DialogActivity.class).setup().get();
        Show[] twoButtons = {
                c -> MouseDialogActivity.show(mApp, "标题", "内容", c),
                c -> SimpleButtonDialogActivity.show(mApp, "标题", "内容", c),
                c -> DownloadOverButtonDialogActivity.show(mApp, "标题", "内容", c),
                c -> UpdataGameDialogActivity.show(hall, "标题", "内容", c)};
        List<Class<? extends Activity>> screens = Arrays.asList(MouseDialogActivity.class, SimpleButtonDialogActivity.class,
                DownloadOverButtonDialogActivity.class, UpdataGameDialogActivity.class);
        for (int i = 0; i < twoButtons.length; i++) {
            choose(twoButtons[i], screens.get(i), R.id.confirm_btn, "confirm");
            choose(twoButtons[i], screens.get(i), R.id.cancel_btn, "cancel");
        }
        choose(c -> ConfirmMouseDialogActivity.show(mApp, "标题", "内容", c), ConfirmMouseDialogActivity.class, R.id.confirm_btn, "confirm");
        choose(c -> MouseSingleDialogActivity.show(mApp, "标题", "内容", c), MouseSingleDialogActivity.class, R.id.confirm_btn, "confirm");

        // The labels come from the caller; back on a cancelable dialog is its cancel.
        Choice choice = new Choice();
        MouseDialogActivity.show(mApp, "标题", "内容", choice);
        ActivityController<MouseDialogActivity> mouse = open(MouseDialogActivity.class);
        assertEquals("好的", text(mouse.get(), R.id.confirm_btn));
        assertEquals("算了", text(mouse.get(), R.id.cancel_btn));
        MouseDialogActivity.hide(mouse.get());
        mouse.newIntent(shadowOf(mApp).getNextStartedActivity());
        closed(mouse);
        SimpleButtonDialogActivity.show(mApp, "标题", "内容", choice);
        ActivityController<SimpleButtonDialogActivity> simple = open(SimpleButtonDialogActivity.class);
        simple.get().onBackPressed();
        assertEquals("cancel", choice.chosen);
        closed(simple);
    }

    @Test
    public void hideClosesTheShownDialog() {
        Activity hall = Robolectric.buildActivity(DialogActivity.class).setup().get();
        Choice choice = new Choice();
        Runnable[] shows = {
                () -> ConfirmMouseDialogActivity.show(mApp, "标题", "内容", choice),
                () -> MouseSingleDialogActivity.show(mApp, "标题", "内容", choice),
                () -> SimpleButtonDialogActivity.show(mApp, "标题", "内容", choice),
                () -> DownloadOverButtonDialogActivity.show(mApp, "标题", "内容", choice),
                () -> UpdataGameDialogActivity.show(hall, "标题", "内容", choice),
                () -> SimpleDialogActivity.show(mApp, "标题", "内容"),
                () -> SimpleImageDialogActivity.show(mApp, "标题"),
                () -> WaitingControllerUpdateDialogActivity.show(mApp, "标题", "内容"),
                () -> ShowVideoViewDialogActivity.show(mApp)};
        Runnable[] hides = {
                () -> ConfirmMouseDialogActivity.hide(hall),
                () -> MouseSingleDialogActivity.hide(hall),
                () -> SimpleButtonDialogActivity.hide(hall),
                () -> DownloadOverButtonDialogActivity.hide(hall),
                () -> UpdataGameDialogActivity.hide(hall),
                () -> SimpleDialogActivity.hide(hall),
                () -> SimpleImageDialogActivity.hide(mApp),
                () -> WaitingControllerUpdateDialogActivity.hide(hall),
                () -> ShowVideoViewDialogActivity.hide(hall)};
        List<Class<? extends Activity>> screens = Arrays.asList(ConfirmMouseDialogActivity.class, MouseSingleDialogActivity.class,
                SimpleButtonDialogActivity.class, DownloadOverButtonDialogActivity.class, UpdataGameDialogActivity.class,
                SimpleDialogActivity.class, SimpleImageDialogActivity.class, WaitingControllerUpdateDialogActivity.class,
                ShowVideoViewDialogActivity.class);
        for (int i = 0; i < shows.length; i++) {
            shows[i].run();
            ActivityController<? extends Activity> dialog = open(screens.get(i));
            assertFalse(dialog.get().isFinishing());
            hides[i].run();
            Intent hide = shadowOf(mApp).getNextStartedActivity();
            assertTrue(hide.getAction().startsWith("hide."));
            dialog.newIntent(hide);
            closed(dialog);
        }
    }

    @Test
    public void phonePointerClicksTheButtonUnderIt() throws Exception {
        Choice choice = new Choice();
        MouseDialogActivity.show(mApp, "卸载", "是否卸载", choice);
        ActivityController<MouseDialogActivity> dialog = open(MouseDialogActivity.class);
        // Focus on a button puts the pointer on it.
        dialog.get().findViewById(R.id.cancel_btn).requestFocus();
        try (PhoneClient phone = new PhoneClient(Integer.parseInt(BgServiceHelper.getInstance().generalInterface(0, null)))) {
            phone.handshake(Util.getSignature(), "phone-pointer", "android 14");
            assertEquals(0, DefaultResponseMsgProtocol.decode((byte) 1, phone.expect(11, 3000).payload).mCode);
            assertNotNull(phone.expect(10, 3000));
            phone.answerHandshake((short) 0);
            assertTrue(HostSupport.waitFor(() -> UIConnectionManager.getInstance().getConnectionState(), 3000));
            // A tap on the phone's touch pad: down and up at one spot (MotionEvent, type 60).
            for (int action : new int[] {0, 1}) {
                byte[] json = ("{\"action\":" + action + ",\"sensitivity\":100,\"pointers\":[{\"x\":0.5,\"y\":0.5}]}")
                        .getBytes(StandardCharsets.UTF_8);
                phone.send(60, (byte) 0, ByteBuffer.allocate(8 + json.length).putInt(json.length).put(json).putInt(0).array());
            }
            assertTrue(HostSupport.waitFor(() -> choice.chosen != null, 5000));
        }
        assertEquals("cancel", choice.chosen);
        closed(dialog);
    }

    @Test
    public void screensStartedFromOutsideDoWhatTheySay() {
        // The paused game: back offers to exit; the close broadcast ends it.
        ActivityController<DialogActivity> paused = Robolectric.buildActivity(DialogActivity.class).setup();
        assertEquals("游戏暂停中，回到【腾讯游戏手柄】便可接着玩", text(paused.get(), R.id.text));
        paused.get().onBackPressed();
        ActivityController<SimpleButtonDialogActivity> exit = open(SimpleButtonDialogActivity.class);
        assertEquals("退出", text(exit.get(), R.id.title));
        exit.get().findViewById(R.id.confirm_btn).performClick();
        closed(exit);
        closed(paused);
        paused = Robolectric.buildActivity(DialogActivity.class).setup();
        mApp.sendBroadcast(new Intent(DialogActivity.FINISH_ACTION));
        ShadowLooper.idleMainLooper();
        closed(paused);

        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        assertEquals("url为空", ShadowToast.getTextOfLatestToast());
        closed(player);
        closed(Robolectric.buildActivity(TransparentActivity.class).setup());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
