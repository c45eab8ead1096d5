/*
 * Binds the shared game QR layout into the QrFragmentBase view fields and turns a click on the
 * arrow into a request to the host for the other account's fragment. Subclasses supply text in
 * updateContent and their type in getCurrentAccountType, which onClick uses to pick the target.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;

public abstract class GameQrFragmentBase extends QrFragmentBase implements View.OnClickListener {
	private static final String TAG = "GameQrFragmentBase";
	private ISwitchToQrFragmentListener mFragmentSwitchListener;
	private View mSwitchContainer;
	
    protected TextView mTitleView;
    protected ImageView mSwitchBtn;
    protected TextView mLoginSwitchText;

	@Override
	protected View initUI(LayoutInflater inflater, ViewGroup container) {
		
		View root = inflater.inflate(R.layout.game_login_qr_code_fragment, container, false);
        mTitleView = (TextView) root.findViewById(R.id.title);
        
        mLoadingView = root.findViewById(R.id.progress);
        mLoadingTextView = (TextView)root.findViewById(R.id.qr_loading_txt);
        mQrImageView = (ImageView) root.findViewById(R.id.qr_code_img);

        mTextTitleView = (TextView) root.findViewById(R.id.oper_text_title);

        mGuideFirstText = (TextView)root.findViewById(R.id.qr_step_1);

        mGuideSecondText = (TextView)root.findViewById(R.id.qr_step_2);

        mGuideThirdText = (TextView)root.findViewById(R.id.qr_step_3);
        
        mLoginSwitchText = (TextView) root.findViewById(R.id.login_switch_text);
        mSwitchBtn = (ImageView) root.findViewById(R.id.login_switch_btn);
        mSwitchBtn.setOnClickListener(this);
        mSwitchContainer = root.findViewById(R.id.switch_container);
        // The flag comes from the arguments MultiLoginUI sets. Only the shown case is applied, so
        // when the flag hides it the container keeps whatever visibility the layout gives it.
        boolean hideSwitchBtn = getBooleanArgument(KEY_HIDE_SWITCH_ENTRY);
        if (!hideSwitchBtn) {
        	mSwitchContainer.setVisibility(View.VISIBLE);
        }
        return root;
		
	}

	@Override
	public void onClick(View v) {
		TvLog.log(TAG, "onClick", false);
		// Without a listener set through setSwitchToQrFragmentListener the click does nothing.
		// Otherwise QQ goes to WX, WX goes to QQ, and any other type requests ACCOUNT_NONE.
		if (mFragmentSwitchListener != null) {
			final AccountType type = getCurrentAccountType();
			if (type == AccountType.ACCOUNT_QQ) {
				mFragmentSwitchListener.switchToQrFragment(AccountType.ACCOUNT_WX);
			} else if (type == AccountType.ACCOUNT_WX) {
				mFragmentSwitchListener.switchToQrFragment(AccountType.ACCOUNT_QQ);
			} else {
				mFragmentSwitchListener.switchToQrFragment(AccountType.ACCOUNT_NONE);
			}
			
		}
		
	}

	/**
	 * Must be called before the arrow is clicked; the listener is held strongly until it is
	 * replaced.
	 */
	public void setSwitchToQrFragmentListener(ISwitchToQrFragmentListener listener) {
		mFragmentSwitchListener = listener;
	}

}
