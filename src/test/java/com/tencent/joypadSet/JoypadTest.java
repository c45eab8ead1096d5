package com.tencent.joypadSet;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManagerGlobal;
import android.hardware.usb.UsbManager;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.joypadSet.util.MyKeyUtil;
import com.tencent.joypadSet.util.SpUtil;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameHallActivity;

import standin.server.ReportEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game pads (J20): presence, the player pick and start, and the key mapping. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class JoypadTest {
    /** A pad listed in res/raw/joypad_devices.json. */
    private static final String PAD = "Microsoft X-Box 360 pad";
    private static final int PAD_SOURCES = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    /** The device's part: an input device is plugged in. */
    private static void plug(int id, String name, int sources) {
        InputDevice.getDeviceIds();
        SparseArray<InputDevice> devices = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDevices");
        devices.put(id, new InputDevice.Builder().setId(id).setName(name).setDescriptor("pad-" + id)
                .setSources(sources).setExternal(true).build());
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void padsCountedAndReported() throws Exception {
        plug(5, PAD, PAD_SOURCES);
        plug(6, "TV remote", InputDevice.SOURCE_KEYBOARD);
        // The manager is a process singleton: this test's app gets its own.
        ReflectionHelpers.setStaticField(JoypadManager.class, "instance", null);
        List<Integer> counts = new CopyOnWriteArrayList<>();
        JoypadManager.getInstance().addConnectStateChangeListener(counts::add);
        assertEquals(1, JoypadManager.getInstance().getInputDeviceCount());

        plug(7, "Generic USB pad", PAD_SOURCES);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertTrue(HostSupport.waitFor(() -> counts.contains(2), 3000));

        // The hall reports the known pads by their ids from the pad file; unknown ones are not reported.
        Robolectric.buildActivity(GameHallActivity.class).setup();
        File tlog = new File(ReportEndpoints.storeDir(), "tlog.txt");
        assertTrue(HostSupport.waitFor(() -> read(tlog).contains("GameJoy|"), 10000));
        String records = read(tlog);
        assertTrue(records, records.contains("GameJoy|") && records.contains("|" + PAD + "|pid:028evid:045e|0"));
        assertTrue(records, !records.contains("Generic USB pad"));
    }

    @Test
    public void playerPickedAndGameStarted() {
        plug(5, PAD, PAD_SOURCES);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName("com.example.padgame", "com.example.padgame.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        JoypadStartGameActivity screen = Robolectric.buildActivity(JoypadStartGameActivity.class,
                new Intent().putExtra("packageName", game.getPackageName())).setup().get();
        TextView player1 = screen.findViewById(R.id.joypad_devicesname_tv1);
        assertEquals("无", player1.getText().toString());

        screen.findViewById(R.id.shoubing1).performClick();
        ListView pads = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, pads.getCount());
        shadowOf(pads).performItemClick(0);
        assertEquals(PAD, player1.getText().toString());
        assertEquals("pad-5", SpUtil.getPlayDescriptor(screen, "player0"));

        screen.findViewById(R.id.keySet1).performClick();
        Intent keySet = shadowOf(screen).getNextStartedActivity();
        assertEquals(JoypadSetKeyActivity.class.getName(), keySet.getComponent().getClassName());
        assertEquals("pad-5", keySet.getStringExtra("inputDeviceDescriptor"));

        screen.findViewById(R.id.hand_startGame_but).performClick();
        assertEquals(game, shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());

        // A game that is not installed has no launch intent: Start starts nothing and the screen stays.
        JoypadStartGameActivity missing = Robolectric.buildActivity(JoypadStartGameActivity.class,
                new Intent().putExtra("packageName", "com.example.notinstalled")).setup().get();
        missing.findViewById(R.id.hand_startGame_but).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertFalse(missing.isFinishing());
    }

    @Test
    public void keyRemappedAndRestored() {
        JoypadSetKeyActivity screen = Robolectric.buildActivity(JoypadSetKeyActivity.class, new Intent()
                .putExtra("inputDeviceName", PAD).putExtra("inputDeviceDescriptor", "pad-5")).setup().get();
        Button buttonA = screen.findViewById(R.id.handle_set_btn_a);
        TextView tip = screen.findViewById(R.id.tip);

        buttonA.performClick();
        assertEquals(screen.getString(R.string.please_handle_on_press_a), tip.getText().toString());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(Collections.singletonMap(5, KeyEvent.KEYCODE_BUTTON_X), MyKeyUtil.getKeyCodeFromSp(screen, "pad-5"));
        assertEquals(R.drawable.handle_a_ok_btn_bg, shadowOf(buttonA.getBackground()).getCreatedFromResId());
        // Only an armed button takes a key.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y));
        assertEquals(1, MyKeyUtil.getKeyCodeFromSp(screen, "pad-5").size());

        screen.findViewById(R.id.handle_set_restore_default).performClick();
        assertTrue(MyKeyUtil.getKeyCodeFromSp(screen, "pad-5").isEmpty());
        assertEquals(R.drawable.handle_a_btn_bg, shadowOf(buttonA.getBackground()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.restore_the_default_success), tip.getText().toString());
    }
}
