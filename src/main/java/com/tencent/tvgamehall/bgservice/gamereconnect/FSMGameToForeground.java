/*
 * Brings a game that was sent to the background back to the front, using a three-state machine
 * that runs synchronously on the caller's thread. start resets the state to BEGIN and runs it.
 * Each action sets the next state with toStep and calls runStep itself, so the whole chain
 * finishes before start returns. BEGIN looks up the last bound game's AppInfo, CHECK_GAME asks
 * GameHomebackStateRecorder to start the game if needed, and END drops the singleton.
 */
package com.tencent.tvgamehall.bgservice.gamereconnect;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.DataInfoBgManager;
import com.tencent.tvgamehall.bgservice.GameHomebackStateRecorder;

//------------------------------------------------------------------------------
/*
 * FSM状态机处理后台游戏重新切回前台
 */
public class FSMGameToForeground {

    public static final String TAG = FSMGameToForeground.class.getSimpleName();

    private static final byte FSM_STATE_BEGIN = 0x00;               //开始
    private static final byte FSM_STATE_CHECK_GAME = 0x01;          //检测游戏和控制器
    private static final byte FSM_STATE_END = 0x02;                 //结束

    /**
     * Starts at END; start moves it to BEGIN.
     */
    private byte mCurState = FSM_STATE_END;

    private static volatile FSMGameToForeground instance = null;

    private AppInfo mAppInfo = null;

    public static FSMGameToForeground getInstance() {
        if (instance == null) {
            synchronized (FSMGameToForeground.class) {
                if (instance == null) {
                    instance = new FSMGameToForeground();
                }
            }
        }
        return instance;
    }

    private FSMGameToForeground() {}

    public void start() {
        TvLog.log(TAG, "start", false);
        mCurState = FSM_STATE_BEGIN;
        runStep();
    }

    /******************************************************************************************
     * 状态机中每个步骤完成后，外部调用event来推动状态机的运转。
     ******************************************************************************************/
    private void event(byte event) {
        // Advances only by exactly one state: from BEGIN (0), only event CHECK_GAME (1) is
        // accepted. END is accepted from any state, and any other event is ignored.
        if(event == mCurState+1) {
            mCurState++;
            runStep();
        }
        else if (event == FSM_STATE_END){
            mCurState = FSM_STATE_END;
            runStep();
        }
    }

    private void runStep() {

        switch (mCurState) {
            case FSM_STATE_BEGIN:
                action_BEGIN();
                break;
            case FSM_STATE_CHECK_GAME:
                action_CHECK_GAME();
                break;
            case FSM_STATE_END:
                action_END();
                break;

            default:
                break;
        }
    }

    private void toStep(byte state) {
        mCurState = state;
    }

    /******************************************************************************************
     * 状态机各步骤的具体实现（如下)
     ******************************************************************************************/
    private void action_BEGIN() {
        TvLog.log(TAG, "action_BEGIN", true);

        String binder = GameHomebackStateRecorder.getLastBinder();
        // Falls through to END unless there is a last binder, a background game is recorded and
        // its AppInfo is found.
        if(binder != null ) {
            TvLog.log(TAG, "getLastBinder:"+binder, true);
            if (GameHomebackStateRecorder.hasBackgroundGame()) {
                TvLog.log(TAG, "has hasBackgroundGame", true);

                // The AppInfo is kept in a field so that startGame can check it in the next step.
                mAppInfo = DataInfoBgManager.getInstance().getAppInfo(binder);
                if (mAppInfo != null) {
                    toStep(FSM_STATE_CHECK_GAME);
                    runStep();
                    // Returning here keeps the shared END path below from running a second time
                    // after CHECK_GAME has already reached END.
                    return;
                }
                else {
                    TvLog.logErr(TAG, "has hasBackgroundGame, but mAppInfo == null", true);
                }
            }
        }

        toStep(FSM_STATE_END);
        runStep();
    }

    private void action_CHECK_GAME() {
        TvLog.log(TAG, "action_CHECK_GAME", true);

        startGame();

        toStep(FSM_STATE_END);
        runStep();
    }

    private void action_END() {
        TvLog.log(TAG, "action_END", true);
        // Clearing the singleton makes the next getInstance build a fresh machine starting from
        // END.
        instance = null;
        mAppInfo = null;
    }

    /******************************************************************************************
     * 启动游戏
     ******************************************************************************************/
    private void startGame() {
        TvLog.log(TAG, "startGame", true);

        //依赖mAppInfo是在检测到当前需重连时产生的全局变量。
        if(mAppInfo != null) {
            GameHomebackStateRecorder.tryStartGameIfNeed();
        }
        else {
            TvLog.logErr(TAG, "startGame, but mAppInfo == null", true);
        }
    }
}
