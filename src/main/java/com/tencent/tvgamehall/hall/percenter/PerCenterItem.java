/*
 * A focusable tile that shows a PerCenterItemInfo's logo, description and name. The info can
 * arrive before or after inflation: the private setItemInfo pushes it to the views only once both
 * exist, and onFinishInflate repeats that push. Selection swaps the small logo for the large one.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.GameItemLayout;

public class PerCenterItem extends GameItemLayout {

	private PerCenterItemInfo mItemInfo;
	private ImageView mLogoView;
	private TextView mDescrView;
	private TextView mNameView;
	
	public PerCenterItem(Context context) {
		super(context);
	}
	
	public PerCenterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerCenterItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mLogoView = (ImageView) findViewById(R.id.logo_view);
		mDescrView = (TextView) findViewById(R.id.descr_tv);
		mNameView = (TextView) findViewById(R.id.item_name);
		mNameView.setVisibility(View.VISIBLE);
		setItemInfo();
	}
	
	private void setItemInfo() {
		// If no info has been set yet, the views are filled later by the public setter.
		if (mItemInfo == null) return;

		// Before inflation the views are null, and onFinishInflate fills them afterwards.
		if (mLogoView != null) {
			mLogoView.setImageResource(mItemInfo.logoSmallResId);
			mDescrView.setText(mItemInfo.description);
			mNameView.setText(mItemInfo.name);
		}
	}
	
	public void setItemInfo(PerCenterItemInfo info) {
		mItemInfo = info;
		setItemInfo();
	}
	
	public PerCenterItemInfo getItemInfo() {
		return mItemInfo;
	}
	
	/**
	 * This expects both mItemInfo and mLogoView to be set. PerCenterUI reaches it through focus
	 * changes, after refreshItems has assigned info.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			mLogoView.setImageResource(mItemInfo.logoLargeResId);
		}
		else {
			mLogoView.setImageResource(mItemInfo.logoSmallResId);
		}
		super.setSelected(selected);
	}
}
