/*
 * Shows a level-up screen that reads the new level and award points from the launching intent's
 * extras. It draws the level as one to three digit images and keeps a rotate animation running on
 * a view. With positive award points it shows the points and a button; the button stops the
 * animation and closes the screen. Otherwise it hides both, changes the top padding, and finishes
 * itself after mTimeout ms through mHandler. onDestroy stops the animation and cancels that
 * pending finish.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;

public class LevelUpgradeActivity extends ActivityBase {
	
	/**
	 * Runs the rotate animation started in initUI; it is cleared before the button finishes the
	 * screen and again in onDestroy.
	 */
	private View mAnimaView;
	private LinearLayout mLevelLayout;
	private TextView mPointsView;
	private Button mReceiptBtn;

	private int mLevel;
	private int mAwardPoints;
	/**
	 * Delay in milliseconds before the screen closes itself, used only when there are no award
	 * points.
	 */
	private int mTimeout = 3000;
	
	/**
	 * Created with the activity, so the delayed finish runs on the main thread. onDestroy removes
	 * it from the queue.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Replaces the digits in mLevelLayout with one image per decimal digit, without leading zeros,
	 * then sizes the container to fit them. It must run after initUI, which sets mLevelLayout. For
	 * example, 42 gives images 4 and 2, and 7 gives a single 7.
	 */
	public void setLevel(int level) {
		// Index i holds the drawable for digit i, so each digit value indexes this array directly.
		int[] resId = new int [] {	R.drawable.upgrade_level_0,
									R.drawable.upgrade_level_1,
									R.drawable.upgrade_level_2,
									R.drawable.upgrade_level_3,
									R.drawable.upgrade_level_4,
									R.drawable.upgrade_level_5,
									R.drawable.upgrade_level_6,
									R.drawable.upgrade_level_7,
									R.drawable.upgrade_level_8,
									R.drawable.upgrade_level_9, };
		
		// Clears earlier digits so that a repeated call does not add more images after them.
		mLevelLayout.removeAllViews();
		
		// The display is capped at three digits, so 1500 shows as 999.
		if (level > 999) {
			level = 999;
		}
		
		// For 305 this gives hundreds 3, tens 0, units 5.
		int hundreds = level / 100;
		int  tens = (level % 100) / 10;
		int units = level % 10; 

		int imgCount = 0;
		// dimens
		Resources res = getResources();
		int itemLayoutWidth = res.getDimensionPixelSize(R.dimen.upgrade_lv_digit_width);
		int itemLayoutHeight = res.getDimensionPixelSize(R.dimen.upgrade_lv_digit_height);
		// Zero spacing between digits; it still takes part in the width formula below.
		int itemLayoutMarginRight = 0;
		
		if (hundreds > 0) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(resId[hundreds]);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemLayoutWidth, itemLayoutHeight);
			layoutParams.rightMargin = itemLayoutMarginRight;
			mLevelLayout.addView(imgView, layoutParams);
			++ imgCount;
		}

		// A zero tens digit shows under a hundreds digit, so 105 reads "105".
		if (tens > 0 || hundreds > 0) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(resId[tens]);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemLayoutWidth, itemLayoutHeight);
			layoutParams.rightMargin = itemLayoutMarginRight;
			mLevelLayout.addView(imgView, layoutParams);
			++ imgCount;
		}
		
		// For a non-negative level this image is always added, so level 0 shows a single 0.
		if (units >= 0) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(resId[units]);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemLayoutWidth, itemLayoutHeight);
			mLevelLayout.addView(imgView, layoutParams);
			++ imgCount;
		}

		// fit the container width to the digit images
		int layoutWidth = mLevelLayout.getPaddingLeft() +itemLayoutWidth * imgCount + itemLayoutMarginRight * (imgCount - 1) + mLevelLayout.getPaddingRight();
		ViewGroup.LayoutParams lp = mLevelLayout.getLayoutParams();
		// This edits the container's existing params in place; the addView calls above request the
		// layout that applies it.
		lp.width = layoutWidth;
	}
	
	/**
	 * Binds the views, then chooses award mode or no-award mode from mAwardPoints. Because of
	 * that, the extras must be read before this runs.
	 */
	private void initUI() {
		View rootLayout = findViewById(R.id.upgrade_container);
		
		mAnimaView = rootLayout.findViewById(R.id.upgrade_anim_view);
		mLevelLayout = (LinearLayout) rootLayout.findViewById(R.id.upgrade_level_container);
		mPointsView = (TextView) rootLayout.findViewById(R.id.upgrade_points);
		mReceiptBtn = (Button)rootLayout.findViewById(R.id.upgrade_receipt_btn);
		
		// With no award, the points row and button are hidden and a different top padding is used.
		// The timer posted in onCreate then closes the screen.
		if (mAwardPoints <= 0) {
			findViewById(R.id.upgrade_points_parent).setVisibility(View.GONE);
			mReceiptBtn.setVisibility(View.GONE);
			Resources res = getResources();
			int topPadding = res.getDimensionPixelSize(R.dimen.upgrade_layout_padding_top_2);
			rootLayout.setPadding(rootLayout.getPaddingLeft(), topPadding, rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
		}
		else {
			mPointsView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mPointsView.setText(String.valueOf(mAwardPoints));
			// In award mode this button is the screen's own way to close, since no timer is
			// posted.
			mReceiptBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAnimaView.clearAnimation();
					finish();
				}
			});
		}
		
		// The rotation starts in both modes.
		Animation r1 = AnimationUtils.loadAnimation(this, R.anim.level_upgrade_rotate);
		mAnimaView.startAnimation(r1);
	}
	   
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.level_upgrade_main);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Without extras, mLevel and mAwardPoints stay 0, so the screen shows 0 and closes itself
        // after the timeout.
        if (bundle != null) {
        	// getInt yields 0 when a key is absent.
        	mLevel = bundle.getInt("curr_level");
        	mAwardPoints = bundle.getInt("award_score");
        }
        // initUI must come first because it binds mLevelLayout, which setLevel uses.
        initUI();
        setLevel(mLevel);
        
        // The timer matches the no-award branch in initUI, where the button is hidden.
        if (mAwardPoints <= 0) {
        	mHandler.postDelayed(mFinishActivityRunnable, mTimeout);
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onDestroy() {
    	// Cancelling the runnable keeps a delayed finish from firing after the activity is
    	// destroyed.
    	mAnimaView.clearAnimation();
    	mHandler.removeCallbacks(mFinishActivityRunnable);
    	super.onDestroy();
    }
    
    
    private Runnable mFinishActivityRunnable = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};

}
