/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): one data file that an
 * update would fetch. The replacement's rules live in its code, so no check ever lists one.
 */
package pelmelix.common.module.update;

public class UpdateInfo {
}
