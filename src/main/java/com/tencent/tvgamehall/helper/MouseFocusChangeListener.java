package com.tencent.tvgamehall.helper;

/**
 * Receives focus changes of a component.
 */
public interface MouseFocusChangeListener {
	/**
	 * hasFocus is true when focus is gained, false when lost.
	 */
	public void changeFocus(boolean hasFocus) ;
}
