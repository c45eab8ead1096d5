/*
 * Integer type codes for config items, read by the factory's switch.
 */
package com.tencent.tvgamehall.hall.ui.optpages.configpages;

public interface OPTConfigItemType {
	int CONFIG_ITEM_IMAGE = 0;
}
