/*
 * Runs a full-screen guide that prepares a game before launch. It reads the target package and
 * account requirements from the launching intent, creates one FSMGuide state machine and starts
 * it. It then answers the machine's actionPre/actionDone callbacks by showing GameGuideUI steps or
 * progress dialogs. User input flows back the other way: keys and UI choices reach
 * onControllerConfirmed and onAccountSelectedType, which forward into the guide. Handler runnables
 * bound the waits and are removed at STARTGAME or on destroy, while service messages, the update
 * watcher and the back key can end the guide and close the activity.
 */
package com.tencent.tvgamehall.hall.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.FullScreenDialogActivity;
import com.tencent.tvgamehall.hall.GameIngressActivity;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.update.ConcreteUpdateWatched;
import com.tencent.tvgamehall.update.UpdateWatcher;

import org.json.JSONException;

/**
 * 游戏引导主界面
 *
 */
public class GameGuideActivity extends FullScreenDialogActivity
        implements IGuideActionCallback,GameGuideController {

    private static final String TAG = "GameGuideActivity";

    /** 若不启动大厅，标示传这个值进来 */
    public static final String INTENT_IS_START_HALL = "is_start_hall";

    /**
     * 启动引导传入"packagename" 指定启动的游戏包名
     */
    public static final String INTENT_START_APP_PACKAGENAME = "packagename";

    /**
     * Key of the string extra that initData reads into source, which is passed unchanged to
     * FSMGuide.createInstance.
     */
    public static final String INTENT_TO_SOURCE = "GUIDE_SOURCE";

    /**
     * 是否启动大厅
     */
    public boolean isStartHall = true;

    /**
     * Stays null when the intent has no package extra, in which case initData skips the AppManager
     * lookup and mAppInfo is left unchanged.
     */
    private String mGamePackageName;
    private String source;

    private String intentType;
    /**
     * 游戏通知切换账号
     */
    private boolean isGameRequestChangeAccount;
    private boolean isControllerRequestLogin = false;
    /**
     * Bit flags built in initData: 1 and 2 can be combined (1|2 = 3), and -1 means no requirement
     * was found.
     */
    private int requiredAccountType = -1;

    /**
     * Bound to the looper of the thread that constructs the activity, so every runnable posted
     * here runs on that thread.
     */
    private Handler mHandler = new Handler();

    private GameGuideUI mUI;
    private AppInfo mAppInfo;

    /**
     * Cleared by exitActivity and onDestroy, so every later use checks for null first.
     */
    private FSMGuide guide = null;

    // 如果提示升级，就取消游戏；手动点否则不需要取消
    private UpdateWatcher updatelistener = new UpdateWatcher() {

        @Override
        public void update(int update) {
            TvLog.log(TAG, "updatelistener update  update = " + update, false);
            // Only the value 1 ends the guide; any other value is just logged.
            if (update == 1) {
                terminateGuide();
            }
        }

    };

    /**
     * 超时后停止loading并关闭界面
     */
    private Runnable mTimingRunnable = new Runnable() {
        @Override
        public void run() {
            TvLog.log(TAG, "TimingRunnable stopProgressDialog()", false);
            // Posted by timingStopProgress with a 120000 ms delay, so a loading step that never
            // completes closes the activity after two minutes.
            stopProgressDialog();
            finish();

        }
    };

    /**
     * 检查控制器更新超时后继续下一步
     */
    private Runnable mTimeoutCtrlUpdate = new Runnable() {
        @Override
        public void run() {
            // The guide may already have been ended and cleared by exitActivity before this
            // delayed task runs.
            if (guide != null) {
                TvLog.log(TAG, "TimingRunnable stopProgressDialog()", false);
                stopProgressDialog();
                // Reached only when the 5000 ms posted in actionPre CHECKCTRLUPDATE expires before
                // actionDone removes this task, so the guide moves on without the update result.
                guide.nextStep();
            }
        }
    };

    private Runnable startGameRunnable = new Runnable() {
        @Override
        public void run() {
            guide.nextStep();
        }
    };

    /**
     * Registered under both message types 30 and 40 by addListeners; the close decision is handed
     * to exitActivity, which hops to the UI thread because this callback may arrive on a binder
     * thread.
     */
    private IGameHallServiceMsgCallbackListener.Stub
            mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType,
                             byte[] msg, int sequenceID, long time) throws RemoteException {
            TvLog.log(TAG, "onGetMsg msgType:" + msgType, false);
            switch (msgType) {
                case 30: {
                    try {
                        StateChangeProtocol.RequestMsg info = StateChangeProtocol.RequestMsg
                                .decode(encodeType, msg);
                        // A failed decode logs and stops handling; any exception from decode is
                        // caught below so the callback never throws.
                        if (info == null) {
                            TvLog.logErr(TAG,
                                    "onGetMsg: "
                                            + "StateChangeProtocol.RequestMsg"
                                            + " decode FAILED!", false);
                            break;
                        }

                        TvLog.log(TAG, "onGetMsg info.mSubject:" + info
                                        .mSubject + "  info.mState=" + (int) info.mState, false);
                        // Only subject 3 with state 18 or 26 closes the activity; every other
                        // combination is logged and ignored.
                        if (info.mSubject == 3
                            && (
                                info.mState == 18
                                        || info.mState == 26)) {
                            exitActivity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 40: {
                    SetStateProtocol.RequestMsg ssrequest = null;
                    try {
                        ssrequest = SetStateProtocol.RequestMsg.decode(encodeType,
                                msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // ssrequest stays null when decode threw, so a bad payload falls through
                    // without closing.
                    if (ssrequest != null
                        && ssrequest.mTarget == 2
                        && (
                            ssrequest.mState == 8
                            || ssrequest.mState == 4)) {
                        TvLog.log(TAG,
                                "CallbackListener finish" + " SetStateProtocol.RequestMsg :" +
                                    (int) ssrequest.mState,
                                true);
                        exitActivity();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Ends and clears the guide before finish so that onDestroy finds guide null and does not end
     * it a second time.
     */
    private void exitActivity() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (guide != null) {
                    guide.end();
                    guide = null;
                }
                finish();
            }

        });
    }

    /**
     * Reads all guide parameters from the current intent; it must run before
     * FSMGuide.createInstance, which takes the fields set here.
     */
    public void initData() {

        Intent intent = getIntent();

        // 非启动大厅或者在游戏内时的启动引导界面
        isStartHall = intent.getBooleanExtra(INTENT_IS_START_HALL, true);
        mGamePackageName = intent.getStringExtra(INTENT_START_APP_PACKAGENAME);

        source = intent.getStringExtra(INTENT_TO_SOURCE);

        intentType = intent.getStringExtra(GameIngressActivity.INTENT_TYPE);

        isGameRequestChangeAccount = intent.getBooleanExtra(GameIngressActivity
                .ISCHANGEACCOUNT, false);
        isControllerRequestLogin = intent.getBooleanExtra("isStartLogin", false);

        if (mGamePackageName != null) {
            mAppInfo = AppManager.getInstance().getApp(mGamePackageName);
        }

        int requiredAccountInt = intent.getIntExtra("requiredAccountType", -1);

        TvLog.log(TAG, " requiredAccountType=" + requiredAccountType, false);
        // With no explicit type, the type comes from mAppInfo: appId 5 plus a non-empty wxAppId
        // gives 1 then 1|2 = 3; appId 0 with a wxAppId gives 2; neither gives -1.
        if (requiredAccountInt == -1) {
            requiredAccountType = -1;
            if (mAppInfo != null) {
                if (mAppInfo.getAppId() > 0) {
                    requiredAccountType = 1;
                }

                String wxAppId = mAppInfo.getWxAppId();
                if (!TextUtils.isEmpty(wxAppId)) {
                    // 未设置过类型时直接取微信，否则追加微信
                    requiredAccountType = requiredAccountType == -1 ? 2 : requiredAccountType | 2;
                }
            }
        } else {
            // An explicit QQ value maps to 1 and WX to 2; any other value leaves
            // requiredAccountType at whatever it held before.
            if (requiredAccountInt == Constant.AccountType.ACCOUNT_QQ.getValue()) {
                requiredAccountType = 1;
            } else if (requiredAccountInt == Constant.AccountType.ACCOUNT_WX.getValue()) {
                requiredAccountType = 2;
            }
        }

        TvLog.log(TAG,
                "initData mGamePackageName=" + mGamePackageName + " intentType="
                        + intentType + " isGameRequestChangeAccount="
                        + isGameRequestChangeAccount
                        + " isControllerRequestLogin=" + isControllerRequestLogin
                        + " requiredAccountType=" + requiredAccountType + "  source = " +
                source, true);

    }

    /**
     * Any existing FSMGuide singleton is ended first so only one guide runs; initData is re-run
     * because onNewIntent and onResume call this with a possibly new intent.
     */
    private void createFsmGuideInstance() {
        TvLog.log(TAG, "createFsmGuideInstance", true);
        if (FSMGuide.getInstance() != null) {
            FSMGuide.getInstance().end();
        }
        this.initData();
        guide = FSMGuide.createInstance(this, mAppInfo, requiredAccountType,
                isStartHall, isGameRequestChangeAccount, this, source);
        guide.begin();
    }

    private void addListeners() {
        TvLog.log(TAG, "addListeners", false);
        // The same stub is registered for two message types, keyed by this class name, and
        // removeListeners must unregister both.
        BgServiceHelper.getInstance().registerBgServiceListener(
                40, GameGuideActivity.class.getName(),
                mGameHallBackBtnCallbackListenerStub);

        BgServiceHelper.getInstance().registerBgServiceListener(
                30,
                GameGuideActivity.class.getName(),
                mGameHallBackBtnCallbackListenerStub);
    }

    private void removeListeners() {
        TvLog.log(TAG, "removeListeners()", false);
        if (mGameHallBackBtnCallbackListenerStub != null) {
            BgServiceHelper.getInstance().unregisterBgServiceListener(
                    40,
                    GameGuideActivity.class.getName(),
                    mGameHallBackBtnCallbackListenerStub);
            BgServiceHelper.getInstance().unregisterBgServiceListener(
                    30,
                    GameGuideActivity.class.getName(),
                    mGameHallBackBtnCallbackListenerStub);
            // Nulling the stub makes a second removeListeners call skip unregistration.
            mGameHallBackBtnCallbackListenerStub = null;

        }
        // Removed here even though it is added in onCreate, so the watcher stops calling
        // terminateGuide once the activity is torn down.
        ConcreteUpdateWatched.getInstance().removeUpdateWatcher(updatelistener);
    }

    /**
     * 定时终止loading
     */
    public void timingStopProgress() {
        TvLog.log(TAG, "timingStopProgress()", false);
        mHandler.postDelayed(mTimingRunnable, 120000L);
    }

    /**
     * Removes all three delayed tasks (loading timeout, start-game, controller-update timeout);
     * STARTGAME calls this so no timeout fires once the game is starting.
     */
    public void cancleTiming() {
        try {
            TvLog.log(TAG, "cancleTiming()", false);
            mHandler.removeCallbacks(mTimingRunnable);
            mHandler.removeCallbacks(startGameRunnable);
            mHandler.removeCallbacks(mTimeoutCtrlUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvLog.log(TAG, "onCreate", true);
        setContentView(R.layout.activity_game_guide);
        // The UI must exist before createFsmGuideInstance, because begin may trigger actionPre
        // callbacks that call mUI.
        mUI = new GameGuideUI(this, R.id.fragment_container, this);

        addListeners();
        createFsmGuideInstance();
        ConcreteUpdateWatched.getInstance().addUpdateWatcher(updatelistener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        TvLog.log(TAG, "onNewIntent", false);
        // setIntent must come first so initData, run inside createFsmGuideInstance, reads the new
        // extras instead of the old ones.
        setIntent(intent);
        createFsmGuideInstance();
    }

    @Override
    protected void onResume() {
        TvLog.log(TAG, "onResume", true);
        super.onResume();
        // Listeners are registered again on every resume, not only in onCreate.
        addListeners();
        // If another caller replaced the FSMGuide singleton with a guide for a different package
        // (for example it now holds game B while this activity was opened for game A), a guide for
        // this activity's app is rebuilt.
        if (guide != null && mAppInfo != null && FSMGuide.getInstance() != null) {
            AppInfo app = FSMGuide.getInstance().getAppInfo();
            if (app != null && !app.getPackageName().equals(mAppInfo.getPackageName())) {
                createFsmGuideInstance();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TvLog.log(TAG, "onPause", true);
    }

    @Override
    protected void onDestroy() {
        TvLog.log(TAG, "onDestroy", true);
        removeListeners();
        mHandler.removeCallbacks(startGameRunnable);
        mHandler.removeCallbacks(mTimingRunnable);
        mHandler.removeCallbacks(mTimeoutCtrlUpdate);
        if (guide != null) {
            guide.end();
            guide = null;
        }
        // mUI.onActivityDestroy is called only after the superclass teardown has completed.
        super.onDestroy();
        mUI.onActivityDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        // The UI gets the first chance at every key; the activity only acts when the UI returns
        // false.
        boolean handleEvent = mUI.dispatchKeyEvent(event);

        if (!handleEvent) {
            // 连接步骤中按确认键确认所选控制器
            if (
                guide != null
                && mAppInfo != null
                && event.getAction() == KeyEvent.ACTION_UP
                && guide.isStep(IFSMGuideLogic.GuideActionStep.CONNECT)) {
                int keyCode = event.getKeyCode();
                TvLog.log(TAG, "dispatchKeyEvent keyCode=" + keyCode
                        + " controllerType=" + mAppInfo.getControllerType(), false);

                if ((mAppInfo.isHandleAction()
                    || mAppInfo.isRemoteAction())
                    && mUI.isConfirmController()
                   )
                    if (GameHallUtil.isEnterKeyCode(keyCode)) {
                        onControllerConfirmed();
                        return result;
                    }
            }
            // Keys that the UI and the CONNECT check do not take fall back to default dispatch,
            // whose result is returned.
            handleEvent = super.dispatchKeyEvent(event);
        }
        result = handleEvent;
        return result;
    }

    /**
     * Builds a controller bitmask (phone 1, handle 2, remote 4): a phone app with remote support
     * and no active UI connection gives 1|4 = 5, a non-phone app with handle and remote gives 6,
     * and a phone app that is already connected stays -1 and shows nothing.
     */
    private void connectGameControlClient() {
        TvLog.log(TAG, "connectGameControlClient", true);
        if (mAppInfo != null) {
            int type = -1;
            if (mAppInfo.isPhoneAction()) {
                if (!UIConnectionManager.getInstance().getConnectionState()) {
                    type = 1;
                    if (mAppInfo.isHandleAction()) {
                        type |= 2;
                    }
                    if (mAppInfo.isRemoteAction()) {
                        type |= 4;
                    }
                }
            } else {
                if (mAppInfo.isHandleAction()) {
                    type = 2;
                    if (mAppInfo.isRemoteAction()) {
                        type |= 4;
                    }
                } else {
                    if (mAppInfo.isRemoteAction()) {
                        type = 4;
                    }
                }
            }

            if (type != -1) {
                TvLog.log(TAG, "connectGameControlClient type=" + type, true);
                Bundle extra = new Bundle();
                extra.putInt("key_connect_type", type);
                mUI.show(GameGuideUI.UIGuideStep.UI_GUIDE_STEP_CONNECT, extra);
            } else {
                TvLog.logErr(TAG, "connectGameControlClient type==-1", true);
            }
        }
    }

    /**
    * 显示二维码扫码界面
    */
    private void showQrCodeScanUI() {
        TvLog.log(TAG, "showQrCodeScanUI begin", false);
        Bundle bundle = new Bundle();
        bundle.putInt("key_account_type", requiredAccountType);
        mUI.show(GameGuideUI.UIGuideStep.UI_GUIDE_STEP_HALL_QRCODE_LOGIN, bundle);
    }

    /**
     * Only a QR code with errCode 0 and a QQ or WX type reaches the UI; any other type maps to
     * ACCOUNT_NONE and is dropped.
     */
    private void updateQrCodeImage(QrCodeData qr) {

        TvLog.log(TAG,
                "updateQrCodeImage errCode=" + qr.errCode + " type=" + qr.type, true);
        Constant.AccountType type = Constant.AccountType.ACCOUNT_NONE;
        if (qr.type == Constant.AccountType.ACCOUNT_QQ.getValue()) {
            type = Constant.AccountType.ACCOUNT_QQ;
        } else if (qr.type == Constant.AccountType.ACCOUNT_WX.getValue()) {
            type = Constant.AccountType.ACCOUNT_WX;
        }

        if (qr.errCode == 0 && type != Constant.AccountType.ACCOUNT_NONE) {
            mUI.updateQrCodeImage(type, qr.qrCode);
        }
    }

    /**
     * 显示游戏帐号选择界面
     *
     */
    private void showGameAccountSelected() {

        if (mUI != null) {
            Bundle bundle = new Bundle();
            // The "$N$" placeholder in the poster URL is replaced with "1"; mAppInfo must be
            // non-null here.
            bundle.putString("post_img_url",
                        mAppInfo.getPostImgUrl().replace("$N$", "1"));
            mUI.show(GameGuideUI.UIGuideStep.UI_GUIDE_STEP_ACCOUNT_SELECT, bundle);
        }
    }

    /**
     * On success, QrCodeData refreshes the QR image, and a Boolean chooses the silent authorize
     * screen (true) or the QR scan screen (false). On failure outside an account-change request,
     * an optional String is shown as a toast and the SDK is told to close the game.
     */
    private void processAuthActionDone(boolean ret, Object data) {

        TvLog.log(TAG, "actionPre ret:" + ret + " data=" + data, false);
        if (ret) {
            if (data instanceof QrCodeData) {
                QrCodeData qr = (QrCodeData) data;
                if (qr != null) {
                    updateQrCodeImage(qr);
                }
            } else if (data instanceof Boolean) {
                final boolean silent = (Boolean) data;
                // 跳转到授权游戏界面或扫码登录界面
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (silent) {
                            mUI.show(GameGuideUI.UIGuideStep.UI_GUIDE_STEP_AUTHORIZE, null);
                        } else {
                            showQrCodeScanUI();
                        }

                    }
                });

            }
        } else {
            // During an account change requested by the game, a failed authorization neither
            // closes the game nor shows a toast.
            if (!isGameRequestChangeAccount) {
                // 授权失败，通知SDK关闭游戏
                TvLog.log(TAG, "actionDone AUTHORIZE failed, kill game!", false);
                if (data != null && data instanceof String) {
                    final String toast = (String) data;
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.ShowToast(GameGuideActivity.this, toast);
                        }
                    });
                }
                notifySdkCloseGame();
            }
        }
    }


    /**
     * Runs before each guide step and always returns true; the UI work is posted to the UI thread
     * because the caller's thread is not assumed.
     */
    @Override
    public boolean actionPre(IFSMGuideLogic.GuideActionStep step) {
        TvLog.log(TAG, "actionPre step:" + step, false);
        switch (step) {

            case CHECKCTRLUPDATE:
               TvLog.log(TAG, "actionPre CHECKCTRLUPDATE ", false);
               this.runOnUiThread(new Runnable() {

                   @Override
                   public void run() {
                       startProgressDialog(GameGuideActivity.this,
                               getResources().getString(
                                       R.string.progressloading_msg));
                       // Bounds the controller update check to 5 s; actionDone for CHECKCTRLUPDATE
                       // removes this task when the check finishes first.
                       mHandler.postDelayed(mTimeoutCtrlUpdate, 5000L);
                   }
               });

               break;
            case CONNECT:
                connectGameControlClient();
                break;
            case ACCOUNT_SELECT:
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGameAccountSelected();
                    }
                });
                break;
            case CHECKCTRL:
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TvLog.log(TAG, "actionPre CHECKCTRL", false);
                        // Hides the guide UI and shows loading, with the two-minute close armed by
                        // timingStopProgress.
                        mUI.hideUi();
                        startProgressDialog(GameGuideActivity.this,
                                getResources().getString
                                        (R.string.progressloading_msg));
                        timingStopProgress();

                    }
                });

                break;
            case STARTGAME:
                cancleTiming();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Runs after each guide step and always returns true; it stops the progress dialog or timer
     * started by the matching actionPre, and END closes the activity.
     */
    @Override
    public boolean actionDone(IFSMGuideLogic.GuideActionStep step, IFSMGuideLogic.GuideActionStep nextStep, boolean ret,
                              Object data) {
        TvLog.log(TAG, "actionDone step:" + step + " nextStep:" + nextStep + " ret = " + ret, false);
        switch (step) {
            case CHECKCTRLUPDATE:
                TvLog.log(TAG, "actionDone CHECKCTRLUPDATE ", false);
                mHandler.removeCallbacks(mTimeoutCtrlUpdate);
                stopProgressDialog();
                break;
            case AUTHORIZE:
                processAuthActionDone(ret, data);
                break;
            case END:
                finish();
                break;
            case VERIFYCTRL:
                stopProgressDialog();
                break;
            default:
                break;
        }

        return true;
    }

    /** 强制更新或返回时终止引导 */
    private void terminateGuide() {
        // Message 10 is sent first, and then either the SDK is told to close the game or, during
        // an account change, the game is relaunched from its package launch intent.
        BgServiceHelper.getInstance().generalInterface(
                10, null);

        if (!isGameRequestChangeAccount) {
            // 通知SDK关闭游戏
            notifySdkCloseGame();
        } else {
            // 启动游戏
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(mAppInfo.getPackageName());
            startActivity(intent);
        }
        exitActivity();
    }

    @Override
    public void onBackPressed() {
        TvLog.log(TAG, "onBackPressed KeyEvent.KEYCODE_BACK  " +
                "isGameRequestChangeAccount="
                + isGameRequestChangeAccount, true);

        // The UI consumes back presses it can handle itself; only when it returns false does the
        // guide end.
        if (!mUI.onBackPressed()) {
            terminateGuide();
            TvLog.log(TAG, "onBackPressed() finish()", false);
        }
    }

    /**
     * Sends message 9 through the background service; called when authorization fails and when the
     * guide ends outside an account change.
     */
    protected void notifySdkCloseGame() {
        BgServiceHelper.getInstance().generalInterface(
                9, null);
    }

    @Override
    public void onControllerConfirmed() {
        if (guide != null) {
            // Forwards the controller type the user picked in the UI to the state machine.
            guide.onGetJoypadAction(mUI.getUserSelectedCtrlType());
        }
    }

    @Override
    public void onAccountSelectedType(int type) {
        if (guide != null) {
            // Stored before forwarding so later steps, such as showQrCodeScanUI, use the user's
            // chosen account type.
            requiredAccountType = type;
            guide.onAccountSelected(type);
        }
    }
}
