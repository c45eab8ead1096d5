package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 横向列表：适配器的每一项一个子view，从左到右排开，超出宽度的部分随焦点滚动，
 * 焦点项两侧至少留出 scrollPadding。子view的序号即适配器中的位置。
 * 适配器设置或数据变化后，子view在下一次消息循环中才创建（调用者在 setAdapter 之后
 * 才给适配器设置下载观察者）。
 */
public class HorizontalListView extends ViewGroup {
	private HorizontalListAdapter mAdapter;
	private int mScrollPadding = 0;
	private int mSelectedPosition = 0;
	private View mNextFocusUpView;
	private boolean mFillPending = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestFill();
		}

		@Override
		public void onInvalidated() {
			requestFill();
		}
	};

	private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			if (mAdapter != null && !hasFocus()) {
				mAdapter.setListViewHasFocues(false);
			}
		}
	};

	private final Runnable mFillRunnable = new Runnable() {
		@Override
		public void run() {
			mFillPending = false;
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusListener);
		super.onDetachedFromWindow();
	}

	public void setAdapter(HorizontalListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		removeAllViews();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
			requestFill();
		}
	}

	public void setScrollPadding(int padding) {
		mScrollPadding = padding;
	}

	/** 适配器位置 position 的子view，尚未创建或越界时为 null */
	public View getChild(int position) {
		if (position >= 0 && position < getChildCount()) {
			return getChildAt(position);
		}
		return null;
	}

	/** 最近选中（获得焦点）的位置，限定在现有子view之内 */
	public int getSelectedPosition() {
		if (mSelectedPosition >= getChildCount()) {
			return Math.max(getChildCount() - 1, 0);
		}
		return Math.max(mSelectedPosition, 0);
	}

	/**
	 * 选中 position 并让它取得焦点；子view尚未创建时，创建后再取得焦点。
	 * 滚动总是直接跳到位，smoothScroll 不起作用。
	 */
	public void setSelection(int position, boolean smoothScroll) {
		mSelectedPosition = position;
		if (mAdapter != null) {
			mAdapter.setSelectPos(position);
		}
		View child = getChild(position);
		if (child != null) {
			child.setFocusable(true);
			child.requestFocus();
		}
	}

	/** 回到列表开头：选中位置归零并滚回最左 */
	public void initSelectData() {
		mSelectedPosition = 0;
		scrollTo(0, 0);
	}

	/** 在列表中按上键时，焦点交给 view */
	public void setNextFocusUp(View view) {
		mNextFocusUpView = view;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
				&& mNextFocusUpView != null && hasFocus()) {
			mNextFocusUpView.requestFocus();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void requestFill() {
		if (!mFillPending) {
			mFillPending = true;
			post(mFillRunnable);
		}
	}

	/**
	 * 按适配器重建子view，已有的子view作为 convertView 复用；
	 * 新加入的选中项在加入后取得焦点（适配器在 getView 中对它的请求发生在加入之前）。
	 */
	private void fillChildren() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = getChild(i);
			View child = mAdapter.getView(i, convertView, this);
			child.setFocusable(true);
			if (child != convertView) {
				if (convertView != null) {
					removeViewAt(i);
				}
				addView(child, i);
				if (i == mAdapter.getSelectPos()) {
					child.requestFocus();
				}
			}
		}
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		int position = indexOfChild(child);
		if (position >= 0) {
			mSelectedPosition = position;
			if (mAdapter != null) {
				mAdapter.setSelectPos(position);
				mAdapter.setListViewHasFocues(true);
			}
			scrollToChild(child);
		}
	}

	private void scrollToChild(View child) {
		if (getWidth() <= 0) {
			return;
		}
		int scrollX = getScrollX();
		int left = child.getLeft() - mScrollPadding;
		int right = child.getRight() + mScrollPadding;
		if (left < scrollX) {
			scrollX = left;
		} else if (right > scrollX + getWidth()) {
			scrollX = right - getWidth();
		}
		int contentRight = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() + getPaddingRight() : 0;
		scrollX = Math.min(scrollX, Math.max(contentRight - getWidth(), 0));
		scrollTo(Math.max(scrollX, 0), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, unspecified, heightMeasureSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		View focused = getFocusedChild();
		if (focused != null) {
			scrollToChild(focused);
		}
	}
}
