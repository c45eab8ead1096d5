/*
 * Replacement for the security SDK (pelmelix.common / pelmelix.fg), which can't be had: its entry
 * point. It keeps the application context for the managers, which do their work on Android's own
 * API in the caller's process (running processes, killing them, scanning and deleting rubbish).
 */
package pelmelix.common;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class PELMELIXContext {
    private static final String TAG = "PELMELIX";
    private static volatile Context sContext;
    private static boolean sLogEnable;

    private PELMELIXContext() {
    }

    public static void setPELMELIXLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    /** The SDK's switch for reaching its own servers; the replacement has none, so nothing changes. */
    public static void setAutoConnectionSwitch(boolean on) {
    }

    /**
     * The managers work in the caller's process, so serviceClass is not started. The app's config
     * answer is asked for as the SDK does; the replacement has no settings of its own to offer.
     */
    public static void init(Context context, Class<? extends TMSService> serviceClass, ITMSApplicaionConfig config) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (config != null) {
            config.config(new HashMap<String, String>());
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        log("init");
    }

    public static Context getApplicaionContext() {
        if (sContext == null) {
            throw new IllegalStateException("PELMELIXContext.init was not called");
        }
        return sContext;
    }

    /** The managers' log, shown when setPELMELIXLogEnable(true). */
    public static void log(String msg) {
        if (sLogEnable) {
            Log.d(TAG, msg);
        }
    }
}
