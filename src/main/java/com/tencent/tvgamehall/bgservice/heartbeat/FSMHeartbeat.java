/*
 * Tracks whether one client is still alive by counting clock ticks in a row on which no activity
 * was stamped. action() records the current time. On each onTimeClock() call, the state goes back
 * to normal if that time is recent, and goes up by one if it is not. The manager treats
 * FSM_STATE_EXIT as a disconnect, which is reached only after six late ticks in a row. startTime
 * is kept apart from the activity time so the connection length can be reported when the client
 * leaves.
 */
package com.tencent.tvgamehall.bgservice.heartbeat;

import com.tencent.commonsdk.log.TvLog;

public class FSMHeartbeat extends FSMHeartbeatBase {
    public final static String TAG = FSMHeartbeat.class.getSimpleName();
    public final static int FSM_STATE_NORMAL = 0;
    public final static int FSM_STATE_LOST = 1;
    public final static int FSM_STATE_END = 2;
    public final static int FSM_STATE_EXIT = 6;

    /**
     * Holds a count of missed ticks rather than a fixed state. LOST and END are just the values 1
     * and 2 on the way to 6.
     */
    public int mCurState = FSM_STATE_NORMAL;
    private long startTime; //游戏启动时间
    public FSMHeartbeat(long t){
        setTime(t);
        startTime = t;
    }

    public long getStartTime() { //获取游戏启动时间
        return startTime;
    }
    public void cancelStartTime() { //游戏退出时，将启动时间置0
        startTime = 0;
    }

    @Override
    public void event(int event) {
        switch (event){
            case HEARTBEAT_EVEVT_RECV:
                mCurState = FSM_STATE_NORMAL;
                break;
            case HEARTBEAT_EVEVT_LOST:
                // Misses add up 0, 1, 2 and so on. One received tick resets the count, so only six
                // late ticks in a row give 6, which equals FSM_STATE_EXIT.
                mCurState++;
                break;
            default:
                break;
        }
    }

    @Override
    public void action(Object o) {
        setTime(System.currentTimeMillis());
    }

    @Override
    public void exit() {
        TvLog.log(TAG, "exit", false);
        FSMHeartbeatManager.getInstance().removeFSM(this);
    }

    @Override
    public void onTimeClock() {
        long time = System.currentTimeMillis();
        // Example: with mLastTime 10000 and time 12100, the gap is 2100, which is more than 2048,
        // so the tick counts as a miss. A gap of exactly 2048 still counts as received.
        if ((time - mLastTime) > FSMHeartbeatManager.HEARTBEAT_TIME_CLOCK){
            //心跳丢失
            String who;
            // Socket FSMs never set mBinderName, so their connection id is logged instead.
            if (mBinderName == null) {
                who = Integer.toString(mCnnId);
            }
            else {
                who = mBinderName;
            }
            TvLog.log(TAG, "client:" + who + " time:" + time + " mLastTime:" + mLastTime, true);
            event(HEARTBEAT_EVEVT_LOST);
        }
        else {
            event(HEARTBEAT_EVEVT_RECV);
        }

    }

    public boolean isNormalState() {
        return (mCurState == FSM_STATE_NORMAL);
    }
}
