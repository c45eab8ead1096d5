/*
 * Shows a choice between two account buttons over an optional poster background and reports the
 * pick through a listener. Both buttons share one focus listener that enlarges the focused button
 * with a single lazily built scale animation and clears it when focus leaves. A click on the
 * qq_btn view reports 1 and a click on the wx_btn view reports 2, but only once
 * setOnAccountSelectedListener has supplied a listener. The background URL comes from the
 * "post_img_url" argument; a cached bitmap is applied at once, and otherwise the background is
 * left unset here for onGetThumbnail to fill in later.
 */
package com.tencent.tvgamehall.hall.guide.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.thumbnail.BigBitmapCacheManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;

public class AccountSelectFragment extends Fragment{
	private static final String TAG =  "AccountSelectFragment";

	/**
	 * Null until setOnAccountSelectedListener is called; both click handlers check it, so clicks
	 * before then do nothing.
	 */
	private OnAccountSelectedListener mListener;
	/**
	 * Built on first focus and then reused for both buttons, so the two never scale differently.
	 */
	private Animation mItemAnimation;
	private View mLayout;
	
	
	private OnFocusChangeListener mFocusChangedListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus){
				triggerItemAnim(v);
			} else {
				// Because fillAfter keeps the button at its enlarged size, clearing the animation
				// is what returns it to normal size when focus leaves.
				v.clearAnimation();
			}
		}
	}; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TvLog.log(TAG, "onCreateView", true);
		View root = inflater.inflate(R.layout.guide_account_select_fragment, container, false);
		mLayout = root.findViewById(R.id.container);
		View qqBtn = root.findViewById(R.id.qq_btn);
		View wxBtn = root.findViewById(R.id.wx_btn);
		qqBtn.setOnFocusChangeListener(mFocusChangedListener);
		wxBtn.setOnFocusChangeListener(mFocusChangedListener);
		// The qq_btn view takes the initial focus, so it is the one a D-pad confirm picks first.
		qqBtn.requestFocus();
		qqBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onAccountSelected(1);
				}
			}
		});
		wxBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onAccountSelected(2);
				}
			}
		});
		
		// 获取背景
		String postImgUrl = getArguments().getString("post_img_url");
		
		// A non-null return is applied straight away; when it is null, the same listener is passed
		// so that onGetThumbnail may set the background later.
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(postImgUrl)) {
			bitmap = BigBitmapCacheManager.getInstance().getThumbnail(postImgUrl, listener);
		}
		if (bitmap != null) {
			mLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}
		
		return root;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		TvLog.log(TAG, "onDestroy", false);
	}

	/**
	 * accountType is 1 from the qq_btn view and 2 from the wx_btn view.
	 */
	public static interface OnAccountSelectedListener {
		public void onAccountSelected(int accountType);
	}
	
	public void setOnAccountSelectedListener(OnAccountSelectedListener l){
		mListener = l;
	}

	private void triggerItemAnim(View view) {
		if (mItemAnimation == null) {
			// Scales from 1.0 to 1.3 on both axes around the view's centre (pivot 0.5 of its own
			// size), so a 100 px wide button grows to 130 px and spreads 15 px past each edge.
			mItemAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			mItemAnimation.setFillAfter(true);
			mItemAnimation.setDuration(200);
		}
		
		view.startAnimation(mItemAnimation);
	}
	
/**
 * The layout change is posted with runOnUiThread. A failed fetch, a null bitmap, a missing
 * layout or a fragment no longer on its screen is ignored.
 */
OnGetBitmapListener listener = new OnGetBitmapListener() {     
		
		@Override
		public void onGetThumbnail(int transID, boolean isSuccess,
				String url, final Bitmap bmp) {
			TvLog.log(TAG, "onGetThumbnail isSuccess:"+isSuccess, false);
			if (isSuccess) {
				if (mLayout == null || bmp == null || getActivity() == null)
					return;
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						mLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
					}
				});
			}
		}
	};
}
