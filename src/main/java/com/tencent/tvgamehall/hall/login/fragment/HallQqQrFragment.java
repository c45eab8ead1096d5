/*
 * Single QQ QR fragment for the hall screen, with no switch entry. The QR image's parent is the
 * focus target: gaining focus shows a border view and scales the parent up, and losing focus hides
 * the border and clears the scale. requestFocus moves focus straight to it once the view exists.
 * Otherwise it falls back to the base class, which defers the request until onViewCreated.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;

public class HallQqQrFragment extends QrFragmentBase {
	private static final String TAG = "HallQqQrFragment";
	private ScaleAnimation mItemAnimation;
	private static final float ZOOM_FACTOR = 1.11f;
	private static final int ZOOM_ANIMATION = 200;
	private View mQrParent;
	private View mSelectedBackgroundView;

	/**
	 * The animation is built on first use and then reused. It grows the view by a factor of 1.11
	 * about its centre over 200 ms, and setFillAfter keeps it enlarged until clearAnimation runs
	 * on focus loss.
	 */
	private void triggerItemAnim(View view) {
		if (mItemAnimation == null) {
			mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR, 1.0f,
					ZOOM_FACTOR, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			mItemAnimation.setFillAfter(true);
			mItemAnimation.setDuration(ZOOM_ANIMATION);
		}
		view.startAnimation(mItemAnimation);
	}

	@Override
	protected View initUI(LayoutInflater inflater, ViewGroup container) {
		TvLog.log(TAG, "initUI", false);
		View root = inflater.inflate(R.layout.hall_login_qr_fragment,
				container, false);
		mTextTitleView = (TextView) root.findViewById(R.id.oper_text_title);
		mQrImageView = (ImageView) root.findViewById(R.id.qr_code_img);
		mLoadingView = root.findViewById(R.id.progress);
        mLoadingTextView = (TextView)root.findViewById(R.id.qr_loading_txt);
		mQrParent = root.findViewById(R.id.qr_code_img_parent);
		mSelectedBackgroundView = mQrParent
				.findViewById(R.id.selected_border_view);
		mQrParent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSelectedBackgroundView.setVisibility(View.VISIBLE);
					triggerItemAnim(v);
				} else {
					mSelectedBackgroundView.setVisibility(View.INVISIBLE);
					v.clearAnimation();
				}
			}
		});
		return root;
	}

	@Override
	protected void updateContent() {
		String text = "请使用手机QQ登录电视游戏大厅";
		SpannableString spannable = new SpannableString(text);
		// Same spans as the game QQ tip: characters 3 to 6 are coloured and 5 to 6 are bold.
		spannable.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.open_qq_text_mark_color)), 3, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 5, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextTitleView.setText(spannable);
	}

	@Override
	public boolean requestFocus(int nextFocusUpId, int focusPosition) {

		// mQrParent is null before initUI; in that case the id and position are stored and
		// replayed by QrFragmentBase.onViewCreated.
		if (mQrParent != null) {
			mQrParent.setNextFocusUpId(nextFocusUpId);
			mQrParent.requestFocus();
			return true;
		}
		return super.requestFocus(nextFocusUpId, focusPosition);
	}

	public boolean isFirstChildFocused() {
		return mQrParent != null && mQrParent.isFocused();
	}

	/**
	 * The QR parent is the only focusable child, so first and last are the same check.
	 */
	public boolean isLastChildFocused() {
		return isFirstChildFocused();
	}
	
	@Override
	protected AccountType getCurrentAccountType() {
		return AccountType.ACCOUNT_QQ;
	}

}
