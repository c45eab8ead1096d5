/*
 * Builds the shared layout for the connection guide: a title and three ViewStub slots.
 * createConnectGuideUI inflates it, keeps the title and stubs in fields, and then calls three
 * sizing hooks that subclasses override. Subclasses call this method first and fill the stubs
 * afterwards. formatTipText gives helper text to subclasses, with the whole string in one mark
 * color.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;

public class ComboStrategyBase extends ConnectStrategyBase {

    protected TextView mTitleView;

    protected ViewStub mFirstStub;
    protected ViewStub mSecondStub;
    protected ViewStub mThirdStub;

    protected int mScreenWidth;

    @Override
    public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
        // The width is cached before the sizing hooks run, so an override can use it to compute
        // stub sizes.
        mScreenWidth = Util.getScreenWidth(fragment.getActivity());
        View root = inflater.inflate(R.layout.guide_connect_combo, container, false);
        mTitleView = (TextView) root.findViewById(R.id.title_view);
        mFirstStub = (ViewStub) root.findViewById(R.id.first_way);
        mSecondStub = (ViewStub) root.findViewById(R.id.second_way);
        mThirdStub = (ViewStub) root.findViewById(R.id.third_way);
        // The hooks run after the stubs are found but before any stub is inflated. Layout params
        // changed here are therefore the ones a ViewStub passes to its inflated view.
        setFirstStubLayoutParams(fragment.getResources());
        setSecondStubLayoutParams(fragment.getResources());
        setThirdStubLayoutParams(fragment.getResources());
        return root;
    }

    protected SpannableString formatTipText(Context context, String content) {
        int color = context.getResources().getColor(R.color.connect_phone_title_mark_color);
        SpannableString spanStr = new SpannableString(content);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(color);
        // The span runs from 0 to content.length(), so the whole string is colored.
        // EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge from taking the color.
        spanStr.setSpan(spanColor, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * Empty by default, so a stub keeps its XML size unless a subclass overrides the hook.
     */
    protected void setFirstStubLayoutParams(Resources resources) {
    }

    protected void setSecondStubLayoutParams(Resources resources) {
    }

    protected void setThirdStubLayoutParams(Resources resources) {
    }
}
