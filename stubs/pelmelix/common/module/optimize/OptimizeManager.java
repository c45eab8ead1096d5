/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): lists the running
 * processes and ends other apps' background processes, through ActivityManager.
 */
package pelmelix.common.module.optimize;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import pelmelix.common.PELMELIXContext;

import java.util.ArrayList;
import java.util.List;

public class OptimizeManager {
    private final Context mContext = PELMELIXContext.getApplicaionContext();

    private ActivityManager activityManager() {
        return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * @param withSystem also list the processes of system apps
     * @param withSelf also list this app's own processes
     */
    public List<RunningProcessEntity> getRunningProcessList(boolean withSystem, boolean withSelf) {
        List<RunningProcessEntity> list = new ArrayList<RunningProcessEntity>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        if (processes == null) {
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            String pkg = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : process.processName.split(":")[0];
            if ((!withSelf && pkg.equals(mContext.getPackageName())) || (!withSystem && isSystemApp(pkg))) {
                continue;
            }
            RunningProcessEntity entity = new RunningProcessEntity();
            entity.mProcessEntity.mPackageName = pkg;
            entity.mProcessEntity.mProcessName = process.processName;
            entity.mProcessEntity.mPid = process.pid;
            entity.mProcessEntity.mPriority = process.importance;
            entity.mProcessEntity.mPriorityGroup = priorityGroup(process.importance);
            list.add(entity);
        }
        return list;
    }

    private static int priorityGroup(int importance) {
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return 1;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return 2;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
            return 3;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
            return 4;
        }
        return 5;
    }

    private boolean isSystemApp(String pkg) {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(pkg, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends the background processes of each package (Android lets an app do no more, so force is
     * not used) and nothing is called back on the listener.
     * @return the memory that became free meanwhile, in KB
     */
    public long killTasks(List<String> packageNames, boolean force, Object listener) {
        ActivityManager am = activityManager();
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(before);
        for (String pkg : packageNames) {
            PELMELIXContext.log("kill " + pkg);
            am.killBackgroundProcesses(pkg);
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);
        return Math.max(0, after.availMem - before.availMem) / 1024;
    }
}
