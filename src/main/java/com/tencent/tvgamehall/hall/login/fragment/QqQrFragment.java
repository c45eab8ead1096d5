/*
 * Supplies the QQ content for the shared QR-login screen. getCurrentAccountType reports
 * ACCOUNT_QQ, and updateContent sets the title, color, logo, scan prompt, three guide lines and a
 * switch label for WeChat login.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;

public class QqQrFragment extends QrFragmentBase{
    private static final String TAG="QqQrFragment";

    @Override
    protected AccountType getCurrentAccountType(){
        return AccountType.ACCOUNT_QQ;
    }

    @Override
    protected void updateContent() {
        mTitleView.setText(R.string.qq_login);
        mTextParent.setBackgroundResource(R.color.login_qq_btn_backgroud);

        mLogoView.setImageResource(R.drawable.ic_login_qq);
        // scan_login is a format string, and the client name given here fills its placeholder.
        mTextView.setText(String.format(getString(R.string.scan_login),"手机QQ"));

        mGuideFirstText.setText(R.string.qq_login_guide_first);
        mGuideSecondText.setText(R.string.qq_login_guide_second);
        mGuideThirdText.setText(R.string.qq_login_guide_third);
        mLoginSwitchText.setText(R.string.vertical_wx_login);
        mSwitchBtn.setImageResource(R.drawable.arrow_right);
    }
}
