package com.tencent.tvgamehall;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.prilalia.providers.downloads.DownloadService;
import com.tencent.common.logreport.LogReportService;
import com.tencent.tvgamehall.bgservice.HallBackgroudService;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.HallServerStandIn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, which runs no service for bindService or startService by
 * itself. Run the app as {@code @Config(application = HostSupport.HostApplication.class)}: on the
 * app's first start or bind of its services, the host creates LogReportService and
 * HallBackgroudService (onCreate, onStartCommand, as a start would) and hands their binders to the
 * binds. The services and their singletons then live for the whole JVM, as in one app process; each
 * later test's application gets the same binders. The host also starts the servers' stand-in before
 * the app, and gives the installed app a signing certificate, which the phone handshake compares.
 */
public final class HostSupport {
    /** The certificate the host gives the app; a phone that knows it signs its handshake with its MD5. */
    public static final byte[] CERTIFICATE = "tvgamehall test certificate".getBytes();

    private static boolean sStarted;
    private static IBinder sLogBinder;
    private static IBinder sHallBinder;

    private HostSupport() {
    }

    /** The app with the host around it. */
    public static class HostApplication extends HallApplication {
        @Override
        public void onCreate() {
            startStandIn();
            // The TV's storage, mounted with room (Robolectric's default has none, where the app's
            // caches such as clientData.txt would get no folder).
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {new Signature(CERTIFICATE)};
            // The TV's network is Wi-Fi from the start (Robolectric's default is mobile, which the
            // hall's NetStateHelper, a singleton read once per JVM, counts as offline).
            android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                    android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
            org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            super.onCreate();
            // Robolectric keeps the app's singletons from test to test, so the app's start binds its
            // service in the first test only; a later app that bound nothing binds through its helper.
            if (shadowOf(this).getBoundServiceConnections().isEmpty()) {
                BgServiceHelper.getInstance().bindService(this);
            }
        }

        @Override
        public ComponentName startService(Intent service) {
            startServices(this);
            return super.startService(service);
        }

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            startServices(this);
            return super.bindService(service, conn, flags);
        }
    }

    /** Creates the two services once per JVM and registers their binders with this app's binds. */
    public static synchronized void startServices(Application app) {
        if (!sStarted) {
            // Set first: the services' own start binds and starts again.
            sStarted = true;
            Intent logIntent = new Intent(app, LogReportService.class);
            LogReportService log = Robolectric.buildService(LogReportService.class, logIntent).create().startCommand(0, 1).get();
            sLogBinder = log.onBind(logIntent);
            register(app);
            Intent hallIntent = hallIntent(app);
            HallBackgroudService hall = Robolectric.buildService(HallBackgroudService.class, hallIntent).create().startCommand(0, 1).get();
            sHallBinder = hall.onBind(hallIntent);
        }
        register(app);
    }

    private static void register(Application app) {
        if (sLogBinder != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LogReportService.class),
                    new ComponentName(app, LogReportService.class), sLogBinder);
        }
        if (sHallBinder != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(hallIntent(app),
                    new ComponentName(app, HallBackgroudService.class), sHallBinder);
        }
    }

    /** The intent BgServiceHelper binds with. */
    private static Intent hallIntent(Application app) {
        return new Intent("com.tencent.tvgamehall.bgservice.HallBackgroudService").setPackage(app.getPackageName());
    }

    /** Starts the servers' stand-in (once per JVM). */
    public static void startStandIn() {
        try {
            HallServerStandIn.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper, as Android's main thread would, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * The package manager's part that Robolectric lacks: an APK's signing certificate, read from its
     * JAR signature.
     */
    public static Signature apkCertificate(String apk) throws Exception {
        try (java.util.jar.JarFile jar = new java.util.jar.JarFile(apk, true)) {
            java.util.jar.JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (java.io.InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            return new Signature(manifest.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0).getEncoded());
        }
    }

    /**
     * The host's package manager answers getPackageArchiveInfo for that path with the APK's package
     * and signing certificate (Robolectric's archive parser lacks the certificates).
     */
    public static void hostReadsArchive(String apk, String path) throws Exception {
        PackageManager pm = HallApplication.getApplication().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk, 0);
        archive.signatures = new Signature[] {apkCertificate(apk)};
        shadowOf(pm).setPackageArchiveInfo(path, archive);
    }

    /** The host runs the download service that the app's download provider started. */
    public static void runDownloadService() {
        Application app = HallApplication.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null && (started.getComponent() == null
                || !DownloadService.class.getName().equals(started.getComponent().getClassName()))) {
        }
        assertNotNull("the provider starts the download service", started);
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /** The host's task list has that screen of the app in front. */
    public static void inFront(Class<? extends Activity> top) {
        Application app = HallApplication.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
