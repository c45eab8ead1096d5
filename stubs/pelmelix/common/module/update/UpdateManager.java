/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): the check for newer rule
 * data. The replacement's rules are its code, so a check always finds nothing to update.
 */
package pelmelix.common.module.update;

import pelmelix.common.PELMELIXContext;

import java.util.List;

public class UpdateManager {
    public void check(long flags, ICheckListener listener) {
        PELMELIXContext.log("update check, flags " + flags);
        listener.onCheckStarted();
        listener.onCheckFinished(new CheckResult());
    }

    public void update(List<UpdateInfo> updateInfoList, IUpdateListener listener) {
        listener.onUpdateStarted();
        listener.onUpdateFinished();
    }
}
