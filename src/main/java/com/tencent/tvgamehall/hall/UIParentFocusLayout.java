/*
 * Inflates the game home layout into itself and manages focus for pointer and D-pad input.
 * checkFocus moves focus to the view under a pointer when the focused view does not contain it,
 * using findLocationView to descend nested groups. dispatchKeyEvent records the focused
 * descendant, leaves Back unhandled, redirects up or down from the icon views and filters left and
 * right before default dispatch.
 */
package com.tencent.tvgamehall.hall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.clientdata.ClientDataRequester;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.AppManager;

public class UIParentFocusLayout extends RelativeLayout
{

    /**
     * Refreshed at the start of each key event, so getFocusView reports focus as of the latest
     * key.
     */
    private View mCurrentFocusSonView;

    String TAG = "UIParentFocusLayout";

    public UIParentFocusLayout(Context context)
    {
        super(context);
        init();
    }

    public UIParentFocusLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public UIParentFocusLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.activity_game_home, this);
    }

    private RelativeLayout gamehallLayout;
    private static final String SP_FIRST_USER_GAME_HALL = "isfirstusegamehall";
    private View userIconImageView;
    private View settingIconImageView;
    private View fragmentPageView;

    // 根据需求修改背景图片
    @SuppressLint("NewApi")
    public void changeLayoutBackground() {
        // Does nothing until both the shared bitmap and gamehallLayout are non-null.
        if (ClientDataRequester.showBackground != null && gamehallLayout != null) {
            Drawable imagebakground = new BitmapDrawable(getResources(),
                    ClientDataRequester.showBackground);
            gamehallLayout.setBackgroundDrawable(imagebakground);
            TvLog.log("milo", "UIParentFocusLayout  ClientDataRequester.showBackground="
                    + ClientDataRequester.showBackground, false);
        }
    }

    /**
     * 鼠标点击事件
     * 
     * @param x
     * @param y
     */
    public void checkFocus(int x, int y) {
        // Example: a focused view at (100, 50) sized 200 by 80 keeps focus for (250, 100), since
        // 150 ≤ 200 and 50 ≤ 80. A point at (350, 100) gives 250 > 200 and starts a search.
        View nextFocus = findFocus();
        TvLog.log(TAG, "checkFocus nextFocus=" + nextFocus + ",x=" + x + ",y=" + y, true);
        if (nextFocus != null) {
            int[] location = new int[2];
            nextFocus.getLocationInWindow(location);
            if (x < location[0] || y < location[1] || (x - location[0]) > nextFocus.getWidth()
                    || (y - location[1]) > nextFocus.getHeight()) {
                findLocationView(this, x, y);
            }
        } else {
            findLocationView(this, x, y);
        }

    }

    /**
     * Acts on the first visible child, in index order, whose bounds contain the point. A focusable
     * child takes focus. A non-focusable group is searched with the point shifted into its
     * coordinates, e.g. a group at left 40, top 20 receives (100, 60) as (60, 40). The loop stops
     * at that first hit even if nothing inside can take focus.
     */
    private void findLocationView(ViewGroup mViewGroup, int x, int y) {
        TvLog.log(TAG, "findLocationView mViewGroup=" + mViewGroup + ",x=" + x + ",y=" + y, true);
        int size = mViewGroup.getChildCount();
        View mView;
        for (int i = 0; i < size; i++) {
            mView = mViewGroup.getChildAt(i);
            Rect mFocusRect = new Rect(mView.getLeft(), mView.getTop(), mView.getRight(),
                    mView.getBottom());
            if (mFocusRect.contains(x, y) && mView.getVisibility() == View.VISIBLE) {
                if (mView.isFocusable()) {
                    TvLog.log(TAG, "findLocationView mView=" + mView.hasFocus() + ",x=" + x + ",y="
                            + y, false);
                    mView.requestFocus(View.FOCUS_DOWN, new Rect(x, y, 0, 0));
                } else if (mView instanceof ViewGroup) {
                    findLocationView((ViewGroup) mView, x - mView.getLeft(), y - mView.getTop());
                }
                break;
            }
        }
    }

    public boolean checkMouseClick() {
        return false;
    }

    public boolean checkMouseMove() {
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public View getFocusView() {
        return mCurrentFocusSonView;
    }

    /**
     * 需要处理点击事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // Starts true so keys swallowed by the filtering below still report as handled.
        boolean handled = true;

        mCurrentFocusSonView = findFocus();

        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            switch (ev.getKeyCode()) {
            // 处理返回键
            case KeyEvent.KEYCODE_BACK:
                // Returning false skips the children, leaving Back to the activity's own key
                // handling.
                return false;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (mCurrentFocusSonView == settingIconImageView) {
                    fragmentPageView.requestFocus();
                    return true;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mCurrentFocusSonView == userIconImageView) {
                    fragmentPageView.requestFocus();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                if (mCurrentFocusSonView != null) {
                    mCurrentFocusSonView.performClick();
                    return true;
                }
                break;

            default:
                break;
            }
        }

        // Left and right on either icon are swallowed on both down and up. Channel 1004 passes
        // everything else to default dispatch. Other channels drop left and right while AppManager
        // holds no app sets.
        if ((mCurrentFocusSonView == userIconImageView || mCurrentFocusSonView == settingIconImageView)&&
                (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT  || ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            handled = true;
        } else if (Util.getChannelId() == 1004){
            handled = super.dispatchKeyEvent(ev);
        } else {
            if (AppManager.getInstance().getAppSets().size() != 0
                    || (ev.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT &&
                    ev.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT)) {
                handled = super.dispatchKeyEvent(ev);
            }
            
        }
        return handled;
    }

}
