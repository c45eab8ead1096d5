/*
 * Runs the game hall screen: it builds the tab, status and user-info panels plus the loading
 * overlay, and swaps page fragments whenever the tab panel reports a page change. A tab event
 * enters through mTabPanelEventCb and reaches snapToPage. snapToPage reuses a fragment cached in
 * mFragmentMap or gets a new one from the factory, shows it in a fragment transaction and records
 * it as mCurrentFragment. Key events, focus requests and phone-connection changes are forwarded to
 * that current fragment. A receiver registered in the constructor updates the message red dot, and
 * unregisterXGReceiver removes it.
 */
package com.tencent.tvgamehall.hall;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.DataLoadingStatusUI;
import com.tencent.tvgamehall.hall.ui.IDataLoadingStatusUI;
import com.tencent.tvgamehall.hall.ui.IPageTabPanel;
import com.tencent.tvgamehall.hall.ui.IStatusPanel;
import com.tencent.tvgamehall.hall.ui.PageTabPanel;
import com.tencent.tvgamehall.hall.ui.StatusPanel;
import com.tencent.tvgamehall.hall.ui.UserInfoPanel;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.ui.pages.PageFragmentFactory;
import com.tencent.tvgamehall.hall.ui.pages.onPageSwitchCallback;
import com.tencent.tvgamehall.hall.uicontroller.IGameHallUIControl;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.loaddata.GetXGReportData;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class GameHallUI implements onPageSwitchCallback {
	private static final String TAG = "GameHallUI";
	private GameHallActivity mActivity;
	private IGameHallUIControl mControl;
	private IPageTabPanel mPageTabPanel;
	private IStatusPanel mStatusPanel;
	private UserInfoPanel mUserInfoPanel;
	private IDataLoadingStatusUI mDataLoadingUI;
	/**
	 * True when the activity was recreated with page fragments still held by the FragmentManager.
	 * The first showPageFragment clears it after hiding every restored fragment.
	 */
	private boolean mRestoreFragment;
	private TextView mVersionView;
	/**
	 * Null until the first successful snapToPage. While it is null, the forwarding methods do
	 * nothing and getCurrentTabId returns -1.
	 */
	private PageBaseFragment mCurrentFragment;
	/**
	 * Set by onActivityPause and cleared by onActivityResume. While it is true, snapToPage ignores
	 * page switches.
	 */
	private boolean mPaused;
	/**
	 * Cache of page fragments keyed by tab id, held weakly. If a fragment has been collected,
	 * createFragment builds a fresh one for that tab.
	 */
	private HashMap<Integer, WeakReference<PageBaseFragment>> mFragmentMap = new HashMap<Integer, WeakReference<PageBaseFragment>>();
	private ImageView messageRed;
	private ReceiveBroadCast receiveBroadCast;

	public GameHallUI(GameHallActivity activity, IGameHallUIControl iGameHallUIControl,
			boolean restoreFragment) {
		mActivity = activity;
		mControl = iGameHallUIControl;
		mRestoreFragment = restoreFragment;

		// mTabPanelEventCb is a field initializer, so it is already assigned when the constructor
		// body passes it here.
		mPageTabPanel = new PageTabPanel(activity, mTabPanelEventCb);
		mStatusPanel = new StatusPanel(activity);
		mUserInfoPanel = new UserInfoPanel(activity);
		mDataLoadingUI = new DataLoadingStatusUI(activity, iGameHallUIControl);
		
		GameHallUtil.setNetworkBackground(mActivity.findViewById(R.id.hall_page_container), activity);

        mVersionView = (TextView)mActivity.findViewById(R.id.textView_version);
        mVersionView.setText("v" + Util.getMyVersionName(mActivity));
        
        messageRed = (ImageView) mActivity.findViewById(R.id.tab_message_red);
        
		TvLog.log(TAG, "GameHallUI mRestoreFragment=" + restoreFragment, false);

		// Must run after mPageTabPanel is built, because restoreFragment reads the tab ids from
		// it.
		if (mRestoreFragment) {
			restoreFragment();
		}
		// A failed registration is only printed. receiveBroadCast then stays non-null, and
		// unregisterXGReceiver's own catch absorbs the later unregister failure.
		try {
			receiveBroadCast = new ReceiveBroadCast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("PushMsgClickBroadcast");
			activity.registerReceiver(receiveBroadCast, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}   
	}
	
	public class ReceiveBroadCast  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TvLog.log(TAG, "ReceiveBroadCast onReceive action = " + intent.getAction(), false);
			if (TextUtils.equals(intent.getAction(), "PushMsgClickBroadcast")) {
				// Posting defers the red-dot update until after onReceive returns. The Handler
				// uses the looper of the thread running onReceive.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// The same rule appears in onActivityResume: a count above 0 shows the
						// dot, otherwise it is made INVISIBLE, which keeps its layout space.
						int messageDisCount = GetXGReportData.getInstance().getDisViewMsgCount();
						if (messageDisCount > 0) {
							messageRed.setVisibility(View.VISIBLE);
						} else {
							messageRed.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}
	}
	
	public void unregisterXGReceiver() {
		if (receiveBroadCast != null && mActivity != null) {
			try {
				mActivity.unregisterReceiver(receiveBroadCast);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds mFragmentMap from fragments the FragmentManager kept across recreation.
	 * showPageFragment adds each page with tag String.valueOf(tabId), so tab 3 is found under tag
	 * "3". Anything that is not a PageBaseFragment is skipped.
	 */
	private void restoreFragment() {
		List<Integer> tabIdList = mPageTabPanel.getTabIdList();
		if (tabIdList != null) {
			FragmentManager fm = mActivity.getFragmentManager();
			for (Integer item : tabIdList) {
				TvLog.log(TAG, "restoreFragment tabId=" + item, false);
				Fragment fragment = fm.findFragmentByTag(String.valueOf(item));
				if (fragment != null && fragment instanceof PageBaseFragment) {
					mFragmentMap.put(item, new WeakReference<PageBaseFragment>((PageBaseFragment) fragment));
				}
			}
		}
	}	 	

	public void showLoadingView() {
		TvLog.log(TAG, "showLoadingView", false);
		setPageTabPanelVisibility(View.INVISIBLE);
		mDataLoadingUI.showLoadingView();
	}

	public void showLoadFailView() {
		TvLog.log(TAG, "showLoadFailView", false);
		setPageTabPanelVisibility(View.INVISIBLE);
		mDataLoadingUI.showLoadFailView();
	}

	/**
	 * Hides only the overlay; refreshContent is what makes the tab panel visible again.
	 */
	public void hideLoadUI() {
		TvLog.log(TAG, "hideLoadUI", false);
		mDataLoadingUI.hideUI();
	}

	public void setPageTabPanelVisibility(int visibility) {
		mPageTabPanel.setVisibility(visibility);
	}

	public void setPageTabId(int defaultTab) {
		mPageTabPanel.toPage(defaultTab);
	}
	
	public void setWifiConnectedState(boolean isConnected) {
		mStatusPanel.setWifiConnectedState(isConnected);
	}
	
	public void setPhoneConnectedState(boolean isConnected) {
		mStatusPanel.setPhoneConnectedState(isConnected);
	}
	
	public void setJoypadConnectedState(boolean isConnected) {
		mStatusPanel.setJoypadConnectedState(isConnected);
	}

	public void onPhoneClientConnectChanged(boolean connect) {
		if (mCurrentFragment != null) {
			mCurrentFragment.onClientConnectChanged(connect);
		}
	}

	public void onActivityPause() {
		mPaused = true;
		mPageTabPanel.onActivityPause();
	}

	public void onActivityResume() {
		mPaused = false;
		int messageDisCount = GetXGReportData.getInstance().getDisViewMsgCount();
		if (messageDisCount > 0) {
			messageRed.setVisibility(View.VISIBLE);
		} else {
			messageRed.setVisibility(View.INVISIBLE);
		}
		mUserInfoPanel.onActivityResume();
		mPageTabPanel.onActivityResume();
	}
	
	public void onActivityDestroy() {
		mUserInfoPanel.onActivityDestroy();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logs the tab id rather than the fragment; the id is -1 when no page is shown yet.
		TvLog.logV(TAG, "dispatchKeyEvent mCurrentFragment=" + getCurrentTabId());
		boolean consumed = false;
		if (mCurrentFragment != null) {
			consumed = mCurrentFragment.dispatchKeyEvent(event);
		}
		return consumed;
	}

	/**
	 * When the loading overlay is up, focus is returned to the last selected tab before the
	 * overlay is hidden. The page is updated only if its fragment is attached, because one still
	 * pending in an uncommitted transaction is not yet added.
	 */
	public void refreshContent() {
		TvLog.logV(TAG, "refreshContent mCurrentFragment=" + mCurrentFragment);
		setPageTabPanelVisibility(View.VISIBLE);
		if (mDataLoadingUI.isShow()) {
			mPageTabPanel.requestLastSelectedFocus();
			hideLoadUI();
		}
		if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
			mCurrentFragment.updateContent();
		} else {
			TvLog.logV(TAG, "refreshContent mCurrentFragment null");
		}
	}
	
	public void requestFragmentFocus(int focusPostion) {
		TvLog.log(TAG, "requestFragmentFocus focusPostion=" + focusPostion, false);
		if (mCurrentFragment != null) {
			mCurrentFragment.requestFocus(focusPostion);
		}
	}

	public void toPage(int tabId) {
		mPageTabPanel.toPage(tabId);
	}

	@Override
	public boolean toPrevPage(int curTabId) {
		// On a successful switch, focus position 2 goes to the new page. toNextPage uses 1 and a
		// D-pad down uses 0; the fragment decides what each means.
		boolean ret = mPageTabPanel.toPrevPage(curTabId);
		if (ret) {
			requestFragmentFocus(2);
		}
		return ret;
	}

	@Override
	public boolean toNextPage(int curTabId) {
		boolean ret = mPageTabPanel.toNextPage(curTabId);
		if (ret) {
			requestFragmentFocus(1);
		}
		return ret;
	}

	/**
	 * Returns the cached fragment when its weak reference still holds it, otherwise a new one from
	 * PageFragmentFactory. The result can be null if the factory gives none, and snapToPage checks
	 * for that.
	 */
	private PageBaseFragment createFragment(int tabId) {
		PageBaseFragment fragment = null;
		WeakReference<PageBaseFragment> weakFragment = mFragmentMap.get(tabId);
		if (weakFragment != null) {
			fragment = weakFragment.get();
		}
		if (fragment == null) {
			TvLog.logV(TAG, "createFragment fragment==null");
			fragment = PageFragmentFactory.createPageFragment(tabId);
		}
		return fragment;
	}

	private void hideAllFragment(FragmentTransaction ft) {
		Collection<WeakReference<PageBaseFragment> > list = mFragmentMap.values();
		TvLog.log(TAG, "hideAllFragment list.size=" + list.size(), false);
		for (WeakReference<PageBaseFragment> item : list) {
			PageBaseFragment itemFragment = item.get();
			if (itemFragment != null) {
				ft.hide(itemFragment);
			}
		}		
	}

	/**
	 * Builds one transaction that hides the old page, adds the new page if needed, shows it and
	 * commits. The slide animations are set only when there is a page to leave, so the first page
	 * appears without animation. Moving to a previous page slides right; any other move slides
	 * left. Pop animations are 0.
	 */
	private void showPageFragment(PageBaseFragment fragment, String tag, boolean toPrevPage) {
		FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();

		if (mCurrentFragment != null) {
			int enter;
			int exit;
			if (toPrevPage) {
				enter = R.animator.fragment_slide_right_enter;
				exit = R.animator.fragment_slide_right_exit;
			} else {
				enter = R.animator.fragment_slide_left_enter;
				exit = R.animator.fragment_slide_left_exit;
			}
			ft.setCustomAnimations(enter, exit, 0, 0);
		}

		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}

		// Restored fragments may all be marked visible. Hiding them once here leaves only the new
		// page shown.
		if (mRestoreFragment) {
			mRestoreFragment = false;
			hideAllFragment(ft);
		}

		// A fragment already added, whether cached or restored, is only shown again, so it is
		// never added twice.
		if (!fragment.isAdded()) {
			ft.add(R.id.hall_page_container, fragment, tag);
		}
		ft.show(fragment);
		// This commit does not throw if the activity state has already been saved; the mPaused
		// check in snapToPage skips most switches made in that window.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Runs after the transaction is queued. It records the fragment weakly under its tab, makes it
	 * current and routes its page-switch requests back to toPrevPage and toNextPage here.
	 */
	private void setCurrentFragmentParams(PageBaseFragment fragment, int tabId, boolean scrollToHead) {
		mFragmentMap.put(tabId, new WeakReference<PageBaseFragment>(fragment));
		mCurrentFragment = fragment;
		mCurrentFragment.setCurrentPageTabViewId(tabId);
		mCurrentFragment.setOnPageSwitchCallback(GameHallUI.this);
		if (scrollToHead) {
			mCurrentFragment.scrollToHead();
		}
	}

	/**
	 * Translates tab panel events into page switches, background resets and focus moves between
	 * the page, the tabs and the user info panel.
	 */
	private PageTabPanel.OnPagePanelEventCallback mTabPanelEventCb = new PageTabPanel.OnPagePanelEventCallback() {
		@Override
		public void smoothScrollToPage(int tabId, boolean toPrevPage, boolean scrollToHead) {
			TvLog.log(TAG, "smoothScrollToPage toPrevPage=" + toPrevPage, true);
			snapToPage(tabId, toPrevPage, scrollToHead);
		}
		
		@Override
		public void resetDefaultBackground() {
			if (mCurrentFragment != null) {
				mCurrentFragment.hideFragmentBackground();
			}
		}

		@Override
		public void onDpadDownEvent() {
			requestFragmentFocus(0);
		}

		@Override
		public void onDpadUpEvent() {
			if (mUserInfoPanel != null) {
				mUserInfoPanel.requestFocus();
			}
		}
	};

	/**
	 * toLeft is passed to showPageFragment as toPrevPage, so true selects the right-slide
	 * animations.
	 */
	private void snapToPage(int tabId, boolean toLeft, boolean scrollToHead) {
		if (mPaused) {
			TvLog.logV(TAG, "snapToPage mPaused=true");
			return;
		}
		
		TvLog.logV(TAG, "snapToPage tabId=" + tabId);

		PageBaseFragment fragment = createFragment(tabId);
		// Selecting the tab that is already current is a no-op, so no transaction or animation
		// runs.
		if (fragment == null || mCurrentFragment == fragment) {
			TvLog.log(TAG, "snapToPage fragment=" + fragment, true);
			return;
		}

		// Gives the fragment its tab id before it is added. setCurrentFragmentParams sets the same
		// id again.
		fragment.setCurrentPageTabViewId(tabId);
		showPageFragment(fragment, String.valueOf(tabId), toLeft);
		setCurrentFragmentParams(fragment, tabId, scrollToHead);
	}

	public PageBaseFragment getCurrentFragment() {
		return mCurrentFragment;
	}
	
	public int getCurrentTabId() {
		return mCurrentFragment != null ? mCurrentFragment.getCurrentPageTabId() : -1;
	}
}
