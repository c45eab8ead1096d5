package com.tencent.ugame;

/**
 * Holds the one uinput-service helper of this process, so that prepare, input and release reach
 * the same binding.
 */
public class UinputSupportAdaptor {
    private static IUinputSupport support = null;

    public static synchronized IUinputSupport get() {
        if (support == null) {
            support = USupportHSServiceHelper.getInstance();
        }
        return support;
    }
}
