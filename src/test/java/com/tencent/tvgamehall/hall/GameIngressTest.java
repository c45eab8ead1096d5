package com.tencent.tvgamehall.hall;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.helper.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: GameIngressActivity routes by extras, URI and install state; DataLoadingActivity forwards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class GameIngressTest {
    private static final String RACER = "com.example.tvgame.spaceracer";
    private static final String INGRESS = "com.tencent.tvgamehall.hall.showGameIngressActivity";

    @Before
    public void startHost() throws Exception {
        HostSupport.startStandIn();
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected()
                && AppManager.getInstance().getApp(RACER) != null, 20000));
    }

    /** Starts the screen the way the intent resolves and returns the next screen it opens. */
    private static Intent route(Intent intent) throws InterruptedException {
        String target = HallApplication.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        if (target.equals(GameIngressActivity.class.getName())) {
            Robolectric.buildActivity(GameIngressActivity.class, intent).setup();
        } else {
            assertEquals(DataLoadingActivity.class.getName(), target);
            Robolectric.buildActivity(DataLoadingActivity.class, intent).setup();
        }
        Intent[] next = new Intent[1];
        assertTrue(HostSupport.waitFor(() ->
                (next[0] = shadowOf(HallApplication.getApplication()).getNextStartedActivity()) != null, 20000));
        return next[0];
    }

    @Test
    public void ingressRoutesToDetailHallTabAndGuide() throws Exception {
        Intent detail = route(new Intent(INGRESS).putExtra("packagename", RACER));
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(RACER, detail.getStringExtra("mIntentPackageName"));

        // Closed before its first poll, the screen routes nowhere.
        Robolectric.buildActivity(GameIngressActivity.class, new Intent(INGRESS).putExtra("packagename", RACER))
                .setup().pause().stop().destroy();
        while (shadowOf(HallApplication.getApplication()).getNextStartedActivity() != null) {
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(HallApplication.getApplication()).getNextStartedActivity());

        Intent hall = route(new Intent(INGRESS).putExtra("packagename", RACER).putExtra("intentInterface", "GameHallActivity"));
        assertEquals(GameHallActivity.class.getName(), hall.getComponent().getClassName());
        assertEquals(RACER, hall.getStringExtra("performPackageName"));

        Intent tab = route(new Intent(INGRESS, Uri.parse("txtvgame://ingress?packagename=" + RACER + "&intentInterface=MyGameFragment")));
        assertEquals(GameHallActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("MyGameFragment", tab.getStringExtra("intentInterface"));

        // An installed game, up to date, goes to the launch guide.
        PackageInfo installed = new PackageInfo();
        installed.packageName = RACER;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = RACER;
        installed.versionCode = AppManager.getInstance().getApp(RACER).getVersionCode();
        shadowOf(HallApplication.getApplication().getPackageManager()).installPackage(installed);
        Intent guide = route(new Intent(INGRESS).putExtra("packagename", RACER));
        assertEquals("com.tencent.tvgamehall.hall.showGameGuideAction", guide.getAction());
        assertEquals(RACER, guide.getStringExtra("packagename"));
    }

    @Test
    public void dataLoadingForwardsTheGivenAction() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("packagename", RACER);
        Intent next = route(new Intent("com.tencent.tvgamehall.hall.showDataLoadingActivity")
                .putExtra("key_action", INGRESS).putExtra("key_extra", extra));
        assertEquals(INGRESS, next.getAction());
        assertEquals(RACER, next.getStringExtra("packagename"));
    }
}
