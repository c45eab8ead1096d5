/*
 * A focusable login tile built from XML: once inflation finishes it finds its border, background
 * image and caption children by id, and its setters change those children, so none of the setters
 * may be called before onFinishInflate has run.
 */
package com.tencent.tvgamehall.hall.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

public class ItemLoginView extends LinearLayout {
	private View mContentLayout;
	private ImageView mBgView;
	private TextView mTextView;
	private View mSelectedView;     
	
	public ItemLoginView(Context context) {
		this(context, null);
	}

	public ItemLoginView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentLayout = findViewById(R.id.content_container);
		mSelectedView = findViewById(R.id.item_border_view);
		mBgView = (ImageView) findViewById(R.id.bg_view);
		mTextView = (TextView) findViewById(R.id.tip_text);
	}

	public void showBorderImage(boolean showBorder) {
		// INVISIBLE rather than GONE keeps the border's space in the layout, so toggling focus
		// does not shift the tile's content.
		mSelectedView.setVisibility(showBorder ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setItemBackgroudColor(int color) {
		mBgView.setBackgroundColor(color);
	}
	
	public void setDefaultLogoImageDrawable(Drawable drawableDefaultLogo) {
		// A null drawable leaves the current image in place instead of clearing it.
		if (drawableDefaultLogo != null) {
			mBgView.setImageDrawable(drawableDefaultLogo);
		}
	}	
	
	public void setText(CharSequence text) {
		mTextView.setText(text);
	}
}
