/*
 * Shows joypad, remote and phone cards as a three-slot carousel whose middle card is the current
 * choice, starting with the remote in the middle. Arrow presses slide all three cards one slot
 * while scaling and fading them. When the slide ends, a listener rotates the left, middle and
 * right fields so they again name the card in each slot. mAnimRunning blocks new slides meanwhile,
 * and releasing Enter reports the middle card's type; createConnectGuideUI must run before any key
 * event because it binds the cards.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Fragment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.guide.ConnectShadowView;
import com.tencent.tvgamehall.hall.util.GameHallUtil;

import java.util.ArrayList;

public class JoypadPhoneRemoteStrategy extends ConnectStrategyBase {

	private static final String TAG = "JoypadPhoneRemoteStrategy";

	/**
	 * Slot roles, not fixed cards: they are reassigned after every slide so each names the card
	 * now shown in that slot.
	 */
	private ConnectShadowView mLeftView;
	private ConnectShadowView mMiddleView;
	private ConnectShadowView mRightView;

	private MyAnimatorListener mLeftScrollListener;
	private MyAnimatorListener mRightScrollListener;

	private static final int ANIM_DURATION = 500;
	/**
	 * Set at the start of a slide and cleared in onAnimationEnd; while set, arrow presses are not
	 * consumed.
	 */
	private boolean mAnimRunning;

	/**
	 * Left layout edges of the three slots, taken from the initial cards; slides move a card by
	 * the gap between two of these.
	 */
	private int mLeftViewLeft;
	private int mMiddleViewLeft;
	private int mRightViewLeft;

	/**
	 * Side cards are drawn at 82% size and 60% opacity, the middle card at full size and opacity.
	 */
	private static final float SCALE_FACTOR = 0.82f;
	private static final float ALPHA_FACTOR = 0.6f;

	/**
	 * Bound to the looper of the thread that constructs the strategy; used to raise a card's
	 * z-order partway through a slide.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View createConnectGuideUI(Fragment fragment,
			LayoutInflater inflater, ViewGroup container) {
		View retView = inflater.inflate(
				R.layout.guide_connect_joypad_phone_remote_layout, container,
				false);
		TextView titleView = (TextView) retView.findViewById(R.id.title_view);
		SpannableString spannableString = new SpannableString(
				fragment.getText(R.string.controller_select_title));
		// Colors characters 3 to 6 of the title; the resource string needs at least 7 characters
		// or setSpan throws.
		spannableString
				.setSpan(
						new ForegroundColorSpan(fragment.getResources()
								.getColor(R.color.connect_phone_title_mark_color)),
						3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(spannableString);
		initUI(retView);
		return retView;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			TvLog.log(TAG, "KeyEvent.ACTION_DOWN", false);
			// Right arrow slides the cards left so the right card becomes the middle one; left
			// arrow does the opposite.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (!mAnimRunning) {
					scrollToLeft();
					return true;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (!mAnimRunning) {
					scrollToRight();
					return true;
				}
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			TvLog.log(TAG, "KeyEvent.ACTION_UP", false);
			if (GameHallUtil.isEnterKeyCode(event.getKeyCode())) {
				// Stays -1 if the middle card's id matches none of the three cards.
				int mode = -1;
				int viewId = mMiddleView.getId();
				if (viewId == R.id.remoteView) {
					mode = IConnectStrategy.CONTROL_TYPE_REMOTE;
				} else if (viewId == R.id.joypadView) {
					mode = IConnectStrategy.CONTROL_TYPE_JOYPAD;
				} else if (viewId == R.id.phoneView) {
					mode = IConnectStrategy.CONTROL_TYPE_PHONE;
				}
				if (mListener != null) {
					mListener.onControllerSelected(mode);
				}
				return true;
			}
		}
		// Reached by arrow presses during a slide, Enter key-down and every other key.
		return false;
	}

	@Override
	public boolean isMultiControllerSupported() {
		return true;
	}

	private void initUI(View parent) {
		mLeftView = (ConnectShadowView) parent
				.findViewById(R.id.joypadView);
		// Initial arrangement is joypad left, remote middle, phone right; the middle card is
		// raised so it draws above its siblings.
		mMiddleView = (ConnectShadowView) parent
				.findViewById(R.id.remoteView);
		mRightView = (ConnectShadowView) parent
				.findViewById(R.id.phoneView);

		mMiddleView.bringToFront();

		mLeftView.setScaleY(SCALE_FACTOR);
		mLeftView.setScaleX(SCALE_FACTOR);
		mRightView.setScaleY(SCALE_FACTOR);
		mRightView.setScaleX(SCALE_FACTOR);

		mLeftView.setAlpha(ALPHA_FACTOR);
		mRightView.setAlpha(ALPHA_FACTOR);

		mLeftView.setSelected(false);
		mRightView.setSelected(false);
		mMiddleView.setSelected(true);
	}

	private void initViewLeftVal() {
		// Positions are read only while mLeftViewLeft is 0, as on the first slide after layout;
		// later slides reuse these slot edges.
		if (mLeftViewLeft == 0) {
			mLeftViewLeft = mLeftView.getLeft();
			mMiddleViewLeft = mMiddleView.getLeft();
			mRightViewLeft = mRightView.getLeft();
		}
	}

	/**
	 * Builds one animator per card toward its next slot; left true means cards move left. Each
	 * target translation is the card's current translation plus the gap from its source slot edge
	 * to its destination, so it works for whichever card now holds a slot. Example with edges 100,
	 * 400, 700 on a first left slide: left card 0+700-100=600, middle 0+100-400=-300, right
	 * 0+400-700=-300, ending at 700, 100 and 400.
	 */
	private ArrayList<Animator> generateItemViewAnimators(boolean left) {
		PropertyValuesHolder lTrans, lScaleX, lScaleY, lAlpha, mTrans, mScaleX, mScaleY, mAlpha, rTrans, rScaleX, rScaleY, rAlpha;
		if (left) {
			lTrans = PropertyValuesHolder.ofFloat("TranslationX",
					mLeftView.getTranslationX() + mRightViewLeft
							- mLeftViewLeft);
			lScaleX = PropertyValuesHolder.ofFloat("ScaleX", SCALE_FACTOR);
			lScaleY = PropertyValuesHolder.ofFloat("ScaleY", SCALE_FACTOR);
			lAlpha = PropertyValuesHolder.ofFloat("Alpha", ALPHA_FACTOR);

			mTrans = PropertyValuesHolder.ofFloat("TranslationX",
					mMiddleView.getTranslationX() + mLeftViewLeft
							- mMiddleViewLeft);
			mScaleX = PropertyValuesHolder.ofFloat("ScaleX", SCALE_FACTOR);
			mScaleY = PropertyValuesHolder.ofFloat("ScaleY", SCALE_FACTOR);
			mAlpha = PropertyValuesHolder.ofFloat("Alpha", ALPHA_FACTOR);

			rTrans = PropertyValuesHolder.ofFloat("TranslationX",
					mRightView.getTranslationX() + mMiddleViewLeft
							- mRightViewLeft);
			rScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1f);
			rScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1f);
			rAlpha = PropertyValuesHolder.ofFloat("Alpha", 1f);
		} else {
			lTrans = PropertyValuesHolder.ofFloat("TranslationX",
					mLeftView.getTranslationX() + mMiddleViewLeft
							- mLeftViewLeft);
			lScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1f);
			lScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1f);
			lAlpha = PropertyValuesHolder.ofFloat("Alpha", 1f);

			mTrans = PropertyValuesHolder.ofFloat("TranslationX",
					mMiddleView.getTranslationX() + mRightViewLeft
							- mMiddleViewLeft);
			mScaleX = PropertyValuesHolder.ofFloat("ScaleX", SCALE_FACTOR);
			mScaleY = PropertyValuesHolder.ofFloat("ScaleY", SCALE_FACTOR);
			mAlpha = PropertyValuesHolder.ofFloat("Alpha", ALPHA_FACTOR);

			rTrans = PropertyValuesHolder.ofFloat("TranslationX",
					mRightView.getTranslationX() + mLeftViewLeft
							- mRightViewLeft);
			rScaleX = PropertyValuesHolder.ofFloat("ScaleX", SCALE_FACTOR);
			rScaleY = PropertyValuesHolder.ofFloat("ScaleY", SCALE_FACTOR);
			rAlpha = PropertyValuesHolder.ofFloat("Alpha", ALPHA_FACTOR);
		}
		ObjectAnimator leftViewAnim = ObjectAnimator.ofPropertyValuesHolder(
				mLeftView, lTrans, lScaleX, lScaleY, lAlpha);
		ObjectAnimator middleViewAnim = ObjectAnimator.ofPropertyValuesHolder(
				mMiddleView, mTrans, mScaleX, mScaleY, mAlpha);
		ObjectAnimator rightViewAnim = ObjectAnimator.ofPropertyValuesHolder(
				mRightView, rTrans, rScaleX, rScaleY, rAlpha);
		ArrayList<Animator> itemAnims = new ArrayList<Animator>();
		itemAnims.add(leftViewAnim);
		itemAnims.add(middleViewAnim);
		itemAnims.add(rightViewAnim);
		return itemAnims;
	}

	private void playAnimators(boolean left) {
		mAnimRunning = true;
		initViewLeftVal();
		// Side cards are deselected and the middle card's selected view hidden for the slide;
		// onAnimationEnd reselects the new middle card.
		mLeftView.setSelected(false);
		mRightView.setSelected(false);
		mMiddleView.hideSelectedView();
		ArrayList<Animator> itemAnims = generateItemViewAnimators(left);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(itemAnims);
		animatorSet.setDuration(ANIM_DURATION);
		animatorSet
				.addListener(left ? mLeftScrollListener : mRightScrollListener);
		animatorSet.start();
	}

	private void scrollToLeft() {
		// A false flag makes onAnimationEnd rotate the fields leftward, matching a slide in which
		// the right card enters the middle.
		if (mLeftScrollListener == null) {
			mLeftScrollListener = new MyAnimatorListener(false);
		}
		// Runs at 300 ms (500 - 200); the fields rotate only at 500 ms, so mRightView is still the
		// card entering the middle and is raised above the others.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mRightView.bringToFront();
			}
		}, ANIM_DURATION - 200);
		playAnimators(true);
	}

	private void scrollToRight() {
		// A true flag gives the rightward rotation; the left card, entering the middle, is raised
		// at 300 ms.
		if (mRightScrollListener == null) {
			mRightScrollListener = new MyAnimatorListener(true);
		}
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mLeftView.bringToFront();
			}
		}, ANIM_DURATION - 200);
		playAnimators(false);
	}

	private class MyAnimatorListener implements Animator.AnimatorListener {

		private boolean mScrollRight;

		public MyAnimatorListener(boolean right) {
			super();
			mScrollRight = right;
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Right slide: the old left card is now in the middle, the old middle on the right,
			// and the old right on the left.
			if (mScrollRight) {
				ConnectShadowView tmp = mLeftView;
				mLeftView = mRightView;
				mRightView = mMiddleView;
				mMiddleView = tmp;
			} else {
				ConnectShadowView tmp = mLeftView;
				mLeftView = mMiddleView;
				mMiddleView = mRightView;
				mRightView = tmp;
			}
			mLeftView.setSelected(false);
			mRightView.setSelected(false);
			mMiddleView.setSelected(true);
			// Cleared last, so a new slide starts only once the fields describe the final
			// positions.
			mAnimRunning = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

	}
}
