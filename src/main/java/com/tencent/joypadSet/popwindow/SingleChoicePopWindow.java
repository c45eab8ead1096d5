package com.tencent.joypadSet.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.joypadSet.entity.JoyPadInfo;

import java.util.ArrayList;

/**
 * Pick one pad: the list marks the current one, and a click hands the chosen one on and closes.
 */
public class SingleChoicePopWindow extends AbstractChoicePopWindow {

	public SingleChoicePopWindow(Context context, View anchor, ArrayList<JoyPadInfo> list) {
		super(context, anchor, list, android.R.layout.simple_list_item_single_choice);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/** Marks the entry with the same descriptor, or with none for the "none" entry. */
	public void setSelectDevice(JoyPadInfo selected) {
		for (int i = 0; i < mList.size(); i++) {
			String descriptor = mList.get(i).getDescriptor();
			if (descriptor == null ? selected.getDescriptor() == null : descriptor.equals(selected.getDescriptor())) {
				mListView.setItemChecked(i, true);
				mListView.setSelection(i);
				return;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			mListener.onInputDeviceSelectChanged(mList.get(position));
		}
		dismissPop();
	}
}
