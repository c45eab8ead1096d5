/*
 * Replacement for the security SDK's host service (see PELMELIXContext). The app only names the
 * class to PELMELIXContext.init; the replacement's managers run in the caller's process, so nothing
 * starts it.
 */
package pelmelix.common;

public class TMSService {
}
