/*
 * Decides which child fragment fills the login container: an account-switch screen when a QQ
 * account is logged in, a QR-scan screen when not, and a wait screen while a connected controller
 * performs the login. show() reads the login state and swaps fragments, while updateUi posts
 * show() to the UI thread for external callbacks. After each switch at most one of the three
 * fragment fields is non-null, and gainFocus and the page-jump checks use whichever is set. QR
 * codes are fetched through TvLoginFgHelper, retried each second until the background service
 * connects, and decoded on a pool thread.
 */
package com.tencent.tvgamehall.hall.ui.pages.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.login.fragment.HallQqQrFragment;
import com.tencent.tvgamehall.hall.login.fragment.ISwitchToQrFragmentListener;
import com.tencent.tvgamehall.hall.login.fragment.SwitchAccountFragment;
import com.tencent.tvgamehall.hall.login.fragment.WaitClientLoginFragment;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;
import com.tencent.tvgamehall.helper.NormalThreadPool;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

public class LoginFragmentUI implements ISwitchToQrFragmentListener, OnFragmentLifeCycleListener {

    private final static String TAG = LoginFragmentUI.class.getSimpleName();
    private Activity mContext;
    /**
     * Bound to the constructing thread, so delayed QR retries and the 500 ms content refresh run
     * on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private WaitClientLoginFragment mWaitLoginFragment;
    private HallQqQrFragment mQrFragment;
    private View mFragmentContainer;
    private int mFragmentContainerViewId;
    private FragmentManager mFragmentManager;
    private SwitchAccountFragment mSwitchAccountFragment;
    private int mCurrentTabId;
    /**
     * Set when the user switched screens; the next onViewCreated consumes it to move focus into
     * the new fragment.
     */
    private boolean isChangeFragment;
    /**
     * Set when a switch started from a non-QQ account type; onLogOut then skips the controller
     * login path.
     */
    private boolean isExitLogin;
    /**
     * Destroy flag used by replaceFragment only below API 17, where FragmentManager.isDestroyed is
     * not available.
     */
    private boolean mDestroyed;
    //用于延迟获取二维码
    private Runnable mDelayFetchQrCode = new Runnable() {

        @Override
        public void run() {
            fetchQrCode();
        }
    };

    public LoginFragmentUI(Activity activity, View rootView, int tabId) {
        mContext = activity;
        mFragmentContainer = rootView.findViewById(R.id.login_fragment_container);
        mCurrentTabId = tabId;
        mFragmentManager = activity.getFragmentManager();
        mFragmentContainerViewId = mFragmentContainer.getId();
    }

    /**
     * 校验是否登录成功
     */
    private boolean checkAccountLogined(Constant.AccountType loginType) {
        // True only when logged in and the requested type is QQ; show() always asks for QQ.
        boolean result = false;
        TvLog.log(TAG, "checkAccountLogined logined=" + TvLoginFgHelper.getInstance().isLogined(), false);
        if (TvLoginFgHelper.getInstance().isLogined()) {
            TvLog.log(TAG, "checkAccountLogined loginType=" + loginType, false);
            if (Constant.AccountType.ACCOUNT_QQ == loginType) {
                result = true;
            }
        }
        return result;
    }

    protected void replaceFragment(Fragment fragment) {

        TvLog.log(TAG, "replaceFragment", false);

        boolean destroyStatus = mDestroyed;
        // From API 17 on, the manager's own destroyed state replaces the local flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            destroyStatus = mFragmentManager.isDestroyed();
        }

        if (fragment != null && !destroyStatus) {
            mFragmentContainer.setVisibility(View.VISIBLE);
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.replace(mFragmentContainerViewId, fragment);
            // Allowing state loss lets the swap run after the activity has saved its state, when a
            // plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示账号切换界面
     */
    private void showSwitchAccountFragment() {
        Bundle bundle = new Bundle();

        bundle.putInt("key_account_type", AccountType.ACCOUNT_QQ.getValue());
        mSwitchAccountFragment = new SwitchAccountFragment();
        mSwitchAccountFragment.setArguments(bundle);
        mSwitchAccountFragment.setSwitchToQrFragmentListener(this);
        mSwitchAccountFragment.setOnFragmentLifeCycleListener(this);

        replaceFragment(mSwitchAccountFragment);
        // Clearing the other two fields keeps only the fragment just shown referenced.
        mQrFragment = null;
        mWaitLoginFragment = null;
    }

    /**
     * 显示扫码界面
     */
    private void showQrScanFragment() {

        mQrFragment = new HallQqQrFragment();
        mQrFragment.setOnFragmentLifeCycleListener(this);
        replaceFragment(mQrFragment);
        mSwitchAccountFragment = null;
        mWaitLoginFragment = null;
    }

    /**
     * 显示等待客户端返回登录结果
     */
    private void showWaitClientLoginFragment() {
        mSwitchAccountFragment = null;
        mQrFragment = null;
        // The wait screen registers no lifecycle listener, so onViewCreated and its focus move
        // never run for it.
        mWaitLoginFragment = new WaitClientLoginFragment();
        replaceFragment(mWaitLoginFragment);
    }

    @Override
    public void switchToQrFragment(AccountType accountType) {
        TvLog.log(TAG, "switchToQrFragment accountType=" + accountType, false);
        // With a controller connected, the screen is not switched here; logging out with true
        // leaves the next screen to the onLogOut path.
        if (UIConnectionManager.getInstance().getConnectionState()) {
            TvLog.log(TAG, "switchToQrFragment controller is connected", false);
            TvLoginFgHelper.getInstance().logout(true);
        } else {
            TvLog.log(TAG, "switchToQrFragment controller not connect", false);
            TvLoginFgHelper.getInstance().logout(false);
            showQrScanFragment();
            fetchQrCode();
        }

        isChangeFragment = true;
        // Non-QQ sources mark isExitLogin so onLogOut falls back to updateUi instead of starting a
        // controller login.
        if (accountType != AccountType.ACCOUNT_QQ) {
            isExitLogin = true;
        }
    }

    @Override
    public void onViewCreated(Fragment fragment) {
        TvLog.log(TAG, "onViewCreated isChangeFragment=" + isChangeFragment, false);
        // Focus moves only after a user-driven switch, 200 ms later, to position 1 of the current
        // tab.
        if (isChangeFragment) {
            isChangeFragment = false;
            MainThreadHandler.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    gainFocus(mCurrentTabId, 1);
                }
            }, 200L);
        }
    }

    private void fetchQrCode() {
        TvLog.log(TAG, "fetchQrCode", false);
        // Dropping any queued retry first keeps at most one pending fetch, whichever path called
        // this.
        mHandler.removeCallbacks(mDelayFetchQrCode);

        if (BgServiceHelper.getInstance().isServerConnected()) {
            TvLoginFgHelper.getInstance().fetchQqQrCode();
        } else {
            TvLog.log(TAG, "fetchQrCode delayed", false);
            // Retries every 1000 ms until the service connects, or until onHidden or destroy
            // removes the callback.
            mHandler.postDelayed(mDelayFetchQrCode, 1000L);
        }
    }

    private void show() {
        TvLog.log(TAG, "show", false);
        // Each show resets isExitLogin, so the flag only affects the onLogOut that follows a
        // switch.
        isExitLogin = false;
        if (checkAccountLogined(AccountType.ACCOUNT_QQ)) {
            if (mSwitchAccountFragment == null) {
                if (mQrFragment != null) {
                    // Arriving from the QR screen after a login counts as a screen change, so
                    // focus will follow the new switch screen.
                    isChangeFragment = true;
                }
                showSwitchAccountFragment();
            } else if (mSwitchAccountFragment.isAdded()) {
                // 如果账号登录之后的账号切换界面
                mSwitchAccountFragment.setLoginItemContent();
            } else {
                // The fragment exists but is not yet attached, so its content is refreshed after
                // 500 ms. The null check covers it being replaced in the meantime.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mSwitchAccountFragment != null) {
                            mSwitchAccountFragment.setLoginItemContent();
                        }

                    }
                }, 500);
            }
        } else {
            if (mQrFragment == null) {
                showQrScanFragment();
            } else {
                // Reusing the QR screen shows its loading view while a fresh code is fetched.
                mQrFragment.showLoadingView();
            }
            fetchQrCode();
        }
    }

    /**
     * 用户关闭控制器发送的登录界面
     */
    public void onUserCancelLogin() {
        updateUi();
    }

    /**
     * 后台退出登录回调
     */
    public void onLogOut() {
        // All three conditions must hold: a user switch, not from a non-QQ account, and a
        // connected controller. Otherwise the UI just re-reads the login state.
        if (isChangeFragment && !isExitLogin && UIConnectionManager.getInstance().getConnectionState()) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The connection is checked again on the UI thread since it may have dropped
                    // after the post; if it did, the normal show() path runs.
                    if (UIConnectionManager.getInstance().getConnectionState()) {
                        showWaitClientLoginFragment();
                        // Shows the wait screen and asks for a QQ login through the controller;
                        // onClientConnectChanged falls back to show() if the controller drops.
                        TvLoginFgHelper.getInstance().login(false, AccountType.ACCOUNT_QQ);
                    } else {
                        show();
                    }
                }
            });
        } else {
            updateUi();
        }
    }

    /**
     * login界面切换到Hidden（隐藏状态时回调）
     */

    public void onHidden() {
        mHandler.removeCallbacks(mDelayFetchQrCode);
    }

    public void destroy() {
        // Stops further fragment replaces below API 17 and cancels the pending QR retry.
        mDestroyed = true;
        mHandler.removeCallbacks(mDelayFetchQrCode);
    }

    /**
     * 在UI线程刷新界面
     */
    public void updateUi() {

        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LoginFragmentUI.this.show();
                }
            });
        }
    }

    /**
     * 当前Fragment获取焦点
     */
    public boolean gainFocus(int tabId, int focusPosition) {

        boolean ret = false;

        // The QR screen wins when both exist; with neither set, as while the wait screen shows,
        // the result is false.
        if (mQrFragment != null) {
            ret = mQrFragment.requestFocus(tabId, focusPosition);
        } else if (mSwitchAccountFragment != null) {
            ret = mSwitchAccountFragment.requestFocus(tabId, focusPosition);
        }

        TvLog.log(TAG, "gainFocus ret=" + ret, false);
        return ret;
    }

    /**
     * 控制器UI连接状态变化
     */
    public void onClientConnectChanged(boolean connected) {

        // Only the wait screen depends on the controller, so a disconnect while it shows falls
        // back to the login-state screens.
        if (mWaitLoginFragment != null && !connected) {
            show();
        }
    }

    /**
     * 能否从当前Fragment跳到上一个Fragment
     */
    public boolean canJumpToPrevPage() {

        boolean ret = false;

        // Only a visible fragment counts. True means focus sits on its first child, so D-pad left
        // may leave the page.
        if (mQrFragment != null && mQrFragment.isVisible()) {
            ret = mQrFragment.isFirstChildFocused();
        } else if (mSwitchAccountFragment != null && mSwitchAccountFragment.isVisible()) {
            ret = mSwitchAccountFragment.isFirstChildFocused();
        }

        return ret;
    }

    /**
     * 能否从当前Fragment跳到下一个Fragment
     */
    public boolean canJumpToNextPage() {
        boolean ret = false;

        // Mirrors canJumpToPrevPage, using the last focused child for D-pad right.
        if (mQrFragment != null && mQrFragment.isVisible()) {
            ret = mQrFragment.isLastChildFocused();
        } else if (mSwitchAccountFragment != null && mSwitchAccountFragment.isVisible()) {
            ret = mSwitchAccountFragment.isLastChildFocused();
        }

        return ret;
    }

    public void updateQrCodeImage(byte[] qrImgBuf) {

        if (qrImgBuf == null) {
            TvLog.logErr(TAG, "updateQrCodeImage qrImgBuf=null", true);
        } else {
            decodeQrCodeImg(qrImgBuf);
        }
    }

    private void decodeQrCodeImg(byte[] qrImgBuf) {

        // Decoding runs on the shared thread pool to keep bitmap work off the UI thread.
        NormalThreadPool.getInstance().post(null, new DecodeQrCodeRunnable(qrImgBuf), null);
    }

    private class DecodeQrCodeRunnable implements Runnable {

        private byte[] mQrImgBuf;

        public DecodeQrCodeRunnable(byte[] qrImgBuf) {
            mQrImgBuf = qrImgBuf;
        }

        @Override
        public void run() {

            if (mQrImgBuf == null || mQrImgBuf.length <= 0) {
                TvLog.logErr(TAG, "DecodeQrCodeRunnable mQrImgBuf=null", true);
                return;
            }

            TvLog.log(TAG, "DecodeQrCodeRunnable", false);
            // decodeByteArray returns null for bytes that are not a decodable image, and that null
            // is passed on to the QR fragment.
            final Bitmap bmp = BitmapFactory.decodeByteArray(mQrImgBuf, 0, mQrImgBuf.length, null);

            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Checked on the UI thread because the QR screen may have been replaced while
                    // decoding ran.
                    if (mQrFragment != null) {
                        mQrFragment.setQrImageBitmap(AccountType.ACCOUNT_QQ, bmp);
                    }
                }
            });
        }

    }
}
