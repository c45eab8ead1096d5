/*
 * Tab page hosting the login screen. It inflates one root view and hands it to LoginFragmentUI,
 * which decides which login sub-screen to show, then forwards login callbacks from the shared
 * TvLoginFgHelper into that object. The listener is registered while the page is shown and removed
 * when it is hidden or destroyed. Key handling turns D-pad left/right at the edge of the
 * sub-screen into page changes and briefly swallows keys after focus moves here.
 */
package com.tencent.tvgamehall.hall.ui.pages.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.pages.PageBaseFragment;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

/**
 * 登录界面
 */
public class LoginFragment extends PageBaseFragment {

    private static final String TAG = "LoginFragment";
    /**
     * Time of the last successful focus grab in requestFocus; dispatchKeyEvent compares against
     * it.
     */
    private long mTime;
    private ViewGroup mRootView;
    private LoginFragmentUI mLoginUI;
    private boolean mPaused;

    /**
     * A single listener instance is reused for every add and remove, so each removal targets the
     * object that was added.
     */
    private TvLoginFgHelper.ITvLoginResultListener mLoginListener = new TvLoginFgHelper.ITvLoginResultListener() {

        @Override
        public void onLoginResult(boolean userCanceled, int errCode) {
            TvLog.log(TAG, "onLoginResult 1 mPaused=" + mPaused, false);
            mLoginUI.updateUi();
        }

        @Override
        public void onGetQrCode(int errCode, String errMsg, byte[] qrImgBuf) {
            TvLog.log(TAG, "onGetQrCode mPaused=" + mPaused, false);
            // Only a successful fetch (errCode 0) with a built UI forwards the image; failures
            // leave the current QR view unchanged.
            if (mLoginUI == null || errCode != 0) {
                return;
            }

            mLoginUI.updateQrCodeImage(qrImgBuf);
        }

        @Override
        public void onLoginResult(int errCode, String errMsg) {
            TvLog.log(TAG, "onLoginResult 2 mPaused=" + mPaused, false);
            mLoginUI.updateUi();
        }

        @Override
        public void onGetGameToken(long gameAppId, String openId,
                                   String accessToken, String payToken) {
        }

        @Override
        public void onLogout() {
            TvLog.log(TAG, "onLogout", false);
            mLoginUI.onLogOut();
        }
    };

    private void initUI(LayoutInflater inflater, ViewGroup container) {
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_hall_login, container, false);
        mLoginUI = new LoginFragmentUI(getActivity(), mRootView, getCurrentPageTabId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TvLog.log(TAG, "onCreateView", false);
        // The root view and LoginFragmentUI are kept across view recreation, so later calls reuse
        // the same view and sub-screen state instead of building new ones.
        if (mRootView == null) {
            initUI(inflater, container);
        }

        // updateUi posts show() to the UI thread, which picks the sub-screen from the current
        // login state before the listener starts delivering changes.
        mLoginUI.updateUi();
        TvLoginFgHelper.getInstance().addLoginResultListener(mLoginListener);

        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TvLog.log(TAG, "onHiddenChanged", false);
        if (hidden) {
            mLoginUI.onHidden();
            // A hidden page stops receiving login callbacks, and onHidden cancels any pending
            // delayed QR fetch.
            TvLoginFgHelper.getInstance().removeLoginResultListener(mLoginListener);
        } else {
            // Removing before adding means showing the page again does not depend on whether the
            // earlier registration was already gone.
            TvLoginFgHelper.getInstance().removeLoginResultListener(mLoginListener);
            TvLoginFgHelper.getInstance().addLoginResultListener(mLoginListener);
            mLoginUI.updateUi();
        }
    }

    @Override
    public void updateContent() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPaused) {
            mPaused = false;
        }
        TvLog.log(TAG, "onResume", false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        TvLog.log(TAG, "onPause", false);
    }

    @Override
    public void requestFocus(int focusPosition) {
        // mTime is set only when the login sub-screen actually took focus; otherwise the base
        // class handles focus.
        if (mLoginUI != null && mLoginUI.gainFocus(getCurrentPageTabId(), focusPosition)) {
            mTime = System.currentTimeMillis();
        } else {
            super.requestFocus(focusPosition);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left/right move to another page only when the focused child is the first or last
                // one; otherwise the key continues below.
                if (mLoginUI != null && mLoginUI.canJumpToPrevPage()) {
                    toPrevFragment();
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (mLoginUI != null && mLoginUI.canJumpToNextPage()) {
                    toNextFragment();
                    return true;
                }
            }

            // 刚获得焦点后短时间内忽略按键
            if (System.currentTimeMillis() - mTime < 800) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deregisters so the helper stops calling into a destroyed fragment; destroy also stops
        // the retrying QR fetch.
        TvLoginFgHelper.getInstance().removeLoginResultListener(mLoginListener);
        if (mLoginUI != null) {
            mLoginUI.destroy();
        }
    }

}
