package com.tencent.tvgamehall.hall.widget;

import android.widget.BaseAdapter;

/**
 * HorizontalListView 的数据适配器。mSelectPosition 为列表当前选中项（-1 为无），
 * 子类在 getView 中让该项取得焦点；listViewHasFocues 表示焦点是否在列表中。
 * 两者由 HorizontalListView 随焦点移动更新，也可由调用者设置。
 */
public abstract class HorizontalListAdapter extends BaseAdapter {
	protected int mSelectPosition = -1;
	protected boolean listViewHasFocues = false;

	public void setListViewHasFocues(boolean hasFocus) {
		listViewHasFocues = hasFocus;
	}

	public void setSelectPos(int position) {
		mSelectPosition = position;
	}

	public int getSelectPos() {
		return mSelectPosition;
	}
}
