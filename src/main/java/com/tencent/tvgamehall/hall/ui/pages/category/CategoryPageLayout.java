/*
 * Root frame of the category page, which handles up and down presses before they reach the row. Up
 * moves focus to the page tab view given through setPageTableView, if it is set and focusable, and
 * clears focus from the category list. Down is swallowed, so focus never moves downward from the
 * page. Both keys are consumed even when nothing else happens.
 */
package com.tencent.tvgamehall.hall.ui.pages.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.CustomOrderLinearLayout;

public class CategoryPageLayout extends FrameLayout {
    private static final String TAG = CategoryPageLayout.class.getSimpleName();
    private CustomOrderLinearLayout mCategoryList;
    private View mTableView;

    public CategoryPageLayout(Context context) {
        this(context, null);
    }

    public CategoryPageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCategoryList = (CustomOrderLinearLayout) findViewById(R.id.category_list_container);
    }

    /**
     * The fragment sets this each time its view is created or shown again.
     */
    public void setPageTableView(View v) {
        mTableView =  v;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        TvLog.log(TAG, "dispatchKeyEvent event=" + event, false);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(mTableView != null && mTableView.isFocusable()) {
                        mTableView.requestFocus();
                        //清除焦点, 防止多次焦点
                        mCategoryList.clearFocus();
                    }
                    // Up is consumed even with no focusable tab view, so the default focus search
                    // never runs for it.
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return  super.dispatchKeyEvent(event);
    }
}
