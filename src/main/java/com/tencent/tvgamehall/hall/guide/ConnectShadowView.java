/*
 * A LinearLayout tile that, once inflated, finds its description view and its SelectedBorderView
 * child and shows both, with the border's light animation running, while the tile is selected.
 */
package com.tencent.tvgamehall.hall.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.SelectedBorderView;

public class ConnectShadowView extends LinearLayout {
    private View mDescriptionView;
    private SelectedBorderView mSelectedView;

    public ConnectShadowView(Context context) {
        this(context, null);
    }

    public ConnectShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are looked up only here, so until inflation finishes the fields stay null
        // and setSelected does nothing.
        mDescriptionView = findViewById(R.id.item_desc);
        this.mSelectedView = (SelectedBorderView) findViewById(R.id.selected_border_view);
    }

    /**
     * The animation is stopped before the border is hidden, and the description's visibility is
     * left unchanged.
     */
    public void hideSelectedView() {
        if (mSelectedView != null) {
            mSelectedView.stopLightAnimation();
            mSelectedView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The null check covers only the description view, so the border is used on the assumption
        // that it was found in the same layout.
        if (mDescriptionView != null) {
            if (selected) {
                mDescriptionView.setVisibility(VISIBLE);
                mSelectedView.setVisibility(VISIBLE);
                mSelectedView.startLightAnimation();
            } else {
                mSelectedView.stopLightAnimation();
                mDescriptionView.setVisibility(INVISIBLE);
                mSelectedView.setVisibility(INVISIBLE);
            }
        }
    }
}
