/*
 * Lets a message-type entry pass focus changes of its inner layout to its owner.
 */
package com.tencent.tvgamehall.hall.ui.pages.pushmsg;

import android.view.View;

public interface MsgTypeChangeInterface {
	public void onFocusChange(View v, boolean hasFocus);
}
