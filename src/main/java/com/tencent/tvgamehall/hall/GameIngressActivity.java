/*
 * Routes an external or in-app request to open a game to the right hall screen, based on the
 * game's package name and an optional target-screen key. onCreate reads the request from Intent
 * extras, or from a data Uri's query parameters, which take precedence. It then schedules
 * runnableRef, which waits for the background service connection and calls toIntent. toIntent
 * looks up the game's AppInfo in the local database and starts the hall, detail, update or guide
 * screen. If the record is missing, it downloads the record and calls itself again. Through the
 * AppManager observer, a data refresh can also call toIntent, and each call cancels the pending
 * timer first.
 */
package com.tencent.tvgamehall.hall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.optpages.OPTWebActivity;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.hall.util.pelmelix.PELMELIXOptimizeClearHelper;
import com.tencent.tvgamehall.helper.AppHelper;
import com.tencent.tvgamehall.helper.AppManager;
import com.tencent.tvgamehall.helper.NetStateHelper;
import com.tencent.tvgamehall.helper.NormalThreadPool;
import com.tencent.tvgamehall.loaddata.LoadSingleAppInfoData;
import com.tencent.tvgamehall.loaddata.LoadSingleAppInfoListener;

import java.util.ArrayList;
import java.util.List;

public class GameIngressActivity extends ActivityBase {
    private final String TAG = "GameIngressActivity";
    /**
     * Package of the game to open; this is the key for the AppInfo database lookup and for every
     * outgoing Intent. If it is empty after onCreate, only the error dialog is shown and nothing
     * is scheduled.
     */
    private String packagename = "";
    /**
     * Defaults to true when the extra is absent; it is only passed on to the guide screen in
     * startGameGuideActivity.
     */
    private boolean isStartHall = true;
    /**
     * Target-screen key that toIntent checks before any install or version test:
     * "GameHallActivity", "MyGameFragment", "PushMessageFragment" or "GameDetailActivity".
     */
    public String intentInterface = "";
    private String intentChannel = "";
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Set by the first successful database lookup in toIntent. An empty later lookup leaves the
     * earlier value in place.
     */
    private AppInfo appInfo;
    private Handler mHandler = new Handler();
    /**
     * Counts how many times runnableRef has found the background service disconnected; it is never
     * reset.
     */
    private int mRetryCount = 0;
    public static String INTENT_TYPE = "INTENT_TYPE";
    public static final String EXTRA_REQUIRED_ACCOUNT_TYPE = "requiredAccountType";
    public static String INTNET_INTERFACE = "intentInterface";
    public static String INTENTCHANNEL = "intentChannel";
    public static String ISCHANGEACCOUNT = "isChangeAccount";
    private boolean isChangeAccount;
    private Constant.AccountType requiredAccountType = Constant.AccountType.ACCOUNT_NONE;

    private final String CONTROLTYPE = "controlTypeFromGame";
    private final String NETDEMAND = "netDemandFromGame";
    private final String NEEDLOGIN = "needLoginFromGame";
    private int controlType;
    private int netDemand;
    private int nedLogin;
    private boolean isPushMsg = false;
    private boolean isPerformClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameingress_main);

        Intent intent = getIntent();
        if (intent != null) {
            TLogReporter.reportLogin(TLogReporter.LoginType.StartUpDevice.getValue(), TLogReporter.PlatId.Android.getValue(), 0, "NULL",
                    Util.getGLVersion(HallApplication.getApplication()),
                    Util.getOperatorName(HallApplication.getApplication()),
                    Util.getNetConnectState(HallApplication.getApplication()));

            packagename = intent.getStringExtra("packagename");
            Uri uri = intent.getData();
            isStartHall = intent.getBooleanExtra("is_start_hall", true);
            isChangeAccount = intent.getBooleanExtra(ISCHANGEACCOUNT, false);
            intentInterface = intent.getStringExtra(INTNET_INTERFACE);
            isPerformClick = intent.getBooleanExtra("isPerformClick", false);

            intentChannel = intent.getStringExtra(INTENTCHANNEL);
            controlType = intent.getIntExtra(CONTROLTYPE,-1);
            netDemand = intent.getIntExtra(NETDEMAND,-1);
            nedLogin = intent.getIntExtra(NEEDLOGIN,-1);
            isPushMsg = intent.getBooleanExtra("isPushMsg", false);
            // A data Uri replaces the three extras read above even when a parameter is absent.
            // getQueryParameter returns null in that case, so a Uri without "packagename" ends in
            // the error dialog.
            if(uri != null){
                packagename = uri.getQueryParameter("packagename");
                intentInterface = uri.getQueryParameter(INTNET_INTERFACE);
                intentChannel = uri.getQueryParameter(INTENTCHANNEL);
                TvLog.log(TAG, "come to uri packagename = "+packagename+ "  intentInterface = "+intentInterface
                        +"  intentChannel = "+intentChannel, false);
            }

            if (!TextUtils.isEmpty(intentChannel)) {
                TvLog.log(TAG, "intentChannel = "+intentChannel, false);
                TLogReporter.reportTvEvent(TLogReporter.TVEvent.CooperationInterface.getValue(),packagename,intentChannel,"NULL");
            }

            if (TextUtils.isEmpty(packagename)) {
                TvLog.log(TAG, "packagename is null  return ", false);
                stopProgressDialog();
                showDialog("游戏数据错误，启动失败");
            } else {
                if (isPushMsg) {
                    TLogReporter.reportTvEvent(TLogReporter.TVEvent.PushPullGame.getValue(), packagename, "NULL", "NULL");
                }
                // If the extra is absent, the QQ account value is used, so the -1 branch below
                // runs only when the sender passes -1 explicitly.
                int accountTypeInt = intent.getIntExtra(
                        GameIngressActivity.EXTRA_REQUIRED_ACCOUNT_TYPE, Constant.AccountType.ACCOUNT_QQ.getValue());
                requiredAccountType = Constant.AccountType.valueOf(accountTypeInt);

                TvLog.log(TAG, "onCreate  packagename=" + packagename + " isStartHall="
                                + isStartHall + ", requiredAccountType="
                                + requiredAccountType + "  requiredAccountTypeInt=" + accountTypeInt, true
                );

                // When a game starts the hall, the saved top activity and the start-game package
                // are cleared first, and other game processes are killed. The observer is
                // registered so that an app-data refresh can call toIntent early. The fallback
                // timer waits 15 s here instead of 1 s.
                if (accountTypeInt == -1)
                {
                    TLogReporter.reportTvEvent(TLogReporter.TVEvent.GameStartPullHall.getValue(), packagename, "NULL", "NULL"); //游戏拉起大厅数据统计
                    TvLog.log(TAG, "clear HallActivityManager SAVE_TOP_ACTIVITY and OPT_START_GAME_PKG Data!", false);
                    SharedPreferencesUtil.saveData(this, "SaveTopActivity", "");
                    SharedPreferencesUtil.saveData(this, OPTWebActivity.OPT_START_GAME_PKG, "");

                    ArrayList<String> gameList = new ArrayList<String>();
                    gameList.add(packagename);
                    PELMELIXOptimizeClearHelper.getInstance().killRunningProcess(gameList); //大厅拉起游戏时首先关闭其他游戏进程

                    getData();
                    // Worst case when the service never connects: runs at 15 s through 25 s each
                    // find mRetryCount in 0..10 and increment it. The run at 26 s sees 11 and
                    // calls toIntent anyway. On the 1 s path the same count gives 12 s.
                    mHandler.postDelayed(runnableRef, 15000);
                } else {
                    mHandler.postDelayed(runnableRef, 1000);
                }

                // A missing network blocks loading only for plain game launches; with a
                // target-screen key, the spinner is shown even offline. In both cases the timer
                // above has already been posted.
                if (TextUtils.isEmpty(intentInterface) && !NetStateHelper.getInstance().isNetEnabled())
                {
                    stopProgressDialog();
                    showDialog(getResources().getString(R.string.ingress_download_err));
                }
                else
                {
                    startProgressDialog(this, getResources().getString(R.string.progressloading_msg));
                }

            }
        }
    }
    @Override
    public void onBackPressed() {
        TvLog.log(TAG, "onBackPressed", true);
        killGame();
        super.onBackPressed();

    }

    /**
     * Builds a new dialog only when none is showing, so repeated errors do not stack dialogs. It
     * is made non-cancelable, so the back key cannot dismiss it and the user must pick a button.
     */
    private void showDialog(String msg) {
        if (dialog == null || !dialog.isShowing()) {
            builder = new AlertDialog.Builder(this);
            builder.setMessage(msg).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //重试
                            AppManager.getInstance().foregroundReqAppInfos();
                            dialog.dismiss();
                        }
                    }
            ).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel finishes the screen and also issues the same service calls used by
                    // killGame, so backing out here matches onBackPressed.
                    GameIngressActivity.this.finish();
                    GameIngressActivity.this.killGame();
                    dialog.dismiss();
                }
            });
            dialog = builder.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Sends two general commands, 10 then 9, to the background service helper. It is called from
     * the back key, the cancel button and the offline path of toIntent.
     */
    public void killGame() {
        BgServiceHelper.getInstance().generalInterface(10, null);
        BgServiceHelper.getInstance().generalInterface(9, null);
    }

    /**
     * Polls the service connection once per second. Routing continues after the connection
     * appears, or after the retry limit is passed without it.
     */
    private Runnable runnableRef = new Runnable() {
        @Override
        public void run() {
            if (!BgServiceHelper.getInstance().isServerConnected() && mRetryCount <= 10) {
                TvLog.log(TAG, "isHallBackgroundServiceConnected false", true);
                mRetryCount++;
                mHandler.postDelayed(runnableRef, 1000);
            } else {
                toIntent();
            }
        }
    };

    /**
     * Cancels any pending timer first, so a call from the observer or from the download callback
     * is not followed by a duplicate timer-driven call. The next action is decided by the first
     * matching branch, in order. A target-screen key comes first, then an installed game that
     * needs an update or has maintenance tips, then a missing package, then a remote-action game
     * that needs no login. Any other case goes to the guide screen.
     */
    public void toIntent() {
        mHandler.removeCallbacks(runnableRef);
        List<AppInfo> appInfos = DbManager.getInstance().query(AppInfo.class, "packageName", packagename);
        if (appInfos != null && !appInfos.isEmpty()) {
            appInfo = appInfos.get(0);
        }

        // With no local record, an offline device just closes; otherwise the record is fetched by
        // package name on the thread pool. toIntent is retried only when the download reports
        // success.
        if (appInfo == null) {
            TvLog.log(TAG, "appInfo is null ", false);
            if (!NetStateHelper.getInstance().isNetEnabled()){
                TvLog.log(TAG, "appinfo is null && no net goto startUpActivity ", false);
                stopProgressDialog();
                killGame();
                finish();
            }else {
                List<String> packageData = new ArrayList<String>();
                packageData.add(packagename);
                NormalThreadPool.getInstance().post(null, new Runnable() {
                    @Override
                    public void run() {
                        new LoadSingleAppInfoData(new LoadSingleAppInfoListener() {
                            @Override
                            public boolean onDownload(boolean respose) {
                                if (respose) {
                                    // This second call performs the database query again, which
                                    // now finds the downloaded record.
                                    toIntent();
                                }
                                return false;
                            }
                        }).downloadInfoByPackageName(packageData);
                    }
                }, null);
            }

        } else {
            // Holds the installed game's version code. It is compared with getMinVersion, while
            // this app's own code is compared with getMinHallVersion.
            int gameVersionCode = AppHelper.getVersionCode(GameIngressActivity.this,appInfo.getPackageName());
            int gamehallVersionCode = Util.getVersionCode(this);
            TvLog.log(TAG, "game versionCode=" + gameVersionCode + "    game minVersion=" + appInfo.getMinVersion(), true);
            TvLog.log(TAG, "gamehall versionCode=" + Util.getVersionCode(GameIngressActivity.this) + "    gamehall minHallVersion=" + appInfo.getMinHallVersion(), true);
            TvLog.log(TAG, "appInfo.getMaintenanceTips()=" + appInfo.getMaintenanceTips(), true);
            if(TextUtils.equals(intentInterface,"GameHallActivity")){
                Intent intentHall = new Intent(GameIngressActivity.this, GameHallActivity.class);

                intentHall.putExtra("performPackageName", appInfo.getPackageName());
                intentHall.putExtra(INTENT_TYPE, "GameIngressActivity");
                intentHall.putExtra("isPerformClick",isPerformClick);
                startActivity(intentHall);
                TvLog.log(TAG, "intent to gameHallActivity ", true);
                finish();
            }else if(TextUtils.equals(intentInterface,"MyGameFragment") || TextUtils.equals(intentInterface,"PushMessageFragment")){
                Intent intentHall = new Intent(GameIngressActivity.this, GameHallActivity.class);

                intentHall.putExtra("performPackageName", appInfo.getPackageName());
                intentHall.putExtra(INTENT_TYPE, "GameIngressActivity");
                intentHall.putExtra(INTNET_INTERFACE,intentInterface);
                startActivity(intentHall);
                TvLog.log(TAG, "intent to gameHallActivity "+intentInterface, true);
                finish();
            }else if(TextUtils.equals(intentInterface,"GameDetailActivity")){
                // Finishes an already open detail screen, so that the new one opens with this
                // package instead of leaving two open.
                if(GameDetailActivity.detailInstance != null){
                    GameDetailActivity.detailInstance.finish();
                }
                Intent intentHall = new Intent(GameIngressActivity.this, GameDetailActivity.class);
                intentHall.putExtra("mIntentPackageName", appInfo.getPackageName());
                intentHall.putExtra(INTENT_TYPE, "GameIngressActivity");
                intentHall.putExtra(INTENTCHANNEL, intentChannel);
                startActivity(intentHall);
                finish();
                TvLog.log(TAG, "to gamedetailActivity mIntentPackageName="+ appInfo.getPackageName(), true);
            }
            else if(isPkgInstalled(appInfo.getPackageName()) && (gameVersionCode < appInfo.getMinVersion() || gamehallVersionCode < appInfo.getMinHallVersion() || !TextUtils.isEmpty(appInfo.getMaintenanceTips()))){//需要更新
                Intent intentHall = new Intent(GameIngressActivity.this, GameDetailActivity.class);
                intentHall.putExtra("mIntentPackageName", appInfo.getPackageName());
                intentHall.putExtra("mShowUpdate", true);
                intentHall.putExtra(INTENT_TYPE, "GameIngressActivity");
                intentHall.putExtra(INTENTCHANNEL, ""+Util.getChannelId());
                startActivity(intentHall);
                TvLog.log(TAG, "to gameHallActivityupdate performPackageName="+ appInfo.getPackageName(), true);
                finish();
            }else if(!isPkgInstalled(appInfo.getPackageName())){ //未安装
                Intent intentHall = new Intent(GameIngressActivity.this, GameDetailActivity.class);
                intentHall.putExtra("mIntentPackageName", appInfo.getPackageName());
                intentHall.putExtra(INTENT_TYPE, "GameIngressActivity");
                startActivity(intentHall);
                TvLog.log(TAG, "disInstall Game to GameDetailActivity mIntentPackageName="+ appInfo.getPackageName(), true);
                finish();
            }else if(appInfo.isRemoteAction() && appInfo.getNeedLogin() == 0){ //直接启动
                TvLog.log(TAG, "startGame showGameGuideAction", false);
                Intent showGamePlayerIntent = new Intent("com.tencent.tvgamehall.hall.showGameGuideAction");
                showGamePlayerIntent.putExtra("GUIDE_SOURCE", "GameIngressActivity");
                showGamePlayerIntent.putExtra("packagename", appInfo.getPackageName());
                startActivity(showGamePlayerIntent);
                finish();
            }else{//推引导页
                TvLog.log(TAG, "toIntent: requiredAccountType="
                        + requiredAccountType + " isChangeAccount="
                        + isChangeAccount, false);
                // A required account type is forwarded only during an account change. Otherwise
                // null is passed, and the guide Intent carries no account-type extra.
                if (isChangeAccount
                        && requiredAccountType != Constant.AccountType.ACCOUNT_NONE) {
                    startGameGuideActivity(requiredAccountType);
                    finish();
                } else {
                    startGameGuideActivity(null);
                    finish();
                }
            }
        }
    }
    /**
     * Registration pairs with the removal in onStop. It is done only on the path where a game
     * starts the hall.
     */
    private void getData() {
        AppManager.getInstance().addObserver(mAppManagerObserver);
    }

    /**
     * getApplicationInfo throws when the package is not installed; that exception is caught, so an
     * empty name, a missing package or any other failure all give false.
     */
    public boolean isPkgInstalled(String pkgname) {
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(pkgname)) {
            try {
                ApplicationInfo pinfo = getPackageManager().getApplicationInfo(pkgname, 0);
                if (pinfo != null) {
                    isInstalled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isInstalled;
    }

    /**
     * Only onAppDataUpdated drives routing. When no resources are loading, it always calls
     * toIntent. During a resource load, it calls toIntent only when a target-screen key is set,
     * because those branches do not need the game's version checks.
     */
    private class AppManagerObserverInGameIngress implements AppManager.AppManagerObserver{

        @Override
        public void onAppAdded(String pkgName) {

        }

        @Override
        public void onAppRemoved(String pkgName) {

        }

        @Override
        public void onAppInstallFailed(String pkgName) {
            TvLog.log(TAG,"onAppInstallFailed", false);
        }

        @Override
        public void onAppDataUpdated(boolean isLoadingRes, boolean hasDownload) {
            TvLog.log(TAG,"onAppDataUpdated  preLoadResponse="+isLoadingRes, false);
            if (!isLoadingRes) {
                TvLog.log(TAG, "    packagename=" + packagename, false);
                toIntent();
            }
            else
            {
                if(!TextUtils.isEmpty(intentInterface))
                {
                    toIntent();
                }
            }
        }

        @Override
        public void onAppDownloadChange(String pkgName, int state) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TvLog.log(TAG, "onStop", false);
        // The field is set to null after removal, so a second onStop does not try to remove the
        // observer again. A data refresh after this point no longer reaches toIntent; only the
        // timer can.
        if(mAppManagerObserver != null){
            AppManager.getInstance().removeObserver(mAppManagerObserver);
            mAppManagerObserver = null;
        }
        stopProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TvLog.log(TAG, "onDestroy", false);
        // Stops a pending timer from calling toIntent and starting another screen after this one
        // is gone.
        mHandler.removeCallbacks(runnableRef);
        finish();
    }
    @Override
    protected void onResume() {

        super.onResume();
        TvLog.log(TAG, "onResume", false);
    }
    /**
     * Builds the guide Intent from appInfo, so appInfo must already be set; toIntent reaches this
     * only in its non-null branch.
     */
    private void startGameGuideActivity(Constant.AccountType type) {
        TvLog.log(TAG, "startGameGuideActivity showGameGuideAction", true);
        Intent showGamePlayerIntent = new Intent("com.tencent.tvgamehall.hall.showGameGuideAction");
        showGamePlayerIntent.putExtra("packagename", appInfo.getPackageName());
        showGamePlayerIntent.putExtra("is_start_hall", isStartHall);
        showGamePlayerIntent.putExtra(GameIngressActivity.INTENT_TYPE, "GameIngressActivity");
        showGamePlayerIntent.putExtra(GameIngressActivity.ISCHANGEACCOUNT,
                isChangeAccount);
        showGamePlayerIntent.putExtra("GUIDE_SOURCE", "GameIngressActivity");

        if (type != null) {
            showGamePlayerIntent.putExtra(EXTRA_REQUIRED_ACCOUNT_TYPE, type.getValue());
        }
        // Required because the Intent is started from the application context rather than from
        // this activity.
        showGamePlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TvLog.log(TAG, "startGameGuideActivity to ShowGameGuideActivity", true);
        HallApplication.getApplication().startActivity(showGamePlayerIntent);
        finish();
    }
    private AppManagerObserverInGameIngress mAppManagerObserver = new AppManagerObserverInGameIngress();

}
