/*
 * Builds a new config item view on the application context from a type code; only
 * CONFIG_ITEM_IMAGE yields an item, and any other code returns null.
 */
package com.tencent.tvgamehall.hall.ui.optpages.configpages;

import com.tencent.tvgamehall.hall.HallApplication;

public class OPTConfigItemFactory {

	public static OPTConfigItemBase getOPTConfigItem(int optConfigType) {
		OPTConfigItemBase item = null;

		switch (optConfigType) {
			case OPTConfigItemType.CONFIG_ITEM_IMAGE:
				item = new ConfigItemImage(HallApplication.getApplication().getApplicationContext());
				break;

			default:
				break;
		}
		return item;
	}
}
