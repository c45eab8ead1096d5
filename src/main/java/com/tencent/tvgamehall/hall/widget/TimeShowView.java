/*
 * Shows the current hour and minute as four digit images, refreshed once a second. showTime posts
 * a Runnable that formats the time as "HHmm", converts it to an int and repaints only the digits
 * that changed. It then reposts itself after 1000 ms, so the loop keeps running while the posts
 * remain queued.
 */
package com.tencent.tvgamehall.hall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.tvgamehall.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间
 *
 */
public class TimeShowView extends LinearLayout {

    public static final String TAG = TimeShowView.class.getSimpleName();
    
    private final int TIME_REFRESH = 1000;

    /**
     * Ordered ones-of-minutes first: image_item_4, image_item_3, image_item_1, image_item_0,
     * matching the order in which updatetUI extracts digits.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();

    private int mCurTime = -1;

    public TimeShowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI();
    }

    private void initUI() {
        View view = inflate(getContext(), R.layout.view_time_show, null);
        this.addView(view);
        
        // item
        mImageViews.add((ImageView) view.findViewById(R.id.image_item_4));
        mImageViews.add((ImageView) view.findViewById(R.id.image_item_3));
        mImageViews.add((ImageView) view.findViewById(R.id.image_item_1));
        mImageViews.add((ImageView) view.findViewById(R.id.image_item_0));
    }

    /**
     * Returns 0 for a value outside 0 to 9; callers only pass num % 10 of a non-negative time, so
     * that case does not arise.
     */
    private int getImageId(int num) {
        int imageId = 0;
        switch (num) {
            case 0:
                imageId = R.drawable.num_0;
                break;
            case 1:
                imageId = R.drawable.num_1;
                break;
            case 2:
                imageId = R.drawable.num_2;
                break;
            case 3:
                imageId = R.drawable.num_3;
                break;
            case 4:
                imageId = R.drawable.num_4;
                break;
            case 5:
                imageId = R.drawable.num_5;
                break;
            case 6:
                imageId = R.drawable.num_6;
                break;
            case 7:
                imageId = R.drawable.num_7;
                break;
            case 8:
                imageId = R.drawable.num_8;
                break;
            case 9:
                imageId = R.drawable.num_9;
                break;
        }

        return imageId;
    }

    private void updatetUI(String time) {
        // Leading zeros vanish here but come back as 0 digits below; e.g. "0935" becomes 935, and
        // the views get 5, 3, 9, 0 in list order.
        int itime = Integer.parseInt(time);
        // mCurTime starts at -1, so the first call always draws the digits.
        if (mCurTime != itime) {
            mCurTime = itime;
            
            Object tag;
            int num;
            for(ImageView imageView : mImageViews) {
                num = itime % 10;

                itime /= 10;

                // The tag caches the digit each view shows, so an image resource is set again only
                // when its digit changes.
                tag = imageView.getTag();

                if (null == tag) {
                    imageView.setTag(num);

                    imageView.setImageResource(getImageId(num));
                } else if ((Integer) tag != num) {
                    imageView.setTag(num);

                    imageView.setImageResource(getImageId(num));
                }
            }
        }
    }

    public void showTime() {
        post(mRunnable);
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            updatetUI(formatTime());

            postDelayed(mRunnable, TIME_REFRESH);
        }
    };

    @SuppressLint("SimpleDateFormat")
    private String formatTime() {
        Date now = new Date();
        // The 24-hour "HHmm" pattern always yields four digits, one for each image view.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        return sdf.format(now);
    }
}
