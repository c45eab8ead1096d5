/*
 * Callback through which child login fragments report that their view was created.
 */
package com.tencent.tvgamehall.hall.ui.pages.login;

import android.app.Fragment;

public interface OnFragmentLifeCycleListener {

    void onViewCreated(Fragment fragment);
}
