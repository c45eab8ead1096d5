/*
 * Drives a row of five tabs: it tracks which tab is current, restyles the tabs and asks a callback
 * to scroll pages. Each TabItem wraps one tab's layout, label and stroke view, and setState
 * restyles it from a bit mask. Focus changes and clicks go through snapPage, and next/previous
 * requests go through jumpToPage. Both lock tab focus, scroll through the callback and re-enable
 * focus after the fragment animation time plus 250 ms. All paths share mLastFocusedItem and
 * mEnableTabFocus, and mPaused makes focus events be ignored.
 */
package com.tencent.tvgamehall.hall.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;

import java.util.ArrayList;

public class PageTabPanel implements IPageTabPanel{

	/**
	 * Views of one tab; id is the tab's layout view id, which is also its entry in mTabIdList.
	 */
	public class TabItem  {
		/**
		 * Bit flags combined into the state passed to setState; 0 means neither focused nor
		 * selected, and both together make 6.
		 */
		public static final int STATE_FOCUSED = 0x00000004;
		public static final int STATE_SELECTED = 0x00000002;
		int id;
		LinearLayout layout;
		TextView text;
		View selectedView;
		public TabItem(int id, LinearLayout layout, TextView text,
				View selectedView) {
			super();
			this.id = id;
			this.layout = layout;
			this.text = text;
			this.selectedView = selectedView;
		}

		/**
		 * Focus controls only the stroke view's background; selection controls the label's size,
		 * colour and selected flag and the red dot's size. A missing stroke view or label is
		 * skipped.
		 */
		void setState(int state) {
			Resources res = layout.getContext().getResources();
			boolean isFocused = (state &STATE_FOCUSED) ==STATE_FOCUSED;
			if(selectedView != null) {
				if(isFocused) {
					if(!TextUtils.isEmpty(HallOPTUiUtil.selectedStrokeColor)) {
						try{
							// Color.parseColor throws on a string it cannot read, so the catch
							// falls back to the resource colour.
							selectedView.setBackgroundColor(Color.parseColor(HallOPTUiUtil.selectedStrokeColor));
						}catch(Exception e) {
							selectedView.setBackgroundResource(R.color.selected_stroke_color);
						}
					} else {
						selectedView.setBackgroundResource(R.color.selected_stroke_color);
					}
				} else {
					selectedView.setBackgroundResource(android.R.color.transparent);
				}
			}
			
			boolean isSelected = (state & STATE_SELECTED) == STATE_SELECTED;
			float textSize = 0;
			if (text != null) {
				if (isSelected) {
					textSize = res
							.getDimensionPixelSize(R.dimen.hall_tab_focused_text_size);
				} else {
					textSize = res
							.getDimensionPixelSize(R.dimen.hall_tab_text_size);
				}
				// setTextSize(float) reads its value as sp, so the pixel size is divided by
				// density; 48 px at density 2.0 becomes 24.
				float density = res.getDisplayMetrics().density;
				textSize = textSize / density;
				TvLog.log(TAG,"setState focused:"+isFocused + " selected:"+ isSelected + " textSize:"+textSize, false);
				text.setTextSize(textSize);
				text.setSelected(isSelected);
				text.setTextColor(res
						.getColor(isSelected ? R.color.white
								: R.color.alpha_50_white));
			}
			// Only tabs whose layout contains the red dot get it resized.
			ImageView redPoint = (ImageView) layout
					.findViewById(R.id.tab_message_red);
			TvLog.log(TAG,"redPoint=" +redPoint, false);
			if (redPoint != null) {
				int size = isSelected ? res.getDimensionPixelSize(R.dimen.hall_tab_red_max_size)
								: res.getDimensionPixelSize(R.dimen.hall_tab_red_size);
				// A selected tab's dot grows to the larger size and loses its right margin; the
				// top margin is kept and the bottom margin is zeroed.
				int right = isSelected ? 0 : res.getDimensionPixelSize(R.dimen.hall_tab_item_redpoint_margin_right);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) redPoint
						.getLayoutParams();
				params.width = size;
				params.height = size;
				params.setMargins(0, params.topMargin, right, 0);
				redPoint.setLayoutParams(params);
			}
		}
	}

	/**
	 * Implemented by the owner to scroll pages, reset the background and handle up and down
	 * presses on the tabs.
	 */
	public interface OnPagePanelEventCallback {
		void resetDefaultBackground();
		
		void smoothScrollToPage(int tabId, boolean toLeft, boolean isFocused);
		
		void onDpadUpEvent();
		
		void onDpadDownEvent();
	}
	private static final String TAG = PageTabPanel.class.getSimpleName();
	private GameHallActivity mActivity;
	private LinearLayout mTableContainer;
	private TabItem mHomePageTabItem;
	private TabItem mPersonalGamePageTabItem;
	private TabItem mCategoryPageTabItem;
	private TabItem mMessagePageTabItem;
	private TabItem mSettingPageTabItem;
	private TabItem mLastFocusedItem;

	private OnPagePanelEventCallback mCallback;
	/**
	 * Navigation order for next/previous requests and for the scroll direction: personal,
	 * recommend, category, message, setting.
	 */
	private ArrayList<Integer> mTabIdList = new ArrayList<>();
	private Handler mHanlder = new Handler();

	/**
	 * False while a page switch is in progress. During that time clicks, focus-driven switches,
	 * jumps and left/right moves are blocked until delayEnableTabFocus restores the flag.
	 */
	private boolean mEnableTabFocus = true;
	private boolean mPaused;
	/**
	 * Clicks arrive on the tab labels, and a click on the current tab does nothing. Otherwise the
	 * old tab is cleared before the new tab is marked focused and selected and its page is
	 * snapped.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TvLog.log(TAG,"onClick view="+v, false);
			if (mEnableTabFocus) {
				TabItem item = getItem(v);
				if (mLastFocusedItem == item) {
					TvLog.log(TAG,"onClick mLastFocusedItem == item", false);
					return;
				}
				if (mLastFocusedItem != null) {
					TvLog.log(TAG,"onClick mLastFocusedItem != item && mLastFocusedItem is not null", false);
					mLastFocusedItem.setState(0);
				} else {
					TvLog.log(TAG,"onClick mLastFocusedItem is null", false);
					// With no previous tab, this is set before snapPage, so snapPage sees equal
					// indexes and scrolls with toLeft false.
					mLastFocusedItem = item;
				}
				TvLog.log(TAG,"onClick item.setState=TabItem.STATE_FOCUSED | TabItem.STATE_SELECTED", false);
				item.setState(TabItem.STATE_FOCUSED | TabItem.STATE_SELECTED);

				snapPage(item.id);

				mLastFocusedItem = item;
			}
		}
	};
	
	/**
	 * Gaining focus clears the previous tab and snaps only when the tab really changed. Losing
	 * focus keeps STATE_SELECTED while the label is still selected, so the current tab stays
	 * highlighted without the stroke.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			TvLog.log(TAG,"onFocusChange hasFocus="+hasFocus + " mEnableTabFocus=" + mEnableTabFocus + " mPaused="+mPaused, false);
			if(mPaused) {
				return;
			}
			TabItem item = getItem(view);
			TvLog.log(TAG,"onFocusChange item id=" + item.id, false);
			if (mEnableTabFocus && hasFocus) {
				if(mLastFocusedItem != null) {
					mLastFocusedItem.setState(0);
				}
				if (mLastFocusedItem != item) {
					snapPage(item.id);
				}
				item.setState(TabItem.STATE_FOCUSED
						| TabItem.STATE_SELECTED);
				mCallback.resetDefaultBackground();
				mLastFocusedItem = item;
			} else {
				int state = (item.text != null ? item.text.isSelected() : false) ? TabItem.STATE_SELECTED
						: 0;
				item.setState(state);
				TvLog.log(TAG,"onFocusChange setState:"+state, false);
			}
		}
	};
	
	/**
	 * Up and down presses are always consumed and passed to the callback. Left on the container's
	 * first child or right on its last child, or either key while focus is locked, is consumed so
	 * focus stays in the row. Any other key-down clears the view's selected flag and goes on to
	 * normal handling.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View view, int code, KeyEvent keyEvent) {
			if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyEvent.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
					mCallback.onDpadUpEvent();
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					mCallback.onDpadDownEvent();
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (!mEnableTabFocus
							|| !canHandleLeftKey(view)) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (!mEnableTabFocus
							|| !canHandleRightKey(view)) {
						return true;
					}
					break;
				default:
					break;
				}
				view.setSelected(false);
			}
			return false;
		}
	};

	/**
	 * The activity must already contain page_tab_panel and each tab's layout and label, because
	 * they are looked up once here and used without null checks; the stroke view may be absent.
	 */
	public PageTabPanel(GameHallActivity activity,
			OnPagePanelEventCallback callback) {
		this.mActivity = activity;
		this.mCallback = callback;
		
		mTableContainer = (LinearLayout) mActivity
				.findViewById(R.id.page_tab_panel);
		mPersonalGamePageTabItem = new TabItem(R.id.tab_personal,
				(LinearLayout) mTableContainer
						.findViewById(R.id.tab_personal),
				(TextView) mTableContainer
						.findViewById(R.id.tab_personal_txt), mTableContainer
						.findViewById(R.id.tab_personal_selected));

		mHomePageTabItem = new TabItem(R.id.tab_recommend,
				(LinearLayout) mTableContainer
						.findViewById(R.id.tab_recommend),
				(TextView) mTableContainer
						.findViewById(R.id.tab_recommend_txt), mTableContainer
						.findViewById(R.id.tab_recommend_selected));

		mCategoryPageTabItem = new TabItem(R.id.tab_category,
				(LinearLayout) mTableContainer
						.findViewById(R.id.tab_category), (TextView) mTableContainer
						.findViewById(R.id.tab_category_txt), mTableContainer
						.findViewById(R.id.tab_category_selected));

		mMessagePageTabItem = new TabItem(R.id.tab_message,
				(LinearLayout) mTableContainer.findViewById(R.id.tab_message),
				(TextView) mTableContainer.findViewById(R.id.tab_message_txt),
				mTableContainer.findViewById(R.id.tab_message_selected));
		
		mSettingPageTabItem = new TabItem(R.id.tab_setting,
				(LinearLayout) mTableContainer.findViewById(R.id.tab_setting),
				(TextView) mTableContainer.findViewById(R.id.tab_setting_txt),
				mTableContainer.findViewById(R.id.tab_setting_selected));

		mHomePageTabItem.layout.setOnFocusChangeListener(mFocusChangeListener);
		mPersonalGamePageTabItem.layout.setOnFocusChangeListener(mFocusChangeListener);
		mCategoryPageTabItem.layout.setOnFocusChangeListener(mFocusChangeListener);
		mMessagePageTabItem.layout.setOnFocusChangeListener(mFocusChangeListener);
		mSettingPageTabItem.layout.setOnFocusChangeListener(mFocusChangeListener);
		// Click listeners go on the labels, while focus and key listeners go on the layouts;
		// getItem(View) accepts either view.
		mHomePageTabItem.text.setOnClickListener(mClickListener);
		mPersonalGamePageTabItem.text.setOnClickListener(mClickListener);
		mCategoryPageTabItem.text.setOnClickListener(mClickListener);
		mMessagePageTabItem.text.setOnClickListener(mClickListener);
		mSettingPageTabItem.text.setOnClickListener(mClickListener);
		mHomePageTabItem.layout.setOnKeyListener(mKeyListener);
		mPersonalGamePageTabItem.layout.setOnKeyListener(mKeyListener);
		mCategoryPageTabItem.layout.setOnKeyListener(mKeyListener);
		mMessagePageTabItem.layout.setOnKeyListener(mKeyListener);
		mSettingPageTabItem.layout.setOnKeyListener(mKeyListener);
		mTabIdList.clear();
		mTabIdList.add(R.id.tab_personal);
		mTabIdList.add(R.id.tab_recommend);
		mTabIdList.add(R.id.tab_category);
		mTabIdList.add(R.id.tab_message);
		mTabIdList.add(R.id.tab_setting);
	}

	/**
	 * The key listener sits on the tab layouts, so this compares the pressed layout with the
	 * container's first child.
	 */
	private boolean canHandleLeftKey(View view) {
		return view != mTableContainer.getChildAt(0);
	}

	private boolean canHandleRightKey(View view) {
		int currentIndex = mTableContainer.getChildCount() - 1;
		return view != mTableContainer.getChildAt(currentIndex);
	}

	/**
	 * toLeft is true when the new tab comes before the last one in mTabIdList; for example,
	 * category (2) to personal (0) gives true. With no last tab, lastIndex is -1 and toLeft is
	 * false.
	 */
	private void snapPage(int id) {
		TvLog.log(TAG,"snapPage tabId=" + id, false);
		int curIndex = mTabIdList.indexOf(id);
		int lastIndex = -1;
		if(mLastFocusedItem != null) {
			lastIndex = mTabIdList.indexOf(mLastFocusedItem.id);
		}
		// The other tabs lose focusability during the scroll. The target is excluded so that the
		// tab now holding focus keeps it.
		setPanelItemFocusable(false, id);
		mCallback.smoothScrollToPage(id, curIndex < lastIndex, true);
		delayEnableTabFocus();
	}

	public void setVisibility(int visibility) {
		if (mTableContainer.getVisibility() != visibility) {
			mTableContainer.setVisibility(visibility);
		}
	}

	/**
	 * Returns the live list, so changes a caller makes also change the navigation order.
	 */
	public ArrayList<Integer> getTabIdList() {
		return mTabIdList;
	}

	/**
	 * Switches only by requesting focus on the tab's layout, and the focus listener then restyles
	 * and scrolls. The current tab is left alone, and an unknown id resolves to the setting tab
	 * through getItem.
	 */
	public void toPage(int page) {
		TvLog.log(TAG,"toPage viewId = " + page, false);
		TabItem newFocusItem = getItem(page);
		if(mLastFocusedItem != newFocusItem) {
			newFocusItem.layout.requestFocus();
		}
	}

	/**
	 * Also sets the shared mEnableTabFocus flag. An excludeTabId of -1 matches no tab, so every
	 * layout is changed.
	 */
	private void setPanelItemFocusable(boolean focusable, int excludeTabId) {
		TvLog.log(TAG,"setPanelItemFocusable enable=" + focusable, false);
		mEnableTabFocus = focusable;
		if (excludeTabId != mHomePageTabItem.id) {
			mHomePageTabItem.layout.setFocusable(focusable);
		}
		if (excludeTabId != mPersonalGamePageTabItem.id) {
			mPersonalGamePageTabItem.layout.setFocusable(focusable);
		}
		if (excludeTabId != mCategoryPageTabItem.id) {
			mCategoryPageTabItem.layout.setFocusable(focusable);
		}
		if (excludeTabId != mMessagePageTabItem.id) {
			mMessagePageTabItem.layout.setFocusable(focusable);
		}
		if (excludeTabId != mSettingPageTabItem.id) {
			mSettingPageTabItem.layout.setFocusable(focusable);
		}
	}

	/**
	 * Waits for the fragment animation duration plus 250 ms. The runnable runs on the looper of
	 * the thread that built the panel, because mHanlder was created there.
	 */
	private void delayEnableTabFocus() {
		TvLog.log(TAG,"delayEnableTabFocus", false);
		int animDuration = mActivity.getResources().getInteger(
				R.integer.fragment_anim_duration)
				+ 250;

		mHanlder.postDelayed(new Runnable() {

			@Override
			public void run() {
				setPanelItemFocusable(true, -1);
			}
		}, animDuration);
	}

	/**
	 * Does nothing until some tab has been current.
	 */
	public void requestLastSelectedFocus() {
		if (mLastFocusedItem != null) {
			TvLog.log(TAG,"requestLastSelectedFocus", false);
			mLastFocusedItem.layout.requestFocus();
		}
	}

	/**
	 * Fails for the last tab and for an id not in the list, where indexOf gives -1. Example: from
	 * recommend (1) it jumps to category (2) with toPrev false.
	 */
	public boolean toNextPage(int fromPageId) {
		TvLog.log(TAG,"toNextPage currentTabId = " + fromPageId, false);
		int fromPageIndex = mTabIdList.indexOf(fromPageId);
		if (fromPageIndex >= 0 && fromPageIndex < mTabIdList.size() - 1) {
			return jumpToPage(mTabIdList.get(fromPageIndex + 1), false);
		}
		return false;
	}

	/**
	 * Fails for the first tab and for an unknown id. Example: from category (2) it jumps to
	 * recommend (1) with toPrev true.
	 */
	public boolean toPrevPage(int fromPageId) {
		TvLog.log(TAG,"toPrevPage currentTabId = " + fromPageId, false);
		int fromPageIndex = mTabIdList.indexOf(fromPageId);
		if (fromPageIndex > 0 && fromPageIndex < mTabIdList.size()) {
			return jumpToPage(mTabIdList.get(fromPageIndex - 1), true);
		}
		return false;
	}

	/**
	 * Moves the selection without moving focus: every tab, including the target, loses
	 * focusability, and the target gets only STATE_SELECTED. The callback is told isFocused false.
	 * While an earlier switch still holds the lock, it returns false and changes nothing.
	 */
	private boolean jumpToPage(int toPageId, boolean toPrev) {
		TvLog.log(TAG," jumpToPage prev=" + toPrev, false);
		TvLog.log(TAG," jumpToPage mEnableTabFocus=" + mEnableTabFocus, false);
		if (mEnableTabFocus) {
			setPanelItemFocusable(false, -1);
			TabItem item = getItem(toPageId);
			if (mLastFocusedItem != null) {
				mLastFocusedItem.setState(0);
			}
			mCallback.smoothScrollToPage(item.id, toPrev, false);
			item.setState(TabItem.STATE_SELECTED);
			mLastFocusedItem = item;
			delayEnableTabFocus();
			return true;
		}
		return false;
	}

	/**
	 * While paused, focus events neither restyle tabs nor scroll pages.
	 */
	@Override
	public void onActivityPause() {
		TvLog.log(TAG, "onActivityPause", false);
		this.mPaused = true;
		
	}

	@Override
	public void onActivityResume() {
		this.mPaused = false;
	}
	
	/**
	 * Matches either a label or a layout; any other view, including null, maps to the setting tab.
	 */
	TabItem getItem(View view) {
		if (view == mHomePageTabItem.text
				|| view == mHomePageTabItem.layout) {
			return mHomePageTabItem;
		} else if (view == mCategoryPageTabItem.text
				|| view == mCategoryPageTabItem.layout) {
			return mCategoryPageTabItem;
		} else if (view == mPersonalGamePageTabItem.text
				|| view == mPersonalGamePageTabItem.layout) {
			return mPersonalGamePageTabItem;
		} else if (view == mMessagePageTabItem.text || view == mMessagePageTabItem.layout) {
			return mMessagePageTabItem;
		}
		return mSettingPageTabItem;
		
	}

	/**
	 * Any id that matches no other tab, including an unknown one, maps to the setting tab.
	 */
	TabItem getItem(int id) {
		if (id == mHomePageTabItem.id) {
			return mHomePageTabItem;
		} else if (id == mCategoryPageTabItem.id) {
			return mCategoryPageTabItem;
		} else if (id == mPersonalGamePageTabItem.id) {
			return mPersonalGamePageTabItem;
		} else if(id == mMessagePageTabItem.id) {
			return mMessagePageTabItem;
		}
		return mSettingPageTabItem;
	}

}
