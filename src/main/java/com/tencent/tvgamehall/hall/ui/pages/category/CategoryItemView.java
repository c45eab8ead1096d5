/*
 * Category tile made of an image area and a name label, both found by id after inflation. On focus
 * the whole tile scales around its centre, the foreground image stretches in height with its
 * bottom-right corner fixed, and the selection border shows. Losing focus reverses all three.
 * Fill-after keeps the scaled size until the reverse animation or clearAnimation runs. The image
 * setters skip quietly if the image area was not found.
 */
package com.tencent.tvgamehall.hall.ui.pages.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

/**
 *  分类列表ITEM视图
 */
public class CategoryItemView extends LinearLayout {
    private static final int ANIM_DURATION = 200;
    /**
     * While focused the tile grows to 130% of its width and 110% of its height, over 200 ms.
     */
    private static final float HORIZONTAL_SCALE_FACTOR = 1.3f;
    private static final float VERTICAL_SCALE_FACTOR = 1.1f;
    private CategoryItemImageLayout mImageLayout;
    private TextView mTextView;

    public CategoryItemView(Context context) {
        this(context, null);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.category_name_tv);
        mImageLayout = (CategoryItemImageLayout) findViewById(R.id.category_item_img_layout);
    }

    public void setItemBackgroundColor(int bgcolor) {
        if (mImageLayout != null) {
            mImageLayout.setItemBackgroundColor(bgcolor);
        }
    }

    public void setForegroundDrawable(Drawable d) {
        if (mImageLayout != null) {
            mImageLayout.setForegroundDrawable(d);
        }
    }

    public void setForegroundViewScaleType(ImageView.ScaleType type) {
        if (mImageLayout != null) {
            mImageLayout.setForegroundViewScaleType(type);
        }
    }

    /**
     * Unlike the other setters, this has no null guard on the label.
     */
    public void setCategoryName(String text) {
        mTextView.setText(text);
    }

    /**
     * Focused animations run from normal size to the given scale, and unfocused ones run back from
     * it; pivots are fractions of the view's own size. For example, scaleX 1.3 gives 1.0 to 1.3 on
     * focus and 1.3 to 1.0 on loss.
     */
    private Animation createScaleAnimation(boolean isFocused, float scaleX,
                                           float scaleY, float pivotX, float pivotY) {
        float fromX = isFocused ? 1.0f : scaleX;
        float toX = isFocused ? scaleX : 1.0f;

        float fromY = isFocused ? 1.0f : scaleY;
        float toY = isFocused ? scaleY : 1.0f;
        Animation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF,
                pivotY);
        animation.setFillAfter(true);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    public void startFocusedAnimation() {

        // The foreground image scales only in height, with pivot (1.0, 1.0) fixing its bottom edge
        // so it grows upward.
        float fbScaleYFactor = 1.1818181f;
        Animation fanimation = createScaleAnimation(true, 1.0f,
                fbScaleYFactor, 1.0f, 1.0f);
        Animation canimation = createScaleAnimation(true, HORIZONTAL_SCALE_FACTOR,
                VERTICAL_SCALE_FACTOR, 0.5f, 0.5f);
        showSelectedBorder(true);
        startAnimation(canimation);
        mImageLayout.startForegroundViewAnimation(fanimation);
    }

    /**
     * Mirrors startFocusedAnimation with the from and to values swapped, so the tile shrinks back
     * from its focused size. The border is hidden at once, not after the animation.
     */
    public void startLoseFocusAnimation() {

        float fbScaleYFactor = 1.1818181f;
        Animation fanimation = createScaleAnimation(false, 1.0f,
                fbScaleYFactor, 1.0f, 1.0f);
        Animation canimation = createScaleAnimation(false, HORIZONTAL_SCALE_FACTOR,
                VERTICAL_SCALE_FACTOR, 0.5f, 0.5f);
        startAnimation(canimation);
        mImageLayout.startForegroundViewAnimation(fanimation);
        showSelectedBorder(false);
    }

    public void showSelectedBorder(boolean isSelected) {
        if (mImageLayout != null) {
            mImageLayout.showSelectedBorder(isSelected);
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        if (mImageLayout != null) {
            mImageLayout.clearAnimation();
            mImageLayout.showSelectedBorder(false);
        }
    }

}
