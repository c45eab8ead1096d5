/*
 * Callbacks the guide UI uses to report controller confirmation and the chosen account type.
 */
package com.tencent.tvgamehall.hall.guide;

public interface GameGuideController {
    void onControllerConfirmed();

    void onAccountSelectedType(int type);
}
