/*
 * Replacement for the security SDK (see pelmelix.common.PELMELIXContext): hands out one manager of
 * each class, made for the context given to PELMELIXContext.init.
 */
package pelmelix.common.creator;

import pelmelix.common.PELMELIXContext;

import java.util.HashMap;
import java.util.Map;

public final class ManagerCreatorC {
    private static final Map<Class<?>, Object> sManagers = new HashMap<Class<?>, Object>();

    private ManagerCreatorC() {
    }

    public static synchronized <T> T getManager(Class<T> managerClass) {
        PELMELIXContext.getApplicaionContext();
        Object manager = sManagers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no manager " + managerClass.getName(), e);
            }
            sManagers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
