/*
 * Keeps one child of this horizontal layout as the focused item, enlarges it with a short scale
 * animation and draws a selection drawable around its inner frame on top of the children. D-pad
 * keys, mouse hover, click and drag move the focus or scroll the row. Each animation writes
 * currentScaleX/Y and calls invalidate; dispatchDraw then reads mCurrentScaleType, applies the
 * scale to the children and places the drawable, and it also scrolls the layout during
 * ListViewMove. Focus positions start at index 1, and D-pad stepping stops at childCount - 2, so
 * the first and last children are never reached by arrow keys.
 */
package com.tencent.tvgamehall.hall.widget;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.MouseFocusManager;

public class FocusParentLayout extends LinearLayout {

	private static final String TAG = "FocusParentLayout";

	/**
	 * Width in pixels of the band at each screen edge where onFocusMove steps focus to the
	 * neighbouring child.
	 */
	private static final int DEFINE_PADDING_SCROLL_OFFSET = 10;
	/**
	 * Subtracted from the visible right edge when limiting how far a rightward move may scroll.
	 */
	private static final int DEFINE_SCROLL_MARGIN = 100;
	/**
	 * Duration in milliseconds of every zoom and move animation; dispatchKeyEvent swallows keys
	 * for this long.
	 */
	private static final int ANIMATION_DURATION = 100;

	/**
	 * Target scale of the focused child. Animation progress is taken as (scale - 1) /
	 * (DEFINE_SCALE_SIZE - 1), so with 1.10 a scale of 1.05 means halfway.
	 */
	private float DEFINE_SCALE_SIZE = 1.10f;
	/**
	 * Read once in init and used as the width of the visible viewport when deciding whether to
	 * scroll.
	 */
	private float screenWidth;

	/**
	 * Padding of the selection drawable, added around the frame rect so the drawable's border
	 * lands outside the child's frame.
	 */
	private Rect mSelectedPaddingRect = new Rect();
	private Drawable mMySelectedDrawable = null;

	/**
	 * Chooses what dispatchDraw paints: the two Single types fade the frame around one child, the
	 * two move types slide it between two children, and None draws nothing.
	 */
	enum ScaleType {
		SingleZoom, SingleNarrow, FocusMove, ListViewMove, None
	}

	ScaleType mCurrentScaleType = ScaleType.None;

	private ValueAnimator mValueAnimator;
	private View mLastFoucusSonView = null;
	/** 当前创库焦点，used by child */
	protected View mCurrentFocusSonView = null;
	/**
	 * Latest animated scale values; the animator writes them and dispatchDraw applies them to the
	 * children.
	 */
	private Float currentScaleY = 0.0f;
	private Float currentScaleX = 0.0f;

	/**
	 * Frame rects of the previous and new child at full zoom, filled by saveMoveViewPadding;
	 * drawFocus interpolates between them.
	 */
	private Rect mLastFocusViewRect = null;
	private Rect mCurrentFocusViewRect = null;

	protected int mCurrentPosition;

	/**
	 * Scroll state of a ListViewMove: scrollX when the move began, the total signed distance, and
	 * how much of it has been applied so far.
	 */
	private int onMoveAnimationStartsScrollX = 0;
	private int scrollDistance = 0;
	private int lastScrollOffset = 0;
	/**
	 * Pointer sample from the previous onMouseDrag call; null until a drag starts or after
	 * clearDragData.
	 */
	private MouseFocusManager.PointerCoords[] mLastPointerCoordsArray = null;

	public FocusParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusParentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FocusParentLayout(Context context) {
		super(context);
		init();
	}

	public void setDefineScaleSize(float size) {
		DEFINE_SCALE_SIZE = size;
	}

	/**
	 * Resets the tracking state so the next focus gain starts again from the first child; it
	 * changes neither child scales nor the scroll position.
	 */
	public void initFocus() {
		mCurrentFocusSonView = null;
		mLastFocusViewRect = null;
		scrollDistance = 0;
		lastScrollOffset = 0;

		currentScaleY = 0.0f;
		currentScaleX = 0.0f;

		mCurrentPosition = 0;
		mCurrentScaleType = ScaleType.None;
		onMoveAnimationStartsScrollX = 0;
	}

	private void init() {
		// Loads the selection drawable and reads its padding once, so every frame drawn later
		// reuses these values.
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		mMySelectedDrawable = getResources().getDrawable(
				R.drawable.tui_grid_focus);
		mSelectedPaddingRect = new Rect();
		mMySelectedDrawable.getPadding(mSelectedPaddingRect);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		TvLog.log(TAG, "onFocusChanged gainFocus=" + gainFocus
				+ ",direction=" + direction + ",hasFocus=" + hasFocus()
				+ ",mCurrentFocusSonView=" + mCurrentFocusSonView, false);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Only a focus gain is handled here; zooming out on leaving happens through the BACK key,
		// removeFocus or up/down leaving the row.
		if (gainFocus) {
			if (mCurrentFocusSonView == null) {
				mCurrentFocusSonView = getFirstChild();
			}
			initSingleFocusScaleAnimation(mCurrentFocusSonView, gainFocus,
					true, false);
		}
	}

	/**
	 * 获取第一个可用焦点子控件
	 */
	public View getFirstChild() {
		// Index 1, not 0, is the first focusable item, matching getStartIndex and the lower bound
		// used by D-pad left; the call also moves mCurrentPosition there.
		mCurrentPosition = 1;
		return getChildAt(mCurrentPosition);
	}

	/**
	 * 获取当前焦点
	 */
	public int getSelectedItemPosition() {
		return mCurrentPosition;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the selection drawable ends up on top of them.
		super.dispatchDraw(canvas);
		switch (mCurrentScaleType) {
		case SingleNarrow:
		case SingleZoom:
			drawSingleZoom(canvas, mCurrentFocusSonView);
			break;

		case ListViewMove:
		case FocusMove:
			drawFocus(canvas, mCurrentFocusSonView, mLastFoucusSonView);
			break;
		default:
			break;
		}
	}

	public void setFocusChild(int pos) {
		if (mCurrentFocusSonView == null) {
			mCurrentFocusSonView = getFirstChild();
		}
		TvLog.log(TAG, " setFocusChild pos = " + pos
				+ "   mCurrentFocusSonView=" + mCurrentFocusSonView, false);
		mCurrentPosition = pos;
		View nextFocusChildView = getChildAt(mCurrentPosition);
		// Reaching here with null means there is no child at index 1, so the target child is
		// zoomed in directly; otherwise focus slides from the current child to pos.
		if (mCurrentFocusSonView == null) {
			initSingleFocusScaleAnimation(nextFocusChildView, true, false,
					false);
		} else {
			initMoveAnimation(nextFocusChildView, mCurrentFocusSonView, false);
		}
	}

	/**
	 * LEFT and RIGHT step mCurrentPosition inside [1, childCount - 2] and return that child, or
	 * null at either end; with 5 children the range is 1..3, so RIGHT at 3 returns null. UP and
	 * DOWN leave the position unchanged and may return a view outside this layout.
	 */
	protected View getDirectKeyEventView(int eventKeyCode) {
		switch (eventKeyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mCurrentPosition > 1) {
				mCurrentPosition--;
				return getChildAt(mCurrentPosition);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mCurrentPosition < getChildCount() - 2) {
				mCurrentPosition++;
				return getChildAt(mCurrentPosition);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			return this.focusSearch(View.FOCUS_UP);
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return this.focusSearch(View.FOCUS_DOWN);
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event != null) {
			TvLog.log(TAG, "dispatchKeyEvent action=" + event.getAction()
					+ ",code=" + event.getKeyCode() + ",mCurrentFocusSonView="
					+ mCurrentFocusSonView, false);
			// While an animation runs, every event, key-up included, is consumed so a move cannot
			// begin from a half-scaled state.
			if (mValueAnimator != null && mValueAnimator.isRunning()) {
				TvLog.log(TAG,
						"mValueAnimator != null && mValueAnimator.isRunning()",
						false);
				return true;
			}

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mCurrentFocusSonView == null) {
					mCurrentFocusSonView = getFirstChild();
					TvLog.log(TAG, "mCurrentFocusSonView getFirstChild", false);
				}
				// This runs for every key-down before the switch, so for LEFT and RIGHT
				// mCurrentPosition has already moved by the time the branches below run.
				View nextfocusChildView = getDirectKeyEventView(event
						.getKeyCode());
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					initSingleFocusScaleAnimation(mCurrentFocusSonView, false,
							true, false);
					TvLog.log(TAG, "initSingleFocusScaleAnimation", false);
					return super.dispatchKeyEvent(event);
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					TvLog.log(TAG, "nextfocusChildView=" + nextfocusChildView,
							false);
					// Only a view that is a direct child of this layout gets the sliding move
					// animation.
					if (nextfocusChildView != null && nextfocusChildView.getParent() == this) {
						TvLog.log(
								TAG,
								"nextfocusChildView=" + nextfocusChildView
										+ ",mCurrentFocusSonView="
										+ mCurrentFocusSonView, false);
						initMoveAnimation(nextfocusChildView,
								mCurrentFocusSonView, true);
						return true;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						// 当没找到上下控件时,处理当前焦点动画与焦点
						if (mCurrentFocusSonView != null) {
							// Up/down found a view outside this row: shrink the current child,
							// then hand focus to that view and line the mouse pointer up with it.
							initSingleFocusScaleAnimation(mCurrentFocusSonView, 
									false, true, false); 
							if (nextfocusChildView != null)  {
								nextfocusChildView.requestFocus();
								MouseFocusManager.getInstance().checkMousePosition(nextfocusChildView);
							}
						}
						return true;
					} else {
						// LEFT or RIGHT at the end of the row: the key is consumed and focus stays
						// where it is.
						return true;
					}
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if (mCurrentFocusSonView != null) {
						TvLog.log(TAG,
								"mCurrentFocusSonView.performClick()", false);
						mCurrentFocusSonView.performClick();
						return true;
					} else {
						return super.dispatchKeyEvent(event);
					}
				}
			}
			return super.dispatchKeyEvent(event);
		}
		// A null event is reported as handled without being passed on.
		return true;
	}

	/**
	 * Starts the sliding focus move from lastfocus to currentfocus, scrolling the row when the new
	 * child is partly off screen; the animator runs from 1 to DEFINE_SCALE_SIZE and drawFocus
	 * turns that into progress.
	 */
	private void initMoveAnimation(View currentfocus, View lastfocus,
			final boolean isKeyEvent) {
		if (currentfocus == null || lastfocus == null) {
			return;
		}
		if (mValueAnimator != null && mValueAnimator.isRunning()) {
			return;
		}
		// 如果上次没有恢复，现在先恢复
		if (mLastFoucusSonView != null && mLastFoucusSonView.getScaleX() != 1.0f) {
			mLastFoucusSonView.setScaleX(1.0f);
			mLastFoucusSonView.setScaleY(1.0f);
			invalidate();
		}
		if (mCurrentFocusSonView != null
				&& mCurrentFocusSonView.getScaleX() != DEFINE_SCALE_SIZE) {
			mCurrentFocusSonView.setScaleX(DEFINE_SCALE_SIZE);
			mCurrentFocusSonView.setScaleY(DEFINE_SCALE_SIZE);
			invalidate();
		}
		if (mValueAnimator != null && mValueAnimator.isRunning()) {
			mValueAnimator.cancel();
		}

		mCurrentFocusSonView = currentfocus;
		mLastFoucusSonView = lastfocus;
		onMoveAnimationStartsScrollX = getScrollX();

		// Positive when the new child lies to the left of the old one; for example old right 600
		// and new right 400 give 200.
		int temp_offset = mLastFoucusSonView.getRight() - currentfocus.getRight();
		TvLog.log(TAG, "temp_offset=" + temp_offset + ",rect=("
				+ mCurrentFocusSonView.getLeft() + ","
				+ mCurrentFocusSonView.getRight()
				+ "),onMoveAnimationStartsScrollX="
				+ onMoveAnimationStartsScrollX, false);

		/* 是否要移动列表视图 */
		if (temp_offset > 0) {
			// Moving left: scroll only when the new child's left edge is at or beyond the visible
			// left edge, and never by more than the current scrollX, so with scrollX 150 and
			// offset 200 the distance is 150 and scrolling stops at 0.
			if (mCurrentFocusSonView.getLeft() - onMoveAnimationStartsScrollX <= 0) {
				mCurrentScaleType = ScaleType.ListViewMove;
				if (onMoveAnimationStartsScrollX - temp_offset >= 0) {
					scrollDistance = temp_offset;
				} else {
					scrollDistance = onMoveAnimationStartsScrollX;
				}
				lastScrollOffset = 0;
			} else {
				mCurrentScaleType = ScaleType.FocusMove;
			}
		} else {
			// Moving right: temp_offset is negative, so the distance is negative and drawFocus
			// scrolls right. For example scrollX 500, screen 1920, width 2500, offset -400 gives
			// 2720 >= 2500, so the distance becomes 500 + 1920 - 100 - 2500 = -180 and scrolling
			// ends at 680.
			if (mCurrentFocusSonView.getRight() - onMoveAnimationStartsScrollX >= screenWidth) {
				mCurrentScaleType = ScaleType.ListViewMove;
				if (onMoveAnimationStartsScrollX + screenWidth - temp_offset - DEFINE_SCROLL_MARGIN >= getWidth()) {
					scrollDistance = (int) (onMoveAnimationStartsScrollX
							+ +screenWidth - DEFINE_SCROLL_MARGIN - getWidth());
				} else {
					scrollDistance = temp_offset;
				}
				TvLog.log(TAG, "scrollDistance=" + scrollDistance, false);
				lastScrollOffset = 0;
			} else {
				mCurrentScaleType = ScaleType.FocusMove;
			}
		}
		// Both frame rects must be computed before the animator starts, since drawFocus reads them
		// on the first update.
		saveMoveViewPadding(mCurrentFocusSonView, mLastFoucusSonView);

		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX",
				1f, DEFINE_SCALE_SIZE);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY",
				1f, DEFINE_SCALE_SIZE);
		mValueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhScaleX, pvhScaleY);
		mValueAnimator.setDuration(ANIMATION_DURATION);
		if (mValueAnimator != null) {
			mValueAnimator.setInterpolator(new DecelerateInterpolator());
			mValueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					// At the end the old child is deselected and the new one takes real focus and
					// selection; for key-driven moves the mouse pointer is moved to match.
					if (mLastFoucusSonView != null) {
						mLastFoucusSonView.setSelected(false);
					}
					if (mCurrentFocusSonView != null) {
						mCurrentFocusSonView.requestFocus();
						mCurrentFocusSonView.setSelected(true);
						if (isKeyEvent) {
							MouseFocusManager.getInstance().checkMousePosition(
									mCurrentFocusSonView);
						}
					}
					currentScaleX = DEFINE_SCALE_SIZE;
					currentScaleY = DEFINE_SCALE_SIZE;
					invalidate();
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
					// A cancelled move snaps the drawn scale to full zoom rather than leaving it
					// partway.
					currentScaleX = DEFINE_SCALE_SIZE;
					currentScaleY = DEFINE_SCALE_SIZE;
					invalidate();
				}
			});
			mValueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							currentScaleX = (Float) animation
									.getAnimatedValue("scaleX");
							currentScaleY = (Float) animation
									.getAnimatedValue("scaleY");
							invalidate();
						}
					});
			mValueAnimator.start();
		}
	}

	private void saveMoveViewPadding(View focusView, View mLastFocusView) {
		TvLog.log(TAG, "saveMoveViewPadding focusView=" + focusView
				+ ",mLastFocusView=" + mLastFocusView, false);
		// Grows each frame rect by (scale - 1) / 2 of its width and height on every side, about
		// its own centre; a 200 px wide frame at 1.10 gains 10 px left and right.
		float ScaleOffset = DEFINE_SCALE_SIZE - 1.0f;
		if (mLastFocusView != null && focusView != null) {
			Rect mLRect = getFocusSonViewRect(mLastFocusView);
			if (mLRect != null) {
				mLastFocusViewRect = new Rect(
						Math.round((mLRect.left - (mLRect.right - mLRect.left)
								* ScaleOffset / 2)),
						Math.round((mLRect.top - (mLRect.bottom - mLRect.top)
								* ScaleOffset / 2)),
						Math.round((mLRect.right + (mLRect.right - mLRect.left)
								* ScaleOffset / 2)),
						Math.round((mLRect.bottom + (mLRect.bottom - mLRect.top)
								* ScaleOffset / 2)));

				// mCurrentFocusViewRect is only replaced when both rects can be found; otherwise
				// the earlier value is kept.
				Rect focusRect = getFocusSonViewRect(focusView);
				if (focusRect != null) {
					mCurrentFocusViewRect = new Rect(
							Math.round((focusRect.left - (focusRect.right - focusRect.left)
									* ScaleOffset / 2)),
							Math.round((focusRect.top - (focusRect.bottom - focusRect.top)
									* ScaleOffset / 2)),
							Math.round((focusRect.right + (focusRect.right - focusRect.left)
									* ScaleOffset / 2)),
							Math.round((focusRect.bottom + (focusRect.bottom - focusRect.top)
											* ScaleOffset / 2)));
					TvLog.log(TAG, "mLastFocusViewRect=" + mLastFocusViewRect
									+ ",mCurrentFocusViewRect="
									+ mCurrentFocusViewRect, false);
				}
			}
		}
	}

	public View getCurrentFocusView() {
		// Reads the child at the tracked index, which is not necessarily mCurrentFocusSonView.
		return getChildAt(mCurrentPosition);
	}

	private void drawSingleZoom(Canvas canvas, View focusView) {
		if (canvas != null && focusView != null) {
			float currentX = currentScaleX - 1.0f;
			float currentY = currentScaleY - 1.0f;
			float ScaleOffset = DEFINE_SCALE_SIZE - 1.0f;

			// The child's scale is applied while drawing, so the animation's only output is
			// currentScaleX/Y.
			focusView.setScaleX(currentScaleX);
			focusView.setScaleY(currentScaleY);
			Rect focusRect = getFocusSonViewRect(focusView);
			if (focusRect != null) {
				Rect currentRect = new Rect(
						Math.round((focusRect.left - (focusRect.right - focusRect.left)
								* currentX / 2)),
						Math.round((focusRect.top - (focusRect.bottom - focusRect.top)
								* currentY / 2)),
						Math.round((focusRect.right + (focusRect.right - focusRect.left)
										* currentX / 2)),
						Math.round((focusRect.bottom + (focusRect.bottom - focusRect.top)
										* currentY / 2)));
				currentRect.top -= mSelectedPaddingRect.top;
				currentRect.left -= mSelectedPaddingRect.left;
				currentRect.right += mSelectedPaddingRect.right;
				currentRect.bottom += mSelectedPaddingRect.bottom;
				mMySelectedDrawable.setBounds(currentRect);

				// Alpha follows zoom progress, so the frame fades in on zoom and out on narrow; at
				// 1.05 with target 1.10 alpha is 127.
				int alpha = (int) ((currentX / ScaleOffset) * 255);
				mMySelectedDrawable.setAlpha(alpha);
				mMySelectedDrawable.draw(canvas);
				mMySelectedDrawable.setVisible(true, true);
			}
		}
	}

	/**
	 * 返回子项控件正确的矩形区域，子类可重写
	 */
	protected Rect getFocusSonViewRect(View focusSonView) {
		Rect mRect = null;
		if (focusSonView != null) {
			// The rect is the content box of the child's inner frame view, shifted by the child's
			// left and top into this layout's coordinates. It is null when the child has no such
			// view, and then no frame is drawn.
			View frameView = focusSonView
					.findViewById(R.id.main_frame_layout);
			if (frameView != null) {
				mRect = new Rect(
						frameView.getLeft() + frameView.getPaddingLeft() + focusSonView.getLeft(),
						frameView.getTop() + frameView.getPaddingTop() + focusSonView.getTop(),
						frameView.getRight() - frameView.getPaddingRight() + focusSonView.getLeft(),
						frameView.getBottom() - frameView.getPaddingBottom() + focusSonView.getTop());
			}
		}
		return mRect;
	}

	private void drawFocus(Canvas canvas, View focusView, View lastFocusView) {
		if (canvas != null && focusView != null && lastFocusView != null) {
			float currentX = currentScaleX - 1.0f;
			float currentY = currentScaleY - 1.0f;
			float ScaleOffset = DEFINE_SCALE_SIZE - 1.0f;

			focusView.setScaleX(currentScaleX);
			focusView.setScaleY(currentScaleY);

			// The old child shrinks as a mirror of the new one: when the new child is at 1.04 with
			// target 1.10, the old one is at 1.06.
			lastFocusView.setScaleX(DEFINE_SCALE_SIZE + 1.0f - currentScaleX);
			lastFocusView.setScaleY(DEFINE_SCALE_SIZE + 1.0f - currentScaleY);

			if (mCurrentScaleType == ScaleType.ListViewMove) {
				// Scrolls in increments: the target portion is scrollDistance times progress, and
				// only the difference from what was already applied is scrolled. With distance
				// 200, halfway gives scrollTo 100 and scrollBy(-100); at the end the total equals
				// the distance.
				int scrollTo = (int) ((scrollDistance * currentX) / ScaleOffset);
				scrollBy(lastScrollOffset - scrollTo, 0);
				lastScrollOffset = scrollTo;
			}

			if (mCurrentFocusViewRect != null && mLastFocusViewRect != null
					&& mSelectedPaddingRect != null && mMySelectedDrawable != null) {
				// Each edge slides linearly from the old frame rect to the new one as progress
				// goes from 0 to 1.
				int left = Math.round(((mCurrentFocusViewRect.left - mLastFocusViewRect.left)
						* currentX / ScaleOffset + mLastFocusViewRect.left));
				int right = Math.round(((mCurrentFocusViewRect.right - mLastFocusViewRect.right)
						* currentX / ScaleOffset + mLastFocusViewRect.right));
				int top = Math.round(((mCurrentFocusViewRect.top - mLastFocusViewRect.top)
						* currentY / ScaleOffset + mLastFocusViewRect.top));
				int bottom = Math.round(((mCurrentFocusViewRect.bottom - mLastFocusViewRect.bottom)
						* currentY / ScaleOffset + mLastFocusViewRect.bottom));
				Rect dstRect = new Rect(left, top, right, bottom);
				dstRect.top -= mSelectedPaddingRect.top;
				dstRect.left -= mSelectedPaddingRect.left;
				dstRect.right += mSelectedPaddingRect.right;
				dstRect.bottom += mSelectedPaddingRect.bottom;
				// Full opacity during a move, unlike the fading single zoom.
				mMySelectedDrawable.setAlpha(255);
				mMySelectedDrawable.setBounds(dstRect);
				mMySelectedDrawable.draw(canvas);
				mMySelectedDrawable.setVisible(true, true);
			}
		}
	}

	/**
	 * 初始化焦点子项动画，在获取与失去焦点时需要调用
	 * 
	 * @param isZoom
	 *            :control focus focus in or out
	 */
	public void initSingleFocusScaleAnimation(final View focusSonView,
			final boolean isZoom, final boolean isKeyEvent, final boolean isClearData) {
		TvLog.log(TAG, "initSingleFocusScaleAnimation isZoom=" + isZoom
				+ ",isKeyEvent=" + isKeyEvent + ",focusSonView=" + focusSonView, false);
		if (focusSonView != null) {
			// ValueAnimator.cancel delivers onAnimationCancel and then onAnimationEnd, so a
			// cancelled animator's listeners still settle its state before this animation replaces
			// it.
			if (mValueAnimator != null && mValueAnimator.isRunning()) {
				mValueAnimator.cancel();
			}
			mCurrentScaleType = isZoom ? ScaleType.SingleZoom : ScaleType.SingleNarrow;
			mCurrentFocusSonView = focusSonView;

			PropertyValuesHolder pvhScaleX = isZoom ? PropertyValuesHolder
					.ofFloat("scaleX", 1f, DEFINE_SCALE_SIZE) : PropertyValuesHolder
					.ofFloat("scaleX", DEFINE_SCALE_SIZE, 1f);
			PropertyValuesHolder pvhScaleY = isZoom ? PropertyValuesHolder
					.ofFloat("scaleY", 1f, DEFINE_SCALE_SIZE) : PropertyValuesHolder
					.ofFloat("scaleY", DEFINE_SCALE_SIZE, 1f);
			mValueAnimator = ValueAnimator.ofPropertyValuesHolder(pvhScaleX, pvhScaleY);
			mValueAnimator.setDuration(ANIMATION_DURATION);
			if (mValueAnimator != null) {
				mValueAnimator.setInterpolator(new DecelerateInterpolator());
				mValueAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Final scale: full size after zoom in, 1.0 after zoom out, whether the
						// animation ended or was cancelled.
						currentScaleX = isZoom ? DEFINE_SCALE_SIZE : 1.0f;
						currentScaleY = isZoom ? DEFINE_SCALE_SIZE : 1.0f;
						TvLog.log(TAG,
								"onAnimationEnd="
										+ mCurrentFocusSonView + ",isZoom="
										+ isZoom, false);
						if (mCurrentFocusSonView != null) {
							if (isZoom) {
								boolean focusResult = mCurrentFocusSonView.requestFocus();
								TvLog.log(TAG, "focusResult=" + focusResult, false);
								mCurrentFocusSonView.setScaleX(currentScaleX);
								mCurrentFocusSonView.setScaleY(currentScaleX);
								if (isKeyEvent) {
									MouseFocusManager.getInstance()
											.checkMousePosition(mCurrentFocusSonView);
								}
							} else {
								// Narrowing drops the child's focus; with isClearData the scale is
								// also reset and the reference dropped, so the next focus gain
								// starts from the first child.
								mCurrentFocusSonView.clearFocus();
								if (isClearData) {
									mCurrentFocusSonView.setScaleX(1.0f);
									mCurrentFocusSonView.setScaleY(1.0f);
									mCurrentFocusSonView = null;
								}
							}
						}
						invalidate();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						currentScaleX = isZoom ? DEFINE_SCALE_SIZE : 1.0f;
						currentScaleY = isZoom ? DEFINE_SCALE_SIZE : 1.0f;
						invalidate();
					}
				});
				mValueAnimator
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								currentScaleX = (Float) animation
										.getAnimatedValue("scaleX");
								currentScaleY = (Float) animation
										.getAnimatedValue("scaleY");
								invalidate();
							}
						});
				mValueAnimator.start();
			}
		}
	}

	/**
	 * Hit-tests children from getStartIndex in window coordinates and clicks the first whose
	 * bounds contain (x, y); nothing happens when no child matches.
	 */
	public void onMouseClick(int x, int y) {
		TvLog.log(TAG, "onMouseClick X:" + x + " Y:" + y, false);
		for (int i = getStartIndex(), size = getChildCount(); i < size; i++) {
			View nextView = getChildAt(i);
			if (nextView != null) {
				int[] location = new int[2];
				nextView.getLocationInWindow(location);
				Rect focusRect = new Rect(location[0], location[1], location[0] + nextView.getWidth(),
						location[1] + nextView.getHeight());
				TvLog.log(TAG, "onMouseClick i:" + i + " x:" + location[0] + " y:" + location[1]
						+ " w:" + location[0] + nextView.getWidth() + " h:"
						+ location[1] + nextView.getHeight(), false);
				if (focusRect.contains(x, y)) {
					nextView.performClick();
					return;
				}
			}
		}
		TvLog.log(TAG, "onMouseClick err no view.performClick()", false);
	}

	public void removeFocus() {
		// Only acts when the current child is still enlarged, and then zooms it out with clearing.
		if (mCurrentFocusSonView != null && mCurrentFocusSonView.getScaleX() > 1.0f) {
			initSingleFocusScaleAnimation(mCurrentFocusSonView, false, false, true);
		}
	}

	/**
	 * The first sample only records the pointer; later ones scroll by the horizontal change of the
	 * first pointer. Moving the pointer left gives a positive dx and scrolls right.
	 */
	public void onMouseDrag(MouseFocusManager.PointerCoords[] mPointerCoordsArray) {
		if (mPointerCoordsArray != null) {
			if (mLastPointerCoordsArray == null) {
				mLastPointerCoordsArray = mPointerCoordsArray;
			} else {
				int dx = (int) (mLastPointerCoordsArray[0].x - mPointerCoordsArray[0].x);
				int srollX = getScrollX();
				if (dx < 0) {
					// Blocks scrolling left past scrollX 0, and scrolling right once the visible
					// right edge reaches the layout width; a blocked step scrolls nothing.
					if (dx + srollX < 0) {
						dx = 0;
					}
				} else {
					if (srollX + screenWidth >= getWidth()) {
						dx = 0;
					}
				}
				TvLog.log(TAG, "onMouseDrag dx=" + dx + ",croll=" + getScrollX()
						+ ",width=" + getWidth(), false);
				scrollBy(dx, 0);
				mLastPointerCoordsArray = mPointerCoordsArray;
			}
		}
	}

	/**
	 * Call when a drag ends so the next drag's first sample is not measured against an old
	 * pointer.
	 */
	public void clearDragData() {
		mLastPointerCoordsArray = null;
	}

	/**
	 * 根据鼠标位置移动焦点，靠近屏幕左右边缘时切换到相邻子项
	 */
	public boolean onFocusMove(int x, int y) {
		// A child under the pointer that is not already focused becomes focused, by zooming when
		// nothing is focused yet and by a move otherwise.
		for (int i = getStartIndex(), size = getChildCount(); i < size; i++) {
			View nextView = getChildAt(i);
			if (nextView != null) {
				int[] location = new int[2];
				nextView.getLocationInWindow(location);
				Rect focusRect = new Rect(location[0], location[1], location[0] + nextView.getWidth(),
						location[1] + nextView.getHeight());
				if (focusRect.contains(x, y)) {
					if (nextView != mCurrentFocusSonView) {
						mCurrentPosition = i;
						TvLog.log(TAG, "onFocusMove nextView=" + nextView,
								false);
						if (mCurrentFocusSonView == null) {
							initSingleFocusScaleAnimation(nextView, true,
									false, false);
							return true;
						} else {
							initMoveAnimation(nextView, mCurrentFocusSonView,
									false);
							return true;
						}
					}
				}
			}
		}
		// A pointer within 10 px of either screen edge steps focus one item in that direction,
		// which also scrolls the row; nothing happens while an animation runs.
		if (x >= (screenWidth - DEFINE_PADDING_SCROLL_OFFSET) || x <= DEFINE_PADDING_SCROLL_OFFSET) {
			if (mValueAnimator != null && mValueAnimator.isRunning()) {
				return true;
			}
			View nextView;
			if (x >= (screenWidth - DEFINE_PADDING_SCROLL_OFFSET) ) {
				nextView = getDirectKeyEventView(KeyEvent.KEYCODE_DPAD_RIGHT);
			} else {
				nextView = getDirectKeyEventView(KeyEvent.KEYCODE_DPAD_LEFT);
			}
			if (nextView != null) {
				if (mCurrentFocusSonView == null) {
					initSingleFocusScaleAnimation(nextView, true, false, false);
				} else {
					initMoveAnimation(nextView, mCurrentFocusSonView, false);
				}
			}
		}
		// Hover events are always reported as handled, whether or not focus moved.
		return true;
	}
	
	/** 返回起始值,默认1 */
	public int getStartIndex() {
		return 1;
	}
}
