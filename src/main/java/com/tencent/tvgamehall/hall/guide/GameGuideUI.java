/*
 * Shows the screens of a game guide flow inside a MultiLoginUI container. show() takes a step and
 * a Bundle and swaps in one of four screens: the connect guide, a QR login fragment, the account
 * picker or the authorize fragment. For the connect step, a bit set of supported controller kinds
 * becomes an IConnectStrategy that is handed to a ConnectFragment. When a combined phone/joypad
 * strategy reports a pick, the listener narrows the strategy, and back restores the combined
 * guide. Picks go to GameGuideController, and mCurrentStep, set by show(), decides how back
 * presses, key events and fragment switching behave.
 */
package com.tencent.tvgamehall.hall.guide;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.hall.guide.connectstrategy.IConnectStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.JoypadPhoneRemoteStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.JoypadPhoneStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.JoypadRemoteStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.JoypadStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.PhoneRemoteStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.PhoneStrategy;
import com.tencent.tvgamehall.hall.guide.connectstrategy.RemoteStrategy;
import com.tencent.tvgamehall.hall.guide.fragments.AccountSelectFragment;
import com.tencent.tvgamehall.hall.guide.fragments.AuthorizeFragment;
import com.tencent.tvgamehall.hall.guide.fragments.ConnectFragment;
import com.tencent.tvgamehall.hall.login.MultiLoginUI;
import com.tencent.tvgamehall.hall.login.fragment.GameQqQrFragment;
import com.tencent.tvgamehall.hall.login.fragment.GameQrFragmentBase;
import com.tencent.tvgamehall.hall.login.fragment.GameWxQrFragment;
import com.tencent.tvgamehall.hall.login.fragment.QrFragmentBase;

/**
 * Overrides createQrFragment and isEnableSwitchFragment from MultiLoginUI, and uses its
 * replaceFragment, showQrScanFragment and notifyReturnHallController to change screens.
 */
public class GameGuideUI extends MultiLoginUI {

    private static final String TAG = GameGuideUI.class.getSimpleName();
    public enum UIGuideStep {
        UI_GUIDE_STEP_CONNECT,
        UI_GUIDE_STEP_HALL_QRCODE_LOGIN,
        UI_GUIDE_STEP_ACCOUNT_SELECT,
        UI_GUIDE_STEP_AUTHORIZE
    };

    /**
     * Bit flags combined in the KEY_CONNECT_TYPE value; for example 7 sets all three and yields
     * JoypadPhoneRemoteStrategy.
     */
    public static final int CONNECT_JOYPAD = 2;
    public static final int CONNECT_PHONE = 1;
    public static final int CONNECT_REMOTE_CONTROLLER = 4;

    /**
     * Bundle keys read by show(): KEY_CONNECT_TYPE in the connect step and KEY_ACCOUNT_TYPE in the
     * QR login step.
     */
    public static final String KEY_CONNECT_TYPE = "key_connect_type";
    public static final String KEY_ACCOUNT_TYPE = "key_account_type";
    public static final String KEY_GAME_POST_IMG_URL = "post_img_url";


    /**
     * Null until the first show() call; every later show() overwrites it after any cleanup for
     * leaving the QR step.
     */
    private UIGuideStep mCurrentStep;
    /**
     * Set by a controller pick and cleared by the next back press, so exactly one back press is
     * consumed to return to the combined guide.
     */
    private boolean mEnableHandleBackPressed = false;

    private GameGuideController mGameGuideController;
    private IConnectStrategy mConnectStrategy;

    /**
     * Raw value last passed to the selection listener, including 12 for a confirm;
     * getUserSelectedCtrlType returns it.
     */
    private int mSelectedCtrlType;
    private int mConnectionType;
    /**
     * Holds the last pick of 10 or 11 and is 0 before any pick; it is sent as FOCUS_POS whenever
     * the connect guide is rebuilt.
     */
    private int mLastControlType;

    /**
     * For 10 or 11 the listener replaces mConnectStrategy with a single-controller strategy and
     * shows a fresh ConnectFragment. For 12 it hands the confirmation to the controller and leaves
     * the screen as it is.
     */
    private IConnectStrategy.OnControllerSelectedListener mControlSelectedListener =
            new IConnectStrategy.OnControllerSelectedListener() {
                @Override
                public void onControllerSelected(final int controllerType) {
                    mSelectedCtrlType = controllerType;

                    // 10: phone, 11: joypad, 12: confirm the current controller
                    if (controllerType == 10) {
                        mConnectStrategy = new PhoneStrategy();
                    } else if (controllerType == 11) {
                        mConnectStrategy = new JoypadStrategy();
                    } else if (controllerType == 12) {
                        mGameGuideController.onControllerConfirmed();
                        return;
                    }

                    // The strategy field is replaced before this fragment is built, so
                    // isConfirmController and dispatchKeyEvent act on the narrowed strategy from
                    // now on.
                    ConnectFragment fragment = new ConnectFragment();
                    fragment.setConnectStrategy(mConnectStrategy);
                    replaceFragment(fragment, false);

                    mEnableHandleBackPressed = true;
                    mLastControlType = controllerType;
                }
            };

    public GameGuideUI(GameGuideActivity activity, int containerId,
                       GameGuideController gameGuideController) {
        super(activity, containerId);
        mGameGuideController = gameGuideController;
    }

    /**
     * Maps the flag set to a strategy, e.g. 3 gives JoypadPhoneStrategy, 5 PhoneRemoteStrategy and
     * 6 JoypadRemoteStrategy. Only 0 gives null, and is logged as an error.
     */
    private IConnectStrategy generateConnectGuideStrategy(int connectType) {
        // Each flag is tested on its own, so bits other than 1, 2 and 4 are ignored; for example 9
        // reads as phone only and gives PhoneStrategy.
        boolean isPhoneGame = (connectType & CONNECT_PHONE) != 0;
        boolean isJoypadGame = (connectType & CONNECT_JOYPAD) != 0;
        boolean isRemoteControllerGame = (connectType & CONNECT_REMOTE_CONTROLLER) != 0;

        IConnectStrategy connectStrategy = null;
        if (isPhoneGame) {
            if (isJoypadGame && isRemoteControllerGame) {
                connectStrategy = new JoypadPhoneRemoteStrategy();
                // Only the two strategies offering both phone and joypad get the selection
                // listener here.
                connectStrategy.setControllerSelectedListener(mControlSelectedListener);
            } else if (isJoypadGame) {
                connectStrategy = new JoypadPhoneStrategy();
                connectStrategy.setControllerSelectedListener(mControlSelectedListener);
            } else if (!isRemoteControllerGame) {
                connectStrategy = new PhoneStrategy();
            } else {
                connectStrategy = new PhoneRemoteStrategy();
            }
        } else if (isJoypadGame) {
            if (isRemoteControllerGame) {
                connectStrategy = new JoypadRemoteStrategy();
            } else {
                connectStrategy = new JoypadStrategy();
            }
        } else if (isRemoteControllerGame) {
            connectStrategy = new RemoteStrategy();
        } else {
            TvLog.logErr(TAG, "generateConnectGuideStrategy "
                                    + "isPhoneGame=false "
                                    + "isJoypadGame=false "
                                    + "isRemoteControllerGame=false error!", true);
        }

        return connectStrategy;
    }

    @Override
    protected QrFragmentBase createQrFragment(Constant.AccountType accountType) {
        TvLog.log(TAG, "showQrScanFragment accountType=" + accountType, false);
        GameQrFragmentBase gameQrCodeFragment = null;
        if (accountType == Constant.AccountType.ACCOUNT_QQ) {
            gameQrCodeFragment = new GameQqQrFragment();
        } else if (accountType == Constant.AccountType.ACCOUNT_WX) {
            gameQrCodeFragment = new GameWxQrFragment();
        }
        if (gameQrCodeFragment != null) {
            gameQrCodeFragment.setSwitchToQrFragmentListener(this);
        }
        return gameQrCodeFragment;
    }

    /**
     * Always builds a new strategy from connectType, so a strategy narrowed by a pick is dropped.
     * When connectType has none of the three bits, the strategy stays null and the current
     * fragment remains.
     */
    private void showConnectGuide(int connectType) {
        TvLog.log(TAG, "showConnectGuide connectType=" + connectType, true);
        mConnectStrategy = generateConnectGuideStrategy(connectType);
        if (mConnectStrategy != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("FOCUS_POS", mLastControlType);
            ConnectFragment connectFragment = new ConnectFragment();
            connectFragment.setConnectStrategy(mConnectStrategy);
            connectFragment.setArguments(bundle);
            replaceFragment(connectFragment, false);
        }
    }

    private void showAuthFragment() {
        AuthorizeFragment fragment = new AuthorizeFragment();
        replaceFragment(fragment, false);
    }

    private AccountSelectFragment.OnAccountSelectedListener mAccountSelectedListener = new AccountSelectFragment.OnAccountSelectedListener() {
        @Override
        public void onAccountSelected(int selectedPos) {
            // The null check lets the UI run without a controller, in which case the pick is
            // dropped.
            if (mGameGuideController != null) {
                mGameGuideController.onAccountSelectedType(selectedPos);
            }
        }
    };

    private void showAccountSelectFragment(Bundle bundle) {
        AccountSelectFragment accountSelectFragment = new AccountSelectFragment();
        // The caller's bundle, which may be null, becomes the fragment arguments as is.
        accountSelectFragment.setArguments(bundle);
        accountSelectFragment.setOnAccountSelectedListener(mAccountSelectedListener);
        replaceFragment(accountSelectFragment, false);
    }

    public void show(UIGuideStep step, Bundle bundle) {
        TvLog.log(TAG, "show step=" + step, true);
        // Leaving the QR step, even to show it again, notifies the hall controller first. Only
        // then is the new step recorded.
        if (mCurrentStep == UIGuideStep.UI_GUIDE_STEP_HALL_QRCODE_LOGIN) {
            notifyReturnHallController();
        }

        mCurrentStep = step;
        switch (step) {
            case UI_GUIDE_STEP_CONNECT:
                // With a null bundle the step is recorded but no connect guide is shown.
                if (bundle != null) {
                    mConnectionType = bundle.getInt(KEY_CONNECT_TYPE);
                    showConnectGuide(mConnectionType);
                }
                break;
            case UI_GUIDE_STEP_HALL_QRCODE_LOGIN:
                Constant.AccountType accountType = Constant.AccountType.ACCOUNT_NONE;
                boolean isQQSupport = false;
                boolean isWxSupport = false;
                if (bundle != null) {
                    // bit 1: QQ supported, bit 2: WX supported
                    int supportType = bundle.getInt(KEY_ACCOUNT_TYPE);
                    // Only a value of exactly 2 picks ACCOUNT_WX; 0, 1 and 3 all pick ACCOUNT_QQ.
                    if (supportType == 2) {
                        accountType = Constant.AccountType.ACCOUNT_WX;
                    } else {
                        accountType = Constant.AccountType.ACCOUNT_QQ;
                    }

                    isQQSupport = (supportType & 1) != 0;
                    isWxSupport = (supportType & 2) != 0;
                }

                // The second argument is false only when both bits are set. For example, 3 gives
                // QQ with false, 2 gives WX with true, and a null bundle gives ACCOUNT_NONE with
                // true.
                showQrScanFragment(accountType, !isQQSupport || !isWxSupport);
                break;
            case UI_GUIDE_STEP_ACCOUNT_SELECT:
                showAccountSelectFragment(bundle);
                break;
            case UI_GUIDE_STEP_AUTHORIZE:
                showAuthFragment();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isEnableSwitchFragment() {
        return mCurrentStep == UIGuideStep.UI_GUIDE_STEP_HALL_QRCODE_LOGIN;
    }

    /**
     * Returns true only when it handled the press itself: after a pick in the connect step it
     * restores the combined guide built from mConnectionType. In the QR step it notifies the hall
     * controller but still returns false.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mCurrentStep == UIGuideStep.UI_GUIDE_STEP_CONNECT && mEnableHandleBackPressed) {
            mEnableHandleBackPressed = false;
            showConnectGuide(mConnectionType);
            result = true;
        } else if (mCurrentStep == UIGuideStep.UI_GUIDE_STEP_HALL_QRCODE_LOGIN) {
            notifyReturnHallController();
        }
        return result;
    }

    /**
     * True only in the connect step with a non-null strategy that is not a PhoneStrategy and
     * reports no multi-controller support. A null strategy from an unknown connect type gives
     * false.
     */
    public boolean isConfirmController() {
        return mCurrentStep == UIGuideStep.UI_GUIDE_STEP_CONNECT &&
            mConnectStrategy != null && !(mConnectStrategy instanceof PhoneStrategy) &&
            !mConnectStrategy.isMultiControllerSupported();
    }

    public int getUserSelectedCtrlType() {
        return mSelectedCtrlType;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mCurrentStep == UIGuideStep.UI_GUIDE_STEP_CONNECT) {
            if (mConnectStrategy != null && mConnectStrategy.isMultiControllerSupported()) {
                return mConnectStrategy.dispatchKeyEvent(event);
            }
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return super.dispatchKeyEvent(event);
            }
        }

        return false;
    }
}
