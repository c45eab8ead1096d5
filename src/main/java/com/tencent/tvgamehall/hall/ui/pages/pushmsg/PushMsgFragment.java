/*
 * Builds the push-message page of the TV hall from the message list held by the report data
 * singleton. Each time the view is created, that list is reloaded, entries marked deleted are
 * removed from the database, and the rest are split into a strip of at most two recommend cards
 * and a list of message rows. dispatchKeyEvent and requestFocus then move D-pad focus between the
 * cards, the rows, the page tab and the neighbouring pages. The static recommendIndex is also
 * written by PushMsgItem and by onHiddenChanged, and requestFocus(0) uses it to pick where focus
 * returns.
 */
package com.tencent.tvgamehall.hall.ui.pages.pushmsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.PushMsgInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.widget.PushRecommendOrderLinearLayout;
import com.tencent.tvgamehall.loaddata.GetXGReportData;

import java.util.ArrayList;
import java.util.List;

public class PushMsgFragment extends PageBaseFragment {
	private static String TAG = "PushMsgFragment";

	/**
	 * Static and shared. PushMsgItem sets it to -1 when a message row gains focus, onHiddenChanged
	 * resets it to 0, and requestFocus(0) reads it.
	 */
	public static int recommendIndex = 0;
	/**
	 * Full list from the report data; if loading throws, it keeps whatever it held before.
	 */
	private List<PushMsgInfo> pushMsgTotal = new ArrayList<>();
	/**
	 * Entries with data type 1, shown as recommend cards.
	 */
	private List<PushMsgInfo> getMsgInfos = new ArrayList<PushMsgInfo>();
	/**
	 * Entries with data type 2, shown as message rows.
	 */
	private List<PushMsgInfo> pushMsgInfos = new ArrayList<PushMsgInfo>();
	
	private FrameLayout pushLayout;
	private PushRecommendOrderLinearLayout pushRecommendLinear;
	private TextView pushMsgNoMsgTv;
	private FrameLayout pushMsgLinear;
	private LinearLayout pushShowLinear;
	private Button pushShowMoreBtn;
	private View currentTabView;  // 当前选中的页卡标签view
	/**
	 * First recommend card; it is marked selected only when two cards are built.
	 */
	public View pushView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated when no view is held; it is dropped in onDestroyView.
		if(pushLayout == null){
			pushLayout = (FrameLayout) inflater.inflate(R.layout.push_msg_fragment, container, false);
		}
		
		// The tab view is looked up once here; dispatchKeyEvent repeats the lookup if no activity
		// was attached at this point.
		Activity thisAct = getActivity();
		if(thisAct!= null ){
			currentTabView = thisAct.findViewById(getCurrentPageTabId());
		}
		try {
			pushMsgTotal = GetXGReportData.getInstance().getMsgInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TvLog.log(TAG, "onCreateView xgDataList = "+pushMsgTotal, false);
		// Both lists must be cleared before initData, which only appends; the fragment outlives
		// its view, so a recreated view would otherwise list every message twice.
		getMsgInfos.clear();
		pushMsgInfos.clear();
		initData();
		pushRecommendLinear = (PushRecommendOrderLinearLayout) pushLayout.findViewById(R.id.push_recommend_linear);
		pushMsgNoMsgTv = (TextView) pushLayout.findViewById(R.id.push_msg_noMsg);
		pushMsgLinear = (FrameLayout) pushLayout.findViewById(R.id.pushMsg_linear);
		pushShowLinear = (LinearLayout) pushLayout.findViewById(R.id.push_show_linear);
		pushShowMoreBtn = (Button) pushLayout.findViewById(R.id.push_show_more_btn);
		// j counts the cards built; the loop stops at two, so with five type-1 messages only the
		// first two appear.
		int j=0;

		if(getMsgInfos!= null){
			for (PushMsgInfo pushMsg : getMsgInfos) {
				if(j==2){
					break;
				}
				// The focus callback marks the card's parent as the strip's selected view and
				// redraws the strip.
				PushRecommendItem pushItem = new PushRecommendItem(getActivity(), pushMsg, null,new MoveFocusListen() {
					
					@Override
					public void onMove(View view) {
						View parent = (View) view.getParent();
						pushRecommendLinear.setCurrentSelectedView((View) view.getParent());
						pushRecommendLinear.invalidate();
					}
				});
				pushItem.setIndex(j);
				if(j==0){
					pushView = pushItem;
				}
				pushRecommendLinear.addView(pushItem);
				j++;
			}
		}
		
		if(j > 1){
			pushRecommendLinear.setCurrentSelectedView(pushView);
		}
		
		// Rows are inserted at index i. With more than four messages the loop breaks after the
		// third row (i == 2) and shows the "more" button: six messages give three rows plus the
		// button, while exactly four give four rows and no button.
		int i = 0;
		if(pushMsgInfos != null){
			for(PushMsgInfo pushMsg : pushMsgInfos) {
				PushMsgItem pushItem = new PushMsgItem(getActivity(), pushMsg, null);
				pushShowLinear.addView(pushItem, i);
				if(i == 2&&pushMsgInfos.size()>4){
					pushShowMoreBtn.setVisibility(View.VISIBLE);
					break;
				}
				i++;
			}
		}
		
		// With no messages at all the placeholder text is shown; otherwise it is made
		// non-focusable, which is the test requestFocus uses to skip it.
		if(((getMsgInfos == null||getMsgInfos.isEmpty())&& (pushMsgInfos == null||pushMsgInfos.isEmpty()))){
			pushMsgNoMsgTv.setVisibility(View.VISIBLE);
		}else{
			pushMsgNoMsgTv.setFocusable(false);
		}
		// Points right-focus from the last card's first child to the first row's first child, so
		// right from the strip lands on the list; this runs only when both a card and a row exist.
		if(pushRecommendLinear!= null && pushRecommendLinear.getChildAt(pushRecommendLinear.getChildCount() -1 )!= null&& pushShowLinear!= null&& pushShowLinear.getChildAt(0)!= null){
			View view = ((ViewGroup) pushRecommendLinear.getChildAt(pushRecommendLinear.getChildCount() -1 )).getChildAt(0);
			View view1 = ((ViewGroup) pushShowLinear.getChildAt(0)).getChildAt(0);
			view.setNextFocusRightId(view1.getId());
		}
		// The button opens the full message list in PushMsgActivity.
		pushShowMoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PushMsgActivity.class);
				startActivity(intent);
			}
		});
		return pushLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the root makes the next onCreateView inflate a fresh layout, so cards and rows
		// are never added to an old one.
		pushLayout = null;
	}

	@Override
	public void updateContent() {
		TvLog.log(TAG, "updateContent", false);
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Codes 19, 21 and 22 are Android's D-pad up, left and right keys; only key-down events
		// are handled, and anything not consumed goes to the base class.
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			// Placeholder case: left and right move to the neighbouring pages, and up moves to the
			// page tab.
			if(pushMsgNoMsgTv!= null && pushMsgNoMsgTv.isShown()){
				if(pushMsgNoMsgTv.isFocused()){
					if (event.getKeyCode() == 21) {
						toPrevFragment();
						return true;
					} else if (event.getKeyCode() == 22) {
						toNextFragment();
						return true;
					} else if (event.getKeyCode() == 19) {
						if(currentTabView == null ){
							Activity thisAct = getActivity();
							TvLog.log(TAG, "dispatchKeyEvent thisAct = "+thisAct, false);
							if(thisAct!= null ){
								currentTabView = thisAct.findViewById(getCurrentPageTabId());
							}
						}
						if (currentTabView != null && currentTabView.isFocusable()) {
							currentTabView.requestFocus();
						}
						return true;
					}
				}
			}else{
				// With no children in pushMsgLinear, every key falls through to the base class.
				int count = 0;
				if (pushMsgLinear != null) {
					count = pushMsgLinear.getChildCount();
				}
				View pushRecommendView = null;
				if(pushRecommendLinear!= null){
					pushRecommendView = pushRecommendLinear.getFocusedChild();
				}
				// This local hides the field and holds the focused row, or null when focus is
				// outside the list.
				View pushView = null;
				if(pushShowLinear!= null){
					pushView = pushShowLinear.getFocusedChild();
				}
				TvLog.log(TAG, "dispatchKeyEvent pushRecommendView = "+pushRecommendView+"  pushView = "+pushView, false);
				if (count > 0) {
					if (event.getKeyCode() == 21) {
						// 接触到view了
						if(pushRecommendLinear!= null && pushRecommendView== pushRecommendLinear.getChildAt(0)){
							TvLog.log(TAG, "dispatchKeyEvent  toPrevFragment()", false);
							toPrevFragment();
							return true;
						}
						
					} else if (event.getKeyCode() == 22) {
						// 接触到最后一行的view了
						if(pushRecommendLinear!= null && pushRecommendView == pushRecommendLinear.getChildAt(pushRecommendLinear.getChildCount()-1)&& pushShowLinear != null&&pushShowLinear.getChildCount()==1){
							toNextFragment();
							return true;
						}else if(pushView != null){
							TvLog.log(TAG, "dispatchKeyEvent  toNextFragment()", false);
							toNextFragment();
							return true;
						}else if(pushRecommendLinear!= null && pushRecommendView == pushRecommendLinear.getChildAt(pushRecommendLinear.getChildCount()-1)){
							TvLog.log(TAG, "dispatchKeyEvent else  invalidate()", false);
							pushRecommendLinear.invalidate();
						}

					} else if (event.getKeyCode() == 19) {
						// Up from the first row or from any card redraws the strip and moves to
						// the page tab; up from the other rows is left to the base class.
						if((pushShowLinear!= null && pushView== pushShowLinear.getChildAt(0))||pushRecommendView!= null){
							if(pushRecommendLinear!= null){
								pushRecommendLinear.invalidate();
							}
							if(currentTabView == null ){
								Activity thisAct = getActivity();
								TvLog.log(TAG, "dispatchKeyEvent thisAct = "+thisAct, false);
								if(thisAct!= null ){
									currentTabView = thisAct.findViewById(getCurrentPageTabId());
								}
							}
							if (currentTabView != null && currentTabView.isFocusable()) {
								currentTabView.requestFocus();
							}
							return true;
						}
					
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void requestFocus(int focusPosition) {
		TvLog.log(TAG, "requestFocus focusPosition="+focusPosition, false);
		// pushMsgLinear is null until the view exists, and then the base class handles the
		// request.
		if(pushMsgLinear!= null){
			View view = null;
			// The placeholder is still focusable only when onCreateView found no messages.
			if(pushMsgNoMsgTv!= null && pushMsgNoMsgTv.isFocusable()){
				view = pushMsgNoMsgTv ;
			}else{
				switch (focusPosition) {
				// Position 0 goes to the first row when a row last had focus (recommendIndex -1),
				// and otherwise to the card at recommendIndex. For example, recommendIndex 1 with
				// a single card falls back to pushMsgLinear's second child.
				case 0:
					if(recommendIndex == -1){
						view = pushShowLinear.getChildAt(0);
					}else{
						if(pushRecommendLinear.getChildCount() > recommendIndex){
							view = pushRecommendLinear.getChildAt(recommendIndex);
						}else{
							view = pushMsgLinear.getChildAt(1);
						}
					}
					break;
				case 1:
					view = pushMsgLinear.getChildAt(1);
					break;
				// Position 2 prefers the row list when it has more than one row, then the second
				// card; if neither exists, nothing gets focus.
				case 2:
					if(pushShowLinear.getChildCount() > 1){
						view = pushShowLinear;
					}else if(pushRecommendLinear.getChildCount() > 1){
						view=pushRecommendLinear.getChildAt(1);
					}
					break;
				default:
					break;
				}
			}
			if(view != null){
				view.requestFocus();
			}
		}else{
			super.requestFocus(focusPosition);
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			// Resetting on hide makes the next requestFocus(0) target the first card.
			recommendIndex = 0;
		}
		TvLog.log(TAG, "onHiddenChanged hidden = "+hidden, false);
	}
	
	/**
	 * Entries with status -1 are deleted from the database and not shown, and data types other
	 * than 1 and 2 are dropped. A null total leaves both lists untouched.
	 */
	public void initData() {
		if(pushMsgTotal!= null){
			TvLog.log(TAG, "initData pushMsgTotal = "+pushMsgTotal.size(), false);
			for(PushMsgInfo pushMsgInfo : pushMsgTotal){
				if(pushMsgInfo.getStatus() == -1){
					DbManager.getInstance(HallApplication.getApplication()).delete(pushMsgInfo);
				}else{
					if(pushMsgInfo.getDataType() == 1){
						getMsgInfos.add(pushMsgInfo);
					}else if(pushMsgInfo.getDataType() == 2){
						pushMsgInfos.add(pushMsgInfo);
					}
				}
			}
			TvLog.log(TAG, "initData getMsgInfos = "+getMsgInfos.size(), false);
			TvLog.log(TAG, "initData pushMsgInfo = "+pushMsgInfos.size(), false);

		}
	}
	
	/**
	 * Callback handed to each recommend card; the fragment's implementation marks the parent of
	 * the given view as selected in the strip.
	 */
	public interface MoveFocusListen{
		public void onMove(View view);
	}

}
