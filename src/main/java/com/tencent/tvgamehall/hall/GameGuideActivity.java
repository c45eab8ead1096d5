/*
 * Runs a guide screen before a game starts: it picks which page of the guide layout to show from a
 * first-use preference, the remote connection state and the login state, then drives the launch
 * through a chain of asynchronous callbacks. A connection advances the page and starts login; a
 * successful login starts an authorization check; a successful check starts a controller check; a
 * finished controller check launches the game two seconds later with account tokens as intent
 * extras and sends a state message to the background service. Failure, cancellation, a back press
 * or a matching state message from the background service closes the activity. Listeners added in
 * onCreate are removed in onDestroy, the background-service listener lives from onResume to
 * onPause, and pending handler tasks are dropped on destroy.
 */
package com.tencent.tvgamehall.hall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfoEx;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.AuthorizedCheckManager;
import com.tencent.tvgamehall.helper.ControllorUpdateManager;
import com.tencent.tvgamehall.helper.MouseFocusManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.login.AppOpenInfo;
import com.tencent.tvgamehall.login.TvForegroundLoginHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class GameGuideActivity extends Activity {

    protected static final String TAG = "GameGuideActivity";
    /**
     * Preference key that reads true until the full guide has been shown once, after which
     * onCreate stores false.
     */
    private final static String SP_FIRST_USER_GAME_HALL = "isfirstusegamehall";
    public static final String INTENT_NEW_ACTION = "show_what_action";
    public static final String INTENT_IS_SHOW_FIRST_GUIDE = "show_firstguide";
    public static final String INTENT_IS_START_HALL = "is_start_hall"; // 标记游戏是否从大厅启动

    public static final String INTENT_START_APP_PACKAGENAME = "packagename";
    public static final String INTENT_START_APP_ID = "appid";
    /**
     * Package name taken from the intent extra; when present it is used to look up mAppInfoEx.
     */
    private String mIntentPackageName;

    public static final int INTENT_SHOW_NEXT = 1;
    public static final int INTENT_SHOW_FINISH = 2;

    /**
     * Static flag that onCreate sets to true; nothing in this class sets it back.
     */
    public static boolean isShowGuideActivity = false;


    /**
     * Page modes passed to mFirstGuideLayout.show: SHOW_FULL on first use, SHOW_CONNECT when not
     * connected, SHOW_LOGIN otherwise.
     */
    public static final int SHOW_FULL = 0;
    public static final int SHOW_CONNECT = 1;
    public static final int SHOW_LOGIN = 2;

    /**
     * Becomes true only after a successful authorization check; continueLauncherGame reads it to
     * choose between checking again and starting the controller check, and cancelCurrentLauncher
     * and the controller callback clear it.
     */
    boolean mIsAuthorized = false;
    public boolean isStartHall = true; //是否从大厅启动

    private FirstGuideLayout mFirstGuideLayout;
    private TencentSharePrefence mTencentSharePrefence;
    /**
     * Defaults to true when the intent carries no such extra.
     */
    private boolean isIntentSHowFirstGuide = true;
    /**
     * Set when a controller check starts and cleared when its callback arrives, so repeated calls
     * to continueLauncherGame start at most one check at a time.
     */
    private AtomicBoolean mIsControllorCheckingUpdate = new AtomicBoolean(
            false);
    /**
     * Stays null when the package name extra is missing; the login callback treats a null value as
     * a failed launch.
     */
    private AppInfoEx mAppInfoEx;
    private FirstGuideLayout.ViewCallBack viewCallBackListener = new FirstGuideLayout.ViewCallBack() {
        @Override
        public void onFlipFinish(boolean isFinishGuide) {
            // True starts the game straight away; false is handled like a back press, which
            // notifies the background service and closes the activity.
            if (isFinishGuide) {
                finishCheckAndStartGame();
            } else {
                GameGuideActivity.this.onBackPressed();
            }

        }

        @Override
        public void onRequestAuthorizedCheck() {
            authorizedCheck();
        }

    };
    UIConnectionManager.ConnectStateChangeListener mChangeListener = new UIConnectionManager.ConnectStateChangeListener() {

        @Override
        public void onChange(boolean isConnected) {
            Util.log(TAG, "ConnectStateChangeListener onChange isConnected="
                    + isConnected, true);

            // Disconnects are ignored; on connect the listener removes itself, so a later
            // reconnect does not advance the page a second time.
            if (isConnected) {
                TvForegroundLoginHelper.getInstance().login(false);
                GameGuideActivity.this.mFirstGuideLayout.setNextPage();
                UIConnectionManager.getInstance().removeConnectStateChangeListener(
                        mChangeListener);
            }
        }
    };

    AuthorizedCheckManager.OnAuthorizedCheckListener mOnAuthorizedCheckListener = new AuthorizedCheckManager.OnAuthorizedCheckListener() {

        @Override
        public void OnOnAuthorizedCheckFinish(final boolean userCanceled,
                                              final int rtnCode, AppOpenInfo appOpenInfo) {

            Util.log(TAG, "OnOnAuthorizedCheckFinish userCanceled="
                    + userCanceled + ",rtnCode=" + rtnCode, true);
            // Success needs both no user cancellation and return code 0; the open info is kept
            // because finishCheckAndStartGame reads its tokens.
            if (!userCanceled && rtnCode == 0) {
                /*
                 * 授权检查成功
                 */
                mAppOpenInfo = appOpenInfo;
                mIsAuthorized = true;
                // mIsAuthorized is now true, so this call starts the controller check rather than
                // another authorization check.
                continueLauncherGame();
                AuthorizedCheckManager.getInstance().removeAuthorizedCheckListener(
                        mOnAuthorizedCheckListener);

            } else {
                // The failure path is posted to the handler so the toast and finish run on the
                // handler's thread; the error code is shown only when the user did not cancel,
                // e.g. return code 5 produces a toast with 5.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!userCanceled) {
                            Util.ShowToast(
                                    GameGuideActivity.this,
                                    "授权失败，错误码："
                                            + rtnCode);
                        }
                        cancelCurrentLauncher();
                        finish();
                    }
                });
            }
        }

    };

    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Null until authorization succeeds; while it is null, finishCheckAndStartGame launches
     * nothing and only finishes.
     */
    private AppOpenInfo mAppOpenInfo;
    private ControllorUpdateManager.OnGameControlListener mOnGameControlListener = new ControllorUpdateManager.OnGameControlListener() {

        @Override
        public void onGameControCallBack(boolean isFinish) {
            // Resets authorization, so any later continueLauncherGame call starts from an
            // authorization check again.
            mIsAuthorized = false;
            mIsControllorCheckingUpdate.set(false);
            ControllorUpdateManager.getInstance().removeOnGameControlListener(
                    mOnGameControlListener);
            // The 2000 ms delayed launch is dropped if onDestroy clears the handler before it
            // runs.
            if (isFinish) {
                // 2秒后启动游戏，延迟任务
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishCheckAndStartGame();
                    }
                }, 2000);
            } else {
                // 控制器检查未完成，退出游戏
                killGame();
                finish();
            }
        }

    };

    TvForegroundLoginHelper.ITvLoginResultListener mLoginResultListener = new TvForegroundLoginHelper.ITvLoginResultListener() {

        @Override
        public void onLoginResult(boolean userCanceled, int errCode) {
            Util.log(TAG, "onLoginResult: userCanceled=" + userCanceled
                    + ", errCode=" + errCode, true);
            // A null mAppInfoEx ends the activity just like a failed or cancelled login, because
            // the later steps need the app info.
            if (userCanceled || errCode != 0 || mAppInfoEx == null) {
                Util.log(TAG, "onLoginResult:finish", true);
                cancelCurrentLauncher();
                finish();
            } else {
                authorizedCheck();

                if (!userCanceled && errCode == 0) {
                    final String urlString = TvForegroundLoginHelper.getInstance()
                            .getImgUrl();
                    // The icon bitmap is built from the URL on the thread that delivers this
                    // callback; only the view update is posted to the handler.
                    final Bitmap imgIconBitmap = urlString == null ? null : Util
                            .CreateBitMapFromUrl(urlString);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mFirstGuideLayout.loadUserIconBitmap(imgIconBitmap);
                        }
                    });
                }
            }

        }

        @Override
        public void onLogout() {
            Util.log(TAG, "onLogout", true);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_guide);
        isShowGuideActivity = true;

        Intent intent = getIntent();
        // Defaults to true when the extra is absent; the value is forwarded to the game as an
        // extra.
        isStartHall = intent.getBooleanExtra(INTENT_IS_START_HALL, true);

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.panel_layout);
        // Sizes the panel to the full display in pixels before the guide layout is added to it.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels, getResources()
                .getDisplayMetrics().heightPixels);
        mLinearLayout.setLayoutParams(mParams);

        mFirstGuideLayout = new FirstGuideLayout(this, viewCallBackListener);
        // View data is preloaded before the layout is attached and shown.
        mFirstGuideLayout.preLoadViewData();
        mLinearLayout.addView(mFirstGuideLayout);

        mIntentPackageName = getIntent().getStringExtra(
                INTENT_START_APP_PACKAGENAME);
        Util.log(TAG, "onCreate intent=" + mIntentPackageName + ",intent="
                + intent.getComponent().getPackageName(), true);

        if (mIntentPackageName != null) {
            mAppInfoEx = AppManager.getInstance().getApp(mIntentPackageName);
        }

        isIntentSHowFirstGuide = getIntent()
                .getBooleanExtra(INTENT_IS_SHOW_FIRST_GUIDE, true);

        mTencentSharePrefence = new TencentSharePrefence(this);
        int showWhat;
        // The full guide appears only when the preference is still true and the intent does not
        // turn it off; the flag is cleared at once so it shows a single time. A first launch with
        // the extra set to false leaves the preference true and takes the else branch.
        if (mTencentSharePrefence
                .getBoolean(SP_FIRST_USER_GAME_HALL, true) && isIntentSHowFirstGuide) {
            mTencentSharePrefence.putBoolean(SP_FIRST_USER_GAME_HALL,
                    false);
            showWhat = SHOW_FULL;
        } else {
            // Checks run in order: not connected shows SHOW_CONNECT; connected but not logged in
            // shows SHOW_LOGIN and starts login; already logged in shows SHOW_LOGIN and goes
            // straight to the authorization check.
            if (!UIConnectionManager.getInstance().getConnectionState()) {
                showWhat = SHOW_CONNECT;
            } else if (!TvForegroundLoginHelper.getInstance().isLogined()) {
                showWhat = SHOW_LOGIN;
                TvForegroundLoginHelper.getInstance().login(false);

            } else {

                showWhat = SHOW_LOGIN;
                authorizedCheck();
                // Loads the user icon from its URL on a separate thread and posts the result back
                // to the handler to update the layout.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String urlString = TvForegroundLoginHelper
                                .getInstance().getImgUrl();
                        final Bitmap imgIconBitmap = urlString == null ? null
                                : Util.CreateBitMapFromUrl(urlString);
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mFirstGuideLayout
                                        .loadUserIconBitmap(imgIconBitmap);
                            }
                        });

                    }
                }).start();
            }

        }
        // Registered in every branch; it is removed on the first connect or in onDestroy.
        UIConnectionManager.getInstance().addConnectStateChangeListener(mChangeListener);

        mFirstGuideLayout.show(showWhat);

        TvForegroundLoginHelper.getInstance().addLoginResultListener(mLoginResultListener);

        MouseFocusManager.getInstance().addListener(mMouseFocusStateChangedListener);
    }


    /**
     * The result arrives in mOnAuthorizedCheckListener, which either continues the launch or
     * finishes the activity.
     */
    private void authorizedCheck() {
        AuthorizedCheckManager.getInstance().authorizedCheck(mAppInfoEx, mOnAuthorizedCheckListener);
    }

    /**
     * Only clears the authorization flag; callbacks already in flight still arrive.
     */
    public void cancelCurrentLauncher() {
        mIsAuthorized = false;
    }

    @Override
    public void onBackPressed() {
        Util.log(TAG, "onBackPressed KeyEvent.KEYCODE_BACK", true);
        // Sends general interface calls 10 and then 9 to the background service before closing.
        BgServiceHelper.getInstance().generalInterface(10, null);
        BgServiceHelper.getInstance().generalInterface(9, null);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Util.log(TAG, "onDestroy", true);

        MouseFocusManager.getInstance().removeListener(mMouseFocusStateChangedListener);
        TvForegroundLoginHelper.getInstance().removeLoginResultListener(mLoginResultListener);
        UIConnectionManager.getInstance().removeConnectStateChangeListener(mChangeListener);
        AuthorizedCheckManager.getInstance().removeAuthorizedCheckListener(
                mOnAuthorizedCheckListener);
        ControllorUpdateManager.getInstance().removeOnGameControlListener(
                mOnGameControlListener);
        // A null token removes every pending runnable, including the delayed game launch and the
        // posted page changes.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only clicks are used: each click posts a page advance to the handler; press and move events
     * are ignored.
     */
    private MouseFocusManager.MouseFocusStateChangedListener mMouseFocusStateChangedListener = new MouseFocusManager.MouseFocusStateChangedListener() {
        @Override
        public void onMouseActionDown(int x, int y) {
        }

        @Override
        public void onMouseClick(int x, int y) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mFirstGuideLayout.setNextPage();
                }
            });
        }

        @Override
        public void onMouseMove(long eventTime, int action, int pointerCount, MouseFocusManager.PointerCoords... pointerCoords) {
        }
    };

    private void continueLauncherGame() {
        // Not authorized leads to a new authorization check; authorized with no controller check
        // running starts one and advances the page; authorized with a check already running does
        // nothing.
        if (!mIsAuthorized) {
            authorizedCheck();
        } else if (!mIsControllorCheckingUpdate.get()) {
            // The flag is set before controllCheck is called, so a re-entrant call during the
            // check is skipped.
            mIsControllorCheckingUpdate.set(true);
            ControllorUpdateManager.getInstance().controllCheck(mAppInfoEx,
                    mOnGameControlListener);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mFirstGuideLayout.setNextPage();
                }
            });
        }
    }

    /**
     * 杀游戏
     */
    public static void killGame() {
        // Encodes a set-state request with values 1 and 2 and no string parameters and sends it as
        // message type 40 on connection -1; being static, it can be called without an activity
        // instance.
        try {
            Util.log(TAG, "control dismiss start game", true);

            byte encodeType = 0;
            byte[] msg = SetStateProtocol.RequestMsg.encode(encodeType,
                    1,
                    (short) 2, null);
            BgServiceHelper.getInstance().responseBgServiceMsg(-1,
                    40, encodeType, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLaunchIntentForPackage(String packageName) {
        // pm.queryIntentActivities() returns all components that can handle

        Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
        // Looks first for a MAIN activity in the INFO category inside the given package and
        // returns the class name of the first match, or null when neither query matches.
        intentToResolve.addCategory(Intent.CATEGORY_INFO);
        intentToResolve.setPackage(packageName);
        List<ResolveInfo> ris = getPackageManager()
                .queryIntentActivities(intentToResolve, 0);
        // With no INFO match, the category is swapped for LAUNCHER and the query runs once more.
        if (ris == null || ris.size() <= 0) {
            intentToResolve.removeCategory(Intent.CATEGORY_INFO);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(packageName);
            ris = getPackageManager().queryIntentActivities(intentToResolve, 0);
        }
        return ris == null || ris.size() <= 0 ? null
                : ris.get(0).activityInfo.name;

    }

    public void finishCheckAndStartGame() {
        Intent mIntent;

        // Expects mAppInfoEx to be set; one hard-coded package is started through a component
        // built from getLaunchIntentForPackage, all others through the package manager's launch
        // intent.
        if (TextUtils.equals(mAppInfoEx.getPackageName(),
                "com.tencent.game.SSGame")) {
            Util.logErr(
                    TAG,
                    "game:SSGame getLaunchIntentForPackage="
                            + getLaunchIntentForPackage(mAppInfoEx
                            .getPackageName()), true);

            // makeRestartActivityTask adds the new-task and clear-task flags, so the game's task
            // is started fresh.
            mIntent = Intent.makeRestartActivityTask(new ComponentName(
                    mAppInfoEx.getPackageName(),
                    getLaunchIntentForPackage(mAppInfoEx.getPackageName())));
        } else {
            mIntent = getPackageManager().getLaunchIntentForPackage(
                    mAppInfoEx.getPackageName());
        }

        if (mIntent != null && mAppOpenInfo != null) {
            // Tokens from the authorization result travel as string extras, alongside a fixed
            // platform id, the touch-point setting and the start-from-hall flag.
            Bundle bundle = new Bundle();
            bundle.putString("platformId", "qq_m");
            bundle.putString("openid", mAppOpenInfo.getOpenId());
            bundle.putString("atoken", mAppOpenInfo.getAccessToken());
            bundle.putString("ptoken", mAppOpenInfo.getPayToken());
            // 是否显示鼠标
            bundle.putBoolean("isDrawTouchPoint", mAppInfoEx.getIsDrawTouchPoint());

            // 游戏是从大厅启动还是直接启动
            bundle.putBoolean(INTENT_IS_START_HALL, isStartHall);

            mIntent.putExtras(bundle);
            Util.log(TAG, "finishCheckAndStartGame mIntent=" + mIntent
                            + ",openid=" + mAppOpenInfo
                            .getOpenId(),
                    true);
            startActivity(mIntent);

            Util.log(TAG, "finishCheckAndStartGame start controller", true);
            byte encodeType = 0;
            byte[] msg = null;
            try {
                String[] stringParams;
                // Private control types send "1" and the controller package name; others send "0"
                // and the game's own package, so a non-private app "a.b" produces ["0", "a.b"].
                if (mAppInfoEx.isPrivateControlType()) {
                    stringParams = new String[]{
                            Integer.toString(1),
                            mAppInfoEx.getControllerPackageName()
                    };
                } else {
                    stringParams = new String[]{
                            Integer.toString(0),
                            mAppInfoEx.getPackageName()
                    };
                }
                msg = SetStateProtocol.RequestMsg.encode(
                        encodeType,
                        4,
                        (short) 1,
                        stringParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The controller request goes out as message type 40 on the current connection id.
            BgServiceHelper.getInstance().responseBgServiceMsg(
                    UIConnectionManager.getInstance().getConnectionId(),
                    40, encodeType, msg);

        }
        // Finishes in every case, so a missing launch intent or open info simply closes the guide.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the background-service listener is active
        // only while the activity is in the foreground.
        BgServiceHelper.getInstance().unregisterBgServiceListener(40,
                GameGuideActivity.class.getName(),
                mGameHallBackBtnCallbackListenerStub);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends state values 2 and 12 through GameHallActivity before registering the message
        // listener.
        GameHallActivity.notifyStateChangePro(
                2,
                (short) 12);
        // 注册电视端返回按钮消息监听器
        BgServiceHelper.getInstance().registerBgServiceListener(
                40,
                GameGuideActivity.class.getName(),
                mGameHallBackBtnCallbackListenerStub);
    }

    /**
     * 电视端返回按钮消息回调
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        // Decodes each incoming background-service message; a decode error leaves the request null
        // so the message is ignored, and only a request with target 2 and state 8 finishes the
        // activity.
        @Override
        public void onGetMsg(int connection, int msgType, byte encodetype,
                             byte[] msg, int sessionId, long seq) throws RemoteException {
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(encodetype, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ssrequest != null
                    && ssrequest.mTarget == 2
                    && ssrequest.mState == 8) {
                finish();
            }
        }
    };
}
