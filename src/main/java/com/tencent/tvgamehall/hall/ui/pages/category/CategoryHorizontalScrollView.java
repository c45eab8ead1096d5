/*
 * Horizontal scroll view that, whenever the base class scrolls to bring a focused child on screen,
 * scrolls 100 more pixels in the same direction to leave extra room beyond that child.
 */
package com.tencent.tvgamehall.hall.ui.pages.category;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CategoryHorizontalScrollView extends HorizontalScrollView {

		public CategoryHorizontalScrollView(Context context) {
				super(context);
		}

		public CategoryHorizontalScrollView(Context context, AttributeSet attrs) {
				super(context, attrs);
		}

		public CategoryHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
				super(context, attrs, defStyleAttr);
		}

		@Override
		protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
				int delta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
				// A zero delta stays zero, so a child already on screen causes no scroll.
				if (delta > 0) {
						delta += 100;
				} else if (delta < 0) {
						delta -= 100;
				}
				return delta;
		}
}
