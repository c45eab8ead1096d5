/*
 * Keeps the TV side's connections in one table keyed by connection id, runs the two-step handshake
 * that marks a connection reliable, and routes outgoing messages to connections. Accepted TCP
 * sockets come in through the socket-server listener and are added unreliable with a handshake
 * timer. They become reliable in checkedConnection once a type 10 request has been accepted and a
 * type 11 reply with code 0 arrives. A stop reported by a connection leads to connectionStop,
 * while a handshake failure or timeout leads to removeConnection. Both drop the entry and, for
 * reliable connections, broadcast a state change and purge associated entries. The table is a
 * ConcurrentHashMap, but compound checks and scans also lock on it.
 */
package com.tencent.tvgamehall.bgservice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.DefaultResponseMsgProtocol;
import com.tencent.common.protocol.HandshakeProtocol.RequestMsg;
import com.tencent.common.protocol.HandshakeProtocol.ResponseMsg;
import com.tencent.common.protocol.PreConnectionProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.tlog.TLogReporter.TVEvent;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.IConnection.OnStopListener;
import com.tencent.tvgamehall.bgservice.IConnection.SubInfo;
import com.tencent.tvgamehall.bgservice.TcpSocketServer.OnSocketServerStateChangeListener;
import com.tencent.tvgamehall.bgservice.gamereconnect.FSMGameReconnect;
import com.tencent.tvgamehall.bgservice.heartbeat.FSMHeartbeatManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class ConnectionManager {

    public static final String TAG = ConnectionManager.class.getSimpleName();

    /**
     * Ten seconds. A connection still not reliable when its ConnectionTimeoutRunnable runs is sent
     * error code 5 and removed.
     */
    public static final int HANDSHAKE_TIMEOUT = 1000 * 10;

    /**
     * Accept limit counted over the whole table, including connections still handshaking.
     * onServerAccept closes the socket once the size reaches 64.
     */
    private static final  int MAX_CONNECTION_CACHE = 64;
    /**
     * Number of reliable connections at which a new handshake is checked against the last
     * connection's device id.
     */
    private static final  int MAX_CONNECTION_COUNT = 1;

    private final int GAME_MODE_ONE = 0;
    private final int GAME_MODE_ALL = 1;
    private final int GAME_MODE_FIT = 2;
    /**
     * Selects the delivery strategy in respMessage. It starts as GAME_MODE_ONE, which sends to the
     * addressed connection.
     */
    private int mode = GAME_MODE_ONE;

    /**
     * Holds both handshaking and reliable connections under their cnnId. Compound operations and
     * full scans lock on this map as well.
     */
    private Map<Integer, IConnection> mCnnTable = new ConcurrentHashMap<Integer, IConnection>();
    /**
     * Cached result, recomputed only by notifyNetstateChange as "at least one reliable
     * connection". It is false until the first state change.
     */
    private boolean hasConnectionAlive = false;
    /**
     * Volatile so the double-checked lazy init in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile ConnectionManager instance=null;
    private ConnectionManager() {
        TvLog.log(TAG,"ConnectionManager",false);
        // Field initializers run before the constructor body, so the listener passed here is
        // already non-null. It is registered under one name for message types 0, 10, 11, 30 and
        // 40, so the first getInstance call wires up all handshake handling.
        MsgCenter.getInstance().addListener((short) 10, ConnectionManager.class.getSimpleName(), mIGameHallServiceMsgCallbackListener);
        MsgCenter.getInstance().addListener((short) 11, ConnectionManager.class.getSimpleName(), mIGameHallServiceMsgCallbackListener);
        MsgCenter.getInstance().addListener((short) 30, ConnectionManager.class.getSimpleName(), mIGameHallServiceMsgCallbackListener);
        MsgCenter.getInstance().addListener((short) 40, ConnectionManager.class.getSimpleName(), mIGameHallServiceMsgCallbackListener);
        MsgCenter.getInstance().addListener((short) 0, ConnectionManager.class.getSimpleName(), mIGameHallServiceMsgCallbackListener);
    }

    public static ConnectionManager getInstance(){
        // The first unlocked check avoids locking on every call. The second check inside the lock
        // stops two racing threads from both constructing an instance.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    public boolean hasConnectionAlive(){
        return hasConnectionAlive;
    }
    /**
     * A null connection or an id already in the table is ignored, and in the duplicate case no
     * timer is posted. Attaching the stop listener makes a connection that stops on its own report
     * back through connectionStop.
     */
    public void addConnection(IConnection cnn, boolean setTimeOut){
        if(cnn == null){
            TvLog.log(TAG, "addConnection: cnn==null", true);
            return ;
        }
        TvLog.log(TAG, "addConnection:" + cnn.cnnId, true);

        // The lock keeps containsKey and put together, so a concurrent add of the same id cannot
        // slip in between them.
        synchronized (mCnnTable) {
            if (cnn != null && !mCnnTable.containsKey(cnn.cnnId)) {
                cnn.setStopListener(mOnConnectionStopListener);
                mCnnTable.put(cnn.cnnId, cnn);
                if(setTimeOut) {
                    setTimeout(new ConnectionTimeoutRunnable(cnn.cnnId), HANDSHAKE_TIMEOUT);
                }
            }
        }
    }

    /**
     * Counts only connections whose handshake finished. The duplicate-connection check and the
     * count in state-change broadcasts both depend on it.
     */
    public int getValidConnectionCount() {

        int ret = 0;
        synchronized (mCnnTable) {
            for(IConnection cnn:mCnnTable.values()){
                if(cnn.getReliable()){
                    ret++;
                }
            }
        }
        return ret;
    }
    /**
     * Detaches the stop listener before stopping, so the stop does not call back into
     * connectionStop. For a reliable connection, the broadcast runs after the removal. Example:
     * removing the only reliable connection broadcasts count 0 and sets hasConnectionAlive to
     * false.
     */
    public void removeConnection(int cnnid) {
        TvLog.log(TAG, "removeConnection:" + cnnid, true);

        // The unlocked get makes an unknown id a no-op. A connection that was still handshaking is
        // dropped without any broadcast.
        IConnection cnn = mCnnTable.get(cnnid);
        if (cnn != null) {

            cnn.removeStopListener(mOnConnectionStopListener);
            cnn.stop();
            synchronized (mCnnTable) {
                mCnnTable.remove(cnn.cnnId);
            }
            if (cnn.getReliable()) {

                SubInfo info = cnn.getSubInfo();
                String os = "unknown";
                if (info != null && info.os != null)
                    os = info.os;
                int i = 0;
                if (info != null)
                    i = info.versionCode;
                notifyNetstateChange(false, cnn.cnnId, os, i);
                clearConnection(cnn);
            }
        }
    }

    /**
     * Reached through the stop listener when a connection ends by itself. It does the same
     * bookkeeping as removeConnection but does not stop the connection again.
     */
    public void connectionStop(int cnnid) {

        TvLog.log(TAG, "connectionStop:" + cnnid, true);

        IConnection cnn = mCnnTable.get(cnnid);
        if (cnn != null) {
            synchronized (mCnnTable) {
                mCnnTable.remove(cnn.cnnId);
            }
            if (cnn.getReliable()) {

                SubInfo info = cnn.getSubInfo();
                String os = "unknown";
                if (info != null && info.os != null)
                    os = info.os;
                int i = 0;
                if (info != null)
                    i = info.versionCode;
                notifyNetstateChange(false, cnn.cnnId, os, i);
                clearConnection(cnn);
            }
        }
    }

    /**
     * Drops every other entry whose associated(cnnId, associateKey) matches the given connection.
     * The caller has already taken the given connection out of the table.
     */
    public void clearConnection(IConnection cnn) {

        TvLog.log(TAG, "clearConnection", true);
        if (cnn != null) {
            TvLog.log(TAG, "clearConnection:  cnn.cnnId=" + cnn.cnnId, true);

            synchronized (mCnnTable) {
                // Matches are collected first and removed after the scan finishes. The whole pass
                // stays under the table lock.
                List<IConnection> list = new ArrayList<IConnection>();
                for (IConnection c : mCnnTable.values()) {
                    if (c.associated(cnn.cnnId, cnn.associateKey())) {
                        list.add(c);
                    }
                }
                if (list.size() > 0) {
                    for (IConnection r : list) {
                        mCnnTable.remove(r.cnnId);
                    }
                }
                list.clear();
            }
        }
    }

    /**
     * The count is taken after the table or reliability change, so an add includes the new
     * connection and a removal excludes the old one.
     */
    private void notifyNetstateChange(Boolean isAdd, int cnnid, String os, int versionCode) {
        int count = getValidConnectionCount();
        hasConnectionAlive = count > 0;

        try {
            TvLog.log(TAG, "StateChangeProtocol STATE_HALL_CONNECTION_STATE_CHANGE", true);
            //手柄手游连接状态改变通知
            byte encodetype = 0;
            // Parameter order is added flag, reliable count, OS name, version code. For example,
            // the first phone accepted gives {"true","1",os,versionCode}.
            String[] params = new String[]{Boolean.toString(isAdd), Integer.toString(count), os, Integer.toString(versionCode)};
            byte[] msgbuff = StateChangeProtocol.RequestMsg.encode(encodetype, 2, (short) 13, params);
            // Injected into MsgCenter as an incoming type 30 message on the given connection id.
            // This class's own type 30 registration falls to the default branch of onGetMsg, so it
            // ignores it.
            MsgCenter.getInstance().handleMessage(cnnid, (short) 30, encodetype, msgbuff, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IConnection getConnection(int cnnId){
        return mCnnTable.get(cnnId);
    }

    public List<IConnection> getAllReliableConnection(){
        // The list is built under the lock and returned as a separate list, so callers can iterate
        // it after the lock is released.
        List<IConnection> li = new ArrayList<IConnection>();
        synchronized (mCnnTable) {
            for (IConnection cnn : mCnnTable.values()) {
                if (cnn.getReliable()) {
                    li.add(cnn);
                }
            }
            return li;
        }
    }

    /**
     * Returns the first connection whose mainCtrl() is true, in the map's unspecified iteration
     * order, or null if none is.
     */
    public IConnection getMainConnection() {
        synchronized (mCnnTable) {
            for (IConnection connection : mCnnTable.values()) {
                if (connection.mainCtrl()) {
                    return connection;
                }
            }
            return null;
        }
    }
    /**
     * Only UdpSocketConnection entries are tested, each through its own self(ip, port) match.
     */
    public IConnection getUdpConnection(String ip, int port) {
        synchronized (mCnnTable) {
            for (IConnection connection : mCnnTable.values()) {
                if (connection instanceof UdpSocketConnection) {
                    if(connection.self(ip, port))
                        return connection;
                }
            }
            return null;
        }
    }
    /**
     * Returns the first entry reporting an association with the given id and key, in unspecified
     * order.
     */
    public IConnection getConnection(int id,String akey) {
        synchronized (mCnnTable) {

            for (IConnection connection : mCnnTable.values()) {
                if (connection.associated(id,akey)) {
                    return connection;
                }
            }
            return null;
        }
    }

    public IConnection getLastConnection() {

        // The id comes from SocketConnection, which checkedConnection sets to the most recently
        // confirmed connection. This returns null when the table is empty or that id has since
        // been removed.
        return mCnnTable.size() > 0 ? mCnnTable.get(SocketConnection.getLastCnnId()) : null;
    }

    public int getConnectionId(){
        return SocketConnection.getLastCnnId();
    }

    public String getConnectionOs(int cnnId) {
        TvLog.log(TAG, "getConnectionOs:" + cnnId, true);

        // Returns null for negative or unknown ids, and for connections whose handshake request
        // has not been accepted yet, since SubInfo is attached only then.
        if(cnnId >= 0 && mCnnTable.containsKey(cnnId)) {
            IConnection conn = mCnnTable.get(cnnId);
            if (conn != null) {
                SubInfo subInfo = conn.getSubInfo();
                if (subInfo != null) {
                    TvLog.log(TAG, "getConnectionOs:" + subInfo.os, true);
                    return subInfo.os;
                }
            }
        }

        return null;
    }

    public void attachConnectionInfo(int id,RequestMsg msg){
        TvLog.log(TAG, "getConnectionInfo", false);
        {
            // An unknown id is ignored. Otherwise the SubInfo built from the request's fields
            // replaces any earlier one.
            IConnection cnn = mCnnTable.get(id);
            if (cnn != null) {
                SubInfo info = new SubInfo(msg.mPackageName, msg.mSignature,
                        msg.mVersionCode, msg.mDeviceId, msg.mAppType, msg.mBrand,
                        msg.mModel, msg.mOs);
                {
                    cnn.setSubInfo(info);
                    TvLog.log(TAG, "attachConnectionInfo info " + info.toString(), false);
                }
            }
        }
    }

    /**
     * 设置连接可靠并通知连接状态变化
     */
    public void checkedConnection(int cnnId) {
        // Marking the connection reliable comes before the broadcast, so the broadcast count
        // includes it. Recording it as the last connection makes it the fallback target in
        // respMessage and the reference for the duplicate-device check. It is then handed to
        // heartbeat monitoring, and game reconnection is started.
        TvLog.log(TAG, "checkedConnection:" + cnnId, true);

        if(cnnId >= 0 && mCnnTable.containsKey(cnnId)) {
            IConnection pConnection = mCnnTable.get(cnnId);
            if (pConnection != null) {
                pConnection.setReliable(true);
                SocketConnection.setLastCnnId(pConnection.cnnId);
                FSMHeartbeatManager.getInstance().addFSM(pConnection);
                SubInfo info = pConnection.getSubInfo();
                String os = "unknown";
                if (info != null && info.os != null)
                    os = info.os;
                int i = 0;
                if (info != null)
                    i = info.versionCode;
                notifyNetstateChange(true, pConnection.cnnId, os, i);

                StatisticsReporter.getInstance().reportEvent("ConnectSuccess",true,-1,-1,null,true);
                TLogReporter.reportTvEvent(TVEvent.SecondHandShakeConnectSuccess.getValue(), "NULL", "NULL", "NULL");
                FSMGameReconnect.getInstance().start();
            }
        }

        TvLog.log(TAG, "checkedConnection id:" + cnnId + " done", false);
    }

    /**
     * Must be called for accepted sockets to reach onServerAccept.
     * stopOnSocketServerStateChangeListener undoes it.
     */
    public void startOnSocketServerStateChangeListener(){
        TcpSocketServer.getInstance().addlistener(mOnSocketServerStateChangeListener);
    }
    public void stopOnSocketServerStateChangeListener(){
        TcpSocketServer.getInstance().removelistener(mOnSocketServerStateChangeListener);
    }

    /**
     * Handles pre-connect, handshake and set-state messages
     */
    IGameHallServiceMsgCallbackListener mIGameHallServiceMsgCallbackListener = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime) {
            String msgStr = "";
            // The payload is logged as a string before any decoding. msg must therefore be
            // non-null, or this line throws.
            TvLog.log(TAG, "onGetMsg msgType = " + msgType + " msg = " + new String(msg), false);
            switch (msgType) {
                case 0:
                    try {
                        // Pre-connect request. The reply is type 1 carrying the TV manufacturer
                        // and model.
                        PreConnectionProtocol.RequestMsg reqs =  PreConnectionProtocol.RequestMsg.decode(encodeType, msg);
                        TvLog.log(TAG, "mIGameHallServiceMsgCallbackListener reqs = " + reqs, false);
                        String type = " ";
                        // Peers reporting version 2004264 or later get "$" between manufacturer
                        // and model, and older or undecodable requests get a space. Example:
                        // manufacturer "X" and model "Y" give "X$Y".
                        if (reqs != null && reqs.mVersionCode >= 2004264){
                            type = "$";
                        }
                        String deviceInfo=android.os.Build.MANUFACTURER+type+android.os.Build.MODEL;
                        TvLog.log(TAG, "mIGameHallServiceMsgCallbackListener deviceInfo = " + deviceInfo, false);
                         MsgCenter.getInstance().respMessage(connection, (short) 1,encodeType,PreConnectionProtocol.ResponseMsg.encode(encodeType,(short) 0,deviceInfo), 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        msgStr = new String(msg);
                        TvLog.log(TAG, "mIGameHallServiceMsgCallbackListener msgStr = " + msgStr, false);

                        // Handshake request. Each failed check below replies on type 11 with its
                        // own code, removes the connection, reports ConnectFail and breaks out
                        // before any info is attached.
                        RequestMsg req = RequestMsg.decode(encodeType, msg);
                        if (req == null) {
                            // Code 1 is used when the request cannot be decoded.
                            responseHandshakeMsg(connection, (short) 1, "decode err");
                            IConnection cnn = ConnectionManager.getInstance().getConnection(connection);
                            if(cnn != null){
                                ConnectionManager.getInstance().removeConnection(cnn.cnnId);
                                cnn.stop();
                            }
                            StatisticsReporter.getInstance().reportEvent("ConnectFail",true,-1,-1,null,true);
                            TLogReporter.reportTvEvent(TVEvent.FirstTimeHandShakeConnectFail.getValue(),"NULL","NULL","Decode fail");
                            break;
                        }
                        //应用是否在后台启动
                        if(!Util.isRunningForeground(HallApplication.getApplication())){
                            // With the hall in the background, the handshake is still accepted
                            // when the last recorded binder game or uinput game is in the
                            // foreground. Otherwise it is refused with code 4.
                            TvLog.log(TAG, "hall isRunningForeground == false",false);
                            String binder = GameHomebackStateRecorder.getLastBinder();
                            String uinput = GameHomebackStateRecorder.getLastUinputGame();
                            TvLog.logErr(TAG, "game:" + binder +" uinput:"+uinput, true);
                            if(binder == null && uinput == null)
                            {
                                TvLog.logErr(TAG, "game == null", true);
                                responseHandshakeMsg(connection, (short) 4, "background err");
                                IConnection cnn = ConnectionManager.getInstance().getConnection(connection);
                                if(cnn != null){
                                    ConnectionManager.getInstance().removeConnection(cnn.cnnId);
                                    cnn.stop();
                                }
                                StatisticsReporter.getInstance().reportEvent("ConnectFail",true,-1,-1,null,true);
                                TLogReporter.reportTvEvent(TVEvent.FirstTimeHandShakeConnectFail.getValue(),"NULL","NULL","game binder is null");
                                break;
                            }
                            TvLog.log(TAG, "has game:" + binder, false);
                            if(!Util.isRunningForeground(HallApplication.getApplication(),binder)
                                    && !Util.isRunningForeground(HallApplication.getApplication(),uinput))
                            {
                                TvLog.logErr(TAG, "game isRunningForeground == false", true);
                                responseHandshakeMsg(connection, (short) 4, "background err");
                                IConnection cnn = ConnectionManager.getInstance().getConnection(connection);
                                if(cnn != null){
                                    ConnectionManager.getInstance().removeConnection(cnn.cnnId);
                                    cnn.stop();
                                }
                                StatisticsReporter.getInstance().reportEvent("ConnectFail",true,-1,-1,null,true);
                                TLogReporter.reportTvEvent(TVEvent.FirstTimeHandShakeConnectFail.getValue(),"NULL","NULL","game isRunningbackground");
                                break;
                            }
                        }

                        // Channels on the whitelist skip the signature comparison. All other
                        // channels must present exactly this app's signature, or the request is
                        // refused with code 3.
                        if (!Util.isWhiteListChannel(Util.getChannelId())
                                && !req.mSignature.equals(Util.getSignature())) {
                            responseHandshakeMsg(connection, (short) 3, "signed err");
                            IConnection cnn = ConnectionManager.getInstance().getConnection(connection);
                            if(cnn != null){
                                ConnectionManager.getInstance().removeConnection(cnn.cnnId);
                                cnn.stop();
                            }
                            StatisticsReporter.getInstance().reportEvent("ConnectFail",true,-1,-1,null,true);
                            TLogReporter.reportTvEvent(TVEvent.FirstTimeHandShakeConnectFail.getValue(),"NULL","NULL","signature check fail");
                            break;
                        }

                        //限制重复连接
                        if (ConnectionManager.getInstance().getValidConnectionCount() >= ConnectionManager.MAX_CONNECTION_COUNT) {
                            // With the limit reached, a request carrying the same device id as the
                            // last connection's SubInfo, ignoring case, passes. A missing id,
                            // missing SubInfo or different id is refused with code 2 and the
                            // occupying device's brand. Example: phone B asking while phone A is
                            // connected gets A's brand back. If the last connection is no longer
                            // in the table, the check passes.
                            IConnection fConnection = ConnectionManager.getInstance().getLastConnection();
                            if (fConnection != null) {
                                IConnection.SubInfo info = fConnection.getSubInfo();
                                if (req.mDeviceId == null || info == null || !req.mDeviceId.equalsIgnoreCase(info.deviceId)) {
                                    String s = "unknown";
                                    if (fConnection.getSubInfo() != null) {
                                        s = fConnection.getSubInfo().brand;
                                    }
                                    responseHandshakeMsg(connection, (short) 2, s);
                                    IConnection pConnection = ConnectionManager.getInstance().getConnection(connection);
                                    if(pConnection != null){
                                        ConnectionManager.getInstance().removeConnection(pConnection.cnnId);
                                        pConnection.stop();
                                    }
                                    StatisticsReporter.getInstance().reportEvent("ConnectFail",true,-1,-1,null,true);
                                    TLogReporter.reportTvEvent(TVEvent.FirstTimeHandShakeConnectFail.getValue(),"NULL","NULL","reduplicated connection");
                                    break;
                                }
                            }
                        }
                        // Info is attached before replying "ok", so a later type 11 reply finds a
                        // SubInfo and can promote the connection.
                        ConnectionManager.getInstance().attachConnectionInfo(connection, req);
                        responseHandshakeMsg(connection, (short) 0, "ok");
                        byte encodetype = 1;
                        Context c = HallApplication.getApplication();
                        // Sends the TV's own type 10 request back to the peer, including this
                        // device's identity and the UDP server port. The peer's type 11 answer to
                        // it completes the handshake.
                        MsgCenter.getInstance().respMessage(connection,
                                (short) 10,
                                encodetype,
                                RequestMsg.encode(encodetype,
                                        Util.getMyPackageName(c),
                                        Util.getChannelId(),
                                        Util.getSignature(),
                                        Util.getMyVersionCode(c),
                                        Util.getPhoneIMEI(c),
                                        Util.getPhoneBrand(),
                                        Util.getPhoneModel(),
                                        Util.getPhoneOS(),
                                        (byte) 0,
                                        UDPSocketServer.getInstance().getPort()),
                                0);
                        StatisticsReporter.getInstance().reportEvent("ControllerConnectSuccess",true,-1,-1,null,true);
                        TLogReporter.reportTvEvent(TVEvent.FirstHandShakeConnectSuccess.getValue(),"NULL","NULL","NULL");
                        TvLog.log(TAG, "  HandshakeProtocol.RequestMsg.PROTOCOL_TYPE msg = " + new String(msg), false);
                        ConnectionManager.getInstance().attachConnectionInfo(connection, RequestMsg.decode(encodeType, msg));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11:
                    try {
                        // Handshake reply. The connection is promoted only with code 0 and an
                        // existing SubInfo, so a reply without a previously accepted type 10
                        // request does nothing. On failure the connection is left in place for the
                        // timeout to remove.
                        DefaultResponseMsgProtocol response = ResponseMsg.decode(encodeType, msg);
                        IConnection hsCnn = ConnectionManager.getInstance().getConnection(connection);
                        if (response != null && response.mCode == 0 && hsCnn != null && hsCnn.getSubInfo() != null) {
                            ConnectionManager.getInstance().checkedConnection(connection);
                        } else {
                            StatisticsReporter.getInstance().reportEvent("ConnectFail",true,-1,-1,null,true);
                            TLogReporter.reportTvEvent(TVEvent.SecondHandShakeConnectFail.getValue(),"NULL","NULL","handshake fail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 40:
                    try {
                        // Volume request, acted on only for target 2 and state 7. If params[0] is
                        // 0, params[1] is an absolute music-stream volume. Otherwise params[1]
                        // equal to 0 lowers the volume one step and any other value raises it,
                        // with the system volume UI shown. Example: ["0","8"] sets volume 8, and
                        // ["1","0"] lowers it one step.
                        SetStateProtocol.RequestMsg setStateReqMsg = SetStateProtocol.RequestMsg.decode(encodeType, msg);
                        if (setStateReqMsg != null) {
                            int target = setStateReqMsg.mTarget;
                            int state = setStateReqMsg.mState;
                            String[] params = setStateReqMsg.mParams;
                            if ((target == 2) && (state == 7)) {
                                if (params != null) {
                                    TvLog.log(TAG, "SetStateProtocol.RequestMsg.STATE_SET_VOLUME params = " + Arrays.toString(params), true);
                                    AudioManager mAudioManager;
                                    mAudioManager = (AudioManager) HallApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
                                    if (Integer.parseInt(params[0]) == 0) {
                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                Integer.parseInt(params[1]), 0);
                                    } else {
                                        if (Integer.parseInt(params[1]) == 0) {
                                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                                    AudioManager.ADJUST_LOWER,
                                                    AudioManager.FLAG_SHOW_UI);
                                        } else {
                                            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                                    AudioManager.ADJUST_RAISE,
                                                    AudioManager.FLAG_SHOW_UI);
                                        }

                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Sends a handshake result as a type 11 message, with encode type 1 and the given error code
     * and text.
     */
    private void responseHandshakeMsg(int connection, short err, String msg) {
        byte encodetype = 1;
        try {
            MsgCenter.getInstance().respMessage(
                    connection,
                    (short) 11,
                    encodetype,
                    ResponseMsg.encode(encodetype, err, msg),
                    0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached in addConnection and detached in removeConnection. It turns a connection's own stop
     * into table cleanup.
     */
    private IConnection.OnStopListener mOnConnectionStopListener = new OnStopListener() {
        public void onStop(int cnnid) {
            connectionStop(cnnid);
        }
    };


    private OnSocketServerStateChangeListener mOnSocketServerStateChangeListener = new OnSocketServerStateChangeListener() {

        @Override
        public void onServerReady(int port) {
            TvLog.log(TAG, "onServerReady", true);
        }

        @Override
        public void onServerClose() {
            TvLog.log(TAG, "onServerClose", true);
        }

        @Override
        public void onServerAccept(Socket cl) {
            // Counts every table entry, including unreliable ones, so sockets still handshaking
            // also take up room toward the cache limit.
            final int LastConnectionSize = mCnnTable.size() ;
            TvLog.log(TAG, "onServerAccept c.size:" + LastConnectionSize,true);
            if( LastConnectionSize < ConnectionManager.MAX_CONNECTION_CACHE )
            {
                try {
                    // Added to the table before start, so messages arriving on the new socket can
                    // find its entry. If construction throws, the socket is closed and nothing is
                    // added.
                    SocketConnection cnnConnection = new SocketConnection(cl);
                    addConnection(cnnConnection, true);
                    cnnConnection.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket(cl);
                }
            } else {
                // Refused sockets are closed straight away, without being added to the table.
                closeSocket(cl);
            }
        }
    };

    /**
     * Handshake message types 10, 11 and 21 always go to the addressed connection regardless of
     * mode. When that id is missing, the last confirmed connection is used instead. In
     * GAME_MODE_ALL, each reliable connection receives its own ProtocolMsg. In GAME_MODE_FIT, the
     * main-control connection is preferred, with the same fallback. Each message is stamped with
     * System.nanoTime() when it is built.
     */
    public void respMessage(int cnn, short msgType, int sequenceId, byte encodeType, byte[] msg, int delay){
    	TvLog.log(TAG, "respMessage："+mode+" sequenceId:"+sequenceId, false);
    	
    	if(mode == GAME_MODE_ONE || msgType == 10
                                 || msgType == 11 || msgType == 21){
    		IConnection cl = ConnectionManager.getInstance().getConnection(cnn);
    		if(cl==null)   {cl = ConnectionManager.getInstance().getLastConnection(); TvLog.log(TAG, " SocketConnection change", true);}
        	if(cl!=null)    cl.sendMessage(new ProtocolMsg(msgType, encodeType,msg,sequenceId,System.nanoTime()),delay);  
        	else            TvLog.log(TAG, " SocketConnection null id:"+cnn, true);
    		
    	}else if(mode == GAME_MODE_ALL){
    		List<IConnection> all = ConnectionManager.getInstance().getAllReliableConnection();
            TvLog.log(TAG,"getAllReliableConnection:"+all.size(),true);
    		for(IConnection ct : all){
    			ct.sendMessage(new ProtocolMsg(msgType, encodeType,msg,sequenceId,System.nanoTime()),delay);
    		}
    	}else if(mode == GAME_MODE_FIT){
    		IConnection cl = ConnectionManager.getInstance().getMainConnection();
    		if(cl==null)   {cl = ConnectionManager.getInstance().getLastConnection(); TvLog.log(TAG, " SocketConnection change", true);}
        	if(cl!=null)    cl.sendMessage(new ProtocolMsg(msgType, encodeType,msg,sequenceId,System.nanoTime()),delay);  
        	else            TvLog.log(TAG, " SocketConnection null id:"+cnn, true);
    	}
    		
    }

    /**
     * Close failures are only printed, so callers continue as if the socket were closed.
     */
    private void closeSocket(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable runs on the main-thread handler after timeoutMs, not on the caller's thread.
     */
    private void setTimeout(Runnable runnable, int timeoutMs) {

        MainThreadHandler.getInstance().postDelayed(runnable, timeoutMs);
    }
    /**
     * Keeps only the connection id and looks the connection up when it runs. If the connection has
     * already been removed, or has become reliable in the meantime, it does nothing.
     */
    public static class ConnectionTimeoutRunnable implements Runnable{
        private int mCnnId;
        public ConnectionTimeoutRunnable(int cnnid){
            mCnnId = cnnid;
        }

        @Override public void run() {

            IConnection cnn = ConnectionManager.getInstance().getConnection(mCnnId);
            if (cnn !=null && !cnn.getReliable()) {
                TvLog.log(TAG, "cnn:" + mCnnId + " handshake timeout!", true);
                byte encodetype = 1;
                try {

                    // The timeout result is sent directly on the connection with code 5, without
                    // going through respMessage routing. The connection is removed right after.
                    ProtocolMsg msg = new ProtocolMsg((short) 11,(byte) 1,ResponseMsg.encode(encodetype, (short) 5, "timeout err"),0,0);
                    cnn.sendMessage(msg,0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ConnectionManager.getInstance().removeConnection(cnn.cnnId);
            }
        }
    }
}
