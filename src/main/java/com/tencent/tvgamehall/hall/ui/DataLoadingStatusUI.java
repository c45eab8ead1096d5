/*
 * Shows either a loading message or a load-failure message with a retry button, using a layout
 * inflated from a ViewStub on first use. Both show methods create the views lazily, then set the
 * text, retry visibility and message focusability before making the panel visible. hideUI and
 * isShow also work when the panel was never created. A retry click is passed to the UI controller.
 */
package com.tencent.tvgamehall.hall.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.uicontroller.IGameHallUIControl;

public class DataLoadingStatusUI implements IDataLoadingStatusUI {
	private static final String TAG = "DataLoadingStatusUI";
	private IGameHallUIControl mControl;
	private GameHallActivity mActivity;
	private View mViewParent;
	private TextView mMessageView;
	private View mRetryBtn;

	public DataLoadingStatusUI(GameHallActivity activity,
			IGameHallUIControl control) {
		mActivity = activity;
		mControl = control;
	}

	/**
	 * Runs only while mViewParent is null, because a ViewStub can be inflated only once and is
	 * gone from the hierarchy afterwards.
	 */
	private void initView() {
		ViewStub viewStub = (ViewStub) mActivity
				.findViewById(R.id.loading_view_stub);
		mViewParent = viewStub.inflate();
		mMessageView = (TextView) mViewParent.findViewById(R.id.error_message);
		mRetryBtn = mViewParent.findViewById(R.id.tryload_button);
		mRetryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TvLog.log(TAG, "initView retry onClick", false);
				if (mControl != null) {
					mControl.onRetryBtnClick();
				}
			}
		});
	}

	@Override
	public void showLoadFailView() {
		if (mViewParent == null) {
			initView();
		}
		// In the failure state the message is not focusable; in the loading state it is.
		mMessageView.setText(R.string.data_download_fail);
		mRetryBtn.setVisibility(View.VISIBLE);
		mMessageView.setFocusable(false);
		mViewParent.setVisibility(View.VISIBLE);
	}

	@Override
	public void showLoadingView() {
		if (mViewParent == null) {
			initView();
		}
		mMessageView.setFocusable(true);
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the message does
		// not shift between the two states.
		mRetryBtn.setVisibility(View.INVISIBLE);
		mMessageView.setText(R.string.progressloading_msg);
		mViewParent.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideUI() {
		if (mViewParent != null) {
			mViewParent.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isShow() {
		// Returns false before the first show, because the views do not exist yet.
		return mViewParent != null && mViewParent.getVisibility() == View.VISIBLE;
	}

}
