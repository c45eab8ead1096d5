/*
 * Game tile that passes the view_game_item_first layout to initUi when constructed, adding no
 * other behavior.
 */
package com.tencent.tvgamehall.hall.ui.gamebox;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.tvgamehall.R;

public class GameItemFirstView extends GameItemView {

	public GameItemFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(R.layout.view_game_item_first);
	}
}
