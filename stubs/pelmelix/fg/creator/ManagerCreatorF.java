/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): the creator of its
 * foreground managers, the same one-per-class store as ManagerCreatorC.
 */
package pelmelix.fg.creator;

import pelmelix.common.creator.ManagerCreatorC;

public final class ManagerCreatorF {
    private ManagerCreatorF() {
    }

    public static <T> T getManager(Class<T> managerClass) {
        return ManagerCreatorC.getManager(managerClass);
    }
}
