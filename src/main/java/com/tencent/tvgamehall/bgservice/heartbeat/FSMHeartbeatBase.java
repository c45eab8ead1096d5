/*
 * Holds the state that heartbeat FSMs share: which kind of client is watched (a socket connection
 * id or a binder name) and when activity was last seen. It also declares the hooks that the
 * manager calls for events, activity, exit and clock ticks.
 */
package com.tencent.tvgamehall.bgservice.heartbeat;

public abstract class FSMHeartbeatBase {
    public final static byte HEARTBEAT_TYPE_BINDER = 0;
    public final static byte HEARTBEAT_TYPE_SOCKET = 1;
    public final static int HEARTBEAT_EVEVT_RECV = 0;
    public final static int HEARTBEAT_EVEVT_LOST = 1;

    public byte mHeatbeatType = HEARTBEAT_TYPE_BINDER;
    protected int mCnnId = -1;
    protected String mBinderName = null;
    protected long mLastTime = 0;

    /**
     * Each overload switches the type and fills only its own key, leaving the other at -1 or null.
     * removeFSM picks a table by this type.
     */
    public void setHeartbeatObject(int cnnId) {
        mHeatbeatType = HEARTBEAT_TYPE_SOCKET;
        mCnnId = cnnId;
    }

    public void setHeartbeatObject(String binderName) {
        mHeatbeatType = HEARTBEAT_TYPE_BINDER;
        mBinderName = binderName;
    }

    abstract public void event(int event);
    abstract public void action(Object o);
    abstract public void exit();
    abstract public void onTimeClock();
    public long getTime() { return mLastTime; }
    protected void setTime(long time) { mLastTime = time; }
}
