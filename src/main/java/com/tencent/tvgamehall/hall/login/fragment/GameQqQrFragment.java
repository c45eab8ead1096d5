/*
 * Fills the shared game QR layout for QQ: the title, a right arrow and label leading to WX, and a
 * tip whose characters 3 to 6 are coloured and 5 to 6 bolded by the exclusive-end spans; the guide
 * texts keep the layout's defaults.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;

public class GameQqQrFragment extends GameQrFragmentBase {
    private static final String TAG = "GameQqQrFragment";
    @Override
    protected void updateContent() {
        mTitleView.setText(R.string.qq_login);
        // set switch text
        mLoginSwitchText.setText(R.string.vertical_wx_login);
        // set switch button
        mSwitchBtn.setImageResource(R.drawable.arrow_right);
        // set oper tip text
        String text = "请使用手机QQ登录";
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.open_qq_text_mark_color)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextTitleView.setText(spannable);
    }

    @Override
    protected AccountType getCurrentAccountType() {
        // Makes the base onClick switch to WX and lets setQrImageBitmap accept only QQ bitmaps.
        return AccountType.ACCOUNT_QQ;
    }
}
