/*
 * Builds a settings page as a vertical list of SettingItem views, one per SetInfo entry, and
 * steers D-pad focus inside it. initList fills setInfos with a fixed sequence of entries, and
 * createSettingView rebuilds the container from that list. onResume and onHiddenChanged rebuild
 * the list again whenever the pending-update count from AppManager differs from the cached
 * updateCount. requestFocus and dispatchKeyEvent move focus between the list, the page's tab view
 * and the previous fragment. focusIndex is static, so every instance of the fragment shares it.
 */
package com.tencent.tvgamehall.hall.ui.pages.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.ui.setting.SettingItem;
import com.tencent.tvgamehall.hall.widget.CustomOrderLinearLayout;
import com.tencent.tvgamehall.helper.AppManager;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends PageBaseFragment {

	protected static final String TAG = "SettingFragment";

	private LinearLayout setLayout;

	private View currentTabView;

	private CustomOrderLinearLayout settingAddLLayout;

	public interface MoveListen {
		void onMove(View view);
	}

	private List<SetInfo> setInfos = new ArrayList<SetInfo>();

	/**
	 * Static, so one value is shared by all instances. It is reset to 0 when the page is hidden
	 * and is read by requestFocus for position 0.
	 */
	public static int focusIndex = 0;

	/**
	 * Pending-update count at the last list build; a mismatch with AppManager's current count
	 * triggers a rebuild.
	 */
	public int updateCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setLayout = (LinearLayout) inflater.inflate(
				R.layout.activity_setting, container, false);
		// Must run before createSettingView, which builds its items only from setInfos.
		initList();
		Activity thisAct = getActivity();

		updateCount = AppManager.getInstance().getNeedUpdateAppCount();

		TvLog.log(TAG, "onCreateView thisAct = " + thisAct, false);

		if (null != thisAct) {
			// Stays null if the fragment has no activity yet; dispatchKeyEvent retries this lookup
			// on DPAD_UP.
			currentTabView = thisAct.findViewById(getCurrentPageTabId());
		}

		settingAddLLayout = (CustomOrderLinearLayout) setLayout
				.findViewById(R.id.set_list_container);
		// Runs only after the container is looked up, because createSettingView does nothing while
		// settingAddLLayout is null.
		createSettingView();
		return setLayout;
	}

	private void createSettingView() {
		if (settingAddLLayout != null) {
			// Clearing first lets repeated rebuilds from onResume or onHiddenChanged replace the
			// items instead of appending duplicates.
			settingAddLLayout.removeAllViews();
			int index = 0;
			for (SetInfo setInfo : setInfos) {

				SettingItem settingItem = new SettingItem(getActivity(),
						setInfo, null, new MoveListen() {

							@Override
							public void onMove(View view) {
								TvLog.log(TAG, "settingAddLLayout.invalidate() ",
										false);
								// Redraws the container and marks the moved view's parent as its
								// current selection.
								settingAddLLayout.invalidate();
								settingAddLLayout
										.setCurrentSelectedView((View) view
												.getParent());
							}
						});
				// Index is the 0-based position in the container, matching the order of setInfos.
				settingItem.setIndex(index);
				settingAddLLayout.addView(settingItem);
				index++;
			}
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		TvLog.log(TAG, "onResume() updateCount = " + updateCount
				+ "  getNeedUpdateAppCount()= "
				+ AppManager.getInstance().getNeedUpdateAppCount(), false);

		// The count is read fresh on each call, so a change made while the page was paused causes
		// a rebuild. Focus then returns to the first item, because the old focused view was
		// removed.
		if (updateCount != AppManager.getInstance().getNeedUpdateAppCount()) {
			createSettingView();
			updateCount = AppManager.getInstance().getNeedUpdateAppCount();
			View view = settingAddLLayout.getChildAt(0);
			if (view != null) {
				view.requestFocus();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		TvLog.log(TAG, "onHiddenChanged() hidden = " + hidden, false);
		if (hidden) {
			// Hiding resets the shared index, so a later requestFocus(0) lands on the first item.
			focusIndex = 0;
		} else {
			if (updateCount != AppManager.getInstance().getNeedUpdateAppCount()) {
				createSettingView();
				updateCount = AppManager.getInstance()
						.getNeedUpdateAppCount();
				View view = settingAddLLayout.getChildAt(0);
				if (view != null) {
					view.requestFocus();
				}
			}

		}
	}

	@Override
	public void requestFocus(int focusPosition) {
		TvLog.log(TAG, "requestFocus focusPosition=" + focusPosition
				+ "   focusIndex = " + focusIndex, false);
		if (settingAddLLayout != null) {
			int requestPos = 0;
			// Position 0 restores focusIndex, 1 picks the first item and 2 picks the last; any
			// other value keeps 0. For example, with 7 items, position 2 gives 6.
			switch (focusPosition) {
			case 0:
				requestPos = focusIndex;
				break;
			case 1:
				requestPos = 0;
				break;
			case 2:
				requestPos = settingAddLLayout.getChildCount() - 1;
				break;
			default:
				break;
			}
			TvLog.log(TAG, "requestFocus requestPos = " + requestPos, false);
			// Out-of-range positions fall back to 0. In an empty container, position 2 gives -1,
			// which becomes 0; getChildAt then returns null, so nothing is focused.
			if ((requestPos < 0)
					|| (requestPos >= settingAddLLayout.getChildCount())) {
				requestPos = 0;
			}
			View view = settingAddLLayout.getChildAt(requestPos);

			if (null != view) {
				view.requestFocus();
			}
		} else {
			// No container exists before onCreateView, so the request goes to the base class.
			super.requestFocus(focusPosition);
		}
	}

	public class SetInfo {
		public int id;
		public String title;
		public int image;
		public int imageBg;

		public SetInfo(int id, String title, int image, int imageBg) {
			super();
			this.id = id;
			this.title = title;
			this.image = image;
			this.imageBg = imageBg;
		}
	}

	/**
	 * Clearing first keeps repeated calls from duplicating entries. The add order here is the
	 * on-screen order, and the first constructor argument is the entry id handed to SettingItem.
	 */
	public void initList() {
		setInfos.clear();


		SetInfo setInfo = new SetInfo(8, "游戏管理", R.drawable.set_manage,
				R.drawable.set_manage_bg);
		setInfos.add(setInfo);

		setInfo = new SetInfo(6, "游戏手柄", R.drawable.game_control,
				R.drawable.game_control_bg);
		setInfos.add(setInfo);

		// The entry with id 2 is left out for these two channel ids, so the list is one item
		// shorter on them.
		if (Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID
				|| Util.getChannelId() == 200000148) {
			TvLog.log(TAG, "is selnolix_channel dispaly clear", false);
		} else {
			setInfo = new SetInfo(2, "清理内存", R.drawable.set_clear,
					R.drawable.set_clear_bg);
			setInfos.add(setInfo);
		}

		setInfo = new SetInfo(1, "大厅升级", R.drawable.set_update,
				R.drawable.set_update_bg);
		setInfos.add(setInfo);

		setInfo = new SetInfo(5, "联系我们", R.drawable.set_contact,
				R.drawable.set_contact_bg);
		setInfos.add(setInfo);

		setInfo = new SetInfo(7, "关于本机", R.drawable.set_aboutus,
				R.drawable.set_aboutus_bg);
		setInfos.add(setInfo);

		setInfo = new SetInfo(4, "版权声明", R.drawable.set_copyright,
				R.drawable.set_copyright_bg);
		setInfos.add(setInfo);

	}

	/**
	 * Intentionally empty; the list is refreshed only through the update-count checks.
	 */
	@Override
	public void updateContent() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean eventEndFlag = true;
		if (event == null) {
			return super.dispatchKeyEvent(event);
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN && (setLayout != null)) {
			int count = 0;
			if (setLayout != null) {
				count = setLayout.getChildCount();
			}
			View focusedChild = null;
			if (settingAddLLayout != null) {
				focusedChild = settingAddLLayout.getFocusedChild();
			}

			// Keys are handled here only while a list item holds focus inside this page's layout.
			if (null != focusedChild && count > 0 && setLayout != null
					&& setLayout.hasFocus()) {
				// LEFT on the first item leaves the page for the previous fragment and consumes
				// the event.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						&& focusedChild == settingAddLLayout.getChildAt(0)) {
					TvLog.log(TAG, "dispatchKeyEvent  toPrevFragment()", false);
					toPrevFragment();
					return eventEndFlag;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

					TvLog.log(TAG, "dispatchKeyEvent currentTabView = "
							+ currentTabView, false);
					// Retries the tab lookup in case the activity was not available when the view
					// was created.
					if (null == currentTabView) {
						Activity thisAct = getActivity();
						TvLog.log(TAG, "dispatchKeyEvent thisAct = " + thisAct,
								false);
						if (null != thisAct) {
							currentTabView = thisAct
									.findViewById(getCurrentPageTabId());
						}
					}

					if (currentTabView != null && currentTabView.isFocusable()) {
						currentTabView.requestFocus();
					}
					// UP is consumed even when the tab view is missing or not focusable, so focus
					// then stays where it is.
					return eventEndFlag;
				}
			}
		}

		// All other keys, key-ups and unhandled cases go to the base class.
		return super.dispatchKeyEvent(event);
	}

}
