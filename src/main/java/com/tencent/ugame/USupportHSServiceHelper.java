package com.tencent.ugame;

/**
 * Delegates to USupportGMServiceHelper, so each call returns a new instance.
 */
public class USupportHSServiceHelper {
    public static IUinputSupport getInstance(){
        return USupportGMServiceHelper.getInstance();
    }

    private USupportHSServiceHelper() {}

}
