/*
 * Draws a selection border whose fill and stroke colors come from a custom attribute and from
 * HallOPTUiUtil, and runs a looping light effect around its edges. startLightAnimation builds one
 * ObjectAnimator per edge image and posts the top sweep after a random delay. Each animator's end
 * callback hides its image and posts the next edge, so the lights chase around the border until
 * stopLightAnimation cancels them and clears the pending posts. The Handler, the four start
 * Runnables and the animator fields are state shared by these calls, and startLightAnimation needs
 * the view to already have a non-zero size.
 */
package com.tencent.tvgamehall.hall.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;

public class SelectedBorderView extends LinearLayout {

	private final String TAG = "SelecteBorderView";

	protected View mRootView = null;

	private ImageView mLightLeft, mLightTop, mLightRight, mLightBottom;

	private ObjectAnimator mTopLightAnimator, mLeftLightAnimator,
			mRightLightAnimator, mBottomLightAnimator;

	/**
	 * mAnimImgWidth is the intrinsic width of the top light drawable and is the off-border start
	 * offset for all four edges; mWidth and mHeight are refreshed from the laid-out size on each
	 * startLightAnimation call.
	 */
	private int mAnimImgWidth, mWidth = 0, mHeight = 0;

	/**
	 * Read from the SelectSolid attribute; false gives the border a fully transparent fill.
	 */
	private boolean mHasSolidColor = true;

	/**
	 * Sweep end points are 1.2 times the width or height, so each light travels past the far edge
	 * before it is hidden; e.g. width 300 gives an end x of 360.
	 */
	private float mScaleToX = 1.2f, mScaleToY = 1.2f;

	private static final float SCALE_TO = 1.2f;

	private static final int ANIMATION_LIGHT_DURATION = 2000;

	private static final int ANIMATION_INTERVAL_DURATION = 100;

	private View selectView;

	public SelectedBorderView(Context context) {
		this(context, null);
	}

	public SelectedBorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectedBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SelectSolid);
		if (typedArray != null) {
			// Index 0 is the first attribute of the SelectSolid styleable; when the attribute is
			// absent the border stays filled.
			mHasSolidColor = typedArray.getBoolean(0, true);
			typedArray.recycle();
		} else {
			mHasSolidColor = true;
		}
		initUi();
	}

	private void initUi() {
		// Inflated without a parent so it can be added below with explicit MATCH_PARENT layout
		// params.
		mRootView = inflate(getContext(), R.layout.border_view, null);
		selectView = mRootView.findViewById(R.id.gamemanager_selected_border);

		// The cast requires the selected border's background to be a GradientDrawable; the same
		// drawable receives both the fill and the stroke.
		GradientDrawable bgShape = (GradientDrawable) selectView
				.getBackground();
		setSolidColor(bgShape);
		setStrokeColor(bgShape);

		mLightTop = (ImageView) mRootView.findViewById(R.id.anim_light_top);
		mLightBottom = (ImageView) mRootView
				.findViewById(R.id.anim_light_bottom);
		mLightLeft = (ImageView) mRootView.findViewById(R.id.anim_light_left);
		mLightRight = (ImageView) mRootView.findViewById(R.id.anim_light_right);

		// The border fills this view; the light sweeps use this view's size.
		addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The vertical lights reuse this horizontal image's width as their offset, so every edge
		// starts one image length outside the border.
		mAnimImgWidth = getResources().getDrawable(R.drawable.anim_light_top)
				.getIntrinsicWidth();
	}

	private void setSolidColor(GradientDrawable bgShape) {
		TvLog.log(TAG, "setSolidColor mHasSolidColor=" + mHasSolidColor, false);
		if (!mHasSolidColor) {
			bgShape.setColor(Color.parseColor("#00000000"));
		} else {
			// A non-empty HallOPTUiUtil color overrides the resource color; if it fails to parse,
			// the exception is printed and the drawable keeps its existing fill.
			if (!TextUtils.isEmpty(HallOPTUiUtil.selectedSolidColor)) {
				try {
					bgShape.setColor(Color
							.parseColor(HallOPTUiUtil.selectedSolidColor));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				bgShape.setColor(getResources().getColor(
						R.color.selected_solid_color));
			}
		}
	}

	private void setStrokeColor(GradientDrawable bgShape) {
		// The stroke changes only when a color string is set, at 6 px width; a parse failure
		// leaves the stroke defined by the layout.
		if (!TextUtils.isEmpty(HallOPTUiUtil.selectedStrokeColor)) {
			try {
				bgShape.setStroke(6,
						Color.parseColor(HallOPTUiUtil.selectedStrokeColor));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始灯光动画
	 */
	public void startLightAnimation() {
		mWidth = getWidth();
		mHeight = getHeight();

		TvLog.log(TAG, "startLightAnimation mWidth = " + mWidth + "  mHeight = "
				+ mHeight, false);

		// Before layout getWidth and getHeight return 0, so calling this too early creates no
		// animators and starts nothing.
		if (mWidth > 0 && mHeight > 0 && mAnimImgWidth > 0) {
			// Worked example with width 300, height 200 and a 40 px image: top x runs -40 to 360,
			// bottom x 360 to -40, right y -40 to 240, left y 240 to -40.
			mTopLightAnimator = ObjectAnimator.ofFloat(mLightTop, "x",
					(0 - mAnimImgWidth), mWidth * mScaleToX);
			mBottomLightAnimator = ObjectAnimator.ofFloat(mLightBottom, "x",
					mWidth * mScaleToX, (0 - mAnimImgWidth));
			mRightLightAnimator = ObjectAnimator.ofFloat(mLightRight, "y",
					(0 - mAnimImgWidth), mHeight * mScaleToY);
			mLeftLightAnimator = ObjectAnimator.ofFloat(mLightLeft, "y",
					mHeight * mScaleToY, (0 - mAnimImgWidth));

			mTopLightAnimator.setDuration(ANIMATION_LIGHT_DURATION);
			mBottomLightAnimator.setDuration(ANIMATION_LIGHT_DURATION);
			mRightLightAnimator.setDuration(ANIMATION_LIGHT_DURATION);
			mLeftLightAnimator.setDuration(ANIMATION_LIGHT_DURATION);

			// The listener identifies the edge by comparing the animator against the current
			// fields, so each call replaces the previous animators as the ones it reacts to.
			mTopLightAnimator.addListener(new LightAnimListner());
			mBottomLightAnimator.addListener(new LightAnimListner());
			mRightLightAnimator.addListener(new LightAnimListner());
			mLeftLightAnimator.addListener(new LightAnimListner());

			// Only the top sweep is posted here; the other edges are started by the end callbacks.
			sHandler.postDelayed(mStartTopLightRunnable, getRandomDelay());
		}
	}

	private int getRandomDelay() {
		// Math.random is in [0,1), so the delay ranges from 500 to 999 ms.
		return (int) (Math.random() * 500) + 500;
	}

	private int getRandomLightAnimRunnable() {
		return (int) (Math.random() * mLightAnimRunables.length);
	}

	public void stopLightAnimation() {
		TvLog.log(TAG, "stopLightAnimation", false);

		if (mTopLightAnimator != null) {
			mTopLightAnimator.cancel();
		}
		if (mRightLightAnimator != null) {
			mRightLightAnimator.cancel();
		}
		if (mBottomLightAnimator != null) {
			mBottomLightAnimator.cancel();
		}
		if (mLeftLightAnimator != null) {
			mLeftLightAnimator.cancel();
		}

		// cancel() ends the animators, whose end callbacks post the next light
		sHandler.removeCallbacks(mStartTopLightRunnable);
		sHandler.removeCallbacks(mStartRightLightRunnable);
		sHandler.removeCallbacks(mStartBottomLightRunnable);
		sHandler.removeCallbacks(mStartLeftLightRunnable);
	}

	/**
	 * new Handler() binds to the Looper of the thread that constructs the view, so the Runnables
	 * and animator starts run on that thread.
	 */
	private Handler sHandler = new Handler();

	/**
	 * These Runnables dereference the animator fields, so they may only run after
	 * startLightAnimation has created the animators.
	 */
	private Runnable mStartTopLightRunnable = new Runnable() {
		@Override
		public void run() {
			mTopLightAnimator.start();
		}
	};

	private Runnable mStartLeftLightRunnable = new Runnable() {
		@Override
		public void run() {
			mLeftLightAnimator.start();
		}
	};

	private Runnable mStartRightLightRunnable = new Runnable() {
		@Override
		public void run() {
			mRightLightAnimator.start();
		}
	};

	private Runnable mStartBottomLightRunnable = new Runnable() {
		@Override
		public void run() {
			mBottomLightAnimator.start();
		}
	};

	private Runnable[] mLightAnimRunables = { mStartTopLightRunnable,
			mStartLeftLightRunnable, mStartBottomLightRunnable,
			mStartRightLightRunnable };

	/**
	 * 动画监听器
	 */
	class LightAnimListner implements Animator.AnimatorListener {
		/**
		 * Shows the image for the edge whose animator just started.
		 */
		@Override
		public void onAnimationStart(Animator animation) {
			if (animation == mTopLightAnimator) {
				mLightTop.setVisibility(View.VISIBLE);
			} else if (animation == mBottomLightAnimator) {
				mLightBottom.setVisibility(View.VISIBLE);
			} else if (animation == mRightLightAnimator) {
				mLightRight.setVisibility(View.VISIBLE);
			} else if (animation == mLeftLightAnimator) {
				mLightLeft.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The chain order is top, right, bottom, left, then top again, with a 100 ms gap
			// between sweeps.
			if (animation == mTopLightAnimator) {
				mLightTop.setVisibility(View.INVISIBLE);
				sHandler.postDelayed(mStartRightLightRunnable,
						ANIMATION_INTERVAL_DURATION);
			} else if (animation == mBottomLightAnimator) {
				mLightBottom.setVisibility(View.INVISIBLE);
				sHandler.postDelayed(mStartLeftLightRunnable,
						ANIMATION_INTERVAL_DURATION);
			} else if (animation == mRightLightAnimator) {
				mLightRight.setVisibility(View.INVISIBLE);
				sHandler.postDelayed(mStartBottomLightRunnable,
						ANIMATION_INTERVAL_DURATION);
			} else if (animation == mLeftLightAnimator) {
				mLightLeft.setVisibility(View.INVISIBLE);
				sHandler.postDelayed(mStartTopLightRunnable,
						ANIMATION_INTERVAL_DURATION);
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	}

}
