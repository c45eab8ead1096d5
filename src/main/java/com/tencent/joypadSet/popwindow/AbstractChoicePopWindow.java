package com.tencent.joypadSet.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.joypadSet.entity.JoyPadInfo;

import java.util.ArrayList;

/**
 * A list of pads in a popup over the screen; a subclass says how entries are chosen.
 */
public abstract class AbstractChoicePopWindow implements AdapterView.OnItemClickListener {
	public interface InputDeviceSelectChangedListener {
		void onInputDeviceSelectChanged(JoyPadInfo joyPadInfo);
	}

	protected final View mAnchor;
	protected final ArrayList<JoyPadInfo> mList;
	protected final ListView mListView;
	protected final PopupWindow mPopupWindow;
	protected InputDeviceSelectChangedListener mListener;

	public AbstractChoicePopWindow(Context context, View anchor, ArrayList<JoyPadInfo> list, int itemLayout) {
		mAnchor = anchor;
		mList = list;
		ArrayList<String> names = new ArrayList<String>();
		for (JoyPadInfo info : list) {
			names.add(info.getDeviceName());
		}
		mListView = new ListView(context);
		mListView.setAdapter(new ArrayAdapter<String>(context, itemLayout, names));
		mListView.setOnItemClickListener(this);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setContentView(mListView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setChangedListener(InputDeviceSelectChangedListener listener) {
		mListener = listener;
	}

	/** focusable lets the pad or the remote move through the list. */
	public void show(boolean focusable) {
		mPopupWindow.setFocusable(focusable);
		mPopupWindow.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);
	}

	public void dismissPop() {
		mPopupWindow.dismiss();
	}
}
