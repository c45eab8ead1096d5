/*
 * Runs the hall's pre-launch flow for a game and then starts it: it listens for phone-controller
 * connection, joypad, update and controller-check events, runs QQ or WeChat authorization, and
 * passes each outcome to abstract hooks that subclasses implement. The connection,
 * controller-check and controller-verify listeners repost their callbacks to a main-looper
 * Handler, where each one unregisters itself and nulls its field before calling the hook, so it
 * reports one event per registration. Authorization registers this object with the auth helper and
 * arms a 30-second timeout that fails through onAuthResult unless a QR code or result arrives
 * first. startGame picks a launch path from the app's flags, then stores an updated use record and
 * sends statistics. clear() detaches every listener, cancels the timeout and stops WeChat auth,
 * and is the teardown for all of this.
 */
package com.tencent.tvgamehall.hall.guide;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppUseRecordInfo;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.joypadSet.JoypadManager;
import com.tencent.tvgamehall.bgservice.login.AuthCallback;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.helper.ControllorUpdateManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.login.GameTokenInfo;
import com.tencent.tvgamehall.login.TvAuthFgHelper;
import com.tencent.tvgamehall.report.TvHallReportFgHelper;
import com.tencent.tvgamehall.report.TvHallReportInfo;
import com.tencent.tvgamehall.update.ConcreteUpdateWatched;
import com.tencent.tvgamehall.update.UpdateWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class GuideAction implements IGuideAction, AuthCallback {

    public static final String TAG = GuideAction.class.getSimpleName();

    /**
     * Cached use record for the current game, loaded by queryAppUseRecordInfo.
     * saveAppStartUpRecord builds on its count and last credentials, and clearAppLoginAccountInfo
     * rewrites it; it stays null until a query finds a row.
     */
    protected AppUseRecordInfo mAppUseInfo;
    /**
     * Controller type set by onGetJoypadAction and passed as the "selectedController" extra by
     * both activity launch paths; it is 0 until that call.
     */
    protected int mSelectedCtrlType;

    /**
     * Delay in milliseconds for mAuthTimeoutRunnable: 30000 ms is 30 s.
     */
    private static final long AUTH_TIMEOUT = 30000L;

    /**
     * Bound to the main looper, so every runnable posted here (listener callbacks, the auth
     * timeout, the UGame service start) runs on the main thread whatever thread posted it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    private UIConnectionManager.ConnectStateChangeListener mChangeListener = null;
    private JoypadManager.OnJoypadConnectStateChangeListener mJoypadChangeListener = null;
    /**
     * Forwards every update action to onCheckGroupUpdate. onGroupUpdate registers it and clear
     * removes it; it is created with the object and never reassigned.
     */
    private UpdateWatcher updatelistener = new UpdateWatcher() {

        @Override
        public void update(int action) {
            TvLog.log(TAG, "updatelistener update  update = " + action, false);
            onCheckGroupUpdate(action);
        }
    };
    private ControllorUpdateManager.OnGameControllerCheckListener mOnGameControlListener = null;
    private ControllorUpdateManager.OnGameControllerVerifyListener mVerifyControllerListener = null;

    /**
     * Called on the main thread by the listener from listenConnectionState, once for each
     * registration of that listener.
     */
    @Override
    public abstract void onConnectStateChanged(boolean isConnected);

    /**
     * The joypad listener field doubles as a one-shot flag. When listenJoypadState has set it, the
     * first call here nulls it and fires onJoypadStateChanged(true). Later calls only update the
     * stored type until listenJoypadState runs again.
     */
    public void onGetJoypadAction(int ctrlType) {
        mSelectedCtrlType = ctrlType;
        if (mJoypadChangeListener != null) {
            mJoypadChangeListener = null;
            onJoypadStateChanged(true);
        }
    }

    /**
     * Empty default for subclasses to override.
     */
    public void onAccountSelected(int accountType) {
    }

    /**
     * Only fired by onGetJoypadAction, and only with true.
     */
    public abstract void onJoypadStateChanged(boolean isConnected);

    /**
     * Reports an auth failure through the normal onAuthResult path with code -1 and error 30001.
     * It is armed for 30 s when auth starts and cancelled by a QR code, a result or clear.
     */
    protected Runnable mAuthTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Error code 30001 with "timeout" lets implementations tell this case apart from real
            // auth failures.
            onAuthResult(-1, null, null, 30001, "timeout", 0);
        }
    };

    @Override
    public void clear() {
        // Each listener is removed only when its field is non-null and then nulled, so clear can
        // run twice and a later listen call builds a fresh listener.
        TvLog.log(TAG, "clear", false);

        if (mChangeListener != null) {
            UIConnectionManager.getInstance().removeConnectStateChangeListener(mChangeListener);
            mChangeListener = null;
        }

        if (mOnGameControlListener != null) {
            ControllorUpdateManager.getInstance().removeCheckGameControllerListener(
                    mOnGameControlListener);
            mOnGameControlListener = null;
        }

        if (mVerifyControllerListener != null) {
            ControllorUpdateManager.getInstance().removeVerifyGameControllerListener(
                    mVerifyControllerListener);
            mVerifyControllerListener = null;
        }

        if (null != updatelistener) {
            ConcreteUpdateWatched.getInstance().removeUpdateWatcher(updatelistener);
        }
        // The auth listener goes first, so a result still in flight is not delivered to this
        // object after teardown.
        TvAuthFgHelper.getInstance().removeAuthListener(this);
        // removeCallbacks drops every pending post of this runnable, including the ones armed by
        // repeated checkAuthorize or silentAuth calls.
        mHandler.removeCallbacks(mAuthTimeoutRunnable);
        // Only the WeChat flow is stopped here, with an empty id; QQ auth is not stopped by this
        // method.
        TvAuthFgHelper.getInstance().stopAuth(Constant.AccountType.ACCOUNT_WX, "");
    }

    @Override
    public void listenConnectionState() {
        TvLog.log(TAG, "listenConnectionState", false);

        if (mChangeListener == null) {
            mChangeListener = new UIConnectionManager.ConnectStateChangeListener() {

                @Override
                public void onChange(final boolean isConnected) {
                    TvLog.log(TAG, "ConnectStateChangeListener onChange isConnected=" + isConnected,
                            false);

                    // The change arrives on the manager's thread. The repost moves the
                    // self-removal and the hook onto the main thread, so only the first change
                    // after registration reaches onConnectStateChanged.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UIConnectionManager.getInstance().removeConnectStateChangeListener(
                                    mChangeListener);
                            mChangeListener = null;
                            onConnectStateChanged(isConnected);
                        }
                    });
                }
            };
        }

        UIConnectionManager.getInstance().addConnectStateChangeListener(mChangeListener);
    }
    
    public void listenJoypadState(){
        TvLog.log(TAG, "listenJoypadState", false);
        
        // The listener's onChange does nothing. Its only role is to make mJoypadChangeListener
        // non-null, which is the flag onGetJoypadAction checks.
        if (mJoypadChangeListener == null) {
            mJoypadChangeListener = new JoypadManager.OnJoypadConnectStateChangeListener() {
                
                @Override
                public void onChange(int state) {
                }
            };
        }
        JoypadManager.getInstance().addConnectStateChangeListener(mJoypadChangeListener);
    }

    @Override
    public void onGroupUpdate() {
        // Registers updatelistener so later update actions reach onCheckGroupUpdate; clear removes
        // it.
        TvLog.log(TAG, "updatelistener onGroupUpdate  addUpdateWatcher ",
                false);
        ConcreteUpdateWatched.getInstance().addUpdateWatcher(updatelistener);
    }

    @Override
    public void checkGroupUpdate(int action) {
    }

    @Override
    public boolean checkAuthorize(int accountType, AppInfo app) {
        TvLog.log(TAG, "checkAuthorize requiredAccountType=" + accountType,
                false);

        TvAuthFgHelper.getInstance().addAuthListener(this);
        // Each call posts another delayed run. They are cancelled together by onGetQrCode, clear
        // or removeCallbacks.
        mHandler.postDelayed(mAuthTimeoutRunnable, AUTH_TIMEOUT);

        if ((accountType & 1) != 0) {
            TvAuthFgHelper.getInstance().auth(Constant.AccountType.ACCOUNT_QQ, String.valueOf(app.getAppId()));
        }

        if ((accountType & 2) != 0) {
            TvAuthFgHelper.getInstance().auth(Constant.AccountType.ACCOUNT_WX, app.getWxAppId());
        }

        return true;
    }

    /**
     * QQ-only silent login with the last saved QQ account; accountType is only logged. With an
     * empty account it returns false without registering a listener or arming the timeout.
     * Otherwise it returns the helper's result, and the timeout stays armed whether that result is
     * true or false.
     */
    public boolean silentAuth(int accountType, AppInfo app, String qqAccount) {

        boolean bIsSilentAuth = false;

        TvLog.log(TAG, "silentAuth requiredAccountType=" + accountType + " lastQQAccount=" + qqAccount,
                false);

        if (!TextUtils.isEmpty(qqAccount)) {
            TvAuthFgHelper.getInstance().addAuthListener(this);
            mHandler.postDelayed(mAuthTimeoutRunnable, AUTH_TIMEOUT);
            bIsSilentAuth = TvAuthFgHelper.getInstance().silentAuth(Constant.AccountType.ACCOUNT_QQ, qqAccount,
                    String.valueOf(app.getAppId()));
            TvLog.log(TAG, "silentAuth ret=" + bIsSilentAuth,
                    false);
        }

        return bIsSilentAuth;
    }

    @Override
    public void onGetQrCode(int accountType, String url, int errCode, String errStr) {
        // Once a QR code arrives, the timeout covers only the wait for the code, not the time
        // spent scanning it. The call ignores accountType and errCode.
        mHandler.removeCallbacks(mAuthTimeoutRunnable);
    }

    @Override
    public void checkController(final AppInfo app) {
        boolean phoneLinked = UIConnectionManager.getInstance().getConnectionState();
        boolean joypadLinked = JoypadManager.getInstance().isJoypadDeviceReady();
        boolean hasPhoneAction = app.isAddinType((short) 1);
        TvLog.log(TAG, "checkControllor:" + app.getAppName() + " controllerType:"
                + app.getControllerType() + " phoneLinked:" + phoneLinked + " joypadLinked:"
                + joypadLinked + " hasSdk:"
                + hasPhoneAction, false);
        
        if (((app.isHandleAction() && hasPhoneAction) || app.isPhoneAction()) && phoneLinked) {
            TvLog.log(TAG, "checkControllor mOnGameControlListener", false);

            // The check listener is created once and reused. Its callback removes it and nulls the
            // field before calling the hook, so the next checkController call builds a new one.
            if (mOnGameControlListener == null) {
                mOnGameControlListener = new ControllorUpdateManager.OnGameControllerCheckListener() {
                    @Override
                    public void onGameControllerCheck(final boolean needUpdate,
                            final String controllorVersion) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TvLog.log(TAG, "checkControllor onGameControllerCheck:" + needUpdate,
                                        false);
                                ControllorUpdateManager.getInstance()
                                        .removeCheckGameControllerListener(mOnGameControlListener);
                                mOnGameControlListener = null;
                                onCheckGameControllerResponse(needUpdate, controllorVersion);
                            }
                        });
                    }
                };
            }
        
            ControllorUpdateManager.getInstance().controllCheck(app, mOnGameControlListener);
        } else if (joypadLinked && app.isHandleAction()) {
            TvLog.log(TAG, "checkControllo onCheckControllorResponce true", false);
            onCheckGameControllerResponse(true, null);
        } else if (app.isRemoteAction()) {
            onCheckGameControllerResponse(true, null);
        } else {
            TvLog.log(TAG, "checkControllor onCheckControllorResponce false",
                    false);
            onCheckGameControllerResponse(false, "Not supported controller");
        }
    }

    @Override
    public void verifyGameController(final AppInfo app) {
        if (UIConnectionManager.getInstance().isIOSCntroller()) {
            // iOs直接验证成功
            TvLog.log(TAG, "verifyGameController ios", false);
            msgToController(app);
            onVerifyGameControllerResponse(true, null);
        } else {
            TvLog.log(TAG, "verifyGameController android", false);
            boolean phoneLinked = UIConnectionManager.getInstance().getConnectionState();
            if (app.isPhoneAction() && phoneLinked) {
                if (mVerifyControllerListener == null) {
                    mVerifyControllerListener = new ControllorUpdateManager.OnGameControllerVerifyListener() {
                        @Override
                        public void onGameControllerVerify(final boolean hasOne,
                                final String controllorVerifyResult) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ControllorUpdateManager.getInstance()
                                            .removeVerifyGameControllerListener(
                                                    mVerifyControllerListener);
                                    mVerifyControllerListener = null;
                                    TvLog.log(TAG, "verifyGameController onGameControllerVerify:"
                                            + hasOne, false);
                                    onVerifyGameControllerResponse(hasOne, controllorVerifyResult);
                                }
                            });
                        }
                    };
                }

                // The verify listener is registered with the manager before the start message goes
                // to the controller.
                ControllorUpdateManager.getInstance().verifyGameController(
                        mVerifyControllerListener);
                msgToController(app);
            } else {
                onVerifyGameControllerResponse(true, null);
            }
        }
    }

    /**
     * Ids of 0 or below are ignored. When the query returns a list, the first row becomes
     * mAppUseInfo. When it returns null, the previous cached record, if any, stays in place.
     */
    protected void queryAppUseRecordInfo(int tvGameId) {
        TvLog.log(TAG, "queryAppUseRecordInfo tvGameId=" + tvGameId, true);

        if (tvGameId > 0) {
            List<AppUseRecordInfo> recordList = DbManager.getInstance().query(
                    AppUseRecordInfo.class, "tvGameId", tvGameId);
            if (null != recordList) {
                mAppUseInfo = recordList.get(0);
                TvLog.log(TAG, "queryAppUseRecordInfo success", true);
            }
        }
    }

    /**
     * Acts only when the cached record belongs to tvGameId. It resets the login type to none,
     * drops the saved WeChat code and QQ account, and writes the record back through insert.
     */
    protected void clearAppLoginAccountInfo(int tvGameId) {
        if (mAppUseInfo != null) {
            if (tvGameId == mAppUseInfo.getTvGameId()) {
                TvLog.log(TAG, "clearAppLoginAccountInfo", false);
                mAppUseInfo.setAccountLoginType(Constant.AccountType.ACCOUNT_NONE.getValue());
                mAppUseInfo.setWxAuthCode(null);
                mAppUseInfo.setQqAccount(null);
                DbManager.getInstance().insert(mAppUseInfo);
            }
        }
    }

    /**
     * Builds a new record rather than editing mAppUseInfo. With a cached record of start count 4
     * the new count is 5; with no cached record it is 1 and both saved credentials are null. A
     * non-empty WeChat code in the token replaces the saved one. The QQ account is taken from the
     * token only when its access token is non-empty; otherwise the saved account is kept.
     */
    private void saveAppStartUpRecord(int tvGameId, GameTokenInfo tokenInfo,
            Constant.AccountType accountType) {
        int startCount = 1;
        String lastWxAuthCode = null;
        String lastQQAccount = null;

        if (mAppUseInfo != null) {
            startCount = mAppUseInfo.getStartCount() + 1;

            if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.wxAuthCode)) {
                lastWxAuthCode = tokenInfo.wxAuthCode;
            } else {
                lastWxAuthCode = mAppUseInfo.getWxAuthCode();
            }

            if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.accessToken)) {
                lastQQAccount = tokenInfo.qqAccount;
            } else {
                lastQQAccount = mAppUseInfo.getQqAccount();
            }
        }

        // Only whether a WeChat code exists is logged, not the code itself.
        TvLog.log(TAG, "saveAppStartUpRecord " + " count=" + startCount + " accountType="
                + accountType + " hasWxAuthCode=" + !TextUtils.isEmpty(lastWxAuthCode)
                + " qqAccount=" + lastQQAccount,
                false);

        // The current wall-clock time in milliseconds becomes the record's timestamp.
        AppUseRecordInfo record = new AppUseRecordInfo(tvGameId, System.currentTimeMillis(),
                startCount, accountType.getValue(), 0, lastWxAuthCode, lastQQAccount);
        DbManager.getInstance().insert(record);
    }

    /**
     * Sends up to three reports: a StartUpGame statistics event, a TLog event, and the hall
     * startup report.
     */
    private void reportGameStartUp(AppInfo app, Constant.AccountType accountType, GameTokenInfo tokenInfo,
            String from, boolean isGameRequestAccount) {
        TvLog.log(TAG, "reportGameStartUp source = " + from + "   accountType = " + accountType, false);

        // 大数据上报
        Map<String, String> reportMap = new HashMap<String, String>();
        reportMap.put("GameName", app.getAppName());

        // Only the QQ type sends the QQ account as UIN. The WeChat and none types both send the
        // literal "wx".
        if (accountType == Constant.AccountType.ACCOUNT_QQ) {
            reportMap.put("UIN", tokenInfo.qqAccount);
        } else {
            reportMap.put("UIN", "wx");
        }
        reportMap.put("loginPlatform",
                Integer.toString(accountType.getValue()));
        reportMap.put("MAC",
                Util.getMac(HallApplication.getApplication()));

        StatisticsReporter.getInstance().reportEvent(
                "StartUpGame", true, -1L, -1L, reportMap,
                true);

        // Launches coming from "GameIngressActivity" are logged as the GameStartUpGame event;
        // every other source, including null, uses StartUpGame.
        if (TextUtils.equals(from, "GameIngressActivity")) {
            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameStartUpGame.getValue(),
                    app.getAppName(), Long.toString(app.getTvGameId()), app.getVersion(), 0,
                    from);
        } else {
            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.StartUpGame.getValue(),
                    app.getAppName(), Long.toString(app.getTvGameId()), app.getVersion(), 0, from);
        }
        if(!isGameRequestAccount){ // 若是游戏请求的登录则忽略上报
            TvHallReportFgHelper.getInstance().report(app.getPackageName(), new StringBuilder()
            .append(app.getTvGameId()).toString(),
            TvHallReportInfo.ReportType.GAME_STARTUP, null); // 游戏启动上报
        }
    }

    /**
     * A non-empty access token means QQ, and it wins over a WeChat code when both are present. A
     * null token, or one with neither field set, gives ACCOUNT_NONE.
     */
    private Constant.AccountType getTokenAccountType(GameTokenInfo tokenInfo) {
        Constant.AccountType accountType = Constant.AccountType.ACCOUNT_NONE;
        if (tokenInfo != null) {
            if (!TextUtils.isEmpty(tokenInfo.accessToken)) {
                accountType = Constant.AccountType.ACCOUNT_QQ;
            } else if (!TextUtils.isEmpty(tokenInfo.wxAuthCode)) {
                accountType = Constant.AccountType.ACCOUNT_WX;
            }
        }

        return accountType;
    }

    @Override
    public void startGame(Context context, AppInfo app, GameTokenInfo tokenInfo,
            boolean is_start_hall, String from, boolean onDego, boolean isGameRequestAccount) {
        // With a null app nothing is launched, saved or reported.
        if (null == app) {
            TvLog.logErr(TAG, "startGame null == app", true);
            return;
        }

        TvLog.log(TAG, "startGame:" + app.getAppName() + " tokenInfo=" + tokenInfo
                + " isStartHall=" + is_start_hall + " forceAuth=" + onDego,
                true);

        // Routing order matters. Addin type 2 always goes to the UGame service. onDego then forces
        // the phone-style activity launch even for handle or remote apps. Only after that do
        // handle or remote apps take the plain launch path.
        if (app.isAddinType((short) 2)) {
            startUGame(context, app);
        } else if (onDego) {
            startPhoneGame(context, app, tokenInfo, is_start_hall);
        } else if (app.isHandleAction() || app.isRemoteAction()) {
            startHandleOrRemoteGame(context, app);
        } else {
            startPhoneGame(context, app, tokenInfo, is_start_hall);
        }

        // The record and the reports run on every path, even when the launch step returned early
        // because no launch intent was found.
        Constant.AccountType accountType = getTokenAccountType(tokenInfo);
        saveAppStartUpRecord(app.getTvGameId(), tokenInfo, accountType);
        reportGameStartUp(app, accountType, tokenInfo, from, isGameRequestAccount);
    }

    @SuppressLint("NewApi")
    private void startPhoneGame(final Context context, final AppInfo app,
            GameTokenInfo tokenInfo, boolean is_start_hall) {
        TvLog.log(TAG, "startPhoneGame:" + app.getAppName() + " tokenInfo=" + tokenInfo
                + " isStartHall=" + is_start_hall, true);
        Intent mIntent = null;

        // This one package is started through its launcher activity name with
        // Intent.makeRestartActivityTask, which clears any existing task for it. A missing name or
        // an exception leaves the intent null.
        if(TextUtils.equals(app.getPackageName(), "com.tencent.game.SSGame")){
            
            String launchActivityName = GameHallUtil.getLaunchIntentForPackage(context, app.getPackageName());
            TvLog.logErr(TAG, "startPhoneGame: game:SSGame getLaunchIntentForPackage=" + launchActivityName, true);
            if(!TextUtils.isEmpty(launchActivityName)){
                try {
                    mIntent = Intent.makeRestartActivityTask(new ComponentName(app.getPackageName(), launchActivityName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            // Other packages use the package manager's launch intent with NEW_TASK, needed to
            // start an activity from a non-activity context, and CLEAR_TOP. A package with no
            // launcher gives null.
            mIntent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (mIntent != null) {
                mIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        
        // A null intent ends the launch silently apart from this log line; startGame still records
        // and reports afterwards.
        if (mIntent == null) {
            TvLog.logErr(TAG, "startPhoneGame: intent is null!", true);
            return;
        }
        
        final Bundle data = new Bundle();
        Constant.AccountType accountType = getTokenAccountType(tokenInfo);
        TvLog.log(TAG, "startPhoneGame: AccountType=" + accountType, true);
        // The account type is worked out again from the token, so the extras match what startGame
        // records.
        switch (accountType) {
            case ACCOUNT_NONE:
                data.putInt("gameType", 0);
                break;
            case ACCOUNT_QQ:
                if ( tokenInfo != null) {
                    TvLog.log(TAG, "startPhoneGame: app.needLogin=" + app.getNeedLogin() + "  account = " + tokenInfo.qqAccount, false);
                    data.putString("platformId", "qq_m");
                    data.putInt("gameType", 1);
                    // qqAccount must be a decimal number: Long.valueOf throws
                    // NumberFormatException for anything else, and this method does not catch it.
                    data.putLong("account", Long.valueOf(tokenInfo.qqAccount));
                    data.putString("nick", tokenInfo.nickName);
                    data.putString("imgUrl", tokenInfo.headImgUrl);
                    // openid, access token and pay token are upper-cased before they are passed to
                    // the game; null fields stay null.
                    String openid = tokenInfo.openId == null ? null : tokenInfo.openId.toUpperCase();
                    String atoken = tokenInfo.accessToken == null ? null : tokenInfo.accessToken.toUpperCase();
                    String ptoken = tokenInfo.payToken == null ? null : tokenInfo.payToken.toUpperCase();
                    data.putString("openid", openid);
                    data.putString("atoken", atoken);
                    data.putString("ptoken", ptoken);
                    TvLog.log(TAG, "startPhoneGame: qq account type. mIntent=" + mIntent + ",openid=" + openid
                            + ",account = " + tokenInfo.qqAccount, true);
                } else {
                    data.putInt("gameType", 0);
                }
                break;
            case ACCOUNT_WX:
                // WeChat login needs a non-null auth code; otherwise the game gets gameType 0 like
                // an unauthenticated start.
                if (tokenInfo != null && tokenInfo.wxAuthCode != null) {
                    data.putString("platformId", "wechat");
                    data.putInt("gameType", 1);
                    data.putInt("wx_errCode", 0);
                    data.putString("wx_wx_errStr", "");
                    data.putString("wx_token", tokenInfo.wxAuthCode); 
                    data.putString("wx_callback", "onQrcode");
                    TvLog.log(TAG, "startPhoneGame: wx account type. mIntent=" + mIntent, true);
                } else {
                    data.putInt("gameType", 0);
                }
                break;
            default:
                break;
        }
        data.putInt("selectedController", mSelectedCtrlType);
        data.putInt("startGameFrom", 1);
        data.putInt("tvGameId", app.getTvGameId());
        data.putBoolean("finishCheckAndStartGame", true);
        data.putBoolean("isDrawTouchPoint", app.getIsDrawTouchPoint());//是否画小白触摸点
        // byteValue narrows the controller type to a signed byte, so values above 127 wrap around:
        // for example 200 becomes -56.
        data.putInt("gameControlType", app.getControllerType().byteValue());
        data.putLong("gameCfg", app.getGameCfg());
        TvLog.log(TAG, "startPhoneGame: gameControlType = "+app.getControllerType().byteValue(), false);
        
        data.putBoolean("is_start_hall", is_start_hall);
        mIntent.putExtras(data);
        TvLog.log(TAG,"startPhoneGame: start game  extras - " + data.keySet(),true);
        context.startActivity(mIntent);
        
    }
    /*
     * 注意，这里默认立即就通知手柄，其它需求需要修改这里
     */
    public void msgToController(AppInfo app) {
        TvLog.log(TAG, "msgToController: start controller", true);
        byte encodetype = 0;
        byte[] content = null;
        
        int dipType = UIConnectionManager.getInstance().getVersionCode();
        
        if (UIConnectionManager.getInstance().isIOSCntroller() && app.getControllerType().byteValue() == 64
                && dipType == 1080006) {
            dipType = 0xffffffff;
        } else {
            dipType = app.getControllerType().byteValue();
        }
        
        String packageName = app.getPackageName();
        // Addin-type-2 apps report the fixed "com.tencent.uinput" package instead of their own.
        if ( app.isAddinType((short) 2)) {
            packageName = "com.tencent.uinput";
        }
        
        String[] paramers;
        if ( app.isControlType((short) 1) ) {
            paramers = new String[] {
                    Integer.toString(1), app.getControllerPackageName(),
                    app.getAppName(), Integer.toString(dipType), Integer.toString(app.getAddinType().shortValue())
            };
        } else {
            paramers = new String[] {
                    Integer.toString(0), packageName,
                    app.getAppName(), Integer.toString(dipType), Integer.toString(app.getAddinType().shortValue())
            };
        }

        // If encoding fails, content stays null and the message is still sent with a null body.
        try {
            content = SetStateProtocol.RequestMsg.encode(encodetype, 4, (short) 1, paramers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes to the current phone connection id with message code 40; killGame uses the same
        // code.
        BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
                40, encodetype, content);
    }

    /**
     * The service start is posted to the main handler, but msgToController runs synchronously in
     * this call. So the controller message does not wait for the posted start to run. A null
     * context or app skips both.
     */
    private void startUGame(Context context, final AppInfo app) {
        TvLog.log(TAG, "startUGame", false);
        if (null == context || null == app) {
            return;
        }
        final Context fcontent = context;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String pkn = app.getPackageName();
                TvLog.log(TAG, "startUGame app:" + pkn, false);
                // setPackage limits the action "com.tencent.ugame.ugamecenter" to a service inside
                // the hall's own package. The game package and addin type travel as extras.
                fcontent.startService(new Intent("com.tencent.ugame.ugamecenter")
                        .putExtra("GAME_PACKAGE_NAME", pkn)
                        .putExtra("GAME_TYPE", app.getAddinType()).setPackage(fcontent.getPackageName()));
            }
        });
        msgToController(app);
    }

    /**
     * A null context or app launches nothing.
     */
    private void startHandleOrRemoteGame(Context context, AppInfo app) {
        TvLog.log(TAG, "startHandleOrRemoteGame", false);
        if (null == context || null == app) {
            return;
        }

        TvLog.log(TAG, "startHandleOrRemoteGame app = " + app.toString(), false);

        // Addin type 0 apps also start the UGame service and send the controller message before
        // the activity launch below.
        if ( app.isAddinType((short) 0) ) {
            startUGame(context, app);
        }
        
        Intent mIntent;
        // No intent flags are set on this path. If the package has no launcher intent, nothing
        // more happens, even though the UGame service may already have been started.
        mIntent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        if (mIntent != null) {
            final Bundle data = new Bundle();

            data.putInt("selectedController", mSelectedCtrlType);
            data.putInt("startGameFrom", 1);
            data.putInt("tvGameId", app.getTvGameId());
            data.putInt("gameControlType", app.getControllerType().byteValue());
            // These extras always say gameType 0 and is_start_hall true, since this path carries
            // no login token.
            data.putInt("gameType", 0);
            data.putLong("gameCfg", app.getGameCfg());
            data.putBoolean("finishCheckAndStartGame", true);
            data.putBoolean("isDrawTouchPoint", app.getIsDrawTouchPoint());
            data.putBoolean("is_start_hall", true);
            TvLog.log(TAG, "startHandleOrRemoteGame  extras = " + data.toString(), false);
            mIntent.putExtras(data);
            context.startActivity(mIntent);
        }
    }

    @Override
    public void killGame() {
        TvLog.log(TAG, "killGame", false);
        byte encodetype = 0;
        try {
            TvLog.log(TAG, "control dismiss start game", true);
            byte[] content = SetStateProtocol.RequestMsg.encode(encodetype,
                    1, (short) 2,
                    null);
            BgServiceHelper.getInstance().responseBgServiceMsg(-1,
                    40, encodetype, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by updatelistener with each action it receives.
     */
    public abstract void onCheckGroupUpdate(int checkGroupUpdate);

    /**
     * Called straight from checkController for the immediate cases, or later on the main thread
     * after the manager's check. The first argument is true when a controller is usable.
     */
    public abstract void onCheckGameControllerResponse(boolean needUpdate, String controllorVersion);

    /**
     * Called straight away on iOS and for apps that need no check, or on the main thread after the
     * manager's verify callback.
     */
    public abstract void onVerifyGameControllerResponse(boolean hasOne, String controllorVerifyResult);
}
