/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): what an update check found.
 */
package pelmelix.common.module.update;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    public List<UpdateInfo> mUpdateInfoList = new ArrayList<UpdateInfo>();
}
