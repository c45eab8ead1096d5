/*
 * Shows a user level as up to three digit images inside a child LinearLayout and widens itself to
 * fit them. After inflation it looks up the digit container. setLevel then clears that container,
 * caps the level at 999 and splits it into hundreds, tens and ones. It adds one fixed-size
 * ImageView for each digit it shows, then sets its own layout width to padding plus the fixed
 * parts plus the digit images.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.tvgamehall.R;

public class UserLevelView extends LinearLayout{
	
	private LinearLayout mLevelLayout;

	public UserLevelView(Context context) {
		super(context);
	}

	public UserLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserLevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setLevel uses this container without a null check, so it must run only after inflation
		// has finished.
		mLevelLayout = (LinearLayout) findViewById(R.id.user_level_digit_parent);
	}

	public void setLevel(int level) {
		final int[] levelDigitDrawables = new int[] { R.drawable.user_lv_0,
				R.drawable.user_lv_1, R.drawable.user_lv_2,
				R.drawable.user_lv_3, R.drawable.user_lv_4,
				R.drawable.user_lv_5, R.drawable.user_lv_6,
				R.drawable.user_lv_7, R.drawable.user_lv_8,
				R.drawable.user_lv_9 };

		mLevelLayout.removeAllViews();
		// Capping keeps every digit inside the ten-entry drawable table; 1234 becomes 999.
		if (level > 999) {
			level = 999;
		}
		// Example: 105 gives hundreds 1, tens 0 and ones 5, while 7 gives 0, 0 and 7, so only the
		// ones image is added for 7.
		int bai = level / 100;
		int shi = (level % 100) / 10;
		int ge = level % 10;
		int levelCount = 0;
		int width, height, margin;
		Resources resources = getResources();
		width = resources.getDimensionPixelSize(R.dimen.user_level_digit_width);
		height = resources
				.getDimensionPixelSize(R.dimen.user_level_digit_height);
		margin = resources
				.getDimensionPixelSize(R.dimen.user_level_digit_space);

		// Leading zeros are dropped, so the hundreds image appears only for levels of 100 or more.
		if (bai > 0) {
			ImageView baiView = new ImageView(getContext());
			baiView.setImageResource(levelDigitDrawables[bai]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			params.rightMargin = margin;
			mLevelLayout.addView(baiView, params);
			levelCount++;
		}

		// The tens digit shows as 0 under a hundreds digit, so 105 reads "105".
		if (shi > 0 || bai > 0) {
			ImageView shiView = new ImageView(getContext());
			shiView.setImageResource(levelDigitDrawables[shi]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			params.rightMargin = margin;
			mLevelLayout.addView(shiView, params);
			levelCount++;
		}

		if (ge >= 0) {
			ImageView geView = new ImageView(getContext());
			geView.setImageResource(levelDigitDrawables[ge]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			mLevelLayout.addView(geView, params);
			levelCount++;
		}

		// Only the last digit has no right margin, so three digits take three digit widths and two
		// gaps, and one digit takes one width and no gap.
		int view_width = getPaddingLeft()
				+ resources.getDimensionPixelSize(R.dimen.user_level_width)
				+ resources
						.getDimensionPixelSize(R.dimen.user_level_digit_parent_margin_left)
				+ width * levelCount + margin * (levelCount - 1)
				+ resources.getDimensionPixelSize(R.dimen.user_level_up_arrow_margin_left)
				+ resources.getDimensionPixelSize(R.dimen.user_level_up_arrow_width)
				+ getPaddingRight();
		// The width is written into the existing params, so the view must already have layout
		// params from its parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = view_width;
	}
}
