/*
 * Integer codes naming click targets: game detail, game topic or URL.
 */
package com.tencent.tvgamehall.hall.ui.optpages.configpages;

public interface OPTConfigItemClickType {
    public static final int TO_GAMEDETAIL = 0;

    public static final int TO_GAMETOPIC = 1;

    public static final int TO_URL = 2;
}
