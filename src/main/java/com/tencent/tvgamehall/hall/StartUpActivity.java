/*
 * Serves as the launch screen and picks where the app goes next. When the launch intent's
 * "launchReason" extra is "gameExit", it uses two saved preference values to open the hall, open a
 * game's detail page, or just close. Any other launch reports launch and login events, clears
 * those two saved values and shows a background. It then waits for an AppManager data update or a
 * timer, and whichever runs first opens the hall. onDestroy cancels both the timer and the
 * observer.
 */
package com.tencent.tvgamehall.hall;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.optpages.OPTWebActivity;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.helper.AppManager;

public class StartUpActivity extends ActivityBase
{
    private LinearLayout linear;
    private Intent intent;
    private String gameExit;
    /**
     * Set true only when the app-data update should open the hall; the observer clears it on first
     * use so it navigates at most once.
     */
    private boolean mIsFirstStart;
    public static final String TAG = "StartUpActivity";
    /**
     * Created with the activity, so it posts onto the thread that built the activity, normally the
     * main thread.
     */
    private Handler mHandler = new Handler();

    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamestart_animation_main);
        TvLog.log(TAG, "StartUpActivity oncreate", false);
        toInitvailView();
    }

    public void toInitvailView()
    {
        intent = this.getIntent();
        // The extra may be absent; TextUtils.equals then compares null with "gameExit", returns
        // false, and the launcher branch runs.
        gameExit = intent.getStringExtra("launchReason");
        TvLog.log(TAG, "gameExit = " + gameExit, false);
        // 判断是由游戏退出行为启动游戏大厅
        if (TextUtils.equals(gameExit, "gameExit"))
        {
            String currentTopActivity = (String) SharedPreferencesUtil.getData(this, "SaveTopActivity", "");
            TvLog.log(TAG, "onCreate currentTopActivity=" + currentTopActivity, false);
            // No remembered top activity, so the game exit simply returns to the hall.
            if ((currentTopActivity == null) || currentTopActivity.equals(""))
            {
                toGameHall();
            }
            else
            {
                String OptStartGamePkg = (String) SharedPreferencesUtil.getData(this, OPTWebActivity.OPT_START_GAME_PKG, "");
                TvLog.log(TAG, "onCreate OptStartGamePkg=" + OptStartGamePkg, false);
                // Only a remembered "OPTWebActivity" with a non-empty saved package opens that
                // game's detail page; every other remembered activity just closes this screen.
                if (currentTopActivity.equals("OPTWebActivity") && (OptStartGamePkg != null) && !OptStartGamePkg.equals(""))
                {
                    Intent intent = new Intent(this, GameDetailActivity.class);
                    intent.putExtra("mIntentPackageName", OptStartGamePkg);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    finish();
                }
            }
            // Reported after any of the three game-exit outcomes.
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.GameExitStartHall.getValue(), "NULL", "NULL", "NULL");
        }
        else
        {
            TLogReporter.reportTvEvent(TLogReporter.TVEvent.LauncherStartHall.getValue(), "NULL", "NULL", "NULL");
            TLogReporter.PlatId platId = TLogReporter.PlatId.Android;
            TLogReporter.LoginType loginType = TLogReporter.LoginType.StartUpDevice;
            TLogReporter.reportLogin(loginType.getValue(), platId.getValue(), 0, "NULL", Util.getGLVersion(HallApplication.getApplication()), Util.getOperatorName(HallApplication.getApplication()), Util.getNetConnectState(HallApplication.getApplication()));
            // Clearing both keys means a later "gameExit" launch reads empty values and goes to
            // the hall unless they are stored again.
            SharedPreferencesUtil.saveData(this, "SaveTopActivity", "");
            SharedPreferencesUtil.saveData(this, OPTWebActivity.OPT_START_GAME_PKG, "");
            linear = (LinearLayout) findViewById(R.id.gamestart_linear);
            // When a startup bitmap is reported, the background is built from
            // HallOPTUiUtil.startImgBackground; otherwise the bundled drawable is used.
            if (HallOPTUiUtil.getInstance().getStartUpBitMap() != null)
            {
                Drawable imagebakground = new BitmapDrawable(getResources(), HallOPTUiUtil.startImgBackground);
                linear.setBackgroundDrawable(imagebakground);
            }
            else
            {
                linear.setBackgroundResource(R.drawable.gamestart_animation_bg);
            }
            mIsFirstStart = (Boolean) SharedPreferencesUtil.getData(this, "isfirststartgamehall", true);
            TvLog.log(TAG, "onCreate  mIsFirstStart=" + mIsFirstStart, false);
            if (mIsFirstStart)
            {
                AppManager.getInstance().addObserver(mAppManagerObserver);
                SharedPreferencesUtil.saveData(this, "isfirststartgamehall", false);
                // 100 * 1000 ms is a 100-second fallback in case the data update never arrives.
                mHandler.postDelayed(mTimeOutRunnable, 100 * 1000);
            }
            else
            {
                if (!GameHallUtil.isAppDataLoadSuccess() && !AppManager.getInstance().isLoadingNetData())
                {
                    TvLog.log(TAG, "onCreate  timeout 10s", false);
                    // Forces the observer path, so the data update opens the hall as it would on a
                    // first launch.
                    mIsFirstStart = true;
                    AppManager.getInstance().addObserver(mAppManagerObserver);
                    mHandler.postDelayed(mTimeOutRunnable, 100 * 1000);
                }
                else
                {
                    TvLog.log(TAG, "onCreate  timeout 2000", false);
                    // Data is already loaded or still loading, so no observer is added and only
                    // this 2-second timer opens the hall.
                    mHandler.postDelayed(mTimeOutRunnable, 2000);
                }
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        TvLog.log(TAG, "onRestart()", false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        TvLog.log(TAG, "onStart()", false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        TvLog.log(TAG, "onResume()", false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        TvLog.log(TAG, "onStop()", false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops a pending timer so toGameHall cannot run after this activity is gone.
        mHandler.removeCallbacks(mTimeOutRunnable);
        AppManager.getInstance().removeObserver(mAppManagerObserver);
        TvLog.log(TAG, "onDestroy()", false);
    }

    public static String deviceInfo = "";
    /**
     * Of all the callbacks, only onAppDataUpdated acts.
     */
    private AppManager.AppManagerObserver mAppManagerObserver = new AppManager.AppManagerObserver()
    {
        @Override
        public void onAppAdded(String packageName)
        {
        }

        @Override
        public void onAppRemoved(String packageName)
        {
        }

        @Override
        public void onAppDownloadChange(String packageName, int percentage)
        {
        }

        @Override
        public void onAppInstallFailed(String packageName)
        {
        }

        @Override
        public void onAppDataUpdated(final boolean preLoadResponse, final boolean hasData)
        {
            TvLog.log(TAG, "onAppDataUpdated", false);
            // Cancels the timer first so the hall is not started a second time.
            mHandler.removeCallbacks(mTimeOutRunnable);
            if (mIsFirstStart)
            {
                TvLog.log(TAG, "onAppDataUpdated  hasData=" + hasData, true);
                mIsFirstStart = false;
                toGameHall();
            }
        }
    };

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Fallback path, the same as the data update reaching toGameHall.
     */
    private Runnable mTimeOutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            toGameHall();
        }
    };

    /**
     * Finishing after the start keeps this screen out of the back stack.
     */
    public void toGameHall()
    {
        TvLog.log(TAG, "to GameHallActivity", false);
        Intent mainIntent = new Intent(StartUpActivity.this, GameHallActivity.class);
        startActivity(mainIntent);
        StartUpActivity.this.finish();
    }
}
