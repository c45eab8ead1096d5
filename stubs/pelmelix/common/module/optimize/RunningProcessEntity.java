/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): one running process, as
 * OptimizeManager reads it from ActivityManager.
 */
package pelmelix.common.module.optimize;

public class RunningProcessEntity {
    public ProcessEntity mProcessEntity = new ProcessEntity();

    public static class ProcessEntity {
        public String mPackageName;
        public String mProcessName;
        public int mPid;
        /** ActivityManager's importance of the process. */
        public int mPriority;
        /** 1 foreground, 2 visible, 3 perceptible or service, 4 background or cached, 5 gone. */
        public int mPriorityGroup;
    }
}
