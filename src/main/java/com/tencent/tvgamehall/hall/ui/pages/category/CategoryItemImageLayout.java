/*
 * Image area of a category tile, made of a background ImageView that shows a solid color and a
 * foreground ImageView for the category picture, both found by id after inflation. The frame's own
 * background color marks selection. The setters reach the child views directly, so they need
 * onFinishInflate to have run first.
 */
package com.tencent.tvgamehall.hall.ui.pages.category;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;

public class CategoryItemImageLayout extends FrameLayout {
		private ImageView mBgImageView;
		private ImageView mFgImageView;
		public CategoryItemImageLayout(Context context) {
				this(context, null);
		}

		public CategoryItemImageLayout(Context context, AttributeSet attrs) {
				this(context, attrs, 0);
		}

		public CategoryItemImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
				super(context, attrs, defStyleAttr);
		}

		@Override
		protected void onFinishInflate() {
				super.onFinishInflate();
				mBgImageView = (ImageView) findViewById(R.id.category_img_bg);
				mFgImageView = (ImageView) findViewById(R.id.category_img_fg);
		}

		/**
		 * The color is wrapped in a ColorDrawable so that it fills the background image view.
		 */
		public void setItemBackgroundColor(int bgcolor) {
				mBgImageView.setImageDrawable(new ColorDrawable(bgcolor));
		}

		public void setForegroundDrawable(Drawable d) {
				mFgImageView.setImageDrawable(d);
		}

		public void setForegroundViewScaleType(ImageView.ScaleType type) {
				mFgImageView.setScaleType(type);
		}

		public void startForegroundViewAnimation(Animation animation) {
				mFgImageView.startAnimation(animation);
		}

		@Override
		public void clearAnimation() {
			super.clearAnimation();
			if(mFgImageView != null){
				mFgImageView.clearAnimation();
			}			
		}

		/**
		 * Selecting colors the frame's background, and deselecting makes it transparent again.
		 */
		public void showSelectedBorder(boolean isSelected) {
				if (isSelected) {
					// A configured color takes precedence. If it fails to parse, the exception is
					// printed and the fixed fallback color is used. Without one, a fixed fallback
					// color is used.
					if(!TextUtils.isEmpty(HallOPTUiUtil.selectedStrokeColor)) {
						try {
							setBackgroundColor(Color.parseColor(HallOPTUiUtil.selectedStrokeColor));
						} catch (Exception e) {
							e.printStackTrace();
							setBackgroundColor(Color.parseColor("#0AE3F5"));
						}
					} else {
						setBackgroundColor(Color.parseColor("#0AE3F5"));
					}
				} else {
						setBackgroundColor(Color.TRANSPARENT);
				}
		}

}
