/*
 * WX variant of the game QR fragment: it reuses the base layout but moves the switch arrow to the
 * left, and fills in the WX title, tip and three guide texts.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;

public class GameWxQrFragment extends GameQrFragmentBase {

    @Override
    protected View initUI(LayoutInflater inflater, ViewGroup container) {
        View root = super.initUI(inflater, container);
        LinearLayout scContainer = (LinearLayout) root.findViewById(R.id.switch_container);
        // The casts assume the layout's switch_container is a LinearLayout inside a FrameLayout;
        // any other type throws ClassCastException here.
        FrameLayout.LayoutParams scContainerParams = (FrameLayout.LayoutParams) scContainer.getLayoutParams();
        scContainerParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        // Removing the arrow and re-adding it at index 0 puts it before the label, matching the
        // left-pointing arrow set in updateContent.
        scContainer.removeView(mSwitchBtn);
        scContainer.addView(mSwitchBtn, 0);
        mSwitchBtn.requestFocus();

        return root;
    }

    @Override
    protected void updateContent() {
        mTitleView.setText(R.string.wx_login);
        // set oper tip text
        String text = "请使用手机微信登录";
        SpannableString spannable = new SpannableString(text);
        // Characters 3 to 6 of the tip are coloured; unlike the QQ tip, nothing is bolded.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.open_qq_text_mark_color)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextTitleView.setText(spannable);
        // set content text
        mGuideFirstText.setText(R.string.wx_login_guide_first);
        mGuideSecondText.setText(R.string.wx_login_guide_second);
        mGuideThirdText.setText(R.string.wx_login_guide_third);
        mLoginSwitchText.setText(R.string.vertical_qq_login);
        mSwitchBtn.setImageResource(R.drawable.arrow_left);
    }

    @Override
    protected AccountType getCurrentAccountType() {
        return AccountType.ACCOUNT_WX;
    }
}
