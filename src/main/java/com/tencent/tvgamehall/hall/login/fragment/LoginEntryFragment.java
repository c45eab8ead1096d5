/*
 * Fills a two-item login chooser with a QQ item and a WeChat item, then sends a click on either
 * one to the listener's switchToQrFragment with the matching account type. setLoginItemContent
 * sets the title and each item's color, logo and text, and attaches one shared click listener to
 * both items. getAccountType maps the clicked view back to its account type.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.content.res.Resources;
import android.view.View;

import com.tencent.common.util.Constant;
import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;

public class LoginEntryFragment extends TwoLoginItemFragment{
    private static final String TAG = LoginEntryFragment.class.getSimpleName();

    @Override
    protected void setLoginItemContent() {
        Resources r = getResources();
        mTitleView.setText(R.string.login);

        mFirstLoginItem.setItemBackgroudColor(r.getColor(R.color.login_qq_btn_backgroud));
        mFirstLoginItem.setDefaultLogoImageDrawable(r.getDrawable(R.drawable.ic_login_logo_qq));
        mFirstLoginItem.setText(r.getString(R.string.qq_login));

        mSecondLoginItem.setItemBackgroudColor(r.getColor(R.color.login_wechat_btn_backgroud));
        mSecondLoginItem.setDefaultLogoImageDrawable(r.getDrawable(R.drawable.ic_login_logo_wechat));
        mSecondLoginItem.setText(r.getString(R.string.wx_login));

        // Both items share one listener, so the account type must come from which view was
        // clicked.
        mFirstLoginItem.setOnClickListener(mClickListener);
        mSecondLoginItem.setOnClickListener(mClickListener);
    }

    /**
     * Compares by reference: any view other than the two items gives ACCOUNT_NONE.
     */
    private Constant.AccountType getAccountType(View v) {
        return v == mFirstLoginItem ?
                AccountType.ACCOUNT_QQ :
                    (v == mSecondLoginItem ? AccountType.ACCOUNT_WX : AccountType.ACCOUNT_NONE);
    }

    private View.OnClickListener mClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Constant.AccountType type = getAccountType(v);
            // With no listener attached, a click is ignored.
            if (mListener != null) {
                mListener.switchToQrFragment(type);
            }
        }
    };
}
