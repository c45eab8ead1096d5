/*
 * Shows the category list as a horizontal row of CategoryItemView tiles, one per AppSet from
 * AppManager, and opens GameCategoryListActivity for the clicked tile. updateContent resizes the
 * row to the set count through prepareCategoryItem and then fills each tile in order. Tile images
 * come from ThumbnailManager, either right away or later through mGetCategoryLogoListener, which
 * matches replies to tiles by image URL. Set tags whose image failed are kept in mImgGetFailedSet
 * and retried when that tile next gains focus. Focus changes drive the tile scale animations, and
 * left or right at either end of the row hands control to the neighbouring page.
 */
package com.tencent.tvgamehall.hall.ui.pages.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.data.AppSet;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.GameCategoryListActivity;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.widget.CustomOrderLinearLayout;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends PageBaseFragment {
		private static final String TAG = CategoryFragment.class.getSimpleName();
		private CategoryPageLayout mRootView;
		private HorizontalScrollView mHScrollView;
		private CustomOrderLinearLayout mCategoryListContainer;
		/**
		 * Tile that currently shows the click highlight; the border moves to each newly clicked
		 * tile.
		 */
		private CategoryItemView mLastClickedView;
		/**
		 * Set tags of tiles whose thumbnail request reported failure, which
		 * checkCategoryItemForegroundImage looks up to retry. Entries are only ever added, so a
		 * tag can appear more than once.
		 */
		private ArrayList<String> mImgGetFailedSet = new ArrayList<String>();
		/**
		 * Moves the highlight to the clicked tile, reports its set tag and its position in the
		 * row, then opens the category list screen with the set tag under key_category_name. The
		 * tile's tag must be an AppSet, as setCategoryItemContent stores it.
		 */
		private View.OnClickListener mCategoryItemOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						if (mLastClickedView != null) {
								mLastClickedView.showSelectedBorder(false);
						}
						mLastClickedView = (CategoryItemView) v;
						mLastClickedView.showSelectedBorder(true);
						AppSet tag = (AppSet) v.getTag();
						int index = mCategoryListContainer.indexOfChild(v);
						TvLog.log(TAG, "mCategoryItemOnClickListener index = " + index + "    tag.getSetTag() = " + tag.getSetTag(), false);
						TLogReporter.reportTvAdert("NULL", "NULL", tag.getSetTag(), "" + index, "NULL", "NULL");
						Intent intent = new Intent(getActivity(), GameCategoryListActivity.class);
						intent.putExtra("key_category_name", tag.getSetTag());
						startActivity(intent);
				}
		};

		/**
		 * Gaining focus plays the grow animation. Losing focus plays the shrink animation only
		 * while the fragment is visible; otherwise the animation is just cleared, so a hidden page
		 * keeps no scaled tile.
		 */
		private View.OnFocusChangeListener mCategoryItemFocusChangeListener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
								// Refocusing the item that is already selected does not retry
								// its image.
								if (mCategoryListContainer.getCurrentSelectedView() != v) {
										checkCategoryItemForegroundImage((CategoryItemView) v);
										// Recording the tile as selected is what stops the check
										// above from retrying its image on the next refocus.
										mCategoryListContainer.setCurrentSelectedView(v);
								}
								startCategoryItemFocusedAnimation((CategoryItemView) v);
						} else {
								if (isVisible()) {
										startCategoryItemLoseFocusAnimation((CategoryItemView) v);
								} else {
										v.clearAnimation();
								}
						}
				}
		};
		/**
		 * Called when a requested image arrives. The reply carries no tile, so every tile is
		 * scanned, and each one whose AppSet image URL equals url gets the bitmap, or on failure
		 * has its set tag recorded for retry. Several tiles sharing one URL are all handled.
		 */
		private OnGetBitmapListener mGetCategoryLogoListener = new OnGetBitmapListener() {
				@Override
				public void onGetThumbnail(int seq, boolean success, String url, Bitmap thumbnail) {
						final int len = mCategoryListContainer.getChildCount();
						for (int i = 0; i < len; i++) {
								CategoryItemView itemView = (CategoryItemView) mCategoryListContainer.getChildAt(i);

								Object tag = itemView.getTag();
								if (tag == null || !(tag instanceof AppSet)) {
										continue;
								}
								AppSet tagInfo = (AppSet) tag;

								//防止crash
								if (!CategoryFragment.this.isAdded() || CategoryFragment.this.isDetached()) {
										// Stops before getResources is reached on a fragment that
										// is no longer attached.
										return;
								}
								// A null url matches no tile.
								if ((url != null && url.equals(tagInfo.getImgUrl()))) {
										if (success) {
												setCategoryItemForegroundImage(itemView, thumbnail);
										} else {
												TvLog.log(TAG, "onGetThumbnail false tag=" + tagInfo.getSetTag(), false);
												mImgGetFailedSet.add(tagInfo.getSetTag());
										}
								}
						}
				}
		};

		/**
		 * Inflates the page layout without attaching it to the container; onCreateView returns it.
		 */
		private View initUI(LayoutInflater inflater, ViewGroup container) {
				mRootView = (CategoryPageLayout) inflater.inflate(R.layout.fragment_game_category, container, false);
				mHScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.category_list_hs);
				mCategoryListContainer = (CustomOrderLinearLayout) mRootView.findViewById(R.id.category_list_container);
				return mRootView;
		}

		/**
		 * Creates a tile with the default background color and placeholder image, wired to the
		 * shared focus and click listeners. The caller adds it to the row.
		 */
		private CategoryItemView addCategoryItemView(LayoutInflater inflater) {
				CategoryItemView itemView = (CategoryItemView) inflater.inflate(R.layout.category_item, null, false);
				itemView.setItemBackgroundColor(getResources().getColor(R.color.category_default_bgcolor));
				itemView.setForegroundDrawable(getResources().getDrawable(R.drawable.ic_category_default));
				itemView.setOnFocusChangeListener(mCategoryItemFocusChangeListener);
				itemView.setOnClickListener(mCategoryItemOnClickListener);
				return itemView;
		}

		/**
		 * FIT_XY stretches the downloaded image to fill the tile's image area, replacing the
		 * placeholder's scale type.
		 */
		private void setCategoryItemForegroundImage(CategoryItemView itemView, Bitmap bmp) {
				itemView.setForegroundViewScaleType(ImageView.ScaleType.FIT_XY);
				itemView.setForegroundDrawable(new BitmapDrawable(getResources(), bmp));
		}

		/**
		 * getThumbnail returns a bitmap when one is available now. Otherwise nothing is set here,
		 * and the image may arrive later through mGetCategoryLogoListener.
		 */
		private void setCategoryItemForegroundImage(CategoryItemView itemView, AppSet appset) {
				TvLog.log(TAG, "setCategoryItemForegroundImage appset.getImgUrl() = " + appset.getImgUrl(), false);
				Bitmap thumbnail = ThumbnailManager.getThumbnail(appset.getImgUrl(), mGetCategoryLogoListener);
				if (thumbnail != null) {
						setCategoryItemForegroundImage(itemView, thumbnail);
				}
		}

		/**
		 * A background color of 0 keeps the tile's current background, so a reused tile keeps the
		 * color it had before. The AppSet is stored as the view tag, which the click, focus and
		 * thumbnail listeners read back.
		 */
		private void setCategoryItemContent(CategoryItemView itemView, AppSet appset) {
				final int bgColor = appset.getBgColor();
				if (bgColor != 0) {
						itemView.setItemBackgroundColor(bgColor);
				}
				setCategoryItemForegroundImage(itemView, appset);
				itemView.setCategoryName(appset.getSetTag());
				itemView.setTag(appset);
		}

		private void startCategoryItemFocusedAnimation(CategoryItemView framelayout) {
				framelayout.startFocusedAnimation();
		}

		private void startCategoryItemLoseFocusAnimation(CategoryItemView framelayout) {
				framelayout.startLoseFocusAnimation();
		}

		/**
		 * The root view is inflated only once and kept across view recreations, so later calls
		 * reuse it with its tiles. The page tab view is looked up again each time so that the up
		 * key can move focus to it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				TvLog.log(TAG, "onCreateView ", false);
				if (mRootView == null) {
						initUI(inflater, container);
				}
				mRootView.setPageTableView(getActivity().findViewById(getCurrentPageTabId()));
				updateContent();
				return mRootView;
		}

		/**
		 * When hidden, the selected tile's animation and border are cleared and focus leaves the
		 * row. When shown again, the tab view link is refreshed.
		 */
		@Override
		public void onHiddenChanged(boolean hidden) {
				super.onHiddenChanged(hidden);
				if (hidden) {
						if (mCategoryListContainer != null) {
								View v = mCategoryListContainer.getCurrentSelectedView();
								if (v != null) {
										v.clearAnimation();
								}
								mCategoryListContainer.clearFocus();
						}
				} else {
						if (mRootView != null && getActivity() != null) {
								mRootView.setPageTableView(getActivity().findViewById(getCurrentPageTabId()));
						}
				}
		}

		/**
		 * Scrolls the row back to its start and resets the container's remembered focus position;
		 * does nothing before the view exists.
		 */
		@Override
		public void scrollToHead() {
				if (mHScrollView != null) {
						mHScrollView.scrollTo(0, 0);
						mCategoryListContainer.clearFocusPosition();
				}
		}

		/**
		 * Position code 0 restores the last focused tile, 1 picks the first tile and 2 the last;
		 * any other code uses the first. An out-of-range result, such as -1 for code 2 on an empty
		 * row, falls back to 0, and on an empty row getChildAt(0) is null, so no focus is
		 * requested.
		 */
		@Override
		public void requestFocus(int focusPosition) {
			TvLog.log(TAG, "requestFocus focusPosition=" + focusPosition, false);
			if (mCategoryListContainer != null) {
				int requestPos = 0;
				switch (focusPosition) {
					case 0:
						requestPos = mCategoryListContainer.getLastFocusedPosition();
						break;
					case 1:
						requestPos = 0;
						break;
					case 2:
                        requestPos = mCategoryListContainer.getChildCount() - 1;
					default:
						break;
				}
		        if (requestPos < 0 || requestPos >= mCategoryListContainer.getChildCount()) {
		            requestPos = 0;
                }
				View v = mCategoryListContainer.getChildAt(requestPos);
				if (v != null) {
					v.requestFocus();
				}
			} else {
				// Before the view exists, the base class handles the request.
				super.requestFocus(focusPosition);
			}
		}

		@Override
		public void setCurrentPageTabViewId(int viewId) {
				super.setCurrentPageTabViewId(viewId);
		}

		/**
		 * Left on the first tile and right on the last tile switch pages and consume the key.
		 * Every other key, and any key while the row lacks focus, goes to the base class.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && mCategoryListContainer != null) {
				int count = mCategoryListContainer.getChildCount();
				View focusView = mCategoryListContainer.getFocusedChild();
				if (focusView != null && count > 0 && mCategoryListContainer.hasFocus()) {
					if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
							&& (focusView == mCategoryListContainer.getChildAt(0))) {
						toPrevFragment();
					} else if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
							&& (focusView == mCategoryListContainer.getChildAt(count - 1))) {
						toNextFragment();
					} else {
						return super.dispatchKeyEvent(event);
					}
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}
			} else {
				return super.dispatchKeyEvent(event);
			}
		}

		/**
		 * Appends one tile sized from the item width dimension and calcCategoryItemHeight. Every
		 * tile gets a right margin; only the first tile of an empty row also gets a left margin.
		 */
		private void addNewCategoryItemView() {

				final int itemW = getResources().getDimensionPixelSize(R.dimen.category_item_width);
				final int itemH = calcCategoryItemHeight();

				final int itemRMg = getResources().getDimensionPixelSize(R.dimen.category_item_margin_right);
				final int itemLMg = (int) getResources().getDimension(R.dimen.category_first_item_margin_left);

				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				CategoryItemView itemView = addCategoryItemView(inflater);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemW, itemH);
				params.rightMargin = itemRMg;
				if (mCategoryListContainer.getChildCount() == 0) {
						params.leftMargin = itemLMg;
				}

				mCategoryListContainer.addView(itemView, params);

		}

		/**
		 * 增删分类列表item, 使其数量与分类数量一致
		 *
		 * @param count 现有item数量
		 * @param size 分类数量
		 */

		private void prepareCategoryItem(int count, int size) {
				// For example, 3 tiles and 5 sets give delta 2, so two tiles are added. 5 tiles
				// and 3 sets give delta -2, so removeViews(3, 2) drops the last two and the first
				// three are kept for reuse.
				final int delta = size - count;
				TvLog.log(TAG, "prepareCategoryItem delta=" + delta, false);
				if (delta > 0) {
						for (int i = 0; i < delta; i++) {
								addNewCategoryItemView();
						}
				} else if (delta < 0) {
						mCategoryListContainer.removeViews(count + delta, Math.abs(delta));
				}
		}

		/**
		 * A missing or empty set list logs an error and leaves the tiles as they are. Otherwise
		 * the row is first resized so that child i exists for each set i, then every tile is
		 * refilled, which also requests every image again.
		 */
		@Override
		public void updateContent() {
				final List<AppSet> appsets = AppManager.getInstance().getAppSets();
				if (appsets == null || appsets.size() == 0) {
						TvLog.logErr(TAG, "updateContent appSets == null", true);
				} else if (mCategoryListContainer != null) {
						final int appSetSize = appsets.size();
						final int childCount = mCategoryListContainer.getChildCount();
						prepareCategoryItem(childCount, appSetSize);
						for (int i = 0; i < appSetSize; i++) {
								AppSet appset = appsets.get(i);
								CategoryItemView itemView = (CategoryItemView) mCategoryListContainer.getChildAt(i);
								setCategoryItemContent(itemView, appset);
						}
				}

		}

		/**
		 * Tile height is the image height plus the text height plus the text's top margin; for
		 * instance, 200, 40 and 10 pixels give 250.
		 */
		private int calcCategoryItemHeight() {
				final int w = getResources().getDimensionPixelSize(R.dimen.category_item_image_height);
				final int textH = getResources().getDimensionPixelSize(R.dimen.category_item_text_height);
				final int marginTop = getResources().getDimensionPixelSize(R.dimen.category_item_text_margin_top);
				final int h = w + textH + marginTop;
				return h;
		}

		/**
		 * Retries the image only for a tile whose set tag is in the failed list; tiles that never
		 * failed are left as they are.
		 */
		private void checkCategoryItemForegroundImage(CategoryItemView view) {
				final Object tag = view.getTag();
				if (tag != null) {
						final AppSet tagInfo = (AppSet) tag;
						if (mImgGetFailedSet.contains(tagInfo.getSetTag())) {
								setCategoryItemForegroundImage(view, tagInfo);
						}
				}
		}
}
