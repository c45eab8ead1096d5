/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): scans shared storage for
 * rubbish and deletes what the caller marks, on a worker thread, with PackageManager telling which
 * apps are installed:
 * - RUBBISH_TYPE_CACHE: Android/data/<package>/cache of an installed app;
 * - RUBBISH_TYPE_RESIDUAL: Android/data/<package> of an app that is no longer installed;
 * - RUBBISH_TYPE_APK: an .apk in the storage's root or Download folder, suggested when the same
 *   or a newer version of its app is installed.
 */
package pelmelix.fg.module.deepclean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import pelmelix.common.PELMELIXContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeepcleanManager {
    public static final int RUBBISH_TYPE_CACHE = 1;
    public static final int RUBBISH_TYPE_RESIDUAL = 2;
    public static final int RUBBISH_TYPE_APK = 4;

    private final PackageManager mPackageManager = PELMELIXContext.getApplicaionContext().getPackageManager();
    private final RubbishEntityManager mRubbishEntityManager = new RubbishEntityManager();
    private ScanProcessListener mListener;

    public boolean init(ScanProcessListener listener) {
        mListener = listener;
        return listener != null;
    }

    public RubbishEntityManager getmRubbishEntityManager() {
        return mRubbishEntityManager;
    }

    /** @param flags the RUBBISH_TYPE_* values to look for, or-ed together */
    public void startScan(final int flags) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    scan(flags);
                } catch (RuntimeException e) {
                    PELMELIXContext.log("scan failed: " + e);
                    mListener.onScanError(-1);
                }
            }
        }, "DeepcleanScan").start();
    }

    private void scan(int flags) {
        mListener.onScanStarted();
        mRubbishEntityManager.clear();
        File storage = Environment.getExternalStorageDirectory();
        File[] appDirs = new File(storage, "Android/data").listFiles();
        if (appDirs != null) {
            for (int i = 0; i < appDirs.length; i++) {
                String pkg = appDirs[i].getName();
                mListener.onScanProcessChange(i * 90 / appDirs.length, appDirs[i].getPath());
                ApplicationInfo app = applicationInfo(pkg);
                if (app != null && (flags & RUBBISH_TYPE_CACHE) != 0) {
                    found(RUBBISH_TYPE_CACHE, new File(appDirs[i], "cache"), true,
                            String.valueOf(mPackageManager.getApplicationLabel(app)), pkg, "app cache");
                } else if (app == null && (flags & RUBBISH_TYPE_RESIDUAL) != 0) {
                    found(RUBBISH_TYPE_RESIDUAL, appDirs[i], true, pkg, pkg, "left by an uninstalled app");
                }
            }
        }
        if ((flags & RUBBISH_TYPE_APK) != 0) {
            List<File> apks = new ArrayList<File>();
            addApks(storage, apks);
            addApks(new File(storage, Environment.DIRECTORY_DOWNLOADS), apks);
            for (File apk : apks) {
                mListener.onScanProcessChange(95, apk.getPath());
                PackageInfo archive = mPackageManager.getPackageArchiveInfo(apk.getPath(), 0);
                String pkg = archive == null ? null : archive.packageName;
                PackageInfo installed = pkg == null ? null : packageInfo(pkg);
                boolean suggest = installed != null && installed.getLongVersionCode() >= archive.getLongVersionCode();
                found(RUBBISH_TYPE_APK, apk, suggest, pkg, pkg, suggest ? "installed package" : "package");
            }
        }
        mListener.onScanProcessChange(100, storage.getPath());
        mListener.onScanFinished();
    }

    private static void addApks(File dir, List<File> into) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    into.add(file);
                }
            }
        }
    }

    private void found(int type, File file, boolean suggest, String appName, String pkg, String description) {
        long size = sizeOf(file);
        if (size > 0) {
            RubbishEntity rubbish = new RubbishEntity(type, file, size, suggest, appName, pkg, description);
            mRubbishEntityManager.add(rubbish);
            mListener.onRubbishFound(rubbish);
        }
    }

    private ApplicationInfo applicationInfo(String pkg) {
        try {
            return mPackageManager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private PackageInfo packageInfo(String pkg) {
        try {
            return mPackageManager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Deletes the rubbish whose status is 1. */
    public void startClean() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    clean();
                } catch (RuntimeException e) {
                    PELMELIXContext.log("clean failed: " + e);
                    mListener.onCleanError(-1);
                }
            }
        }, "DeepcleanClean").start();
    }

    private void clean() {
        mListener.onCleanStart();
        List<RubbishEntity> chosen = new ArrayList<RubbishEntity>();
        for (RubbishEntity rubbish : mRubbishEntityManager.getRubbishes()) {
            if (rubbish.getStatus() == RubbishEntity.STATUS_TO_CLEAN) {
                chosen.add(rubbish);
            }
        }
        long cleaned = 0;
        for (int i = 0; i < chosen.size(); i++) {
            cleaned += delete(chosen.get(i).getFile());
            mListener.onCleanProcessChange(cleaned, (i + 1) * 100 / chosen.size());
        }
        mListener.onCleanFinish();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** @return the bytes freed */
    private static long delete(File file) {
        long freed = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                freed += delete(child);
            }
        }
        long length = file.isFile() ? file.length() : 0;
        return file.delete() ? freed + length : freed;
    }

    /** The rubbish rules are this class's code, so there is no data to refresh: -1 says so at once. */
    public int updateRubbishData(UpdateRubbishDataCallback callback) {
        return -1;
    }

    public void onDestory() {
        mRubbishEntityManager.clear();
    }
}
