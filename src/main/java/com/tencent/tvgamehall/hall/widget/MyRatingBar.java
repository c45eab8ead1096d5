/*
 * Draws a five-star rating from an inflated layout of five star views. Star size, spacing,
 * starting rating and the full, half and empty drawables are read from the MyRatingBar styled
 * attributes by index 0 to 6, with built-in defaults. setRating then gives each star a background:
 * whole stars full, one half star for any fractional part, and empty stars for the rest.
 */
package com.tencent.tvgamehall.hall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.tvgamehall.R;

public class MyRatingBar extends LinearLayout {

    /**
     * Holds the five star views, filled in the same order as startIDs.
     */
    private View[]      startList   = new View[5];
    private int[]       startIDs    = new int[] {R.id.app_level_start1, R.id.app_level_start2, R.id.app_level_start3,
            R.id.app_level_start4, R.id.app_level_start5};

    private float       startWidth;
    private float       dividerWidth;
    private float       startHeight;

    private float       rating;

    private int         startAll;
    private int         startHalf;
    private int         startEmpty;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_ratingbar_layout, this, true);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MyRatingBar);
        startWidth = mTypedArray.getDimension(0, 31.0f);
        startHeight = mTypedArray.getDimension(1, 25.0f);
        dividerWidth = mTypedArray.getDimension(2, 0);
        rating = mTypedArray.getFloat(3, 5.0f);

        startAll = mTypedArray.getResourceId(4, R.drawable.star_big_all);
        startHalf = mTypedArray.getResourceId(5, R.drawable.star_big_half);
        startEmpty = mTypedArray.getResourceId(6, R.drawable.star_big_empty);

        for (int i = 0; i < 5; i++) {
            startList[i] = findViewById(startIDs[i]);
            ViewGroup.LayoutParams startParams = startList[i].getLayoutParams();
            // Width and height are cut to whole pixels, and the divider spacing is split evenly as
            // left and right padding on each star.
            startParams.width = (int) startWidth;
            startParams.height = (int) startHeight;
            startList[i].setLayoutParams(startParams);

            int padding = (int) (dividerWidth / 2.0f);
            startList[i].setPadding(padding, 0, padding, 0);
        }
        // Applies the starting rating from attributes before the TypedArray is recycled below.
        setRating(rating);

        mTypedArray.recycle();
    }

    public void setRating(float ratingValue) {
        rating = ratingValue;
        int i = 1;
        // Fills every whole star up to the rating. When it ends, i - 1 is the count of full stars.
        for (; i <= rating; i++) {
            startList[i - 1].setBackgroundResource(startAll);
        }
        // Any fractional part becomes one half star. For example, 3.2 gives three full stars and a
        // half star at index 3, and even 0.3 makes star 0 half.
        if (rating > i - 1) {
            startList[i - 1].setBackgroundResource(startHalf);
        }
        // Empties every star above ceil(rating). For 3.2, ceil is 4, so only index 4 is emptied;
        // for 5.0, none are.
        for (i = 5; i > Math.ceil(rating); i-- ) {
            startList[i - 1].setBackgroundResource(startEmpty);
        }
    }
}
