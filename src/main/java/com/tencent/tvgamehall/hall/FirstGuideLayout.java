/*
 * Builds a full-screen first-run guide as a pager of five image pages, picking night or day
 * artwork by the hour, drawing a QR code on the third page and later a round user avatar on the
 * last. preLoadViewData must run first to inflate the pages into mListViews; show then starts the
 * hint animation and wraps those pages in an adapter whose first page depends on the mode. Touches
 * and the D-pad move forward or back, except on the QR page and the page after it, which ignore
 * these inputs; setNextPage is public, so the caller can move on from them. Running past the last
 * page or pressing back ends the guide through ViewCallBack.onFlipFinish.
 */
package com.tencent.tvgamehall.hall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.qr.QrHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.CircleImageView;
import com.tencent.tvgamehall.hall.widget.DirectionalViewPager;
import com.tencent.tvgamehall.hall.widget.PagerAdapter;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.login.TvForegroundLoginHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ViewConstructor")
public class FirstGuideLayout extends RelativeLayout {
    String TAG = "FirstGuideLayout";

    /**
     * Modes for show(): the adapter starts at page 0, 2 or 3 of the five pages for FULL, CONNECT
     * and any other value.
     */
    public final static int SHOW_FULL = 0;
    public final static int SHOW_CONNECT = 1;
    public final static int SHOW_LOGIN = 2;

    private ViewCallBack mViewCallBackListener;
    private RelativeLayout layoutGuide;
    private DirectionalViewPager viewPagerGuideToast;
    private ImageView imageViewGuideFull;
    private MyPagerAdapter mMyPagerAdapter;
    private View mCurrentView;
    public List<View> mListViews;
    private Context mContext;
    /**
     * One background per guide page, so the array length sets how many pages preLoadViewData
     * builds; the night array must keep the same length and order.
     */
    private int[] resIddayTimeArray = {
            R.drawable.img_guide_1,
            R.drawable.img_guide_2,
            R.drawable.img_guide_3,
            R.drawable.img_guide_4,
            R.drawable.img_guide_5
    };
    private int[] resIdNightArray = {
            R.drawable.image_guide_night_1,
            R.drawable.image_guide_night_2,
            R.drawable.image_guide_night_3,
            R.drawable.image_guide_night_4,
            R.drawable.image_guide_night_5
    };
    /**
     * preLoadViewData scales this rect in place, so a second call starts from the already scaled
     * values.
     */
    private Rect mQrcodeRect = new Rect(360, -10, 310, 225);//二维码相对引导图四边的边距
    /**
     * Avatar size and margins in pixels; loadUserIconBitmap overwrites them in place for some
     * screen heights.
     */
    private int headImgWidthHeight = 100;
    private int headImgLeftMargin = 590;
    private int headImgTopMargin = 70;
    /**
     * The margins above are pixels at this density; preLoadViewData multiplies them by the real
     * density divided by 1.5.
     */
    private float DesignDensity = 1.5f;
    /**
     * Set only by show(), then read by the adapter constructor, both input handlers, setNextPage
     * and the hint visibility check.
     */
    private int showWhat = SHOW_FULL;
    private boolean isNight = false;

    public FirstGuideLayout(Context context, ViewCallBack listener) {
        super(context);
        mContext = context;
        mViewCallBackListener = listener;
        inflate(getContext(), R.layout.view_first_guide, this);
        initUI();
    }

    private void initUI() {
        layoutGuide = (RelativeLayout) findViewById(R.id.layout_guide_bg);
        viewPagerGuideToast = (DirectionalViewPager) findViewById(R.id.viewPager_guide_toast);
        imageViewGuideFull = (ImageView) findViewById(R.id.imageView_guide_animation);
        // Set here so show() can cast the background to AnimationDrawable and start it.
        imageViewGuideFull.setBackgroundResource(R.anim.frame_animation_click_down);
    }

    /**
     * Needs preLoadViewData first, because the adapter copies pages out of mListViews. A new
     * adapter is built on every call, so the visible slice of pages follows the new mode.
     */
    public void show(int showWhat) {
        this.showWhat = showWhat;
        //启动动画
        AnimationDrawable anim = (AnimationDrawable) imageViewGuideFull.getBackground();
        anim.start();

        mMyPagerAdapter = new MyPagerAdapter();
        viewPagerGuideToast.setAdapter(mMyPagerAdapter);
        checkArrayImageViewVisible();
    }

    private boolean isNight() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        Log.d(TAG, "hour=" + hour);
        // Hours 19 to 23 and 0 to 6 count as night: 6:59 gives night, 7:00 gives day, 19:00 gives
        // night again.
        if (hour >= 19 || hour <= 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inflates all guide pages once; the adapter and loadUserIconBitmap later reuse these same
     * view objects instead of inflating new ones.
     */
    public void preLoadViewData() {
        isNight = isNight();
        if (isNight) {
            layoutGuide.setBackgroundResource(R.drawable.bg_guide_night);
        }
        mListViews = new ArrayList<View>();
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);

        int[] resIdArray = isNight ? resIdNightArray : resIddayTimeArray;
        int size = resIdArray.length;
        for (int i = 0; i < size; i++) {
            LinearLayout mRelativeLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.view_guide_toast_message, null);
            LinearLayout guideToastLayout = (LinearLayout) mRelativeLayout.findViewById(R.id.guide_toast_layout);
            guideToastLayout.setBackgroundResource(resIdArray[i]);

            //生成二维码
            if (i == 2) {
                // Example: a 1080-pixel-high screen at density 1.5 gives density_dp 720 and
                // density_offset 1.0.
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                float density_offset = dm.density / DesignDensity;
                int density_dp = (int) (dm.heightPixels / dm.density);
                // Screens over 900 dp double the margins and 601 to 849 dp multiply them by 1.33;
                // with 720 dp, left 360 becomes 478. Heights from 850 to 900 keep the base values.
                if (density_dp > 900) {
                    mQrcodeRect.left = 2 * mQrcodeRect.left;
                    mQrcodeRect.top = 2 * mQrcodeRect.top;
                    mQrcodeRect.right = 2 * mQrcodeRect.right;
                    mQrcodeRect.bottom = 2 * mQrcodeRect.bottom;
                }
                if (density_dp > 600 && density_dp < 850) {
                    mQrcodeRect.left = (int) (1.33 * mQrcodeRect.left);
                    mQrcodeRect.top = (int) (1.33 * mQrcodeRect.top);
                    mQrcodeRect.right = (int) (1.33 * mQrcodeRect.right);
                    mQrcodeRect.bottom = (int) (1.33 * mQrcodeRect.bottom);
                }
                Util.log(TAG, ("guideToastLayout.getWidth()=" + guideToastLayout.getWidth()), true);
                int guideLayoutWidth = getResources().getDimensionPixelOffset(R.dimen.home_guide_image_width);
                int guideLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.home_guide_image_height);
                float left = density_offset * (mQrcodeRect.left);
                float right = density_offset * (mQrcodeRect.right);
                float top = density_offset * (mQrcodeRect.top);
                float bottom = density_offset * (mQrcodeRect.bottom);
                // The QR size is what is left of the guide image after both side margins; the
                // right and bottom gaps follow from width and height, so only left and top margins
                // are set.
                int width = (int) (guideLayoutWidth - left - right);
                int height = (int) (guideLayoutHeight - top - bottom);
                ImageView imageViewQrcode = (ImageView) mRelativeLayout.findViewById(R.id.imageView_qrcode);
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) imageViewQrcode.getLayoutParams();
                mLayoutParams.width = width;
                mLayoutParams.height = height;
                mLayoutParams.leftMargin = (int) left;
                mLayoutParams.topMargin = (int) top;
                // The image is loaded through QrHelper with a Handler bound to the calling
                // thread's looper.
                QrHelper.loadQRImageToImageView(QrHelper.generateQrContent(-1, true), new Handler(), imageViewQrcode);
            }

            mListViews.add(mRelativeLayout);
        }
    }

    @Override   //如果dispatchKeyEvent 拦截事件，这个方法就不会调用。
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Util.ShowToast(getContext(), "keyCode=" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On release, a blocked page swallows the tap; otherwise the tap finishes the guide on the
        // last page or turns to the next one.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (showWhat == SHOW_FULL) {
                // Positions 2 and 3 in FULL mode, 0 and 1 in CONNECT mode and 0 in LOGIN mode are
                // all the QR page and the page after it, since the adapter drops the first 0, 2 or
                // 3 pages.
                if (viewPagerGuideToast.getCurrentItem() == 2 || viewPagerGuideToast.getCurrentItem() == 3) {
                    return true;
                }
            } else if (showWhat == SHOW_CONNECT) {
                if (viewPagerGuideToast.getCurrentItem() == 0 || viewPagerGuideToast.getCurrentItem() == 1) {
                    return true;
                }
            } else {
                if (viewPagerGuideToast.getCurrentItem() == 0) {
                    return true;
                }
            }

            if (viewPagerGuideToast.getCurrentItem() == mMyPagerAdapter.getCount() - 1) {
                mViewCallBackListener.onFlipFinish(true);
                return true;
            } else {
                setNextPage();
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Only other actions, such as ACTION_DOWN, reach the children.
        return super.dispatchTouchEvent(ev);
    }

    //拦截KeyDown事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (showWhat == SHOW_FULL) {
                    if (viewPagerGuideToast.getCurrentItem() == 2 || viewPagerGuideToast.getCurrentItem() == 3) {
                        return true;
                    }
                } else if (showWhat == SHOW_CONNECT) {
                    if (viewPagerGuideToast.getCurrentItem() == 0 || viewPagerGuideToast.getCurrentItem() == 1) {
                        return true;
                    }
                } else {
                    if (viewPagerGuideToast.getCurrentItem() == 0) {
                        return true;
                    }
                }
                // Same end-of-pages rule as in setNextPage, checked here before calling it.
                if (viewPagerGuideToast.getCurrentItem() == mMyPagerAdapter.getCount() - 1) {
                    mViewCallBackListener.onFlipFinish(true);

                } else {
                    setNextPage();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (showWhat == SHOW_FULL) {
                    if (viewPagerGuideToast.getCurrentItem() == 2 || viewPagerGuideToast.getCurrentItem() == 3) {
                        return true;
                    }
                } else if (showWhat == SHOW_CONNECT) {
                    if (viewPagerGuideToast.getCurrentItem() == 0 || viewPagerGuideToast.getCurrentItem() == 1) {
                        return true;
                    }
                } else {
                    // In LOGIN mode up is also blocked at position 1, so the first shown page
                    // cannot be reached again by going back.
                    if (viewPagerGuideToast.getCurrentItem() == 0 || viewPagerGuideToast.getCurrentItem() == 1) {
                        return true;
                    }
                }
                // Position 0 is excluded in every mode by the checks above, so the index here
                // never goes below 0.
                viewPagerGuideToast.setCurrentItem(viewPagerGuideToast.getCurrentItem() - 1, true);
                checkArrayImageViewVisible();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back ends the guide with false, telling the listener it was left rather than
                // completed.
                mViewCallBackListener.onFlipFinish(false);
            }
        }
        // Every key event is consumed, whatever its action or key code.
        return true;
    }


    /**
     * Shows only the tail of mListViews that the current mode asks for, so adapter positions are
     * offsets from start_index, not indexes into mListViews.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<View> mShowListViews = new ArrayList<View>();

        public MyPagerAdapter() {
            //按showWhat决定从第几页开始显示引导页

            int start_index;
            if (showWhat == SHOW_FULL) {
                start_index = 0;
            } else if (showWhat == SHOW_CONNECT) {
                start_index = 2;
            } else {
                start_index = 3;
            }
            int size = mListViews.size();
            // With five pages this gives 5, 3 and 2 pages for FULL, CONNECT and LOGIN.
            for (int i = start_index; i < size; i++) {
                mShowListViews.add(mListViews.get(i));
            }
            Log.d("View", "start_index=" + start_index + ",mShowListViews=" + mShowListViews.size());
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {//销毁arg1位置的界面
            ((DirectionalViewPager) arg0).removeView(mShowListViews.get(arg1));
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Keeps the page the pager reports as primary in the outer class field.
            mCurrentView = (View) object;
        }

        @Override
        public int getCount() {
            return mShowListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            Log.d(TAG, "instantiateItem arg0=" + arg0 + ",arg=" + arg1 + ",view=" + mShowListViews.get(arg1));

            ((DirectionalViewPager) arg0).addView(mShowListViews.get(arg1), 0);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return mShowListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            int index = super.getItemPosition(object);
            return index;
        }
    }

    /**
     * Goes to the next page, or finishes with true when already on the last one, and then
     * refreshes the hint animation.
     */
    public void setNextPage() {
        int currentItem = viewPagerGuideToast.getCurrentItem();
        if (currentItem == mMyPagerAdapter.getCount() - 1) {
            mViewCallBackListener.onFlipFinish(true);
        } else {
            int index = currentItem + 1;
            // In FULL mode with a connection, leaving position 1 jumps to 3 and skips the QR page
            // at 2, because no pairing is needed.
            if (UIConnectionManager.getInstance().getConnectionState() && showWhat == SHOW_FULL && currentItem == 1) {//显示完整界面
                index = currentItem + 2;
            }
            viewPagerGuideToast.setCurrentItem(index, true);
            Util.log(TAG, "setNextPage showWhat=" + showWhat + ",nextItem=" + index + ",currentItem=" + currentItem + ",isLogin=" + TvForegroundLoginHelper.getInstance().isLogined(), true);
            // Only the jump from 1 to 3 starts the login step: a logged-in user triggers an
            // authorization check, otherwise a login starts with false.
            if (showWhat == SHOW_FULL && currentItem == 1 && index == 3) {
                if (TvForegroundLoginHelper.getInstance().isLogined()) {
                    if (mViewCallBackListener != null) {
                        mViewCallBackListener.onRequestAuthorizedCheck();
                    }
                } else {
                    TvForegroundLoginHelper.getInstance().login(false);
                }
            }
            checkArrayImageViewVisible();
        }
    }

    /**
     * Hides the tap hint on the same pages that input ignores and shows it everywhere else.
     */
    private void checkArrayImageViewVisible() {
        int nextItem = viewPagerGuideToast.getCurrentItem();
        Util.log(TAG, "showWhat=" + showWhat + ",nextItem=" + nextItem, true);
        if ((showWhat == SHOW_FULL && (nextItem == 2 || nextItem == 3))
                || (showWhat == SHOW_CONNECT && (nextItem == 0 || nextItem == 1))
                || (showWhat == SHOW_LOGIN && nextItem == 0)
                ) {//隐藏界面
            imageViewGuideFull.setVisibility(View.INVISIBLE);
        } else {//显示界面
            imageViewGuideFull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onFlipFinish receives true when the pages ran past the last one and false when back was
     * pressed.
     */
    public interface ViewCallBack {
        void onRequestAuthorizedCheck();

        void onFlipFinish(boolean iInstalled);
    }

    /**
     * Puts the user's avatar, or the default head image when null, into the QR image view of the
     * last page; it needs mListViews filled by preLoadViewData.
     */
    public void loadUserIconBitmap(Bitmap userHeadBitmap) {
        if (userHeadBitmap == null) {
            userHeadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_userhead);
        }
        // The last page reuses the QR image view slot as the avatar holder.
        View mLastView = mListViews.get(mListViews.size() - 1);//最后一步已登录
        LinearLayout guideToastLayout = (LinearLayout) mLastView.findViewById(R.id.guide_toast_layout);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int density_dp = (int) (dm.heightPixels / dm.density);
        // Tiers by height in dp: over 900 keeps 70, 632 to 729 shrinks the avatar to 70 and the
        // top margin to two thirds, 732 to 889 uses a top margin of 60.
        if (density_dp > 900) {
            headImgTopMargin = 70;
        }
        if (density_dp > 631 && density_dp < 730) {
            // Example: a 720 dp screen turns the top margin 70 into 46 and the 100-pixel avatar
            // into 70.
            headImgTopMargin = (int) (headImgTopMargin / 1.5);
            headImgWidthHeight = 70;
        }
        if (density_dp > 731 && density_dp < 890) {

            headImgTopMargin = 60;
        }
        // Centering the page content puts the avatar in the middle horizontally, so only size and
        // top margin are set.
        guideToastLayout.setGravity(Gravity.CENTER);
        ImageView imageViewQrcode = (ImageView) mLastView.findViewById(R.id.imageView_qrcode);
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) imageViewQrcode.getLayoutParams();
        mLayoutParams.width = headImgWidthHeight;
        mLayoutParams.height = headImgWidthHeight;
        mLayoutParams.topMargin = headImgTopMargin;
        Util.log(TAG, "YYY  density_dp=" + density_dp + "    leftMargin=" + headImgLeftMargin + "      topMargin=" + headImgTopMargin, true);
        // The bitmap is rounded through CircleImageView.toRoundCorner before it is shown.
        imageViewQrcode.setImageBitmap(CircleImageView.toRoundCorner(userHeadBitmap));
    }
}
