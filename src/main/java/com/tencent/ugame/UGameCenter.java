package com.tencent.ugame;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.ugame.uinpututil.AppWatcher;
import com.tencent.ugame.uinpututil.KeyAdapter;
import com.tencent.ugame.uinpututil.U;
import com.tencent.ugame.uinpututil.UWorkThread;

import java.util.List;

import org.json.JSONException;

/**
 * Service that launches a game, watches it and the game hall through AppWatcher, and reports state
 * changes through GameHallServiceHelper. Its state is static so the static entry points can reach
 * it, and onStop always ends by killing this process.
 */
public class UGameCenter extends Service {
    private final static String TAG = UGameCenter.class.getSimpleName();

    private final String GAME_PACKAGE_NAME = "GAME_PACKAGE_NAME";
    private final String GAME_TYPE = "GAME_TYPE";
    private static String lastGameN = null;//最后启动的游戏包名
    private static short lastGameT = 0;//最后启动的游戏包类型
    /**
     * Set only by the HOME key receiver and cleared by launchApp, launchTvHall and
     * startUGameIfNeed. It decides whether the hall reaching the foreground means the game exited
     * (false) or the user pressed Home (true).
     */
    private static boolean homed = false;
    private static Context applicationContext = null;
    private static UGameCenter uGameCenter = null;

    @Override
    public void onCreate() {
        applicationContext = getApplicationContext();
        uGameCenter = this;
        U.log(TAG, "onCreate");
        UWorkThread.prepare(true);
        // The hall reaching the foreground is how both a game exit and a Home press are detected;
        // see tvgamehallListener.
        AppWatcher.watch(applicationContext, "com.tencent.tvgamehall", (short) 0, tvgamehallListener, 5);
        GameHallServiceHelper.getInstance().bindService(applicationContext);
        super.onCreate();
    }

    private void registerHomeKeyReceiver() {
        U.log(TAG, "registerReceiver");
        if (homeKeyEventReceiver == null) {
            homeKeyEventReceiver = new UGameCenter.HomeKeyEventBroadCastReceiver();
            Context context = this;
            context.registerReceiver(homeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    private void unregisterHomeKeyReceiver() {
        U.log(TAG, "unregisterReceiver");
        if (homeKeyEventReceiver != null) {
            this.unregisterReceiver(homeKeyEventReceiver);
            homeKeyEventReceiver = null;
        }
    }


    private AppWatcher.IWatchRerultListener tvgamehallListener = new AppWatcher.IWatchRerultListener() {
        @Override
        public void onStateChange(String pkg, short appType, WatcherState state) {
            switch (state) {
                case BACKGROUND:
                    U.log(TAG, "tvgamehallListener BACKGROUND");
                    break;
                case FOREGROUND:
                    U.log(TAG, "tvgamehallListener FOREGROUND");
                    // homed is read only when this runs, 1000 ms later. A HOME broadcast that
                    // arrives within that window switches the outcome from shutting down to
                    // relaunching the game.
                    UWorkThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // The hall came forward without a Home press, so this is treated as
                            // the game having exited. Report the exit, release control for type 2,
                            // and shut down.
                            if (!homed) {
                                msg2ControlerGameExit(lastGameN, lastGameT);
                                if (lastGameT == 2) {
                                    UCtrlManager.release();
                                }
                                UGameCenter.this.onStop();
                            } else {
                                startUGameIfNeed();
                            }
                        }
                    }, 1000);
                    break;
                case STOP:
                    U.log(TAG, "tvgamehallListener STOP");
                    break;
                default:
                    break;
            }
        }
    };

    private AppWatcher.IWatchRerultListener gameListener = new AppWatcher.IWatchRerultListener() {
        @Override
        public void onStateChange(String pkg, short appType, WatcherState state) {
            switch (state) {
                case BACKGROUND:
                    U.log(TAG, "gameListener BACKGROUND:" + pkg);
                    // Uses lastGameT rather than appType, so control follows the type of the game
                    // started last.
                    if (lastGameT == 2) {
                        UCtrlManager.release();
                    }
                    msg2ControlerGameState(pkg, appType, false);
                    GameHallServiceHelper.getInstance().generalInterface(14, null);
                    break;
                case FOREGROUND:
                    U.log(TAG, "gameListener FOREGROUND:" + pkg);
                    if (lastGameT == 2) {
                        UCtrlManager.prepare(applicationContext);
                    }
                    msg2ControlerGameState(pkg, appType, true);
                    GameHallServiceHelper.getInstance().generalInterface(14, pkg);
                    break;
                case STOP:
                    U.log(TAG, "gameListener STOP:" + pkg);
                    msg2ControlerGameExit(pkg, appType);
                    AppWatcher.endWatch(pkg, gameListener);
                    if (lastGameT == 2) {
                        UCtrlManager.release();
                    }
                    GameHallServiceHelper.getInstance().generalInterface(14, null);
                    // If Home was pressed, launchTvHall only clears homed and returns, so the hall
                    // is not forced to the front.
                    launchTvHall();
                    UGameCenter.this.onStop();
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver homeKeyEventReceiver = null;

    private static class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";//home键
        String SYSTEM_HOME_KEY_LONG = "recentapps";//long home键

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {//关闭系统栏
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // Only a short Home press sets homed; the "recentapps" reason is ignored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    U.log(TAG, "onReceive SYSTEM_HOME_KEY");
                    homed = true;
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            lastGameN = intent.getStringExtra(GAME_PACKAGE_NAME);
            // A missing GAME_TYPE reads as 0. Only type 2 launches the app and sets up input
            // injection in startGame.
            lastGameT = intent.getShortExtra(GAME_TYPE, (short) 0);
            U.log(TAG, "onStartCommand:" + lastGameN + " type:" + lastGameT);
            startGame(lastGameN, lastGameT);
        }

        // START_NOT_STICKY stops the system from restarting the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Handled the same way as onStartCommand. Returning null gives binding clients no
        // interface.
        if (intent != null) {
            lastGameN = intent.getStringExtra(GAME_PACKAGE_NAME);
            lastGameT = intent.getShortExtra(GAME_TYPE, (short) 0);
            U.log(TAG, "onUnbind:" + lastGameN + " type:" + lastGameT);
            startGame(lastGameN, lastGameT);
        }

        return null;
    }


    @Override
    public void onDestroy() {
        U.log(TAG, "onDestroy");
        onStop();
        super.onDestroy();
    }


    /**
     * Releases the watches, the service binding, the work thread, the receiver and the uinput
     * support. After 300 ms on the main looper it kills the process, so nothing runs after this
     * call.
     */
    public void onStop(){
        U.log(TAG, "onStop");
        AppWatcher.endWatchAll();
        GameHallServiceHelper.getInstance().unbindService(applicationContext);
        UWorkThread.release();
        unregisterHomeKeyReceiver();
        UinputSupportAdaptor.get().release(applicationContext);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        },300);
    }

    /**
     * A null game does nothing and registers no receiver. Other types are watched here but not
     * launched.
     */
    void startGame(String game, short type){
        U.log(TAG, "startGame:" + game);
        if (game != null) {
            registerHomeKeyReceiver();
            if (type == 2) {
                launchApp(game);
                UinputSupportAdaptor.get().prepare(applicationContext);
                UCtrlManager.prepareToMouseMode(applicationContext);
            }
            AppWatcher.watch(applicationContext, game, type, gameListener);
        }
    }



    /**
     * Runs in this order: stop game watches, release control, report the exit, inject Home. After
     * 300 ms it launches the hall and stops. getInstance() is null if onCreate has not run.
     */
    static void endGame(String pkg, short type){
        U.log(TAG, "endUGame");
        com.tencent.commonsdk.log.TvLog.log(TAG, "endGame", false);
        AppWatcher.endWatchAllGame();
        if (type == 2) {
           UCtrlManager.release();
        }

        msg2ControlerGameExit(pkg, type);
        // Sends the Home key code through the uinput support twice, first with act 0 and then with
        // act 1.
        homeSimulation();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                com.tencent.commonsdk.log.TvLog.log(TAG, "endGame  -- run", false);
                launchTvHall();
                getInstance().onStop();
            }
        },300);
    }

    public static void endGame(){
        U.log(TAG, "endUGame static");
        endGame(lastGameN, lastGameT);
    }

    /**
     * Walks the list from last to first and launches the first package that is not the hall. On a
     * null or empty list nothing is launched, but homed has already been cleared.
     */
    void startUGameIfNeed(){
        if (homed) {
            U.log(TAG, "startUGameIfNeed");
            homed = false;

            List<String> apps = AppWatcher.lastRunningAppWatcher();
            if (apps == null) {
                return;
            }
            if (apps.size() != 0) {
                int all = apps.size();
                for (int i = all - 1; i >= 0; i--) {
                    String app = apps.get(i);
                    if (app != null && !app.equals("com.tencent.tvgamehall")) {
                        U.log(TAG, "startUGameIfNeed:" + app);
                        launchApp(app);
                        break;
                    }
                }
            }
        } else {
            U.log(TAG, "startUGameIfNeed false");
        }
    }

    public static void launchApp(String app){
        U.log(TAG, "launchApp:" + app);
        // Clears homed, so an earlier Home press does not affect the next time the hall comes to
        // the foreground.
        homed = false;
        // Requires onCreate to have run, because applicationContext is null before then.
        Intent in = applicationContext.getPackageManager().getLaunchIntentForPackage(app);
        if (in != null) {
            // NEW_TASK is required when starting an activity from the application context.
            applicationContext.startActivity(in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else {
            U.log(TAG, "launchApp err intent == null");
        }
    }


    public static void launchTvHall(){
        U.log(TAG, "launchTvHall homed = " + homed);
        if (homed) {
            U.log(TAG, "launchTvHall is homed");
            homed = false;
            return;
        }

        try {
            Intent in = applicationContext.getPackageManager().getLaunchIntentForPackage("com.tencent.tvgamehall");
            if (in != null) {
                applicationContext.startActivity(in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("launchReason", "gameExit"));
            }else {
                U.log(TAG, "launchTvHall err intent == null");
            }
        }catch (Throwable e) {
            U.log(TAG, "launchTvHall err:" + e.toString());
            e.printStackTrace();
        }
    }


    public static void homeSimulation(){
        U.log(TAG, "homeSimulation");
        UinputSupportAdaptor.get().input(0, KeyAdapter.android2linux(KeyEvent.KEYCODE_HOME));
        UinputSupportAdaptor.get().input(1, KeyAdapter.android2linux(KeyEvent.KEYCODE_HOME));
    }

    public static Context getContext(){
        return applicationContext;
    }

    private static UGameCenter getInstance(){
        return uGameCenter;
    }

    private static void msg2ControlerGameExit(String pkg, short type){
        // Type 2 games are reported under the uinput package name instead of their own.
        if (2 == type) {
            pkg = "com.tencent.uinput";
        }
        U.log(TAG, "msg2ControlerGameExit  pkg:" + pkg + " type:" +type);
        String[] str = new String[1];
        str[0] = pkg;
        byte[] msg = null;
        try {
            msg = StateChangeProtocol.RequestMsg.encode((byte) 0,
                    1,
                    (short) 2,
                    str);


            GameHallServiceHelper.getInstance().responseNetServiceMsg(
                    0,
                    30,
                    (byte) 0,
                    msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void msg2ControlerGameState(String pkg, short type, boolean runningForceground){
        // The state code sent is 3 for foreground and 4 for background; an exit is sent as 2 by
        // msg2ControlerGameExit.
        short n = 4;
        if(runningForceground) {
            n = 3;
        }

        if (2 == type) {
            pkg = "com.tencent.uinput";
        }

        U.log(TAG, "msg2ControlerGameState runningForceground:"+runningForceground+" pkg:" + pkg + " type:" +type);
        String[] str = new String[1];
        str[0] = pkg;
        byte[] msg = null;
        try {
            msg = StateChangeProtocol.RequestMsg.encode((byte)0,
                    1,
                    n,
                    str);


            GameHallServiceHelper.getInstance().responseNetServiceMsg(
                    0,
                    30,
                    (byte) 0,
                    msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
