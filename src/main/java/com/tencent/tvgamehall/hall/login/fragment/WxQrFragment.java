/*
 * Sets up the WeChat variant of a QR-scan login screen on top of QrFragmentBase. When the view is
 * created, it encodes a SetStateProtocol request and hands it to BgServiceHelper, addressed with
 * the current UIConnectionManager connection id. initUI moves the switch button to the left and
 * gives it focus, and updateContent fills in the WeChat title, logo, guide texts and circle
 * backgrounds.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.json.JSONException;

/**
 * 微信扫码登录 Fragment
 */
public class WxQrFragment extends QrFragmentBase {
    private static final String TAG = "WxQrFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = super.onCreateView(inflater, container, savedInstanceState);

        byte encodeType = 0;
        byte[] msgToWriteServer;
        try {
            TvLog.log(TAG, ": let controller launch wx to auth", false);
            // The same encodeType is passed both to the encoder and to responseBgServiceMsg, so
            // the message is sent with the encoding it was built with.
            msgToWriteServer = SetStateProtocol.RequestMsg.encode(encodeType, 3,
                    (short) 13, null);
            BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance()
                    .getConnectionId(), 40,
                    encodeType, msgToWriteServer);
        } catch (JSONException e) {
            TvLog.log(TAG, ": let controller launch wx to auth error!", false);
            e.printStackTrace();
        }

        return view;
    }

    @Override
    protected FrameLayout initUI(LayoutInflater inflater, ViewGroup container) {
        FrameLayout v = super.initUI(inflater, container);
        LinearLayout switchContainer = (LinearLayout) v.findViewById(R.id.switch_container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) switchContainer.getLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // A view cannot be added while it still has a parent, so it is removed first. Re-adding it
        // at index 0 makes the switch button the first child of the container.
        switchContainer.removeView(mSwitchBtn);
        switchContainer.addView(mSwitchBtn, 0);
        // Focus goes to the switch button so it is the first selectable control on the screen.
        mSwitchBtn.requestFocus();

        v.findViewById(R.id.first_tv).setBackgroundResource(R.drawable.ic_login_wx_circle_bg);
        v.findViewById(R.id.second_tv).setBackgroundResource(R.drawable.ic_login_wx_circle_bg);
        v.findViewById(R.id.third_tv).setBackgroundResource(R.drawable.ic_login_wx_circle_bg);
        return v;
    }

    @Override
    protected void updateContent() {
        mTitleView.setText(R.string.wx_login);
        mTextParent.setBackgroundResource(R.color.login_wechat_btn_backgroud);
        mLogoView.setImageResource(R.drawable.ic_login_wechat);
        // The scan_login string's placeholder is filled with "微信".
        mTextView.setText(String.format(getString(R.string.scan_login), "微信"));

        mGuideFirstText.setText(R.string.wx_login_guide_first);
        mGuideSecondText.setText(R.string.wx_login_guide_second);
        mGuideThirdText.setText(R.string.wx_login_guide_third);
        mLoginSwitchText.setText(R.string.vertical_qq_login);
        mSwitchBtn.setImageResource(R.drawable.arrow_left);

    }

    @Override
    protected Constant.AccountType getCurrentAccountType() {
        return Constant.AccountType.ACCOUNT_WX;
    }

}
