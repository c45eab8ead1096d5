package com.tencent.tvgamehall.bgservice.clearcache;

import android.os.Environment;
import android.os.Process;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.hall.util.clearcache.ClearCacheWhiteListHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class ClearCacheServiceTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};

    private static File file(File dir, String name, byte[] content, int daysOld) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        file.setLastModified(System.currentTimeMillis() - daysOld * DAY);
        return file;
    }

    /** Images stay 7 days and other files 3, a white-listed file stays, and then the service's process ends. */
    @Test
    public void cleanDeletesOldFilesByTypeKeepsWhiteListThenStops() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "tencent/tvgame/thumbnail");
        dir.mkdirs();
        byte[] text = "text".getBytes(StandardCharsets.UTF_8);
        File[] kept = {file(dir, "recent.img", PNG, 5), file(dir, "recent.txt", text, 2), file(dir, "bg.jpg", text, 30)};
        File[] deleted = {file(dir, "old.img", PNG, 8), file(dir, "old.txt", text, 4), file(dir, "old.dat", text, 4)};
        assertTrue(ClearCacheWhiteListHelper.addWhiteFile(kept[2].getAbsolutePath()));

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Robolectric.buildService(ClearCacheService.class).create().startCommand(0, 1);
            for (int i = 0; i < 200 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        assertTrue("the service's process ends", ShadowProcess.wasKilled(Process.myPid()));
        for (File file : kept) {
            assertTrue(file.getName(), file.exists());
        }
        for (File file : deleted) {
            assertEquals(file.getName(), false, file.exists());
        }
    }
}
