/*
 * Hosts the QQ and WX QR login fragments and switches between them. Each fragment is created once
 * through the subclass's createQrFragment and cached in a map keyed by the account type's int
 * value. showQrScanFragment records the current type and hide flag, which dispatchKeyEvent,
 * switchToQrFragment and setFragmentCustomAnimation read later. A switch comes from a DPAD key,
 * throttled against the animation length, or from a fragment's arrow through
 * ISwitchToQrFragmentListener; both paths run showQrScanFragment and then push any cached bitmap.
 * onActivityDestroy has to come last, since it sets the map to null.
 */
package com.tencent.tvgamehall.hall.login;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant.AccountType;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.login.fragment.ISwitchToQrFragmentListener;
import com.tencent.tvgamehall.hall.login.fragment.QrFragmentBase;

import java.util.HashMap;

/**
 * 支持多个QQ\WX 登录二维码之间切换的Activity UI基类
 *
 */
public abstract class MultiLoginUI extends LoginUIBase implements
        ISwitchToQrFragmentListener {
    private static final String TAG = MultiLoginUI.class.getSimpleName();
    protected AccountType mCurrentAccountType;
    private boolean mHideSwitchBtn;
    /**
     * Time of the last key-driven switch, compared with 1.5 times mFragmentAnimDuration to drop
     * keys that arrive while a slide is still running.
     */
    private long mLastKeyEventTime = 0;
    /**
     * Set true by the first switchToQrFragment and never reset, so only transactions after a
     * switch get slide animations.
     */
    private boolean mEnableFragmentAnimator;
    private int mFragmentAnimDuration = 0;
    private HashMap<Integer, QrFragmentBase> mQrFragmentMap = new HashMap<Integer, QrFragmentBase>();

    public MultiLoginUI(Activity activity, int fragmentContainerViewId) {
        super(activity, fragmentContainerViewId);
        mFragmentAnimDuration = activity.getResources().getInteger(
                R.integer.fragment_anim_duration);
    }

    /**
     * Builds a fragment for a real account type, stores the hide flag in its arguments for
     * QrFragmentBase.getBooleanArgument, and caches it. It returns null for ACCOUNT_NONE or when
     * the subclass returns null. Because the fragment is cached, it keeps the flag it was given
     * when first created.
     */
    private QrFragmentBase createQrScanFragment(AccountType aType,
            boolean hideSwitchBtn) {
        TvLog.log(TAG, "createQrScanFragment accountType=" + aType
                + " hideSwitchBtn=" + hideSwitchBtn, true);
        QrFragmentBase fragment = null;
        if (aType == AccountType.ACCOUNT_NONE) {
            ;
        } else {
            fragment = createQrFragment(aType);
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putBoolean(QrFragmentBase.KEY_HIDE_SWITCH_ENTRY,
                        hideSwitchBtn);
                fragment.setArguments(args);
                mQrFragmentMap.put(aType.getValue(), fragment);
            }
        }
        return fragment;
    }

    private boolean dispatchKeyEventToQrFragment(int keyCode) {
        boolean ret = false;
        // With a duration of 300, any key within 450 ms of the last switch returns false without
        // switching.
        if (System.currentTimeMillis() - mLastKeyEventTime < mFragmentAnimDuration * 1.5d) {
            TvLog.log(TAG, "dispatchKeyEvent false", false);
        } else {
            AccountType nextFragmentType = AccountType.ACCOUNT_NONE;
            // Only QQ to WX on RIGHT and WX to QQ on LEFT switch; any other key or type leaves
            // nextFragmentType as ACCOUNT_NONE, and the method returns false.
            if (mCurrentAccountType == AccountType.ACCOUNT_QQ) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    switchToQrFragment(AccountType.ACCOUNT_WX);
                    nextFragmentType = AccountType.ACCOUNT_WX;
                }
            } else if (mCurrentAccountType == AccountType.ACCOUNT_WX) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    switchToQrFragment(AccountType.ACCOUNT_QQ);
                    nextFragmentType = AccountType.ACCOUNT_QQ;
                }
            }
            if (nextFragmentType != AccountType.ACCOUNT_NONE) {
                mLastKeyEventTime = System.currentTimeMillis();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns true only when a key switched fragments, so the caller can consume it. Key-ups, a
     * hidden switch entry, or the default isEnableSwitchFragment of false all pass the key on.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (!mHideSwitchBtn && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isEnableSwitchFragment()) {
                ret = dispatchKeyEventToQrFragment(event.getKeyCode());
            }
        }
        return ret;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        mQrFragmentMap.clear();
        mQrFragmentMap = null;
    }

    @Override
    public void switchToQrFragment(AccountType aType) {
        TvLog.log(TAG, "switchToQrFragment accountType=" + aType, false);
        mEnableFragmentAnimator = true;
        mCurrentAccountType = aType;
        showQrScanFragment(aType, mHideSwitchBtn);
        // Pushes the cached bitmap into the fragment just shown, whether a key or the arrow
        // switched. A null bitmap is ignored by setQrCodeBitmap.
        if (mQrCodeImgMap != null) {
            setQrCodeBitmap(aType, mQrCodeImgMap.get(aType.getValue()));
        }
    }

    /**
     * Moving to QQ uses the slide-right pair and moving to WX uses the slide-left pair; pop
     * animations are 0, and ACCOUNT_NONE adds nothing.
     */
    @Override
    public void setFragmentCustomAnimation(FragmentTransaction transaction) {
        if (mEnableFragmentAnimator) {
            if (mCurrentAccountType == AccountType.ACCOUNT_QQ) {
                transaction.setCustomAnimations(
                        R.animator.fragment_slide_right_enter,
                        R.animator.fragment_slide_right_exit, 0, 0);
            } else if (mCurrentAccountType == AccountType.ACCOUNT_WX) {
                transaction.setCustomAnimations(
                        R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit, 0, 0);

            }
        }
    }

    protected abstract QrFragmentBase createQrFragment(AccountType aType);

    protected void showQrScanFragment(AccountType aType, boolean hideSwitchBtn) {
        TvLog.log(TAG, "showQrCodeLoginFragment accountType=" + aType
                + " showSwitchBtn=" + hideSwitchBtn, true);
        if (aType != AccountType.ACCOUNT_NONE) {
            mCurrentAccountType = aType;
            mHideSwitchBtn = hideSwitchBtn;
            QrFragmentBase fragment;
            // Lookup and creation happen under the map's lock, so concurrent show calls create at
            // most one fragment per type.
            synchronized (mQrFragmentMap) {
                fragment = mQrFragmentMap.get(aType.getValue());
                if (fragment == null) {
                    fragment = createQrScanFragment(aType, hideSwitchBtn);
                }
            }
            replaceFragment(fragment, false, true);
            notifyStartQQorWX(aType);
        }
    }

    @Override
    protected void setQrCodeBitmap(AccountType aType, Bitmap bmp) {
        // A bitmap for a type whose fragment has not been created yet is dropped; the fragment
        // itself also drops one for a type other than its own.
        QrFragmentBase fragment = mQrFragmentMap.get(aType.getValue());
        TvLog.log(TAG,
                "setQrCodeBitmap accountType=" + aType + " fragment="
                        + fragment, false);
        if (fragment != null && bmp != null) {
            fragment.setQrImageBitmap(aType, bmp);
        }
    }

    /**
     * 是否启用切换fragment功能，默认无此功能
     */
    protected boolean isEnableSwitchFragment() {
        return false;
    }
}
