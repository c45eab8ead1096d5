/*
 * Contract for a panel that can show loading, show load failure, or hide.
 */
package com.tencent.tvgamehall.hall.ui;

public interface IDataLoadingStatusUI {
	void showLoadFailView();

	void showLoadingView();

	void hideUI();
	
	boolean isShow();
}
