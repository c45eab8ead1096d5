package com.tencent.tvgamehall.hall.ui.pages;

public interface onPageSwitchCallback {

    /* the fragment which host the original fragment will implemented this */
    boolean toPrevPage(int currTabId);
    /**
     * This is the next-page counterpart of toPrevPage. toNextFragment passes its result back
     * unchanged.
     */
    boolean toNextPage(int currTabId);

}
