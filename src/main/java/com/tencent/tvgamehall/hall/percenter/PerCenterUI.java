/*
 * Builds and maintains the personal-center views for PerCenterActivity. It shows the nickname and
 * avatar from the login helper, the level, points and experience from UserInfo, and a row of task,
 * mall and logout tiles. Tiles are reused or created to match the info list. Two asynchronous
 * sources update the screen: a UserInfo observer and an HTTP request for the mall title and URL.
 * Both move their UI work onto the UI thread. onActivityDestroy must be called to unregister the
 * observer.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.widget.CustomOrderLinearLayout;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.userinfo.UserExpInfo;
import com.tencent.tvgamehall.userinfo.UserInfo;
import com.tencent.tvgamehall.userinfo.UserTaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PerCenterUI {
	private static final String TAG = PerCenterUI.class.getSimpleName();
	
	private PerCenterActivity mActivity;
	private ImageView mHeadView;
	private TextView mNickView;
	private UserLevelView mLevelView;
	private TextView mPointsView;
	private ProgressBar mExpProgressBar;
	private TextView mExpTextView;
	private TextView mExpDescTextView;
	private View mExpExplainBtn;
	private CustomOrderLinearLayout mItemContainer;
	/**
	 * Set when no experience info was cached at construction. It is cleared after the first
	 * failure dialog, so the dialog appears at most once per screen.
	 */
	private boolean mShowFailDialog;
	/**
	 * Empty until the HTTP response arrives, so the mall tile starts without a description.
	 */
	private String mMallDescription = "";
	/**
	 * Null until the response sets it; a click before then falls back to the default mall URL.
	 */
	private String mMallUrl;
	/**
	 * Callback for an avatar loaded asynchronously. A failure or a null bitmap leaves the current
	 * image in place.
	 */
	private OnGetBitmapListener mListener = new OnGetBitmapListener() {
		@Override
		public void onGetThumbnail(int transID, boolean isSuccess,
				String imgUrl, Bitmap bmp) {
			TvLog.log(TAG, "onGetThumbnail isSuccess=" + isSuccess, false);
			if (isSuccess) {
				if (bmp == null) return;
				if (mHeadView != null) {
					mHeadView.setImageBitmap(bmp);
				}
			}
		}
	};
	
	/**
	 * Gaining focus marks the tile as the container's current selection. Either change also sets
	 * selection, which swaps the tile's logo size.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mItemContainer.setCurrentSelectedView(v);
			}
			v.setSelected(hasFocus);
		}
	};

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only tiles made in createItemView get this listener, so the cast holds.
			PerCenterItem view = (PerCenterItem) v;
			PerCenterItemInfo info = view.getItemInfo();
			Intent intent = null;
			switch (info.type) {
			case PerCenterItemInfo.ITEM_TYPE_TASK:

				intent = new Intent(mActivity, PerTaskActivity.class);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Tells the task screen which screen opened it.
				intent.putExtra("source", PerCenterActivity.class.getSimpleName());
				mActivity.startActivity(intent);
				break;
				
			case PerCenterItemInfo.ITEM_TYPE_MALL:
				TvLog.log(TAG, "onClick mMallUrl=" + mMallUrl, false);	
				// Covers clicks before the response or with an empty jump_url. The fallback is
				// stored and reused by later clicks.
				if (TextUtils.isEmpty(mMallUrl)) {
					mMallUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_PointsMallUrl);
				}
				GameHallUtil.jumpToWebActivity(mActivity, mMallUrl);
				break;

			case PerCenterItemInfo.ITEM_TYPE_EXIT:
				TvLoginFgHelper.getInstance().logout();
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The steps run in this order: bind views, fill them from cached login and UserInfo data,
	 * focus the first tile, then start the network request and register the observer.
	 */
	public PerCenterUI(PerCenterActivity activity) {
		mActivity = activity;
		mHeadView = (ImageView)mActivity.findViewById(R.id.percenter_user_icon);
		mNickView = (TextView)mActivity.findViewById(R.id.percenter_user_nick);
		mLevelView = (UserLevelView)mActivity.findViewById(R.id.user_level);
		mPointsView = (TextView)mActivity.findViewById(R.id.percenter_user_points);
		mExpProgressBar = (ProgressBar)mActivity.findViewById(R.id.level_progress_bar);
		mExpTextView = (TextView)mActivity.findViewById(R.id.level_ratio);
		mExpDescTextView = (TextView)mActivity.findViewById(R.id.level_hint_text);
		mExpExplainBtn = mActivity.findViewById(R.id.points_descr_btn);
		mItemContainer = (CustomOrderLinearLayout)mActivity.findViewById(R.id.item_container);
		
		mExpExplainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toExpIntroduce();
			}
		});
		
		setUserInfo();

		UserExpInfo expInfo = UserInfo.getInstance().getExpInfo();
		// Null means nothing is cached yet. A later update that is also null will then show the
		// failure dialog.
		if (expInfo == null) {
			mShowFailDialog = true;
		}
		setUserExpInfo(expInfo);
		refreshItems();

		// refreshItems always builds three tiles, so focus lands on the task tile.
		if (mItemContainer.getChildCount() > 0) {
			mItemContainer.getChildAt(0).requestFocus();
		}
		
		// The channel id is sent as a query parameter. The response is handled by mHttpListener.
		String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_TaskAdvert) + "?Channel=" + Util.getChannelId();
		TvGameHallHttpClient.getInstance().executeGet(mHttpListener, url, "http://www.qq.com");
		// Registration is paired with removal in onActivityDestroy.
		UserInfo.getInstance().addUserInfoObserver(mObserver);
	}
	
	public void onActivityDestroy() {
		UserInfo.getInstance().removeUserInfoObserver(mObserver);
	}
	
	private void toExpIntroduce() {
		String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_ExpIntroduce);
		GameHallUtil.jumpToWebActivity(mActivity, url);
	}
	
	private void setUserInfo() {
		TvLoginFgHelper instance = TvLoginFgHelper.getInstance();
		setUserIcon(instance.getImgUrl());
		mNickView.setText(instance.getNick());
	}
	
	private UserInfo.UserInfoObserver mObserver = new UserInfo.UserInfoObserver() {
		
		@Override
		public void onUserInfoUpdated(final UserExpInfo expInfo,
				final ArrayList<UserTaskInfo> taskInfoList) {

			// The observer may be called on any thread. runOnUiThread runs the block at once on
			// the UI thread, or posts it from any other thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A null update keeps the current values on screen and shows the dialog only
					// if the constructor also found no data.
					if (expInfo == null) {
						if (mShowFailDialog) {
							mShowFailDialog = false;
							TransparentAlertDialog dialog = new TransparentAlertDialog(mActivity);
							dialog.setTitle("网络异常，请稍后重试");
							dialog.setPositiveButton(R.string.confirm, null);
							dialog.show();
						}
					} else {
						setUserExpInfo(expInfo);
					}
					// The tiles are rebuilt either way, so the unfinished-task count follows the
					// latest task list.
					refreshItems();
				}
			});
		}
	};
	
	/**
	 * Progress is the percentage of curExp over upgradeExp. For curExp 30 and upgradeExp 120, the
	 * ratio is about 0.833, progress is 25, the text reads "30/120" and the interval is 90. When
	 * upgradeExp is 0, the division is skipped and progress stays 0. With null info everything
	 * resets to zero and the ratio text is hidden, but the description text is left unchanged.
	 */
	public void setUserExpInfo(UserExpInfo expInfo) {
		if (expInfo != null) {
			int progress = 0;
			if (expInfo.upgradeExp > 0) {
				double ratio = 100.0 / expInfo.upgradeExp;
				progress = (int)(expInfo.curExp * ratio);
				TvLog.log(TAG, "setUserExpInfo progress=" + progress, false);	
			}
			mLevelView.setLevel(expInfo.level);
			mPointsView.setText(String.valueOf(expInfo.points));
			mExpProgressBar.setProgress(progress);
			mExpTextView.setVisibility(View.VISIBLE);
			mExpTextView.setText(expInfo.curExp + "/" + expInfo.upgradeExp);
			int interval = expInfo.upgradeExp - expInfo.curExp;
			setExpDescText(expInfo.level, interval);
		}
		else {
			mLevelView.setLevel(0);
			mPointsView.setText("0");
			mExpProgressBar.setProgress(0);
			mExpTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setUserIcon(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl)) {
			// A non-null result is shown at once; otherwise mListener receives the bitmap when it
			// loads.
			Bitmap bmp = ThumbnailManager.getThumbnail(imgUrl, mListener);
			if (bmp != null) {
				mHeadView.setImageBitmap(bmp);
			}
		}
	}	
	
	/**
	 * Builds the hint sentence with the current level, the next level and the missing experience
	 * highlighted. For level 3 and interval 90 it shows LV3, LV4 and 90.
	 */
	private void setExpDescText(int level, int interval) {
		String descExpColor = "#a6a33b";
		mExpDescTextView.setText("您的当前等级为：");
		mExpDescTextView.append(getSpannableString("LV" + level, descExpColor));
		mExpDescTextView.append("，距离升级 ");
		mExpDescTextView.append(getSpannableString("LV" + (level + 1), descExpColor));
		mExpDescTextView.append(" 还需要 ");
		mExpDescTextView.append(getSpannableString("" + interval, "#a35c35"));
		mExpDescTextView.append(" 经验值。");
	}
	
	/**
	 * Applies colour and bold across the whole string. Color.parseColor throws on a malformed
	 * colour string.
	 */
	private SpannableString getSpannableString(String src, String color) {
		SpannableString s = new SpannableString(src);
		s.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
	
	/**
	 * Tasks with status 1 count as unfinished, and a null list counts as 0. The order is fixed:
	 * task, mall, exit.
	 */
	private List<PerCenterItemInfo> createItemInfoList() {
		ArrayList<UserTaskInfo> taskInfoList = UserInfo.getInstance().getTaskInfo();
		int notFinishCount = 0;
		if (taskInfoList != null) {
			for (UserTaskInfo info : taskInfoList) {
				if (info.status == 1) {
					notFinishCount += 1;
				}
			}
		}
		
		List<PerCenterItemInfo> items = new ArrayList<PerCenterItemInfo>();
		items.add(new PerCenterItemInfo(PerCenterItemInfo.ITEM_TYPE_TASK, R.drawable.percenter_task_small,
				R.drawable.percenter_task_large, notFinishCount + "个任务未完成", "我的任务"));
		items.add(new PerCenterItemInfo(PerCenterItemInfo.ITEM_TYPE_MALL, R.drawable.percenter_shopping_mall_small,
				R.drawable.percenter_shopping_mall_large, mMallDescription, "积分商城"));
		items.add(new PerCenterItemInfo(PerCenterItemInfo.ITEM_TYPE_EXIT, R.drawable.percenter_exit_small,
				R.drawable.percenter_exit_large, "", "退出账号"));
		return items;
	}
	
	/**
	 * Inflated without a parent; the caller adds the tile with its own params. Blocking descendant
	 * focus makes the tile itself take focus and clicks.
	 */
	private PerCenterItem createItemView() {
		PerCenterItem child = (PerCenterItem) mActivity.getLayoutInflater().inflate(R.layout.percenter_item, null, false);
		child.setFocusable(true);
		child.setFocusableInTouchMode(true);
		child.setOnClickListener(mItemClickListener);
		child.setOnFocusChangeListener(mFocusChangeListener);
		child.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return child;
	}
	
	/**
	 * Makes the child count equal itemInfoCount. From 0 views and 3 infos it adds 3, and only the
	 * first, added into an empty container, gets a left margin. The right margin is the item space
	 * minus twice the border size, leaving room for the selection border. From 5 views and 3
	 * infos, delta is -2 and views 3 and 4 are removed.
	 */
	private void prepareItemView(int existViewCount, int itemInfoCount) {
		int delta = itemInfoCount - existViewCount;
		TvLog.log(TAG, "prepareItemView delta=" + delta, false);
		if (delta > 0) {
			Resources res = mActivity.getResources();
			int selectedBorderWidth = res
					.getDimensionPixelSize(R.dimen.category_grid_item_select_border_size) * 2;
			int itemWidth = res.getDimensionPixelSize(R.dimen.percenter_item_width);
			int itemHeight = res.getDimensionPixelSize(R.dimen.percenter_item_height);
			int itemMargin = res.getDimensionPixelSize(R.dimen.percenter_item_space);
			int itemLayoutMargin = itemMargin - selectedBorderWidth;
			for (int i = 0; i < delta; i++) {
				PerCenterItem child = createItemView();
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, itemHeight);
				if (mItemContainer.getChildCount() == 0) {
					param.leftMargin = res.getDimensionPixelSize(R.dimen.home_user_info_margin_left);
				}
				param.rightMargin = itemLayoutMargin;
				mItemContainer.addView(child, param);
			}
		} else if (delta < 0) {
			mItemContainer.removeViews(existViewCount + delta, Math.abs(delta));
		}
	}
	
	/**
	 * Existing tiles are reused: after prepareItemView, child i receives info i.
	 */
	private void refreshItems() {
		List<PerCenterItemInfo> items = createItemInfoList();
		if (items == null || mItemContainer == null) {
			return;
		}
		
		int itemInfoSize = items.size();
		final int childItemCount = mItemContainer.getChildCount();
		prepareItemView(childItemCount, itemInfoSize);
		
		for (int i = 0; i < itemInfoSize; i++) {
			PerCenterItemInfo itemInfo = items.get(i);
			PerCenterItem child = (PerCenterItem) mItemContainer.getChildAt(i);
			child.setItemInfo(itemInfo);
		}
	}
	
	private TvGameHallHttpClient.OnResponseListener mHttpListener = new TvGameHallHttpClient.OnResponseListener() {
		
		// Finds the mall tile, rewrites its description in place and pushes it to the views.
		private void refreshMallDescription() {
			if (mItemContainer != null) {
				int count = mItemContainer.getChildCount();
				for (int i = 0; i < count; i++) {
					PerCenterItem item = (PerCenterItem) mItemContainer.getChildAt(i);
					PerCenterItemInfo itemInfo = item.getItemInfo();
					if (itemInfo.type == PerCenterItemInfo.ITEM_TYPE_MALL) {
						itemInfo.description = mMallDescription;
						item.setItemInfo(itemInfo);
						break;
					}
				}
			}
		}
		
		@Override
		public void onResponse(String s) {
			TvLog.log(TAG, "mHttpListener onResponse s=" + s, false);	
			if (TextUtils.isEmpty(s)) {
				TvLog.logErr(TAG, "onResponse s=null", false);	
				return;
			}
			try {
				JSONObject js = new JSONObject(s);
				JSONObject mallJs = js.getJSONObject("score_store");
				mMallDescription = mallJs.optString("title", "");
				mMallUrl = mallJs.optString("jump_url", NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_PointsMallUrl));
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMallDescription();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
