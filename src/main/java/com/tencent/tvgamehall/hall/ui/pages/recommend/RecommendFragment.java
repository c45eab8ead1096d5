/*
 * Builds the recommendation page from AppManager's recommend list. addChild gets or reuses one
 * item view per entry through ItemFactory, and tryAttachView packs the views into columns in a
 * 1730x530 design space, then scales them to screen pixels with pixScale. The shared rectangle
 * field holds the free space of the column being filled between tryAttachView calls and is reset
 * after each rebuild. Items report selection and D-pad moves back through the fragment callback.
 * That callback tracks the current, previous, first and final items as soft references, and moves
 * focus to the page tab, to adjacent pages or to the neighbour found by exact 20-unit gaps. It
 * also swaps the page background to the selected entry's image once its bitmap is available.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.hall.util.Rectangle;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.thumbnail.BigBitmapCacheManager;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends PageBaseFragment {
    private static final String TAG = "RecommendFragment";
    RelativeLayout backgroudLayout = null;
    /**
     * Only left and top are read; they are added to each item's design position before scaling, so
     * the grid starts 95 units in and 228 units down.
     */
    private final Rect FINAL_RECT = new Rect(95, 228, 95, 150);
    private final int FINAL_WIDTH = 1730;
    private final int FINAL_HEIGHT = 530;
    private final int FINAL_PADDING_20 = 20;
    private final int FINAL_PADDING_15 = 15;
    /**
     * Set on the first pixScale call and kept for the fragment's life; null means the display has
     * not been measured yet.
     */
    private Float scale = null;
    private float density = 1.0f;
    /**
     * Free area of the column currently being filled, in design units; null until the first item
     * of a rebuild is attached.
     */
    private Rectangle rectangle = null;
    private int width;
    private int height;

    /**
     * First item attached in the latest rebuild; the focus target for positions 0 and 1 when no
     * earlier selection survives.
     */
    SoftReference<RecommendItemBase> firstSelectedItem = null;
    SoftReference<RecommendItemBase> curSelectedItem = null;
    /**
     * Item that was selected before the current one, or the one being left; requestFocus and
     * hasItem prefer it so focus returns where the user left.
     */
    SoftReference<RecommendItemBase> lastSelectedItem = null;
    /**
     * Last item attached in the latest rebuild; the fallback focus target for position 2.
     */
    SoftReference<RecommendItemBase> lastItem = null;
    /**
     * Old item views, held only while addChild runs so ItemFactory can reuse them, and set back to
     * null afterwards.
     */
    List<RecommendItemBase> childCache = null;
    private View currentTabView;
    boolean firstSettingOffet = true;

    /**
     * 按屏幕高度相对1080缩放像素值
     */
    private int pixScale(int in) {
        // The display is measured once; later calls reuse the cached scale and density.
        if (scale == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int h = dm.heightPixels;
            density = dm.density;
            // Heights 1001 to 1159 count as exactly 1080, so a 1152-line screen gets scale 1.0 and
            // no rounding.
            if ((h < 1160) && (h > 1000)) {// 高度接近1080的屏幕按1080处理
                scale = 1.0f;
            } else {
                scale = (h * 1.0f / 1080);
            }
            TvLog.log(TAG, "scale:" + scale + " dp:" + (h / density), true);
        }
        // scale is a Float and is unboxed for this comparison; it is non-null here because the
        // branch above always assigns it.
        if (scale == 1.0f) {
            return in; // 1080不用计算大小
        } else {
            // Rounds half up: on a 720-line screen scale is 0.6667, so 1730 becomes (int)(1153.3 +
            // 0.5) = 1153.
            return (int) (scale * in + 0.5);
        }
    }

    public RecommendFragment() {
        super();
    }

    private void init() {
        TvLog.log(TAG, "init", false);
        width = FINAL_WIDTH;
        height = FINAL_HEIGHT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TvLog.log(TAG, "onCreateView", false);
        // Must run before addChild, because tryAttachView reads height for every new column.
        init();
        // The tab view is cached for the D-pad-up handler in toDirection.
        currentTabView = getActivity().findViewById(getCurrentPageTabId());
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        backgroudLayout = (RelativeLayout) view.findViewById(R.id.view_parent);
        // The container itself never takes focus, so D-pad focus lands only on the items.
        backgroudLayout.setFocusable(false);
        addChild();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void addChild() {
        TvLog.log(TAG, "addChild", false);
        // A null or empty list leaves the current children in place and only logs.
        List<RecommendInfo> list = AppManager.getInstance().getRecommendInfos();
        if ((list != null) && (list.size() > 0)) {
            // hasItem locks the same layout while it walks the children, so it never scans a
            // half-rebuilt list.
            synchronized (backgroudLayout) {
                TvLog.log(TAG, "addChild begin:" + list.size(), false);
                int childCount = backgroudLayout.getChildCount();
                // Existing children are copied out before removal so ItemFactory can hand them
                // back instead of inflating new views.
                if (childCount > 0) {
                    childCache = new ArrayList<RecommendItemBase>();
                    for (int i = 0; i < childCount; ++i) {
                        childCache.add((RecommendItemBase) backgroudLayout.getChildAt(i));
                    }
                    // 由于布局变化，有可能导致焦点丢失，所以在这里强制调整一下焦点
                    Activity v = getActivity();
                    // Focus is moved only while this activity's window has focus, and only to the
                    // page tab, so that it is off the items before they are removed.
                    if ((v != null) && v.hasWindowFocus()) {
                        View view = v.findViewById(getCurrentPageTabId());
                        if (view != null) {
                            view.requestFocus();
                        }
                    }
                    backgroudLayout.removeAllViews();
                }
                // Cleared so the first item attached in this pass becomes the new default focus
                // target.
                firstSelectedItem = null;
                int i = 0;
                for (RecommendInfo info : list) {
                    TvLog.log(TAG, "addChild viewMode:" + info.viewMode,false);
                    // ItemFactory may return a view from childCache or a new one; a null result
                    // skips the entry entirely, with no layout slot and no index.
                    RecommendItemBase child = new ItemFactory(getActivity()).get(childCache, info);
                    if (child != null) {
                        child.updateData(info);
                        child.setTag(info);
                        child.setFragment(fragment);
                        tryAttachView(child, info);
                        if (firstSelectedItem == null || firstSelectedItem.get() == null) {
                            firstSelectedItem = new SoftReference<RecommendItemBase>(child);
                        }
                        // Only attached entries are numbered, so locations stay 0, 1, 2… even when
                        // ItemFactory skips some entries.
                        info.location = (i++);
                        lastItem = new SoftReference<RecommendItemBase>(child);
                    } else {
                        TvLog.log(TAG, "addChild viewMode:" + info.viewMode + " ItemFactory get view null", false);
                    }
                }
                // The next rebuild's first tryAttachView then opens a fresh column at the origin.
                rectangle = null;
                firstSettingOffet = true;
                childCache = null;
            }
        } else {
            TvLog.log(TAG, "addChild null" + null, false);
        }
    }

    /**
     * Packs items into columns: each column is as wide as the item that opened it and 530 units
     * tall. A child that exceeds the remaining width or height opens a new column 20 units to the
     * right. Returns true in every case.
     */
    private boolean tryAttachView(RecommendItemBase child, RecommendInfo info) {
        if ((child != null) && (info != null)) {
            // The first column takes the first child's width and the full design height.
            if (rectangle == null) {
                rectangle = new Rectangle(0, 0, child._width, height);

                // Only the top item of each column gets a focus-up link, to the page tab.
                child.setNextFocusUpId(getCurrentPageTabId());

            }

            TvLog.log(TAG, "tryAttachView begin Rectangle:" + rectangle.toString(), false);

            // Example: in a 400-wide column, two 400x255 items fill y=0 and y=275, leaving height
            // 0; a third 400x255 item then opens a column at x = 0 + 400 + 20 = 420.
            if ((child._width > rectangle.width) || (child._height > rectangle.height)) {
                rectangle = new Rectangle(rectangle.x + rectangle.width + FINAL_PADDING_20, 0, child._width, height);
                TvLog.log(TAG, "tryAttachView new Rectangle:" + rectangle.toString(), false);

                child.setNextFocusUpId(getCurrentPageTabId());
            }

            // The design-unit rectangle that nearDirection and onDirection compare; it is not the
            // scaled pixel position.
            child.location = new Rectangle(rectangle.x, rectangle.y, child._width, child._height);
            TvLog.log(TAG, "tryAttachView location:" + child.location.toString(), false);

            int w = pixScale(child._width);
            int h = pixScale(child._height);
            int t = pixScale(rectangle.y + FINAL_RECT.top);// t为左上角竖坐标
            int l = pixScale(rectangle.x + FINAL_RECT.left);// l为左上角横坐标
            // Mode 3 items get extra room above, so the view grows upward by the image stroke
            // margin.
            if (info.viewMode == 3) {
                int topOfffet = getResources().getDimensionPixelSize(R.dimen.recommend_item_image_stroke_margin);
                TvLog.log(TAG, "tryAttachView topOfffet:" + topOfffet, false);

                t -= topOfffet;
                h += topOfffet;
            }
            
            // The margin is already in pixels from resources and is not scaled. The view grows by
            // it on every side, so the content stays at its scaled position while room is left for
            // the outline.
            int strokeOffset = getResources().getDimensionPixelSize(R.dimen.recommend_item_stroke_margin);
            TvLog.log(TAG, "tryAttachView strokeOffset:" + strokeOffset, false);

            w += 2 * strokeOffset;
            l -= strokeOffset;
            h += 2 * strokeOffset;
            t -= strokeOffset;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(l, t, 0, 0);
            TvLog.log(TAG, "tryAttachView realview mode:"+info.viewMode+" t:" + t + " l:" + l + " w:" + w + " h:" + h, false);
            child.setLayoutParams(params);
            backgroudLayout.addView(child);

            // A narrower item leaves the rest of the column's width to its right. A full-width
            // item moves the free area below itself. A 20-unit gap is added only while space
            // remains.
            if (child._width < rectangle.width) {
                TvLog.log(TAG, "tryAttachView to right", false);
                rectangle.x += child._width;
                rectangle.width -= child._width;

                if (rectangle.width > 0) {
                    rectangle.x += FINAL_PADDING_20;
                    rectangle.width -= FINAL_PADDING_20;
                }
            } else {
                TvLog.log(TAG, "tryAttachView to down", false);
                rectangle.y += child._height;
                rectangle.height -= child._height;
                if (rectangle.height > 0) {
                    rectangle.y += FINAL_PADDING_20;
                    rectangle.height -= FINAL_PADDING_20;
                }
            }
            TvLog.log(TAG, "tryAttachView end Rectangle:" + rectangle.toString(), false);
        } else {
            TvLog.logErr(TAG, "tryAttachView null", true);
        }
        return true;
    }

    @Override
    public void requestFocus(int focusPosition) {
        TvLog.log(TAG, "requestFocus:" + focusPosition, false);
        if (backgroudLayout != null) {
            // Positions 0 and 1 restore the previous selection or the first item. Position 2
            // restores the previous selection or the last item. Any other value does nothing.
            switch (focusPosition) {
            case 0:
            case 1: {
                View view = null;
                if ((lastSelectedItem != null) && ((view = lastSelectedItem.get()) != null)) {
                    view.requestFocus();
                    TvLog.log(TAG, "lastSelectedItem requestFocus", false);
                } else if ((firstSelectedItem != null) && ((view = firstSelectedItem.get()) != null)) {
                    view.requestFocus();
                    TvLog.log(TAG, "firstSelectedItem requestFocus", false);
                } else {
                    TvLog.logErr(TAG, "requestFocus firstSelectedItem null", false);
                }
            }
                break;
            case 2: {
                View view = null;
                if ((lastSelectedItem != null) && ((view = lastSelectedItem.get()) != null)) {
                    view.requestFocus();
                    TvLog.log(TAG, "lastSelectedItem requestFocus", false);
                } else if ((lastItem != null) && ((view = lastItem.get()) != null)) {
                    view.requestFocus();
                    TvLog.log(TAG, "lastItem requestFocus", false);
                } else {
                    TvLog.logErr(TAG, "requestFocus lastItem null", false);
                }
            }
                break;
            default:
                break;
            }
        } else {
            // Before the view exists, the base page class handles the request.
            super.requestFocus(focusPosition);
        }
    }

    @Override
    public void updateContent() {
        TvLog.log(TAG, "updateContent", false);
        // Rebuilds the items only once onCreateView has created the layout; earlier calls are
        // ignored.
        if (backgroudLayout != null) {
            addChild();
        }
    }

    @Override
    public void onDestroy() {
        int childCount = (backgroudLayout != null) ? backgroudLayout.getChildCount() : 0;
        TvLog.log(TAG, "onDestroy childCount=" + childCount, false);
        // Each item is told the fragment is going away before the base class tears it down.
        for (int i = 0; i < childCount; ++i) {
            RecommendItemBase child = (RecommendItemBase) backgroudLayout.getChildAt(i);
            if (child != null) {
                TvLog.log(TAG, "onDestroy, child=" + child, false);
                child.onFragmentDistory();
            }
        }
        super.onDestroy();
    }

    /**
     * Bitmaps can arrive after the selection has moved, so one is applied only if its URL still
     * matches the image URL of the currently selected item.
     */
    private OnGetBitmapListener onGetBitmapListener = new OnGetBitmapListener() {

        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String thumbnailUrl, Bitmap bmp) {
            TvLog.log(TAG, "onGetThumbnail BackgroundRecorder url:" + thumbnailUrl, false);
            if (bmp != null) {
                RecommendItemBase itemBase = null;
                if (curSelectedItem != null) {
                    itemBase = curSelectedItem.get();
                }
                if (itemBase != null) {
                    // elementType 3 entries use the app's poster URL; elementType 5 entries use
                    // the entry's own optional image URL.
                    if (itemBase.info.elementType == 3) {
                        AppInfo appInfo = AppManager.getInstance().getApp(itemBase.info.elementId);

                        if (appInfo != null) {
                            // This URL must be built exactly as in onItemSelected, or the match
                            // fails and the background never changes.
                            String post = appInfo.getPostImg().replace("$N$", "1");
                            String imageUrl = appInfo.getImgUrlPrefix() + post;
                            if (TextUtils.equals(thumbnailUrl, imageUrl)) {
                                TvLog.log(TAG, "BackgroundRecorder change:" + imageUrl, false);
                                changeBackground(bmp, true);
                            } else {
                                TvLog.log(TAG, "BackgroundRecorder change no:" + imageUrl, false);
                            }
                        } else {
                            TvLog.log(TAG, "BackgroundRecorder change no app = null", false);
                        }
                    } else if (itemBase.info.elementType == 5) {
                        if (TextUtils.equals(thumbnailUrl, itemBase.info.getOptImge())) {
                            TvLog.log(TAG, "BackgroundRecorder change:" + thumbnailUrl, false);
                            changeBackground(bmp, true);
                        } else {
                            TvLog.log(TAG, "BackgroundRecorder change no:" + thumbnailUrl, false);
                        }
                    } else {
                        TvLog.log(TAG, "BackgroundRecorder change no itemBase not game", false);
                    }
                } else {
                    TvLog.log(TAG, "BackgroundRecorder change no itemBase = null", false);
                }
            } else {
                TvLog.log(TAG, "BackgroundRecorder change no bmp = null", false);
            }
        }
    };

    /**
     * Callback handed to every item in addChild; it links item focus to page focus, navigation and
     * background.
     */
    private RecommendItemBase.IFragment fragment = new RecommendItemBase.IFragment() {
        @Override
        public void onItemSelected(RecommendItemBase item, boolean selected) {
            TvLog.log(TAG, "onItemSelected:" + selected, false);
            if ((item != null) && (item.info != null) && selected) {
                RecommendInfo recommendInfo = item.info;
                // The previous current item becomes the restore target for requestFocus and
                // hasItem.
                lastSelectedItem = curSelectedItem;
                curSelectedItem = new SoftReference<RecommendItemBase>(item);
                // Draws the newly selected item above its neighbours, which the zoom animation in
                // items such as RecommendIamgeOut can overlap.
                backgroudLayout.bringChildToFront(item);
                String url = null;
                if (recommendInfo.elementType == 3) {
                    AppInfo appInfo = AppManager.getInstance().getApp(recommendInfo.elementId);
                    if (appInfo != null) {
                        String post = appInfo.getPostImg().replace("$N$", "1");
                        url = appInfo.getImgUrlPrefix() + post;
                    } else {
                        TvLog.log(TAG, "onItemSelected app==null", false);
                    }
                } else if (recommendInfo.elementType == 5) {
                    url = recommendInfo.getOptImge();
                }

                TvLog.log(TAG, "onItemSelected url=" + url, false);
                if (url != null) {
                    // When the cache returns a bitmap it is applied straight away through the same
                    // listener with transID 0. Otherwise the default background shows until the
                    // listener's check accepts a loaded bitmap.
                    Bitmap bitmap = BigBitmapCacheManager.getInstance().getThumbnail(url, onGetBitmapListener);
                    if (bitmap != null) {
                        onGetBitmapListener.onGetThumbnail(0, true, url, bitmap);
                    } else {
                        TvLog.log(TAG, "onItemSelected bitmap==null", false);
                        changeBackground(R.drawable.bg_gamemanager, false);
                    }
                } else {
                    changeBackground(R.drawable.bg_gamemanager, false);
                }
            }
        }

        @Override
        public void toDirection(int keyCode) {
            TvLog.log(TAG, "toDirection:" + keyCode, false);
            // Up leaves the grid for the page tab, looking the tab up again if it was not found in
            // onCreateView.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                lastSelectedItem = curSelectedItem;
                curSelectedItem = null;
                Activity v = getActivity();
                if (currentTabView == null && (v != null)) {
                    currentTabView = v.findViewById(getCurrentPageTabId());
                }
                if (currentTabView != null) {
                    currentTabView.requestFocus();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left and right hand off to the adjacent page; the current item is kept as the
                // restore target either way.
                toPrevFragment();
                lastSelectedItem = curSelectedItem;
                curSelectedItem = null;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                toNextFragment();
                lastSelectedItem = curSelectedItem;
                curSelectedItem = null;
            }
        }

        @Override
        public RecommendItemBase hasItem(RecommendItemBase iItem, int keyCode) {
            TvLog.log(TAG, "hasItem:" + keyCode, false);
            RecommendItemBase item = null;
            if (lastSelectedItem != null) {
                item = lastSelectedItem.get();
                if ((item != null) && (item != iItem)
                        && (onDirection(iItem.location, keyCode, item.location))) {
                    TvLog.log(TAG, "hasItem lastSelectedItem", false);
                    return item;
                }
            }

            // Locks the layout so a concurrent addChild cannot change the children mid-scan.
            synchronized (backgroudLayout) {
                int childCount = backgroudLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    item = (RecommendItemBase) backgroudLayout.getChildAt(i);
                    if ((item != iItem)
                            && (nearDirection(iItem.location, keyCode, item.location))) {
                        TvLog.log(TAG, "hasItem nearDirection", false);
                        return item;
                    }
                }
            }
            return null;
        }

        // Needs an exact 20-unit edge gap plus alignment. Example: from (420,0,400,530) going
        // left, (0,275,400,255) has the right gap but y 275 is neither 0 nor 0, so it fails, while
        // (0,0,400,255) passes.
        boolean nearDirection(Rectangle item, int keyCode, Rectangle to) {
            boolean hasItem = false;
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (((to.y == item.y) || (to.y == 0))
                        && ((to.x + to.width + FINAL_PADDING_20) == item.x)) {
                    hasItem = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (((to.x == item.x) || (to.x + to.width == item.x + item.width))
                        && ((to.y + to.height + FINAL_PADDING_20) == item.y)) {
                    hasItem = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (((to.y == item.y) || (to.y == 0))
                        && ((item.x + item.width + FINAL_PADDING_20) == to.x)) {
                    hasItem = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ((to.x == item.x) && ((item.y + item.height + FINAL_PADDING_20) == to.y)) {
                    hasItem = true;
                }
                break;

            default:
                break;
            }
            return hasItem;
        };

        // Checks only the 20-unit edge gap with no alignment, so any previously selected item in
        // the adjacent column or row qualifies.
        boolean onDirection(Rectangle item, int keyCode, Rectangle to) {
            boolean hasItem = false;
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ((to.x + to.width + FINAL_PADDING_20) == item.x) {
                    hasItem = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if ((to.y + to.height + FINAL_PADDING_20) == item.y) {
                    hasItem = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ((item.x + item.width + FINAL_PADDING_20) == to.x) {
                    hasItem = true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ((item.y + item.height + FINAL_PADDING_20) == to.y) {
                    hasItem = true;
                }
                break;

            default:
                break;
            }
            return hasItem;
        };
    };
}
