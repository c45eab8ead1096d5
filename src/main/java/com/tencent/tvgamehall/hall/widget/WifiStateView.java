/*
 * Shows one of two Wi‑Fi icons and keeps the last shown state in the view's tag.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.tvgamehall.R;

public class WifiStateView extends ImageView{

	public WifiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void changeState(boolean bHasWifi) {
		Boolean tag = (Boolean) getTag();
		// A null tag forces the first call to set an image; later calls reload the drawable only
		// when the state flips.
		if (tag == null || tag.booleanValue() != bHasWifi) {
			setTag(bHasWifi);
			if (bHasWifi) {
				setImageResource(R.drawable.wifi_state_3);
			} else{
				setImageResource(R.drawable.wifi_state_0);
			}
		}
	}

}
