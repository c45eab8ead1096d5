/*
 * Runs a game-launch guide as a state machine over a fixed list of GuideActionStep values, built
 * once per instance from the app info, the required account-type bits and any saved login. Each
 * step is entered by nextStep, offered to the listener through actionPre, and carried out by
 * runLogic; asynchronous results such as connection changes, QR codes, authorization, controller
 * checks and group updates come back through the overridden callbacks. Those results report
 * through callback, which advances only on success that the listener accepts. Failures end the
 * guide through stopSelf, which jumps to the last step. release clears the listener and the static
 * instance, so the next createInstance builds a fresh guide.
 */
package com.tencent.tvgamehall.hall.guide;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.LoginUtil;
import com.tencent.tvgamehall.login.TvAuthFgHelper;

import java.util.ArrayList;
import java.util.List;

public class FSMGuide extends GuideAction implements
        IFSMGuideLogic {

    private final static String TAG = FSMGuide.class
            .getSimpleName();
    /**
     * Holds the single live guide; it is set by createInstance and cleared by release.
     */
    private static volatile FSMGuide instance = null;

    private Context mContext = null;
    private AppInfo mAppInfo = null;
    private int mRequiredAccountType;
    /**
     * Passed unchanged to startGame at the STARTGAME step.
     */
    private boolean mGameStartByHall = true;
    private boolean mGameRequestChangeAccount = false;
    private GameTokenInfo mGameTokenInfo = null;
    private String mLastWxAuthCode = null;
    private String mLastQQAccount = null;
    /**
     * -1 means no saved login type was read; it is compared against the QQ and WX account-type
     * values in createStepPaths.
     */
    private int mLastLoginType = -1;
    private IGuideActionCallback mListener = null;
    private StepPaths mStepPaths = null;
    private String mSource = "";
    /**
     * Set to true only by a successful connection report on the CONNECT step, and read by the
     * CHECKCTRLUPDATE step.
     */
    private boolean mNeedCheckCtrlUpdate = false;
    /**
     * Counts QR-code fetch failures for the current path, and is reset to zero whenever the path
     * is rebuilt.
     */
    private int mQrcodeFailedCount;

    private FSMGuide(Context ctt, AppInfo appinfo, int requiredAccountType,
                     boolean isGameStartByHall, boolean isGameChangeAccount,
                     IGuideActionCallback callback, String source) {
        TvLog.log(
                TAG,
                "FSMGuide appinfo:" + appinfo + " requiredAccountType："
                        + requiredAccountType + " isGameStartByHall："
                        + isGameStartByHall + " isGameChangeAccount："
                        + isGameChangeAccount + " source = " + source, false);
        mContext = ctt;
        mAppInfo = appinfo;
        mRequiredAccountType = requiredAccountType;
        mGameStartByHall = isGameStartByHall;
        mGameRequestChangeAccount = isGameChangeAccount;
        mListener = callback;
        mSource = source;
        // Saved login info is loaded only for games that need login, and before the step list,
        // which depends on it. Without app info the step list is just BEGIN and END.
        if (mAppInfo != null) {
            // 动态获取上次使用的登录方式代码段
            if (mAppInfo.getNeedLogin() != 0)
                readLastAccountInfo(mAppInfo.getTvGameId());
        } else {
            TvLog.logErr(TAG, "FSMGuide app==null", false);
        }
        createStepPaths();
    }

    /**
     * While a guide exists, its arguments are ignored and the existing guide is returned; only
     * after release has set instance to null does a call build a new guide with the new context,
     * app info and callback.
     */
    public static FSMGuide createInstance(Context ctt, AppInfo appinfo,
                                          int requiredAccountType, boolean isStartHall,
                                          boolean isGameChangeAccount,
                                          IGuideActionCallback callback, String source) {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a guide.
            synchronized (TAG) {
                if (instance == null) {
                    instance = new FSMGuide(ctt, appinfo, requiredAccountType,
                            isStartHall, isGameChangeAccount, callback, source);
                }
            }
        }
        return instance;
    }

    public static FSMGuide getInstance() {
        return instance;
    }

    /**
     * A change-account request clears the game's stored login and leaves the last-login fields at
     * their defaults. Otherwise, the saved WX code, QQ account and login type are copied only when
     * the app reuses its last token and a use record was found.
     */
    private void readLastAccountInfo(int tvgameId) {
        TvLog.log(
                TAG,
                "readLastAccountInfo isUseLastToken="
                        + mAppInfo.isUseLastToken()
                        + " mGameRequestChangeAccount="
                        + mGameRequestChangeAccount, false);
        queryAppUseRecordInfo(tvgameId);
        if (mGameRequestChangeAccount) {
            clearAppLoginAccountInfo(mAppInfo.getTvGameId());
        } else if (mAppInfo.isUseLastToken() && mAppUseInfo != null) {
            mLastWxAuthCode = mAppUseInfo.getWxAuthCode();
            mLastQQAccount = mAppUseInfo.getQqAccount();
            mLastLoginType = mAppUseInfo.getLoginAccountType();

            TvLog.log(TAG, "FSMGuide hasLastWxAuthCode=" + !TextUtils.isEmpty(mLastWxAuthCode)
                    + " mLastQQAccount=" + mLastQQAccount + " mLastLoginType="
                    + mLastLoginType, false);
        }
    }

    /**
     * True only when both bit 1 and bit 2 are set: for example 3 gives true, while 1 or 2 gives
     * false.
     */
    private boolean supportedQQAndrWX() {
        return (mRequiredAccountType & 1) != 0
                && (mRequiredAccountType & 2) != 0;
    }

    /**
     * For example, a phone-action game that does not reuse tokens, has needLogin 1 and account
     * bits 3 gets BEGIN, CONNECT, ACCOUNT_SELECT, AUTHORIZE, CHECKCTRL, VERIFYCTRL, STARTGAME,
     * END.
     */
    private void createStepPaths() {
        TvLog.log(TAG, "createStepPaths", false);
        mStepPaths = null;
        mNeedCheckCtrlUpdate = false;
        mQrcodeFailedCount = 0;
        List<GuideActionStep> steps = new ArrayList<GuideActionStep>();
        steps.add(GuideActionStep.BEGIN);

        if (mAppInfo != null) {
            TvLog.log(TAG,
                    "createStepPaths ControllerType="
                            + mAppInfo.getControllerType(), false);
            // A phone action that is only masquerading does not count, so such a game gets no
            // CONNECT or controller-check steps unless it is also a joypad game.
            final boolean isRealPhoneAction =
                    mAppInfo.isPhoneAction() &&
                            !mAppInfo.isMasqueradingPhoneAction();

            // 链接设置提示
            if (!mGameRequestChangeAccount
                    && (isRealPhoneAction || mAppInfo.isHandleAction())) {
                steps.add(GuideActionStep.CONNECT);
            }

            // 安全认证流程
            if (!mAppInfo.isUseLastToken()) {
                // qq/微信扫码登录
                if (mGameRequestChangeAccount
                        || mAppInfo.getNeedLogin() == 1) {
                    // 双平台先选择
                    if (supportedQQAndrWX())
                        steps.add(GuideActionStep.ACCOUNT_SELECT);
                    // 调用认证界面
                    steps.add(GuideActionStep.AUTHORIZE);
                }
            } else {
                // 上次token策略
                if (mGameRequestChangeAccount) {
                    steps.add(GuideActionStep.AUTHORIZE);
                } else {
                    // Bit 1 is tested together with a saved QQ account and bit 2 together with a
                    // saved WX code, so a saved login is reused only if the game still accepts
                    // that account type.
                    if (mLastLoginType == Constant.AccountType.ACCOUNT_QQ.getValue()
                            && !TextUtils.isEmpty(mLastQQAccount)
                            && (mRequiredAccountType & 1) != 0) {

                        // token继承,只有QQ才有静默登录
                        steps.add(GuideActionStep.AUTHORIZE);
                    } else if (mLastLoginType == Constant.AccountType.ACCOUNT_WX.getValue()
                            && !TextUtils.isEmpty(mLastWxAuthCode)
                            && (mRequiredAccountType & 2) != 0) {
                        // A saved WX code adds no AUTHORIZE step; instead it is placed in the
                        // token that STARTGAME passes on.
                        mGameTokenInfo = new GameTokenInfo();
                        mGameTokenInfo.wxAuthCode = mLastWxAuthCode;
                    }
                }
            }

            // 手机或手柄操控的游戏需要检查控制器
            if (isRealPhoneAction || mAppInfo.isHandleAction()) {
                steps.add(GuideActionStep.CHECKCTRL);
                steps.add(GuideActionStep.VERIFYCTRL);
            }

            steps.add(GuideActionStep.STARTGAME);
        }

        steps.add(GuideActionStep.END);

        mStepPaths = new StepPaths(steps);

        TvLog.log(TAG, "STEP_PATHS:" + mStepPaths.toString(), false);
    }

    private void setListener(IGuideActionCallback listener_) {
        TvLog.log(TAG,
                "setListener:" + listener_, false);
        mListener = listener_;
    }

    @Override
    public void begin() {
        TvLog.log(TAG, "begin", false);
        nextStep();
    }

    @Override
    public void nextStep() {
        TvLog.log(TAG, "nextStep step=" + mStepPaths.curStep(), false);

        if (mStepPaths.hasNextStep()) {
            mStepPaths.toNextStep();
            if (actionPre()) {
                runLogic();
            } else {
                TvLog.log(TAG, "step=" + mStepPaths.curStep() + " holp", false);
            }
        } else {
            end();
        }
    }

    /**
     * Re-runs the current step's logic without advancing, which resumes a step that actionPre held
     * back.
     */
    @Override
    public void run() {
        TvLog.log(TAG, "run step=" + mStepPaths.curStep(), false);
        runLogic();
    }

    @Override
    public void end() {
        TvLog.log(TAG, "end", false);
        release();
    }

    private void release() {
        TvLog.log(TAG, "release", false);
        mListener = null;
        instance = null;
        super.clear();
    }

    /**
     * Moving to the last step first means the listener's actionPre and actionDone both see that
     * final step before the guide is released.
     */
    private void stopSelf() {
        TvLog.log(TAG, "stopSelf", false);
        mStepPaths.toLastStep();
        actionPre();
        actionDone(true, null);
        end();
    }

    /**
     * Advances only when the result is a success and the listener's actionDone also returns true;
     * a failure is reported to the listener but leaves the path on the current step.
     */
    private void callback(boolean isAuto, Object extra) {
        TvLog.log(TAG, "callback step=" + mStepPaths.curStep() + " succ="
                + isAuto, false);
        boolean ret = actionDone(isAuto, extra);
        if (ret && isAuto) {
            nextStep();
        }
    }

    /**
     * With no listener, every step is allowed to run.
     */
    private boolean actionPre() {
        TvLog.log(TAG, "actionPre step=" + mStepPaths.curStep(), false);
        boolean ret = true;
        if (mListener != null) {
            ret = mListener.actionPre(mStepPaths.curStep());
        } else {
            TvLog.log(TAG, "actionPre mListener null", false);
        }
        return ret;
    }

    private void resumeGame() {
        TvLog.log(TAG, "resumeGame", false);
        if (mContext != null && mAppInfo != null) {
            String APP_PACKAGE_NAME = mAppInfo.getPackageName();
            Intent launchIntent = mContext.getPackageManager()
                    .getLaunchIntentForPackage(APP_PACKAGE_NAME);
            mContext.startActivity(launchIntent);
            TvLog.log(TAG, "resumeGame app:" + APP_PACKAGE_NAME, false);
        }
    }

    private void runLogic() {
        // Steps that wait for an outside result (CHECKCTRL, VERIFYCTRL, a waiting CONNECT,
        // AUTHORIZE through checkAuthorize) only start the work here. They advance later when the
        // matching callback calls callback(true, ...).
        GuideActionStep step = mStepPaths.curStep();
        TvLog.log(TAG, "runLogic step=" + step, true);
        switch (step) {
            case BEGIN:
                if (mGameRequestChangeAccount
                        && !TextUtils.isEmpty(mLastQQAccount)) {
                    TvAuthFgHelper.getInstance().stopAuth(Constant.AccountType.ACCOUNT_QQ, mLastQQAccount);
                }
                break;
            case CHECKCTRL:
                checkController(mAppInfo);
                break;
            case VERIFYCTRL:
                verifyGameController(mAppInfo);
                break;
            case CONNECT:
                boolean watting = false;
                boolean isHandleConnected = UIConnectionManager.getInstance()
                        .getConnectionState();
                boolean isAppSupportWifi = mAppInfo.isPhoneAction();
                boolean isAppSupportJoypad = mAppInfo.isHandleAction();
                boolean isAppSupportJoypadSDK = mAppInfo
                        .isAddinType((short) 1);
                // Without a controller connection, a wifi game or a joypad game with the add-in
                // waits on the connection state, and a joypad or remote game also waits on the
                // joypad state; a game that matches neither finishes the step at once.
                if (!isHandleConnected) {
                    if (isAppSupportWifi
                            || (isAppSupportJoypad && isAppSupportJoypadSDK)) {
                        listenConnectionState();
                        watting = true;
                        TvLog.log(TAG, "runLogic CONNECT listenConnectionState",
                                false);
                    }

                    if (isAppSupportJoypad || mAppInfo.isRemoteAction()) {
                        listenJoypadState();
                        watting = true;
                        TvLog.log(TAG, "runLogic CONNECT listenJoypadState",
                                false);
                    }
                } else if (!isAppSupportWifi
                        && (!isAppSupportJoypad || !isAppSupportJoypadSDK)
                        && isAppSupportJoypad && !isAppSupportJoypadSDK) {
                    // When a controller is already connected, only a joypad game that lacks the
                    // add-in waits; the condition reduces to not wifi, joypad, and no add-in.
                    watting = true;
                    TvLog.log(TAG,
                            "runLogic CONNECT joypadGame listenJoypadState",
                            false);
                    listenJoypadState();
                }
                // Nothing to wait for, so the step is reported as done and the path moves on if
                // the listener agrees.
                if (!watting) {
                    if (actionDone(true, null)) {
                        nextStep();
                    }
                }
                break;

            case CHECKCTRLUPDATE:
                TvLog.log(TAG, " runLogic CHECKCTRLUPDATE", false);

                // An update check runs only if the CONNECT step saw a connection and the
                // connection is still up; otherwise the step completes at once.
                if (mNeedCheckCtrlUpdate
                        && UIConnectionManager.getInstance().getConnectionState()) {
                    onGroupUpdate();
                } else {
                    if (actionDone(true, null)) {
                        nextStep();
                    }
                }
                break;

            case AUTHORIZE:
                // A successful silent login with the saved QQ account reports done with data true
                // and does not advance here. A failed one moves straight to the next step without
                // telling the listener this step finished.
                if (!TextUtils.isEmpty(mLastQQAccount)) {
                    if (silentAuth(mRequiredAccountType, mAppInfo,
                            mLastQQAccount)) {
                        actionDone(true, true);
                    } else {
                        nextStep();
                    }
                } else {
                    // The step is reported done with data false right after the authorization
                    // request; the path advances only when onAuthResult later reports success.
                    checkAuthorize(mRequiredAccountType, mAppInfo);
                    actionDone(true, false);
                }
                break;
            case STARTGAME:
                // Forces authorization when the app needs login type 1, when the account is being
                // changed, or when a saved WX code is reused with last-token mode.
                boolean forceAuth = mAppInfo.isNeedLogin((short) 1)
                        || mGameRequestChangeAccount
                        || (mAppInfo.isUseLastToken() && !TextUtils
                        .isEmpty(mLastWxAuthCode));
                startGame(mContext, mAppInfo, mGameTokenInfo,
                        mGameStartByHall, mSource, forceAuth,
                        mGameRequestChangeAccount);
                nextStep();
                break;
            case END:
                // END reports itself done and clears the base state, but it does not call end, so
                // the static instance is cleared only through end or stopSelf.
                actionDone(true, null);
                clear();
                break;
            default:
                break;
        }

    }

    /**
     * The listener's answer replaces the given result; without a listener, the given result is
     * returned unchanged.
     */
    private boolean actionDone(boolean ret, Object data) {
        TvLog.log(TAG, "actionDone step=" + mStepPaths.curStep() + " succ="
                + ret + ", mListener=" + mListener, false);
        if (mListener != null) {
            ret = mListener.actionDone(mStepPaths.curStep(),
                    mStepPaths.nextStep(), ret, data);
            TvLog.log(TAG, "actionDone ret=" + ret, false);
        }
        return ret;
    }

    @Override
    public boolean isStep(GuideActionStep step) {
        return (mStepPaths.curStep() == step);
    }

    @Override
    public void onConnectStateChanged(final boolean isConnected) {
        TvLog.log(TAG, "onConnectStateChanged isConnected:" + isConnected, true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // One named package, when driven by an iOS controller outside channel 1001, is
                // stopped with a toast instead of continuing.
                if (isConnected
                        && mAppInfo != null
                        && UIConnectionManager.getInstance()
                        .isIOSCntroller()
                        && Util.getChannelId() != 1001
                        && "com.tencent.qqgame.qqlord.tv".endsWith(mAppInfo
                        .getPackageName())) {
                    Util.ShowToast(mContext, "斗地主暂不支持iOS控制，敬请期待！");
                    TvLog.log(TAG,
                            "iso start com.tencent.qqgame.qqlord.tv", true);
                    stopSelf();
                } else if (mStepPaths != null
                        && mStepPaths.curStep() == GuideActionStep.CONNECT) {
                    // Connection reports are acted on only while the path is on CONNECT, and a
                    // connection also marks the later update check as needed.
                    mNeedCheckCtrlUpdate = isConnected;
                    mSelectedCtrlType = 10;
                    callback(isConnected, null);
                }
            }

        });
    }

    @Override
    public void onJoypadStateChanged(final boolean isConnected) {
        TvLog.log(TAG, "onJoypadStateChanged isConnected:" + isConnected, true);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike connection changes, this reports to the path on any step, as long as the
                // game uses a joypad or the remote.
                if (mAppInfo.isHandleAction() || mAppInfo.isRemoteAction()) {
                    callback(isConnected, null);
                }
            }

        });
    }

    @Override
    public void onAccountSelected(int type) {
        // The user's single choice replaces the required bits, so a later QR failure count allows
        // one failure instead of two.
        mRequiredAccountType = type;
        callback(true, null);
    }

    @Override
    public void onGetQrCode(int type, String qrCodePath, int errCode, String errMsg) {
        super.onGetQrCode(type, qrCodePath, errCode, errMsg);
        TvLog.log(
                TAG,
                "onGetQrCode errCode=" + errCode + "  errMsg=" + errMsg,
                false);
        byte[] qrCode = null;
        // A reported success whose file cannot be read is turned into a failure, so the listener
        // never receives an empty QR code.
        if (errCode == 0) {
            qrCode = LoginUtil.readFile(qrCodePath);
            if (qrCode == null) {
                errCode = -10000;
                errMsg = "onGetQrCode, path=" + qrCodePath;
            }
        }

        if (errCode == 0) {
            QrCodeData qrCodeData = new QrCodeData(type, errCode, errMsg, qrCode);
            actionDone(true, qrCodeData);
        } else {
            // 所有平台的二维码都拉取失败时，终止扫码流程
            int count = 1;
            // Both platform bits set means two QR codes are requested, so the guide stops only
            // when both have failed: for bits 3 the first failure is counted and the second stops
            // it.
            if ((mRequiredAccountType & 1) != 0
                    && (mRequiredAccountType & 2) != 0) {
                count = 2;
            }
            mQrcodeFailedCount++;
            if (mQrcodeFailedCount == count) {
                callback(false, "拉取二维码失败");
                stopSelf();
            }
        }
    }

    @Override
    public void onAuthResult(int type, String authParam, GameTokenInfo token,
                             int errCode, String extra, int status) {

        // The listener and the timeout are removed before handling, so each authorization request
        // delivers at most one result here. The token is stored even when the result is a failure.
        TvAuthFgHelper.getInstance().removeAuthListener(this);
        mHandler.removeCallbacks(mAuthTimeoutRunnable);
        mGameTokenInfo = token;
        if (type == Constant.AccountType.ACCOUNT_WX.getValue()) {
            String wxAuthCode = null;
            if (token != null) {
                wxAuthCode = token.wxAuthCode;
            }
            onWXAuthorizedCheckedResponce(errCode, status, wxAuthCode);
        } else if (type == Constant.AccountType.ACCOUNT_QQ.getValue()) {
            // Status 1 is treated as the user cancelling QQ authorization.
            boolean userCalcel = status == 1;
            onQQAuthorizedCheckedResponce(userCalcel, errCode, token);
        } else {
            callback(false, "游戏授权失败");
            stopSelf();
        }
    }

    private void onQQAuthorizedCheckedResponce(final boolean userCancel,
                                               final int rtnCode, final GameTokenInfo token) {

        String gamePackageName;
        if (mAppInfo == null
                || TextUtils.isEmpty(mAppInfo.getPackageName())) {
            gamePackageName = "NULL";
        } else {
            gamePackageName = mAppInfo.getPackageName();
        }
        String tvGameId;
        if (mAppInfo == null) {
            tvGameId = "NULL";
        } else {
            tvGameId = mAppInfo.getTvGameId() + "";
        }

        TvLog.log(TAG, "onOnAuthorizedCheckedResponce rtnCode=" + rtnCode
                + " hasToken=" + (token != null) + "   source = " + mSource + "  gamePackageName = " + gamePackageName + "   tvGameId = " + tvGameId, false);

        final String reportPackageName = gamePackageName;
        final String reportTvGameId = tvGameId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs a zero return code, a token, and no cancel; any other mix follows
                // the failure branch, which stops the guide.
                if (rtnCode == 0 && token != null && !userCancel) {
                    // 上报授权成功
                    if (TextUtils.equals(mSource, "GameIngressActivity")) {
                        TLogReporter.reportTvEvent(
                                TLogReporter.TVEvent.GameStartAuthorizQQSueecss
                                        .getValue(), reportPackageName, reportTvGameId, "NULL");
                    } else {
                        TLogReporter.reportTvEvent(
                                TLogReporter.TVEvent.AuthorizQQSueecss
                                        .getValue(), reportPackageName, reportTvGameId, "NULL");
                    }
                    callback(true, null);
                } else {
                    // 上报授权失败
                    if (TextUtils.equals(mSource, "GameIngressActivity")) {
                        TLogReporter.reportTvEvent(
                                TLogReporter.TVEvent.GameStartAuthorizQQFAIL
                                        .getValue(), reportPackageName, reportTvGameId, "user cancle");
                    } else {
                        TLogReporter.reportTvEvent(
                                TLogReporter.TVEvent.AuthorizQQFAIL
                                        .getValue(), reportPackageName, reportTvGameId, "user cancle");
                    }

                    // A real error shows its code to the user. A cancel outside an account change
                    // calls the background service with codes 10 and 9, which the log describes as
                    // killing the game.
                    if (!userCancel) {
                        Util.ShowToast(mContext, "授权失败，错误码：" + rtnCode);
                    } else if (!mGameRequestChangeAccount) {
                        // 用户取消授权，结束游戏
                        TvLog.log(TAG,
                                "onQQAuthorizedCheckedResponce userCancel="
                                        + userCancel + "   kill game", false);
                        BgServiceHelper.getInstance().generalInterface(
                                10, null);
                        BgServiceHelper.getInstance().generalInterface(
                                9, null);
                    }

                    if (mGameRequestChangeAccount) {
                        // 切换账号取消，重新返回游戏
                        resumeGame();
                    }

                    callback(false, null);
                    stopSelf();
                }
            }

        });

    }

    private void onWXAuthorizedCheckedResponce(final int err, final int state, final String param) {

        String gamePackageName;
        if (mAppInfo == null
                || TextUtils.isEmpty(mAppInfo.getPackageName())) {
            gamePackageName = "NULL";
        } else {
            gamePackageName = mAppInfo.getPackageName();
        }
        String tvGameId;
        if (mAppInfo == null) {
            tvGameId = "NULL";
        } else {
            tvGameId = mAppInfo.getTvGameId() + "";
        }

        TvLog.log(TAG, "onOnWXAuthorizedCheckedResponce err:" + err
                + " state:" + state + " hasParam:" + (param != null) + "   source = " + mSource + "  gamePackageName = " + gamePackageName + "   tvGameId = " + tvGameId, false);

        // A WX cancel always stops the guide: during an account change the game is brought back to
        // the front, and otherwise the same background calls as a QQ cancel are made.
        if (state == LoginUtil.State.STATE_USER_CANCELED_LAUNCH_WX.ordinal()) {

            // 用户取消微信授权
            TLogReporter.reportTvEvent(
                    TLogReporter.TVEvent.AuthorizWXFAIL.getValue(), "NULL",
                    "NULL", "user cancle");
            if (mGameRequestChangeAccount) {
                resumeGame();
            } else {
                TvLog.log(TAG,
                        "onOnWXAuthorizedCheckedResponce: user canceled auth, kill game", false);
                BgServiceHelper.getInstance().generalInterface(
                        10, null);
                BgServiceHelper.getInstance().generalInterface(
                        9, null);
            }
            callback(false, null);
            stopSelf();
        } else if (state == LoginUtil.State.STATE_DONE.ordinal() && err == 0
                && param != null) {
            // Success needs STATE_DONE, error 0 and an auth code; the path is advanced before the
            // success event is reported.
            callback(true, null);
            if (TextUtils.equals(mSource, "GameIngressActivity")) {
                TLogReporter
                        .reportTvEvent(
                                TLogReporter.TVEvent.GameStartAuthorizWXSueecss
                                        .getValue(), gamePackageName, tvGameId,
                                "NULL");
            } else {
                TLogReporter.reportTvEvent(
                        TLogReporter.TVEvent.AuthorizWXSueecss.getValue(),
                        gamePackageName, tvGameId, "NULL");
            }
        } else {
            if (TextUtils.equals(mSource, "GameIngressActivity")) {
                TLogReporter
                        .reportTvEvent(
                                TLogReporter.TVEvent.GameStartAuthorizWXFAIL
                                        .getValue(), gamePackageName, tvGameId,
                                "errCode = " + err);
            } else {
                TLogReporter.reportTvEvent(
                        TLogReporter.TVEvent.AuthorizWXFAIL.getValue(),
                        gamePackageName, tvGameId, "errCode = " + err);
            }
            callback(false, null);
            stopSelf();
        }
    }

    @Override
    public void onCheckGameControllerResponse(final boolean success, String title) {
        TvLog.log(TAG, "onCheckGameControllerResponse success:" + success + " message=" + title, false);
        // A failed controller download kills the game and stops the guide on the calling thread,
        // while the verify failure below does the same through the handler.
        if (success) {
            callback(true, null);
        } else {
            killGame();
            stopSelf();
            Util.ShowToast(mContext, "游戏控制器下载失败");
        }
    }

    @Override
    public void onVerifyGameControllerResponse(final boolean success, String title) {
        TvLog.log(TAG, "onVerifyGameControllerResponse success:" + success + " message=" + title, false);
        if (success) {
            callback(true, null);
        } else {
            // The failure handling is posted to the handler; the success path calls callback
            // directly on the calling thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    killGame();
                    stopSelf();
                    Util.ShowToast(mContext, "游戏控制器解析失败");
                }
            });
        }
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    @Override
    public void onCheckGroupUpdate(int ret) {
        TvLog.log(TAG, "onCheckGroupUpdate update = " + ret, false);
        // Zero means no update is needed and the path moves on; any other value is reported to the
        // listener as a failure and leaves the path on the current step.
        if (0 == ret) {
            // 不需要更新
            callback(true, null);
        } else {
            callback(false, null);
        }
    }
}
