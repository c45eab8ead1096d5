/*
 * Shows the installed games as a horizontal row on a TV hall page and keeps that row in step with
 * installs, removals and download progress. It also steers D-pad focus between the row, its tab
 * and the next page. AppManager's installed list is copied into myGameList, reordered into
 * sortMyGameList (which backs the adapter), and then pushed to the row's item views. The selection
 * is held both as mSelectIndex and as mSelectPkgName, so it can be found again by package name
 * after the order changes. Focus and selection requests are queued on Handlers and retried on a
 * delay until the row is shown; listeners registered in onCreateView are removed in onDestroy.
 */
package com.tencent.tvgamehall.hall.ui.pages.mygame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.widget.HorizontalListAppItemView;
import com.tencent.tvgamehall.hall.widget.HorizontalListView;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppInstallHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.prilalia.providers.TvGameHallDownloadNewManager;
import com.prilalia.providers.TvHallDownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MyGameFragment extends PageBaseFragment {

	private static final String TAG = MyGameFragment.class.getSimpleName();

	/**
	 * Intent extra key, the one GameHallActivity is started with. Its value is the package name of
	 * the game to select when the page opens.
	 */
	public static String mIntentPackageName = "performPackageName";

	/**
	 * Inflated only once and then kept, so a view re-created for this fragment reuses the same
	 * layout and child views.
	 */
	private FrameLayout myGameFrameLayout;
	private HorizontalListView myGameListView;

	private TextView myGameNoGameMsg; 

	private MyGameListAdapter myAdapter;

	private MyTextViewOnFoucusChangeListener myTextViewOnFoucusChangeListener;

	/**
	 * Looked up in onCreateView, or lazily in myGameItemRequestFocus when still null; used as the
	 * up-focus target of the row and as the target of DPAD_UP from the no-game message.
	 */
	private View  currentTabView;  //当前tab项，用于获取通过返回键返回到tab项时要获取的焦点view

	/**
	 * Holds AppManager's installed list in that list's own order; it serves only to detect whether
	 * the installed set changed since the last load.
	 */
	private List<AppInfo> myGameList = new ArrayList<AppInfo>();
	/**
	 * Display order of the same AppInfo objects. The adapter is built over this exact list, so it
	 * is cleared and refilled in place rather than replaced, which lets notifyDataSetChanged see
	 * the new contents.
	 */
	private List<AppInfo> sortMyGameList = new ArrayList<AppInfo>();

	/**
	 * mSelectIndex and mSelectPkgName are changed together. After every reload the index is
	 * recovered from the name through getGameIndex, because sorting can move the selected game to
	 * another position.
	 */
	private int mSelectIndex = 0;  //selectGameItem 定位到的index
	private String mSelectPkgName = null;  //selectGame选中的PkgName

	/**
	 * Bundle key under which onSaveInstanceState stores a package name, not an index; onCreateView
	 * reads it back into mSelectPkgName.
	 */
	private final String START_GAME_INDEX = "StartGameIndex";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TvLog.log(TAG, "onCreateView", false);
		// A re-created view keeps the earlier layout, so the find-by-id calls below return the
		// same child views as before.
		if(myGameFrameLayout == null) {
			myGameFrameLayout = (FrameLayout) inflater.inflate(
					R.layout.fragment_game_mygame, container, false);
		}
		TvLog.log(TAG, "myGameFrameLayout  ="+myGameFrameLayout, false);
		Activity thisAct = getActivity();
		if(thisAct != null) {
			currentTabView = thisAct.findViewById(getCurrentPageTabId()); //获取当前tab项	
		}
		myGameListView = (HorizontalListView) myGameFrameLayout.findViewById(R.id.mygame_gameListView);
		myGameNoGameMsg = (TextView) myGameFrameLayout.findViewById(R.id.mygame_nogameMsg);

		myTextViewOnFoucusChangeListener = new MyTextViewOnFoucusChangeListener();
		myGameNoGameMsg.setOnFocusChangeListener(myTextViewOnFoucusChangeListener);
		
		//设置listview item缩放部分加上move_distance的position，以便于item放大后对其进行移动
		final float distance=getResources().getDimension(R.dimen.mygame_listview_scorllPaddingStart);
		myGameListView.setScrollPadding((int)distance);

		// selectGameItem only posts a message, so the actual selection runs after this method
		// returns and is retried until the row is shown with children.
		Intent intent = getActivity().getIntent();
		String pkgName = intent.getStringExtra(mIntentPackageName);
		if(pkgName != null) {
			selectGameItem(pkgName);
		}

		// Registered here and removed in onDestroy; its callbacks reload data and refresh the row
		// when packages are added or removed.
		AppManager.getInstance().addObserver(mAppManagerObserver);

		// Passing true forces a view refresh even when updateMyGameData reports no change, which
		// happens on a re-created view because myGameList survives from the earlier load.
		updateMyGameFragment(true);

		// The restored package name is applied later, when onResume passes it to selectGameItem.
		if(savedInstanceState != null) {
			mSelectPkgName = savedInstanceState.getString(START_GAME_INDEX);
			TvLog.log(TAG, "onCreateView RestoreInstanceState mSelectPkgName = "+mSelectPkgName, false);
		}
		
		// Receives silent-install state changes; removed again in onDestroy.
		AppInstallHelper.getInstance().addInstallListenerByAll(allInstallListener);

		return myGameFrameLayout;
	}

	@Override
	public void updateContent() {
		TvLog.log(TAG, "updateContent", false);
		updateMyGameFragment(false);
	}

	/**
	 * Reloads the data and, when it changed or mustUpdateView is true, rebuilds the row. If the
	 * row holds focus, the selection is moved back to the game named by mSelectPkgName.
	 */
	private void updateMyGameFragment(boolean mustUpdateView) {
		TvLog.log(TAG, "updateMyGameFragment", false);
		// updateMyGameData is the left operand, so it runs on every call even when mustUpdateView
		// is already true.
		if(updateMyGameData() || mustUpdateView) {
			if(myGameListView != null) {
				updateMyGameListView();

				if(myGameListView.hasFocus()) {
					mSelectIndex = getGameIndex(mSelectPkgName);
					TvLog.log(TAG, "updateMyGameFragment mSelectPkgName2 = "+mSelectPkgName, false);
					// The previously selected game is gone or was never set, so selection falls
					// back to the first game and the stored name is reset to match.
					if(-1 == mSelectIndex) {
						mSelectIndex = 0;
						mSelectPkgName = sortMyGameList.get(0).getPackageName();
					}
					TvLog.log(TAG, "updateMyGameFragment mSelectIndex = "+mSelectIndex, false);
					View v = myGameListView.getChild(mSelectIndex);
					if(v != null) {
						v.requestFocus();
					}
				}
			}
			else {
				TvLog.log(TAG, "myGameListView is null!", false);
			}
		}
	}

	/**
	 * 
	 * @return 是否更新了GameList中的数据，true 数据有更新
	 */
	private boolean updateMyGameData() {
		// Returns true and rebuilds sortMyGameList only when the installed set differs from
		// myGameList. Example: A, B and C are installed, records exist for A (count 2) and C
		// (count 5), and B has none. Records sorted by count give C, A; B is then appended, so the
		// order is C, A, B.
		boolean changed = false;
		List<AppInfo> installAppList = AppManager.getInstance().getInstalledAppList();
		TvLog.log(TAG, "updateMyGameData myGameList = "+myGameList.toString(), false);
		TvLog.log(TAG, "updateMyGameData installAppList = "+installAppList.toString(), false);
		// compareAppList ignores order, so a pure reordering of the same apps counts as unchanged
		// and leaves the display order as it was.
		if(!compareAppList(myGameList, installAppList)) {
			myGameList.clear();
			myGameList.addAll(installAppList);
			TvLog.log(TAG, "updateMyGameData installAppList changed" , false);
			TvLog.log(TAG, "updateMyGameData myGameList size is " + myGameList.size(), false);
			sortMyGameList.clear();
			if(myGameList.size()>0) {
				// Reads every usage record from the database; records for games that are not
				// installed find no matching AppInfo and are skipped in the loops below.
				List<AppUseRecordInfo> timeList = DbManager.getInstance().queryAll(AppUseRecordInfo.class);
				if(timeList != null && timeList.size()>0) {
					// Copies each record's last start time onto the installed app with the same
					// game id, matched by id.
					for(AppUseRecordInfo timeItem:timeList) {
						for(AppInfo appItem:myGameList) {
							if(timeItem.getTvGameId() == appItem.getTvGameId()) {
								appItem.setLastStartTime(timeItem.getLastStartTime());
								break;
							}
						}
					}
					// 有使用记录的游戏按使用次数由高到低排在前面
					Collections.sort(timeList, new SortByCount());
					for(AppUseRecordInfo timeItem:timeList) {
						int tvGameId = timeItem.getTvGameId();
						for(AppInfo appItem:myGameList) {
							if(appItem.getTvGameId() == tvGameId) {
								sortMyGameList.add(appItem);
								break;
							}
						}
					}
					// 没有使用记录的游戏按最近运行时间排在后面
					List<AppInfo> tempAppList = new ArrayList<AppInfo>();
					for(AppInfo appItem:myGameList) {
						int tvGameId = appItem.getTvGameId();
						boolean isExisted = false;
						for(AppUseRecordInfo timeItem:timeList) {
							if(tvGameId == timeItem.getTvGameId()) {
								isExisted = true;
								break;
							}
						}
						if(!isExisted) {
							tempAppList.add(appItem);
						}
					}
					Collections.sort(tempAppList, new SortByTime());
					sortMyGameList.addAll(tempAppList);
				}
				else {
					sortMyGameList.addAll(myGameList);
					Collections.sort(sortMyGameList, new SortByTime());
				}
			}
			// Reported as changed even when the new list is empty, so callers still refresh the
			// view and show the no-game message.
			changed = true;

		}
		else {
			TvLog.log(TAG, "updateMyGameData installAppList not changed" , false);
		}

		return changed;
	}

	/**
	 * True only when both lists are non-null, have the same size, and each entry of newList equals
	 * some entry of oldList by AppInfo.equals; position is not compared.
	 */
	private boolean compareAppList(List<AppInfo> oldList,List<AppInfo> newList) {
		boolean result = false;
		if(oldList != null && newList != null && newList.size() == oldList.size()) {
			for(AppInfo newInfo:newList) {
				boolean isExisted = false;
				for(AppInfo oldInfo:oldList) {
					if(oldInfo.equals(newInfo)) {
						isExisted = true;
						break;
					}
				}
				if(!isExisted) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * 更新MyGameListView的数据
	 */
	@SuppressLint("NewApi")
	private void updateMyGameListView() {
		TvLog.log(TAG, "updateMyGameListView myGameList size is " + myGameList.size(), false);
		// An empty list hides the row and shows the no-game message instead.
		if((sortMyGameList != null)&&(sortMyGameList.size() > 0)) {
			myGameNoGameMsg.setVisibility(View.GONE);
			myGameListView.setVisibility(View.VISIBLE);
			myGameListView.setFocusable(false);
			// The adapter is created once over sortMyGameList; on later refreshes it is only told
			// that the data changed.
			if(myAdapter == null) {
				myAdapter = new MyGameListAdapter(this, sortMyGameList);
				myGameListView.setAdapter(myAdapter);
			}
			else {			
				myAdapter.notifyDataSetChanged();
			}

			// The shared observer map and the download observer are handed to the adapter on every
			// refresh, not only when it is first created.
			myAdapter.setDownloadObserver(mDownloadObservers,mGameDownloadTaskObserver);

			// For each row, shows the installing bar when the package is in AppHelper's
			// silent-install set, and otherwise hides the download bar.
			for(int i=0;i<sortMyGameList.size();i++) {  //设置pregressbar是否显示
				AppInfo appInfo = sortMyGameList.get(i);
				final int index = getGameIndex(appInfo.getPackageName());
				if(-1 != index) {          //查找到了
					HorizontalListAppItemView child = (HorizontalListAppItemView)myGameListView.getChild(index);
					
					if(AppHelper.containsSilentInstallApk(appInfo.getPackageName()))
					{
						if(child != null){
							TvLog.log(TAG, "onResume set showDownloadProgressBar false view = "+child, false);
							child.showInstallingProgressBar();
						}
					}
					else{
						if(child != null){
							TvLog.log(TAG, "onResume set showDownloadProgressBar false view = "+child, false);
							child.showDownloadProgressBar(false);
						}						
					}
				}
			}
		}
		else {
			myGameNoGameMsg.setVisibility(View.VISIBLE);
			myGameListView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the adapter's start game only when its index is within sortMyGameList, so a stale
		// or negative index stores nothing.
		if(myAdapter != null) {
			int startGameIndex = myAdapter.getStartGameIndex();
			if((startGameIndex >= 0) && (startGameIndex < sortMyGameList.size())) {
				AppInfo game = sortMyGameList.get(startGameIndex);
				if(game != null) {
					String startGamePkgName = game.getPackageName();
					if(outState != null) {
						outState.putString(START_GAME_INDEX, startGamePkgName);
						TvLog.log(TAG, "onSaveInstanceState statGamePkgName = "+startGamePkgName, false);
					}
				}

			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		TvLog.log(TAG, "onStart", false);
	}

	@Override
	public void onResume() {
		super.onResume();
		TvLog.log(TAG, "onResume", false);
		// A hidden page does not take the selection; mSelectPkgName may come from the saved state
		// or from earlier navigation.
		if(!isHidden() ) {
			if(mSelectPkgName != null) {
				selectGameItem(mSelectPkgName);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TvLog.log(TAG, "onPause", false);
	}

	@Override
	public void onStop() {
		super.onStop();
		TvLog.log(TAG, "onStop", false);
	}

	@Override
	public void onDestroy() {

		TvLog.log(TAG, "onDestroy", false);
		// Unregisters from both helpers and detaches the download observer from every task id in
		// the map before the map is dropped.
		AppInstallHelper.getInstance().removeInstallListenerByAll(allInstallListener);
		AppManager.getInstance().removeObserver(mAppManagerObserver);
		Iterator<Map.Entry<Integer, String>> iterator = mDownloadObservers.entrySet().iterator();
		while (iterator.hasNext()){
			Map.Entry<Integer, String> entry = iterator.next();
			Integer key = entry.getKey();
			TvGameHallDownloadNewManager.getInstance().removeDownloadObserver(key, mGameDownloadTaskObserver);
		}
		mDownloadObservers.clear();
		// Nulling the map makes any later download callback skip its work, since each one checks
		// the map for null first.
		mDownloadObservers = null;
		mGameDownloadTaskObserver = null;  //清空下载observer
		
		super.onDestroy();
	}

	@Override
	public void scrollToHead() {
		TvLog.log(TAG, "scrollToHead myGameListView="+myGameListView, false);
		if(myGameListView != null) {
			// Resets the row's selection state through initSelectData.
			myGameListView.initSelectData();
		}
	}

	@Override
	public void requestFocus(int focusPosition) {
		TvLog.log(TAG, "requestFocus focusPosition="+focusPosition, false);

		// A new handler is made on each call; the first attempt is queued at once with attempt
		// number 1, and super runs before that attempt does.
		TryRequestFocusHandler tryRequestFocusHandler = new TryRequestFocusHandler();
		Message msg = tryRequestFocusHandler.obtainMessage();
		msg.what = tryRequestFocusPort;  //try times *　3030
		msg.arg1 = focusPosition; 
		tryRequestFocusHandler.sendMessage(msg); 
		super.requestFocus(focusPosition);
	}

	private final int dRequestFocusTime = 300;  //延时时间
	private final int tryRequestFocusPort = 3030;   //延时点位

	/**
	 * 尝试request focus时handler
	 */
	private class TryRequestFocusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The attempt number is packed into what as a multiple of tryRequestFocusPort; for
			// example, 9090 divided by 3030 gives attempt 3.
			if(msg.what % tryRequestFocusPort == 0) {
				int index = msg.what / tryRequestFocusPort;
				TvLog.log(TAG, "try RequestFocus the "+index + "th time.", false);
				int focusPosition = msg.arg1;
				
				boolean isSuccess = tryRequestFocus(focusPosition);
				// Gives up after the fifth attempt: attempts 1 through 5, each retry coming 300 ms
				// after a failure.
				if(!isSuccess && (index <5)) {  //最多尝试5次
					index++;
					delayTryRequestFocus(index, focusPosition, dRequestFocusTime);
				}
			}

		}

		/**
		 * 延时尝试recue focus
		 * @param index 第index次尝试
		 * @param focusPosition 需要request focus的位置：0 上次选中位置，1 最左，2 最右
		 * @param delayMillis 延时时间
		 */
		public void delayTryRequestFocus(int index,int focusPosition,long delayMillis) {
			TvLog.log(TAG, "TryRequestFocusHandler delayTryRequestFocus index="+index+" focusPosition="+focusPosition+" delayMillis="+delayMillis, false);
			removeMessages(0);
			Message msg = obtainMessage();
			// Encodes the next attempt number, for example attempt 2 becomes 6060.
			msg.what = index * tryRequestFocusPort;
			msg.arg1 = focusPosition;
			sendMessageDelayed(msg, delayMillis);
		}

		/**
		 * 尝试request focus
		 * @param focusPosition 0 上次选中位置，1 最左，2 最右
		 * @return 是否request focus成功
		 */
		public boolean tryRequestFocus(int focusPosition) {
			boolean result = true;
			// Counts as success when the row is shown with children or the no-game message is
			// shown; any other state returns false so the handler retries.
			if((myGameListView != null) &&(myGameListView.isShown())&&(myGameListView.getChildCount() >0)) {
				TvLog.log(TAG, "tryRequestFocus myGameListView requestFocus", false);				
				myGameItemRequestFocus(focusPosition);
			}
			else if((myGameNoGameMsg != null) &&(myGameNoGameMsg.isShown())) {
				TvLog.log(TAG, "tryRequestFocus myGameNoGameMsg requestFocus", false);
				// The message is made focusable only when focus is actually wanted there, then the
				// page background is changed to the game-manager image.
				if(!myGameNoGameMsg.isFocusable()) {
					myGameNoGameMsg.setFocusable(true);
				}
				myGameNoGameMsg.requestFocus();
				changeBackground(R.drawable.bg_gamemanager, false);
			}
			else {
				TvLog.log(TAG, "tryRequestFocus myGameListView = "+myGameListView+" sortMyGameList.size = "+sortMyGameList.size()+" myGameNoGameMsg="+myGameNoGameMsg, false);
				if (myGameListView != null) {
					int[] locThis = new int[2];
					myGameListView.getLocationInWindow(locThis);  
					TvLog.log(TAG, "tryRequestFocus myGameListView, getLocationInWindow x="+locThis[0]+" y="+locThis[1], false);
					TvLog.log(TAG, "tryRequestFocus myGameListView isShown " + myGameListView.isShown(), false);
					TvLog.log(TAG, "tryRequestFocus TopActivitySimpleName is " + HallActivityManager.getInstance().getTopActivitySimpleName(),false);
				}
				result = false;
			}
			return result;
		}
	}

	private void myGameItemRequestFocus(int focusPosition) {
		TvLog.log(TAG, "myGameItemRequestFocus focusPosition="+focusPosition, false);
		Activity thisAct = getActivity();
		// Looks the tab view up again if onCreateView ran before the activity could return it.
		if((thisAct != null)&&(currentTabView == null)) {
			currentTabView = thisAct.findViewById(getCurrentPageTabId()); //获取当前tab项	
		}
		TvLog.log(TAG, "myGameItemRequestFocus thisAct="+thisAct+" currentTabView="+currentTabView, false);
		if((thisAct != null)&&(currentTabView != null)) {
			// DPAD_UP from the row goes to this page's tab.
			myGameListView.setNextFocusUp(currentTabView);
			// Position 0 keeps the row's current selection, 1 selects the first game and 2 the
			// last; any other value leaves mSelectIndex as it was.
			switch(focusPosition) {
			case 0:
				mSelectIndex = myGameListView.getSelectedPosition();  //上次request position
				break;
			case 1: //left item
				mSelectIndex = 0;
				break;
			case 2: //right item
				mSelectIndex = myAdapter.getCount() - 1;
				break;
			}
			TvLog.log(TAG, "requestFocus mSelectIndex="+mSelectIndex, false);
			// The name is stored with the index so that a later reload can locate the same game
			// again.
			mSelectPkgName = sortMyGameList.get(mSelectIndex).getPackageName();
			if(myAdapter != null) {
				myAdapter.setListViewHasFocues(true);
			}
			// Only runs when both the activity and the tab view exist; otherwise nothing is
			// focused and the state is just logged.
			myGameListView.setSelection(mSelectIndex, false);
		}
		else {
			TvLog.log(TAG, "myGameItemRequestFocus thisAct="+thisAct+" currentTabView="+currentTabView, false);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		TvLog.log(TAG, "dispatchKeyEvent event="+event, false);
		boolean flag = false;
		// The row branch applies only while one of the row's children holds focus; it tracks the
		// index the list will move to and then lets super perform the move.
		if((myGameListView != null)&&(sortMyGameList.size()>0) &&(myGameListView.getFocusedChild() != null)){
			TvLog.log(TAG, "dispatchKeyEvent control MyGameListView", false);
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {  //获取按键
				case KeyEvent.KEYCODE_DPAD_LEFT:
				{
					TvLog.log(TAG, "dispatchKeyEvent control MyGameListView KEYCODE_DPAD_LEFT", false);
					// DPAD_LEFT on the first game is consumed, so focus cannot leave the row to
					// the left.
					if(mSelectIndex > 0) {
						mSelectIndex--;
						mSelectPkgName = sortMyGameList.get(mSelectIndex).getPackageName();
					} 
					else {
						return true;
					}
				}
				break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					TvLog.log(TAG, "dispatchKeyEvent control MyGameListView KEYCODE_DPAD_RIGHT", false);
					// Example with 3 games: right from index 2 makes 3, which is past the end, so
					// the page tries toNextFragment. On success the adapter's selection is cleared
					// with -1; otherwise the index returns to 2. The key is consumed in both
					// cases.
					if(mSelectIndex < sortMyGameList.size()) {
						mSelectIndex ++;
						if(mSelectIndex >= sortMyGameList.size()) {
							boolean toNextFragmetResult = toNextFragment();
							if(toNextFragmetResult) {
								if(myAdapter != null) {
									myAdapter.setSelectPos(-1);
								}
								return true;
							}
							else {
								mSelectIndex = sortMyGameList.size() - 1;
								return true;
							}
						}
						mSelectPkgName = sortMyGameList.get(mSelectIndex).getPackageName();
					}
				}
				break;
				}
			}
		}
		else if((myGameNoGameMsg != null) && myGameNoGameMsg.hasFocus()) {
			TvLog.log(TAG, "dispatchKeyEvent control MyGameNoGameMsg", false);
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					TvLog.log(TAG, "dispatchKeyEvent control MyGameNoGameMsg KEYCODE_DPAD_UP", false);
					if(currentTabView != null) {
						// The key is consumed whenever the tab view exists, even if it cannot take
						// focus, so focus then stays on the message.
						if(currentTabView.isFocusable()) {
							currentTabView.requestFocus();
						}
						return true;
					}
				}
				break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				{
					return true;  //拦截左键，不让其他地方响应左键
				}
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					TvLog.log(TAG, "dispatchKeyEvent control MyGameNoGameMsg KEYCODE_DPAD_RIGHT", false);
					toNextFragment();
					return true;
				}
				}
			}
		}
		// Key-up events skip both branches above and go straight to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			TvLog.log(TAG, "dispatchKeyEvent mSelectIndex = "+mSelectIndex, false);
		}
		flag = super.dispatchKeyEvent(event);
		return flag;
	}

	public void selectGameItem(String gamePkgName) {
		TvLog.log(TAG, "selectGameItem gamePkgName="+gamePkgName, false);
		// Null or empty names are ignored; otherwise the first attempt is queued with attempt
		// number 1 on a new handler.
		if(gamePkgName != null && !gamePkgName.equals("")) {
			TrySelectGameItemHandler trySelectGameItemHandler = new TrySelectGameItemHandler();  
			Message msg = trySelectGameItemHandler.obtainMessage();
			msg.what = tryPort;  //try times *　2020
			msg.obj = gamePkgName; 
			trySelectGameItemHandler.sendMessage(msg); 
		}
	}

	private final int dTime = 500;  //延时毫秒
	private final int tryPort = 2020;

	/**
	 * 尝试selectGameItem的handler
	 */
	private class TrySelectGameItemHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Attempt number is what divided by tryPort; for example 8080 gives attempt 4.
			if(msg.what % tryPort == 0) {
				int index = msg.what / tryPort;
				TvLog.log(TAG, "try SelectGameItemFocus the "+index + "th time.", false);
				if(msg.obj != null) {
					String pkgName = msg.obj.toString();
					boolean isSuccess = trySelectGameItem(pkgName);
					//     如果失败了 再选择至多5次
					if(!isSuccess && index <= 5) {
						index++;
						delayTrySelectGameItem(index, pkgName, dTime);
					}
				}
				else {
					TvLog.log(TAG, "TrySelectGameItemHandler handleMessage in the " + index + "th time, msg.obj is null.", false);
				}
			}

		}
		/**
		 * 延时尝试selectGameItemFocus
		 * @param pkgName 需要定位游戏的包名
		 * @param delayMillis 延时的毫秒
		 */
		public void delayTrySelectGameItem(int index,String pkgName,long delayMillis) {
			TvLog.log(TAG, "TrySelectGameItemHandler sleep index="+index+" pkgName="+pkgName+" delayMillis="+delayMillis, false);
			removeMessages(0);
			Message msg = obtainMessage();
			msg.what = index * tryPort;
			msg.obj = pkgName;
			sendMessageDelayed(msg, delayMillis);
		}

		/**
		 * 尝试selectGameItemFocus
		 * @param pkgName
		 * @return 选择是否成功
		 */
		public boolean trySelectGameItem(String pkgName) {
			boolean result = false;
			if(pkgName == null) {
				TvLog.log(TAG, "trySelectGameItem pkgName is null", false);
			}
			else {
				// Selection is only attempted once the row is visible and has built child views;
				// it then always reports success.
				if((myGameListView != null)&&myGameListView.isShown() && (myGameListView.getChildCount() >0)) {
					selectGameItemFocus(pkgName);
					result = true;
				}
				else {
					TvLog.log(TAG, "myGameListView is null or not shown or childrenCount<=0", false);
				}
			}
			return result;	
		}
	}

	private int getGameIndex(String gamePkgName) {
		TvLog.log(TAG, "getGameIndex gamePkgName="+gamePkgName, false);
		if(gamePkgName == null||gamePkgName.equals("")) {
			return -1;
		}
		else {
			for(int index=0;index<sortMyGameList.size();index++){
				AppInfo appDataItem = sortMyGameList.get(index);
				if(gamePkgName.equals(appDataItem.getPackageName())){
					return index;
				}
			}
			return -1;
		}
	}

	/**
	 * A package that is not in the list falls back to the first game, and mSelectPkgName is set to
	 * that game's name so the pair stays consistent.
	 */
	private void selectGameItemFocus(String gamePkgName) {
		TvLog.log(TAG, "selectGameItemFocus gamePkgName="+gamePkgName, false);
		int index = getGameIndex(gamePkgName);
		if((currentTabView != null)&&(myGameListView != null)) {
			myGameListView.setNextFocusUp(currentTabView);
			if(myAdapter != null) {
				myAdapter.setListViewHasFocues(true);
			}
			if(-1 != index) {          //查找到了
				TvLog.log(TAG, "selectGameItemFocus Success index="+index+" gamePkgName="+gamePkgName, false);
				myGameListView.setSelection(index, false);
				mSelectIndex = index;
				if(!gamePkgName.equals(mSelectPkgName)) {
					mSelectPkgName = gamePkgName;
				}
			}
			else {
				TvLog.log(TAG, "Have no App that pkgName = "+gamePkgName, false);
				myGameListView.setSelection(0, false);
				mSelectIndex = 0;
				String packageName = sortMyGameList.get(0).getPackageName();
				if(!packageName.equals(mSelectPkgName)) {
					mSelectPkgName = packageName;
				}
			}
		}
		else {
			TvLog.log(TAG, "currentTabView or myGameListView is null", false);
		}
	}
	private GameDownloadTaskObserver mGameDownloadTaskObserver = new GameDownloadTaskObserver();
	/**
	 * Keyed by game id, valued by package name; each callback resolves a task's id to a package
	 * and then to a row position through getGameIndex. Entries are removed when the row view for
	 * that position no longer exists.
	 */
	private ConcurrentHashMap<Integer,String> mDownloadObservers = new ConcurrentHashMap<Integer, String>();//主要对正在下载的item注册ontaskeventlistener
	/**
	 * 任务下载事件的监听器
	 */
	private class GameDownloadTaskObserver implements TvGameHallDownloadNewManager.TvGameDownloadObserver
	{

		@Override
		public void onTaskCreated(TvHallDownloadInfo task) {
			// The task id is narrowed to int and boxed so it matches the map's Integer keys.
			final Integer tvGameId = (int)task.getmId();
			if(mDownloadObservers != null){
				// An id with no entry gives a null name, and getGameIndex turns that into -1, so
				// the event is ignored.
				final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
				TvLog.logV(TAG, "GameDownloadTaskObserver onTaskCreated position="+position);
				if(-1 != position) { 
					// Download events are handled here but the views are changed only inside the
					// Runnable posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
							if(child != null) {
								child.showDownloadProgressBar(true);
								child.updateDownloadProgressNumText("队列中...", true);
							}
							else{
								// No view exists at that position, so the id is dropped and its
								// later events are ignored.
								if(mDownloadObservers != null) mDownloadObservers.remove(tvGameId);
							}
						}
					});

				}
			}
		}

		@Override
		public void onTaskStarted(TvHallDownloadInfo task) {
			final Integer tvGameId = (int)task.getmId();
			if(mDownloadObservers != null){
				final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
				TvLog.logV(TAG, "GameDownloadTaskObserver onTaskStarted position="+position);
				if(-1 != position) { 
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
							if(child != null) {
								child.showDownloadProgressBar(true);  
								child.updateDownloadProgressNumText("队列中...", true);
							}
							else{
								if(mDownloadObservers != null) mDownloadObservers.remove(tvGameId);
							}
						}
					});
					
				}
			}
		}
		@Override
		public void onTaskProgress(TvHallDownloadInfo task) {
			final int progress = task.getProgress();			
			final Integer tvGameId = (int)task.getmId();
			if(mDownloadObservers != null){
				final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
				TvLog.logV(TAG, "GameDownloadTaskObserver onTaskProgress progress="+progress);
				if(-1 != position) { 
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
							if(child != null) {
								child.showDownloadProgressBar(true);
								child.updateDownloadProgress(progress);
							}
							else{
								if(mDownloadObservers != null) mDownloadObservers.remove(tvGameId);
							}
						}
					});

				}
			}
		}

		@Override
		public void onTaskCompleted(TvHallDownloadInfo task) {
			final Integer tvgameId = (int)task.getmId();
			if(mDownloadObservers != null){
				final Integer position = getGameIndex(mDownloadObservers.get(tvgameId));
				TvLog.logV(TAG, "GameDownloadTaskObserver onTaskCompleted  position=" + position);
				if(-1 != position) {					
					AppInfo appInfo = myAdapter.getItem(position);
					TvLog.logV(TAG, "GameDownloadTaskObserver onTaskCompleted position=" + position + " appName=" + appInfo.getAppName());
					// The bar is hidden only when the task reports a non-empty file name; other
					// completions leave it as it is.
					if(task.getmFileName() != null && !task.getmFileName().equals("")) { //下载完成，只有有地址情况(判断下载成功了才执行进度条消失，下载失败会在失败函数中隐藏进度条)
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
								if(child != null) {
									child.showDownloadProgressBar(false);  //隐藏进度条
								}
							}
						});

					}
				}
			}
		}

		/**
		 * A failed download hides the bar; when the row view is gone, the id is removed from the
		 * map as in the other callbacks.
		 */
		@Override
		public void onTaskFailed(TvHallDownloadInfo task) {
			final Integer tvGameId = (int)task.getmId();
			if(mDownloadObservers != null){
				final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
				TvLog.log(TAG, "GameDownloadTaskObserver 0 onTaskFailed  task.getTaskUrl()=" + task.getmUri() + " errCode=" + task.getmUri(), false);
				if(-1 != position) {					
					AppInfo appInfo = myAdapter.getItem(position);
					TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName=" + appInfo.getAppName(), false);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
							if(child != null) {
								TvLog.log(TAG, "myGame ai position " + String.valueOf(position) +  " download failed.", false);
								child.showDownloadProgressBar(false);
							}
							else{
								if(mDownloadObservers != null) mDownloadObservers.remove(tvGameId);
							}
						}
					});

				}
			}
		}

		/**
		 * Pause and the extra event only hide the bar; neither removes the id from the map, so
		 * progress for that id is shown again if events resume.
		 */
		@Override
		public void onTaskPause(TvHallDownloadInfo task) {
			final Integer tvGameId = (int)task.getmId();
			if(mDownloadObservers != null){
				final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
				TvLog.log(TAG, "GameDownloadTaskObserver 0 onTaskFailed  task.getTaskUrl()=" + task.getmUri() + " errCode=" + task.getmUri(), false);
				if(-1 != position) {					
					AppInfo appInfo = myAdapter.getItem(position);
					TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName=" + appInfo.getAppName(), false);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
							if(child != null) {
								TvLog.log(TAG, "myGame ai position " + String.valueOf(position) +  " download failed.", false);
								child.showDownloadProgressBar(false);
							}
						}
					});

				}
			}
		}

		@Override
		public void onTaskExtEvent(TvHallDownloadInfo task) {
			final Integer tvGameId = (int)task.getmId();
			if(mDownloadObservers != null){
				final Integer position = getGameIndex(mDownloadObservers.get(tvGameId));
				TvLog.log(TAG, "GameDownloadTaskObserver 0 onTaskFailed  task.getTaskUrl()=" + task.getmUri() + " errCode=" + task.getmUri(), false);
				if(-1 != position) {					
					AppInfo appInfo = myAdapter.getItem(position);
					TvLog.log(TAG, "GameDownloadTaskObserver onTaskFailed 1 appName=" + appInfo.getAppName(), false);
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(position);
							if(child != null) {
								TvLog.log(TAG, "myGame ai position " + String.valueOf(position) +  " download failed.", false);
								child.showDownloadProgressBar(false);
							}
						}
					});

				}
			}
		}
	}

	SilentAllInstallListener allInstallListener=new SilentAllInstallListener();
	/**
	 * 静默安装监听器
	 */
	private class SilentAllInstallListener implements AppInstallHelper.IApkInstalledListener {
		@Override
		public void onApkInstalling(AppInstallHelper.InstallingState installState, String packageName) {
			Log.i(TAG,"installState"+ installState + "packageName" + packageName);
			// Each game still in the silent-install set gets a UI-thread update: the Installing
			// state shows the installing bar, and any other state hides the download bar.
			for(int i=0;i<sortMyGameList.size();i++) {  //设置pregressbar是否显示
				AppInfo appInfo = sortMyGameList.get(i);
				final int index = getGameIndex(appInfo.getPackageName());
				if(-1 != index) {          //查找到了
					final HorizontalListAppItemView child = (HorizontalListAppItemView)myGameListView.getChild(index);
					if(AppHelper.containsSilentInstallApk(appInfo.getPackageName()))
					{
						final Activity act = getActivity();
						// Skipped when the row view or the activity is gone, since the update must
						// run on the activity's UI thread.
						if(child != null && act != null){
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									TvLog.log(TAG, "onResume set showDownloadProgressBar true view = "+child, false);
									if(installState==AppInstallHelper.InstallingState.Installing)
										child.showInstallingProgressBar();
									else
									{
										child.showDownloadProgressBar(false);
									}
								}
							});
						}
						
					}
				}
			}
		}
	}
	
	private AppManagerObserverInGameManager mAppManagerObserver = new AppManagerObserverInGameManager();

	private class AppManagerObserverInGameManager implements AppManager.AppManagerObserver {

		/**
		 * 应用被移除
		 * @param packageName 被检查的packageName
		 */
		@Override
		public void onAppRemoved(String packageName) {
			TvLog.log(TAG, "onAppRemoved packageName = " + packageName, false);
			// Data is reloaded on the calling thread; only when it changed is the view refresh
			// posted to the UI thread.
			if(updateMyGameData()) {  //先判断数据是否更新，没有更新就不用更新UI
				Activity act = getActivity();
				if(act != null) {
					act.runOnUiThread(new Runnable() {
						public void run() {
							if(myGameListView != null) {
								updateMyGameListView();

								if(myGameListView.hasFocus()) {
									// Example: 3 games with index 2 selected; after a removal the
									// size is 2, so the index moves to 1. If the list becomes
									// empty the index drops to -1 and is clamped back to 0.
									if(mSelectIndex >= sortMyGameList.size()) {  //如果选中的是最后一个，删除后，当前前移一个
										mSelectIndex--;
									}
									if(mSelectIndex < 0) {
										mSelectIndex = 0;  //至少需要位于第一个
									}
									TvLog.log(TAG, "Remove mSelectIndex = "+mSelectIndex, false);
									myGameListView.setSelection(mSelectIndex, false);
								}
							}
							else {
								TvLog.log(TAG, "myGameListView is null!", false);
							}
						}
					});
				}
				else {
					TvLog.log(TAG, "onAppRemoved getActivity is null", false);
				}
			}
		}

		/**
		 * 应用被添加
		 * @param packageName 被检查的packageName
		 */
		@Override
		public void onAppAdded(String packageName) {
			TvLog.log(TAG, "onAppAdded packageName = " + packageName, false);
			if(updateMyGameData()) {  //先判断数据是否更新，没有更新就不用更新UI
				Activity act = getActivity();
				if(act != null) {
					act.runOnUiThread(new Runnable() {
						public void run() {
							if(myGameListView != null) {
								updateMyGameListView();

								if(myGameListView.hasFocus()) {
									// Restores the selection by name, because the new game can
									// shift the positions of the others.
									mSelectIndex = getGameIndex(mSelectPkgName);
									TvLog.log(TAG, "onAppAdded mSelectPkgName2 = "+mSelectPkgName, false);
									if(-1 == mSelectIndex) {
										mSelectIndex = 0;
										mSelectPkgName = sortMyGameList.get(0).getPackageName();
									}
									TvLog.log(TAG, "onAppAdded mSelectIndex = "+mSelectIndex, false);
									myGameListView.setSelection(mSelectIndex, false);

									// Clears the installing flag of the new package and hides its
									// row's bar, but only while the row holds focus.
									final int index = getGameIndex(packageName);
									if(-1 != index) {          //查找到了
										
										AppInfo appInfo = sortMyGameList.get(index);
										appInfo.isInstalling = false;
										HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(index); 										
										if(child != null) {
											TvLog.log(TAG, "onAppAdded set showDownloadProgressBar false view = "+child, false);
											child.showDownloadProgressBar(false);
										}
										
									}
								}
							}
							else {
								TvLog.log(TAG, "myGameListView is null!", false);
							}
						}
					});
				}
				else {
					TvLog.log(TAG, "onAppRemoved getActivity is null", false);
				}
			}
		}

		@Override
		public void onAppDataUpdated(boolean preLoadResponse, boolean hasData) {
			TvLog.log(TAG, "onAppDataUpdated preLoadResponse = " + preLoadResponse, false);
			//ignore it
		}

		@Override
		public void onAppDownloadChange(String packageName, int downloadState) {
			TvLog.log(TAG, "onAppDownloadChange packageName = " + packageName, false);
			//ignore it
		}

		/**
		 * 应用安装失败
		 * @param packageName packageName 被检查的packageName
		 */
		@Override
		public void onAppInstallFailed(String packageName) {
			TvLog.log(TAG, "onAppInstallFailed packageName = " + packageName, false);
			// Needs no data reload; it clears the installing flag of the matching game and hides
			// its bar on the UI thread.
			final int index = getGameIndex(packageName);
			if(-1 != index) {          //查找到了
				
				AppInfo appInfo = sortMyGameList.get(index);
				appInfo.isInstalling = false;
				Activity act = getActivity();
				if(act != null) {
					act.runOnUiThread(new Runnable() {
						public void run() {
							HorizontalListAppItemView child = (HorizontalListAppItemView) myGameListView.getChild(index); 	
							if(child != null) {
								TvLog.log(TAG, "onAppInstallFailed set showDownloadProgressBar false view = "+child, false);
								child.showDownloadProgressBar(false);
							}
						}
					});
				}
				else {
					TvLog.log(TAG, "onAppRemoved getActivity is null", false);
				}
			}
		}
	}

	/**
	 * 使用myGameList的排序
	 * 按运行时间从最近至最远排列
	 */
	class SortByTime implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo app1,AppInfo app2) {
			// Sorts by last start time, largest first. Comparing the values instead of subtracting
			// them keeps the sign right for any two times.
			return (app1.getLastStartTime()<app2.getLastStartTime())?1:((app1.getLastStartTime()>app2.getLastStartTime())?-1:0);
		}

	}
	
	/**
	 * 使用DBManager的AppUseRecordInfo表的排序
	 * 使用次数从高到低
	 */
	class SortByCount implements Comparator<AppUseRecordInfo> {
		@Override
		public int compare(AppUseRecordInfo app1, AppUseRecordInfo app2) {
			// Sorts by start count, highest first, using the same compare pattern.
			return (app1.getStartCount()<app2.getStartCount())?1:((app1.getStartCount()>app2.getStartCount())?-1:0);
		}
	}

	private class MyTextViewOnFoucusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			TvLog.log(TAG, "onFocusChange View is " + v, false);
			// The no-game message switches to one text colour while focused and back to 0xffffffff
			// when focus leaves.
			if(hasFocus) {
				if(v instanceof TextView) {
					((TextView)v).setTextColor(0xff0ae3f5);
				}
			}
			else {
				if(v instanceof TextView) {
					((TextView)v).setTextColor(0xffffffff);
				}
			}
		}
	}

}
