package com.tencent.tvgamehall.hall.ui;

import java.util.ArrayList;

/**
 * Row of page tabs that switches hall pages.
 */
public interface IPageTabPanel {

	void setVisibility(int visibility);

	ArrayList<Integer> getTabIdList();

	void toPage(int tabId);

	void requestLastSelectedFocus();

	/**
	 * 跳转到下一个页面
	 * 
	 * @param fromPageId
	 *            待跳转页面id
	 * @return 是否成功
	 */
	boolean toNextPage(int fromPageId);

	/**
	 * 跳转到上一个页面
	 * 
	 * @param fromPageId
	 *            待跳转页面id
	 * @return 是否成功
	 */
	boolean toPrevPage(int fromPageId);
	
	/**
	 * While paused, the panel ignores tab focus changes.
	 */
	public void onActivityPause();
	public void onActivityResume();
}
