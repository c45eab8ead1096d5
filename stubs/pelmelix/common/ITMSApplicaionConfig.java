/*
 * Replacement for the security SDK (see PELMELIXContext): the app's answer to the SDK's settings.
 */
package pelmelix.common;

import java.util.HashMap;
import java.util.Map;

public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> src);
}
