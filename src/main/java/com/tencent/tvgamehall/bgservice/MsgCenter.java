/*
 * Routes messages between connections and in-process listeners. Incoming messages are handed to
 * every listener registered for their short type. Outgoing replies go one of three ways: type 20
 * goes to the heartbeat manager, a type 50 state query is answered locally with a type 51 reply
 * that is fed back into handleMessage, and every other type goes to ConnectionManager. All
 * listener state lives in mMsgListenerTable, and each inner per-type map is used as its own lock.
 * removeListener(String) does its work later on the main thread, so its effect is not visible when
 * the call returns.
 */
package com.tencent.tvgamehall.bgservice;

import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.QueryStateProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.heartbeat.FSMHeartbeatManager;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class MsgCenter {

    public static final String TAG = MsgCenter.class.getSimpleName();

    /**
     * Double-checked locking: the second null check inside the class lock stops two threads that
     * both saw null from each building an instance.
     */
    public static MsgCenter getInstance() {
        if (instance == null) {

            synchronized (MsgCenter.class) {
                if (instance == null) {
                    instance = new MsgCenter();
                }
            }

        }
        return instance;
    }

    private MsgCenter() {
    }

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile MsgCenter instance = null;

    /**
     * Maps a message type to that type's listeners, keyed by listener name. The shown code only
     * ever puts into the outer map, so an inner map, once created, stays for the life of the
     * singleton even when it is empty.
     */
    private ConcurrentHashMap<Short, HashMap<String, IGameHallServiceMsgCallbackListenerHolder>> mMsgListenerTable = new ConcurrentHashMap<Short, HashMap<String, IGameHallServiceMsgCallbackListenerHolder>>();

    /**
     * Negative types, and types with no listeners, are logged and dropped. Every listener of the
     * type gets the same msg array. Callbacks run while holding the inner map lock, so other
     * threads' adds and removes of that type wait until all callbacks return; a callback in this
     * process may remove itself (the hot info reply does), so the loop goes over a copy.
     */
    public void handleMessage(int cnn, final short msgType, byte encodeType, byte[] msg, long sequenceID, long reciveMsgTime) {
        if (msgType >= 0) {
            HashMap<String, IGameHallServiceMsgCallbackListenerHolder> list = mMsgListenerTable.get(msgType);
            if (list == null || list.size() == 0) {
                TvLog.log(TAG, "handleMessage msgType " + msgType + " list == null", false);
            } else {

                synchronized (list) {
                    Collection<IGameHallServiceMsgCallbackListenerHolder> cs = list.values();
                    if (cs != null) {


                        for (IGameHallServiceMsgCallbackListenerHolder h : cs.toArray(new IGameHallServiceMsgCallbackListenerHolder[0])) {

                            // Each call has its own try, so a RemoteException from one listener is
                            // printed and the loop goes on to the next listener.
                            try {
                                // The sequence id is narrowed to int, so values outside int range
                                // wrap; for example, 4294967301 becomes 5.
                                h.listener.onGetMsg(cnn, msgType, encodeType, msg, (int) sequenceID, reciveMsgTime);

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            }

        } else {

            TvLog.log(TAG, " msgType:" + msgType, false);
        }
    }


    /**
     * Same as the full overload, with sequence id 0.
     */
    public void respMessage(int cnn, short msgType, byte encodeType, byte[] msg, int delay) {
        respMessage(cnn, msgType, 0, encodeType, msg, delay);
    }

    public void respMessage(int cnn, short msgType, int sequenceId, byte encodeType, byte[] msg, int delay) {
        if (20 == msgType) {
            FSMHeartbeatManager.getInstance().onGetBinderMsg(encodeType, msg);
        } else if (50 == msgType) {
            // If decoding throws, queryMsg stays null and the request is dropped with only a stack
            // trace.
            QueryStateProtocol.RequestMsg queryMsg = null;
            try {
                queryMsg = QueryStateProtocol.RequestMsg.decode(encodeType, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != queryMsg) {
                // Only a query whose state is 1 gets an answer; any other state is ignored.
                if (1 == queryMsg.mState) {
                    try {
                        // The count is sent as a single string field; for example, 3 valid
                        // connections gives the array {"3"}.
                        int phoneNum = ConnectionManager.getInstance().getValidConnectionCount();
                        byte[] resp = QueryStateProtocol.ResponseMsg.encode(encodeType,
                                (short) 0,
                                "ok",
                                2,
                                (short) 1,
                                new String[]{Integer.toString(phoneNum)});
                        // The reply re-enters this class as an incoming type 51 message with
                        // connection 0, sequence 0 and time 0, so it reaches local type 51
                        // listeners and is not written to a socket.
                        MsgCenter.getInstance().handleMessage(0, (short) 51, encodeType, resp, 0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Every other type is passed on unchanged, with its sequence id and delay.
            ConnectionManager.getInstance().respMessage(cnn, msgType, sequenceId, encodeType, msg, delay);
        }
    }

    /**
     * Negative types and a null listener are ignored. A second add under the same name replaces
     * that name's listener rather than adding another one.
     */
    public void addListener(short msgType, String listenername, IGameHallServiceMsgCallbackListener l) {
        TvLog.log(TAG, "addListener:" + listenername + ",type:" + msgType, true);
        if (msgType >= 0 && l != null) {
            // Locking the outer map makes the check and the put one step. Without the lock, two
            // threads adding the first listener of a type could each put a fresh map, and the
            // listener in the replaced map would be lost.
            synchronized (mMsgListenerTable) {

                if (!mMsgListenerTable.containsKey(msgType)) {
                    HashMap<String, IGameHallServiceMsgCallbackListenerHolder> l2 = new HashMap<String, IGameHallServiceMsgCallbackListenerHolder>();
                    mMsgListenerTable.put(msgType, l2);
                }
            }

            HashMap<String, IGameHallServiceMsgCallbackListenerHolder> list = mMsgListenerTable.get(msgType);
            if (list != null) {
                // The check and the change hold the same lock, so a removal cannot come between them.
                synchronized (list) {
                    if (list.containsKey(listenername)) {
                        //替换
                        IGameHallServiceMsgCallbackListenerHolder h = list.get(listenername);
                        TvLog.log(TAG, "addListener: replace " + listenername + ",l=" + l + ",msgType=" + msgType + ",size=" + list.size(), true);
                        // The existing holder is reused, so the map's size and the name key stay
                        // the same.
                        h.listener = l;

                        return;
                    }

                    IGameHallServiceMsgCallbackListenerHolder h = new IGameHallServiceMsgCallbackListenerHolder();
                    h.listenerName = listenername;
                    h.listener = l;

                    list.put(listenername, h);

                    TvLog.log(TAG, "addListener:" + listenername + ",l=" + l + ",msgType=" + msgType + ",size=" + list.size(), true);
                }

            }

        }
    }

    /**
     * Removes only the entry stored under listenername for this type. An unknown name or type only
     * logs.
     */
    public void removeListener(short msgType, String listenername, IGameHallServiceMsgCallbackListener l) {
        TvLog.log(TAG, "removeListener:" + listenername + " msgType:" + msgType, true);

        if (msgType >= 0) {
            final HashMap<String, IGameHallServiceMsgCallbackListenerHolder> list = mMsgListenerTable.get(msgType);
            if (list != null) {
                    // The inner map lock means this removal waits for any dispatch of this type
                    // that is in progress.
                    synchronized (list) {
                        list.remove(listenername);
                        TvLog.log(TAG, "removeListener:" + listenername + " msgType:" + msgType + "done!", true);
                    }

            } else {
                TvLog.log(TAG, "list == null", true);
            }
        } else {

            TvLog.log(TAG, "msgType < 0 || l == null", true);
        }
    }

    /**
     * Removes, for every type, each listener whose name starts with binderName; for example, "abc"
     * removes "abc" and "abc.1". The work is posted to the main thread, so messages can still
     * reach these listeners until it runs. A null name does nothing.
     */
    public void removeListener(final String binderName) {
        if (binderName != null) {
            TvLog.log(TAG, "removeListener:" + binderName, true);
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Collection<HashMap<String, IGameHallServiceMsgCallbackListenerHolder>> tables = mMsgListenerTable.values();
                    if (tables != null) {
                        for (HashMap<String, IGameHallServiceMsgCallbackListenerHolder> l : tables) {
                            synchronized (l) {

                                Collection<IGameHallServiceMsgCallbackListenerHolder> listenerholders = l.values();
                                if (listenerholders != null) {
                                    // Matches are gathered first and removed in a second loop,
                                    // because removing from the values view while iterating it
                                    // would throw ConcurrentModificationException.
                                    List<IGameHallServiceMsgCallbackListenerHolder> removelist = new ArrayList<IGameHallServiceMsgCallbackListenerHolder>();
                                    for (IGameHallServiceMsgCallbackListenerHolder h : listenerholders) {
                                        if (h.listenerName.startsWith(binderName)) {
                                            removelist.add(h);
                                            TvLog.log(TAG, "list remove h.listenerName=" + h.listenerName + "", true);
                                        }
                                    }

                                    for (IGameHallServiceMsgCallbackListenerHolder h : removelist) {
                                        // Removing through the values view also removes that entry
                                        // from the map.
                                        listenerholders.remove(h);
                                        TvLog.log(TAG, "list remove h.listenerName=" + h.listenerName + "", false);
                                    }

                                }
                            }

                        }
                    }
                }
            });

        }
    }
}
