package com.dalsaria.zhushouE;

import android.os.Environment;
import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the optimizer library's own screens, MainActivity (the APK scan's total) and Aaaa (its menu). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class ZhushouScreensTest {

    @Test
    public void mainActivityShowsTheApkTotalInMegabytes() throws Exception {
        // A card at sdcard: the scan deletes and counts nothing on paths it takes for removable drives.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "sdcard").toPath());
        File storage = Environment.getExternalStorageDirectory();
        apk(new File(storage, "Download/one.apk"), 1536 * 1024);
        apk(new File(storage, "games/two.APK"), 1024 * 1024);
        // The market's own downloads are left out of the total.
        apk(new File(storage, "DBMarket/three.apk"), 4096 * 1024);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        LinearLayout container = activity.findViewById(R.id.container);
        TextView total = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("2", total.getText().toString());
        assertTrue(new File(storage, "DBMarket/three.apk").exists());

        // A second scan finds only the market's file, which it keeps.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        container = activity.findViewById(R.id.container);
        total = (TextView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("0", total.getText().toString());
    }

    @Test
    public void aaaaOffersSettingsInItsActionBarMenu() {
        Aaaa activity = Robolectric.buildActivity(Aaaa.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.getSupportActionBar());
        ActionMenuView menuView = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        MenuItem settings = menuView.getMenu().findItem(R.id.action_settings);
        assertEquals(activity.getString(R.string.action_settings), settings.getTitle().toString());
        // Choosing it is handled, and does nothing more.
        assertTrue(menuView.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void apk(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
