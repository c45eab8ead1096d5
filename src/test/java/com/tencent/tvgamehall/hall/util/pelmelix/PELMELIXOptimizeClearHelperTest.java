package com.tencent.tvgamehall.hall.util.pelmelix;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.tencent.tvgamehall.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class PELMELIXOptimizeClearHelperTest {
    private static RunningAppProcessInfo process(String pkg, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pkg.length(), new String[] {pkg});
        info.importance = importance;
        return info;
    }

    /** Before a game starts, other apps in the background end; the game (each of its processes), the hall and apps in front stay. */
    @Test
    public void closesOtherBackgroundAppsOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowActivityManager activityManager = shadowOf(context.getSystemService(ActivityManager.class));
        // The game runs a second process, listed under the same package.
        RunningAppProcessInfo gameRemote = new RunningAppProcessInfo("com.started.game:remote", 99, new String[] {"com.started.game"});
        gameRemote.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Each kill replaces the shadow's last killed package, so the ones to spare come after.
        activityManager.setProcesses(Arrays.asList(
                process("com.other.game", RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.started.game", RunningAppProcessInfo.IMPORTANCE_CACHED),
                gameRemote,
                process(context.getPackageName(), RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.shown.app", RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));

        PELMELIXOptimizeClearHelper.getInstance().killRunningProcess(new ArrayList<String>(Arrays.asList("com.started.game")));
        for (int i = 0; i < 100 && activityManager.getBackgroundPackage() == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);

        assertEquals("com.other.game", activityManager.getBackgroundPackage());
    }
}
