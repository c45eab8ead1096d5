package com.tencent.tvgamehall;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tvgamehall.hall.HallApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It plays Android's part: starts the servers' stand-in and
 * the app with HallApplication, runs the services it binds (HostSupport), launches the launcher
 * activity, follows the activities it starts and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class StartRunner {
    @Test
    public void run() throws Exception {
        HallApplication app = HallApplication.getApplication();
        System.out.println("== started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("== no launcher activity yet");
            return;
        }
        ActivityInfo info = launchers.get(0).activityInfo;
        Intent intent = new Intent(launch).setClassName(info.packageName, info.name);
        Activity activity = launch(intent);
        for (int hops = 0; hops < 5 && activity != null; hops++) {
            Intent[] next = new Intent[1];
            // The splash waits for the catalog that the service fetches from the stand-in.
            if (!HostSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000)) break;
            activity = launch(next[0]);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            List<ResolveInfo> found = HallApplication.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("== started " + intent + " (not in this app)");
                return null;
            }
            name = found.get(0).activityInfo.name;
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity activity = controller.get();
        System.out.println("== screen " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
