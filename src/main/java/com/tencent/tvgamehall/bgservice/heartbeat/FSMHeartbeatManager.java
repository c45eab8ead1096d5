/*
 * Keeps one heartbeat FSM per client in two tables, one keyed by socket connection id and one by
 * binder name, and advances them from a clock. Heartbeat requests (type 20, answered with type 21)
 * and motion events (type 60) come in through the MsgCenter listener; binder heartbeats come in
 * through onGetBinderMsg. Each of these stamps the matching FSM through action(). The first addFSM
 * starts two handler threads: a clock thread that sleeps in a loop and posts ticks, and an action
 * thread that runs notifyTimeClock. FSMs that reach the exit state are torn down on that same
 * action thread, which also reports the disconnect and play time for games.
 */
package com.tencent.tvgamehall.bgservice.heartbeat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.HeartbeatProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.DataInfoBgManager;
import com.tencent.tvgamehall.bgservice.GameHomebackStateRecorder;
import com.tencent.tvgamehall.bgservice.IConnection;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.bgservice.report.TvHallReportBgHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.report.TvHallReportInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 *
 * 心跳管理
 */
public class FSMHeartbeatManager {

    /**
     * volatile is needed so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile FSMHeartbeatManager instance = null;
    public final static String TAG = FSMHeartbeatManager.class.getSimpleName();
    /**
     * 2 * 1024 = 2048 ms. It serves as both the clock's sleep period and FSMHeartbeat's lateness
     * threshold, so a client must be heard from about every two seconds.
     */
    public final static int HEARTBEAT_TIME_CLOCK = 2 * 1024;
    /**
     * Hashtable makes single get, put and remove calls thread-safe, but iterating it is not, so
     * callers that walk it copy its values first.
     */
    private Map<Integer, FSMHeartbeat> mSocketFSMTabel = new Hashtable<Integer, FSMHeartbeat>();
    private Map<String, FSMHeartbeat> mBinderFSMTabel = new Hashtable<String, FSMHeartbeat>();

    private FSMHeartbeatManager() {
    }

    public static FSMHeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (FSMHeartbeatManager.class) {
                if (instance == null) {
                    instance = new FSMHeartbeatManager();
                }
            }
        }
        return instance;
    }

    public void startHeartbeatListener() {
        // The same listener object is registered for heartbeats (20) and motion events (60). It
        // tells the two apart by msgType.
        MsgCenter.getInstance().addListener((short) 20, TAG, mListener);
        MsgCenter.getInstance().addListener((short) 60, TAG, mListener);
    }

    /**
     * Binder clients send heartbeats through this method. The FSM is found by req.mSubject, and
     * the "ok" reply is sent as type 21 on ConnectionManager's current connection id. If decoding
     * fails, req stays null, so nothing is stamped or answered.
     */
    public void onGetBinderMsg(byte encodeType, byte[] msg) {
        HeartbeatProtocol.RequestMsg req = null;
        try {
            req = HeartbeatProtocol.RequestMsg.decode(encodeType, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (req != null) {
            onGetHeartbeat(req.mSubject, req);
            byte[] response = null;
            try {
                response = HeartbeatProtocol.ResponseMsg.encode((byte) 0, (short) 0, "ok");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != response) {
                int connid = ConnectionManager.getInstance().getConnectionId();
                MsgCenter.getInstance().handleMessage(connid, (short) 21, (byte) 0, response, 0L, 0L);
            }
        }
    }

    private IGameHallServiceMsgCallbackListener.Stub mListener = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(int connectionId, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime) {
            if (20 == msgType) {
                HeartbeatProtocol.RequestMsg req = null;
                try {
                    req = HeartbeatProtocol.RequestMsg.decode(encodeType, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (req != null) {
                    byte[] response = null;
                    try {
                        response = HeartbeatProtocol.ResponseMsg.encode((byte) 0, (short) 0, "ok");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (null != response) {
                        // The reply reuses the request's sequenceID. It is sent before the FSM is
                        // stamped, so the client is answered even when no FSM matches.
                        MsgCenter.getInstance().respMessage(connectionId, (short) 21, sequenceID, (byte) 0, response, 0);
                    }

                    onGetHeartbeat(connectionId, req);
                }
            } else if (60 == msgType) {
                onGetMotionEvent(connectionId);
            }
        }
    };

    /**
     * The heartbeat arrives on one connection, but the FSM is keyed by the connection reached
     * through its associateKey(). That is why the lookup uses conn.cnnId and not cnnid. If either
     * connection is missing, the heartbeat is dropped.
     */
    private synchronized void onGetHeartbeat(int cnnid, HeartbeatProtocol.RequestMsg req) {
        IConnection udp = ConnectionManager.getInstance().getConnection(cnnid);
        if (udp == null) {
            TvLog.log(TAG, "onGetHeartbeat udp connection err:" + cnnid, true);
            return;
        }
        IConnection conn = ConnectionManager.getInstance().getConnection(cnnid, udp.associateKey());
        if (conn == null) {
            TvLog.log(TAG, "onGetHeartbeat tcp connection err:" + cnnid + " ip:" + udp.associateKey(), true);
            return;
        }
        FSMHeartbeatBase fb = mSocketFSMTabel.get(conn.cnnId);
        if (fb != null){
            fb.action(req);
        }
        else {
            TvLog.logErr(TAG, "fb == null cnnid:" + conn.cnnId, true);
        }
    }

    /**
     * Unlike heartbeats, motion events stamp the FSM keyed directly by the incoming id, with no
     * associated-connection lookup. Any input activity therefore keeps a socket client alive.
     */
    private synchronized void onGetMotionEvent(int cnnid) {
        FSMHeartbeatBase fb = mSocketFSMTabel.get(cnnid);
        if (fb != null) {
            fb.action(null);
        } else {
            TvLog.logErr(TAG, "fb == null cnnid:" + cnnid, true);
        }
    }

    private synchronized void onGetHeartbeat(String binder, HeartbeatProtocol.RequestMsg req) {
        FSMHeartbeatBase fb = mBinderFSMTabel.get(binder);
        if (fb != null){
            fb.action(req);
        }
        else {
            TvLog.logErr(TAG, "fb == null binder:" + binder, true);
        }
    }

    public void stopHeartbeatListener() {

    }

    /**
     * put replaces any FSM already stored under this id, which resets its miss count and start
     * time.
     */
    public void addFSM(IConnection conn) { //添加有socket连接的客户端FSM
        TvLog.log(TAG, "addFSM:" + conn.cnnId + " ip:" + conn.associateKey(), true);
        FSMHeartbeat fsm = new FSMHeartbeat(System.currentTimeMillis());
        fsm.setHeartbeatObject(conn.cnnId);
        mSocketFSMTabel.put(conn.cnnId, fsm);

        // The lock makes sure the two handler threads are created only once, even when addFSM runs
        // on several threads at the same time.
        synchronized (this) {
            if (mTimeClockHandler == null) {
                HandlerThread thread = new HandlerThread("HeartbeatClockThread");
                thread.start();
                mTimeClockHandler = new Handler(thread.getLooper());

                HandlerThread actionThread = new HandlerThread("HeartbeatActionThread");
                actionThread.start();
                mTimeActionHandler = new Handler(actionThread.getLooper());

                // This is posted only after mTimeActionHandler is set, because the clock loop
                // posts each tick to that handler.
                mTimeClockHandler.post(mTimeClockRunnable);
            }
        }
    }

    /**
     * A null binder still starts the handler threads below, but its FSM is not stored in any
     * table.
     */
    public void addFSM(String binder) { //添加仅有binder方式连接的客户端FSM
        TvLog.log(TAG, "addFSM:" + binder, true);
        FSMHeartbeat fsm = new FSMHeartbeat(System.currentTimeMillis());
        fsm.setHeartbeatObject(binder);
        // A null binder is not stored, and no connect event is reported for it.
        if (binder != null){
            mBinderFSMTabel.put(binder, fsm);
            GameHomebackStateRecorder.onAddBinder(binder);
            if (!binder.contains("com.tencent.tvgamehall")
                    && !binder.contains("com.hisense.tv.gamecenter")) {
                //排除掌厅client与厂商游戏交易平台client连接
                AppInfo appInfo = DataInfoBgManager.getInstance().getAppInfo(binder);
                // A known app is reported with its game id, name and version. Otherwise the name
                // falls back to getApkName, or to "NULL" when that finds nothing.
                if (appInfo != null) {
                    String gameIdString = Long.toString(appInfo.getTvGameId());
                    String gameNameString = appInfo.getAppName();
                    String versionCodeString = Integer.toString(appInfo.getVersionCode());
                    TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameConnectToTvHall.getValue(),
                            gameNameString, gameIdString, versionCodeString, 0, "NULL");
                } else {
                    String gameNameString = getApkName(binder);
                    if (gameNameString == null) {
                        gameNameString = "NULL";
                    }
                    TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameConnectToTvHall.getValue(),
                            gameNameString, "NULL", "NULL", 0, "NULL");
                }
            }
        }

        synchronized (this) {
            if (mTimeClockHandler == null) {
                HandlerThread thread = new HandlerThread("HeartbeatClockThread");
                thread.start();
                mTimeClockHandler = new Handler(thread.getLooper());

                HandlerThread actionThread = new HandlerThread("HeartbeatActionThread");
                actionThread.start();
                mTimeActionHandler = new Handler(actionThread.getLooper());

                mTimeClockHandler.post(mTimeClockRunnable);
            }
        }
    }

    /**
     * Returns applicationInfo.name for an installed package. It returns null when the name is
     * null, the package is not found, or the field is unset.
     */
    public static String getApkName(String packageName) {
        if (packageName == null)
            return null;

        PackageInfo pkg;
        try {
            pkg = HallApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (pkg != null && pkg.applicationInfo != null) {
            return pkg.applicationInfo.name;
        }

        return null;
    }

    /**
     * Removes the FSM at once on the caller's thread, unlike exitFSM, which posts its removal. A
     * binder-type FSM with a null name is removed from neither table.
     */
    public void removeFSM(FSMHeartbeatBase fsm) {
        TvLog.log(TAG, "removeFSM", false);
        if (FSMHeartbeatBase.HEARTBEAT_TYPE_BINDER == fsm.mHeatbeatType && fsm.mBinderName != null) {
            mBinderFSMTabel.remove(fsm.mBinderName);
            TvLog.log(TAG, "removeFSM:" + fsm.mBinderName, true);
        }
        else if (FSMHeartbeatBase.HEARTBEAT_TYPE_SOCKET == fsm.mHeatbeatType ) {
            mSocketFSMTabel.remove(fsm.mCnnId);
            TvLog.log(TAG, "removeFSM:" + fsm.mCnnId, true);
        }
    }

    private Handler mTimeClockHandler = null;
    private Handler mTimeActionHandler = null;
    /**
     * Runs forever and keeps the clock thread's looper busy. An interrupted sleep is only logged,
     * and the loop goes on to post the next tick.
     */
    private Runnable mTimeClockRunnable = new Runnable() {
        @Override
        public void run() {
            int c = 0;
            while (true) {
                c++;
                // 每6个周期打印一次存活日志
                if (c == 6) {
                    TvLog.log(TAG, "alive", false);
                    c = 0;
                }
                try {
                    Thread.sleep(HEARTBEAT_TIME_CLOCK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Ticks run on the action thread, not here, so they are serialized with the
                // removal runnables that exitFSM posts to that same thread.
                mTimeActionHandler.post(mTimeActionRunnable);
            }
        }
    };

    private Runnable mTimeActionRunnable = new Runnable() {
        @Override
        public void run() {
            notifyTimeClock();
        }
    };
    /**
     * Converts a start time into whole seconds connected, limited to the range 0 to 86400.
     * Example: a start of 1,000,000 ms and now 1,125,500 ms give 125 seconds. A start of 0
     * (already cancelled) gives 0.
     */
    public static long reportGameConnTime(long gameStartTime) {
        long gameTime = 0;
        if (gameStartTime != 0)
            gameTime = (System.currentTimeMillis() - gameStartTime) / 1000;
        if (gameTime > 86400) { //limit gameTime to 24 hours
            TvLog.log(TAG, "gameStartTime > one day", false);
            gameTime =86400; //如果游戏启动时间大于24小时，游戏启动时间置最大全天
        }
        if (gameTime < 0){
            gameTime = 0;
        }
        TvLog.log(TAG, "reportGameConnTime gameStartTime " + gameTime, true);
        return gameTime;
    }

    private void notifyTimeClock() {
        if (mBinderFSMTabel != null && mBinderFSMTabel.size() > 0) {
            // Exiting FSMs are collected first and handled after the loop. The entries themselves
            // are removed later by runnables that exitFSM posts.
            Collection<FSMHeartbeat> c = new ArrayList<FSMHeartbeat>(mBinderFSMTabel.values());
            Iterator<FSMHeartbeat> it = c.iterator();
            FSMHeartbeatBase fb;
            List<FSMHeartbeat> exitlist = new ArrayList<FSMHeartbeat>();
            while (it.hasNext()) {
                fb = it.next();
                fb.onTimeClock();
                // Only an exact match with FSM_STATE_EXIT is collected, so each FSM enters the
                // exit list on the tick it reaches 6. Its removal is then queued behind this tick.
                if (((FSMHeartbeat) fb).mCurState == FSMHeartbeat.FSM_STATE_EXIT) {
                    exitlist.add((FSMHeartbeat) fb);
                }
            }
            if (exitlist.size() > 0) {
                for (FSMHeartbeat fsm : exitlist) {
                    // The listener registered under the binder name is dropped first, then the FSM
                    // is torn down and the controller is told about the state change.
                    MsgCenter.getInstance().removeListener(fsm.mBinderName);
                    exitFSM(fsm.mBinderName);
                    responseMsgToController(fsm.mBinderName);
                }
            }
        }

        if (mSocketFSMTabel != null && mSocketFSMTabel.size() > 0) {
            Collection<FSMHeartbeat> c = new ArrayList<FSMHeartbeat>(mSocketFSMTabel.values());
            Iterator<FSMHeartbeat> it = c.iterator();
            FSMHeartbeatBase fb;
            List<FSMHeartbeat> exitlist = new ArrayList<FSMHeartbeat>();
            while (it.hasNext()) {
                fb = it.next();
                fb.onTimeClock();
                if (((FSMHeartbeat) fb).mCurState == FSMHeartbeat.FSM_STATE_EXIT) {
                    exitlist.add((FSMHeartbeat) fb);
                }

            }
            if (exitlist.size() > 0) {
                for (FSMHeartbeat fsm : exitlist) {
                    // A dead socket client loses its connection at once. Its FSM entry is removed
                    // later, by the posted exitFSM runnable.
                    ConnectionManager.getInstance().removeConnection(fsm.mCnnId);
                    exitFSM(fsm.mCnnId);
                }
            }
        }
    }

    /**
     * mTimeActionHandler exists only after the first addFSM, so this method must not be called
     * before one. Removal waits for the action thread.
     */
    public synchronized void exitFSM(final int cnnid) {
        mTimeActionHandler.post(new Runnable() {
            @Override
            public void run() {
                TvLog.logErr(TAG, "exitFSM " + cnnid, true);
                if (mSocketFSMTabel != null) {
                    mSocketFSMTabel.remove(cnnid);
                }
            }
        });
    }

    /**
     * Game binders still in the table get a disconnect report with their connection time, plus
     * exit reports when app info is known. Hall binders skip the reports but are still removed at
     * the end.
     */
    public synchronized void exitFSM(final String binder) {

        mTimeActionHandler.post(new Runnable() {
            @Override
            public void run() {
                TvLog.log(TAG, "exitFSM " + binder, true);
                if (binder != null && !binder.contains("com.tencent.tvgamehall")){
                    if (mBinderFSMTabel != null && mBinderFSMTabel.get(binder) != null) {
                        AppInfo appInfo = DataInfoBgManager.getInstance().getAppInfo(binder);
                        long startTime = mBinderFSMTabel.get(binder).getStartTime();
                        long gameTime = reportGameConnTime(startTime); //计算游戏连接时长
                        // The start time is zeroed right after it is read, so any later report for
                        // the same FSM gives 0 seconds instead of counting the same time twice.
                        mBinderFSMTabel.get(binder).cancelStartTime(); //启动时间置0
                        TvLog.log(TAG, "gameTime = " + gameTime, false);
                        if (appInfo != null) {
                            String gameIdString = Long.toString(appInfo.getTvGameId());
                            String gameNameString = appInfo.getAppName();
                            String versionCodeString = Integer.toString(appInfo.getVersionCode());
                            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameDisconnectToTvHall.getValue(),
                                    gameNameString, gameIdString, versionCodeString, (int) gameTime, "NULL"); //上报游戏连接时间

                            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.ExitGame.getValue(),
                                    gameNameString, gameIdString, versionCodeString, 0, "");

                            TvHallReportBgHelper.getInstance().report(appInfo.getPackageName(),
                                    String.valueOf(appInfo.getTvGameId()), TvHallReportInfo.ReportType.GAME_EXIT,
                                    false, null);
                        } else {
                            TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.GameDisconnectToTvHall.getValue(),
                                    binder, "NULL", "NULL", (int) gameTime, "NULL");
                        }
                    }
                }

                if (binder != null && mSocketFSMTabel != null) {
                    // This runs for every non-null binder, hall clients included, so the home-back
                    // recorder and the table are always cleared.
                    GameHomebackStateRecorder.onDelBinder(binder);
                    mBinderFSMTabel.remove(binder);
                }
            }
        });

    }

    /**
     * Returns null when there is no FSM for the id, including when the table is empty.
     */
    public FSMHeartbeatBase getFSM(int cnnid) {
        FSMHeartbeatBase fb = null;
        TvLog.log(TAG, "getFSM " + cnnid, false);
        if (mSocketFSMTabel != null && mSocketFSMTabel.size() > 0) {
            fb = mSocketFSMTabel.get(cnnid);
        }

        return fb;
    }

    public FSMHeartbeatBase getFSM(String binder) {
        FSMHeartbeatBase fb = null;
        TvLog.log(TAG, "getFSM " + binder, false);
        if (binder != null && mBinderFSMTabel != null && mBinderFSMTabel.size() > 0) {
            fb = mBinderFSMTabel.get(binder);
        }

        return fb;
    }

    /**
     * Lists only binders whose FSM is in the normal state, so a client with even one missed tick
     * is left out. The method returns null, not an empty list, when no binder qualifies.
     */
    public List<String> getFSMBinders() {
        List<String> list = null;
        TvLog.log(TAG, "getFSMBinders ", false);
        if (mBinderFSMTabel != null && mBinderFSMTabel.size() > 0) {
            list = new ArrayList<String>();
            Collection<FSMHeartbeat> c = new ArrayList<FSMHeartbeat>(mBinderFSMTabel.values());
            Iterator<FSMHeartbeat> it = c.iterator();
            FSMHeartbeatBase fb;
            while (it.hasNext()) {
                fb = it.next();
                if (((FSMHeartbeat)fb).isNormalState()) {
                    list.add(fb.mBinderName);
                    TvLog.log(TAG, "getFSMBinders add " + fb.mBinderName, false);
                }
            }
            int size = list.size();
            TvLog.log(TAG, "mBinderFSMTabel get " + size, false);
            if (size<=0) {
                list = null;
            }
        }
        else {
            TvLog.log(TAG, "mBinderFSMTabel == null", false);
        }
        return list;
    }

    // 通知状态变更
    private void responseMsgToController(String binder) { //回应手柄消息给控制器
        TvLog.logErr(TAG, "responseMsgToController binder:" + binder, true);
        if (!binder.startsWith(HallApplication.getApplication().getPackageName())) {
            String[] service = new String[1];
            service[0] = binder;
            try {
                byte[] data = StateChangeProtocol.RequestMsg.encode((byte) 0, 1, (short) 2, service);
                MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(), (short) 30, (byte) 0, data, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
