/*
 * Integer focus-position codes: none is 0, first is 1, last is 2.
 */
package com.tencent.tvgamehall.hall.ui.pages;

public interface FocusPostion {
    int FOCUS_POS_NONE = 0;
    int FOCUS_POS_FIRST = FOCUS_POS_NONE + 1;
    int FOCUS_POS_LAST = FOCUS_POS_FIRST + 1;
}
