/*
 * Shows a row of numbered page labels, one per page, with the current page at full opacity and the
 * others at half. It starts with one label "1" and index 0. update grows or shrinks the label
 * count first, then moves the highlight. Both steps skip work when their value has not changed.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

public class PageIndexBar extends LinearLayout {
    private int mCount = 1;
    private int mIndex = 0;

    public PageIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    private void initUI(){
        TextView curView = (TextView)inflate(getContext(), R.layout.page_index_item, null);
        curView.setText("1");
        addView(curView);
    }

    public void update(int count, int index){
        // An index that is not below the count is ignored entirely, so neither the labels nor the
        // highlight change.
        if (index >= count)
            return;
        if (count != mCount)
            updateChildCount(count);
        if (index != mIndex)
            updateChildIndex(index);
    }
    
    private void updateChildCount(int count){
        if (count < mCount){
            for (int i = count; i < mCount; i++){
                // Removes from the end, so labels always stay numbered 1 to count in order.
                removeViewAt(getChildCount()-1);
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Converts 4 dp to whole pixels with rounding, e.g. density 2.0 gives 8.5 and then 8
            // px of left margin.
            int leftMargin = (int) (4 * scale + 0.5f);
            for (int i = mCount; i < count; i++){
                TextView curView = (TextView)inflate(getContext(), R.layout.page_index_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(leftMargin, 0, 0, 0);
                curView.setLayoutParams(lp);
                curView.setText(""+(i+1));
                // New labels start dimmed, since only updateChildIndex brightens the current one.
                curView.setAlpha(0.5f);
                addView(curView);
            }
        }
        mCount = count;
    }

    public void updateChildIndex(int index){
        // Rejects indices outside 0 to mCount - 1, so this public method is also bounded when
        // called directly.
        if (index >= mCount || index < 0)
            return;
        // The previous index may have been removed when the count shrank
        if (mIndex < getChildCount())
            getChildAt(mIndex).setAlpha(0.5f);
        getChildAt(index).setAlpha(1.0f);
        mIndex = index;
    }
}
