/*
 * A guide activity whose notifySdkCloseGame override does nothing; it takes everything else from
 * GameGuideActivity.
 */
package com.tencent.tvgamehall.hall.guide;

public class NativeGameGuideActivity extends GameGuideActivity {

    @Override
    protected void notifySdkCloseGame() {
        // do nothing!
    }
}
