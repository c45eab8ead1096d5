/*
 * Wraps the hall's background service behind one process-wide object. bindService starts and binds
 * the service, and the connection callback stores the remote interface and then calls
 * onServerConnected. Every other call checks that interface first and, when it is null, returns a
 * failure code, in some cases after asking for a rebind. Message callbacks registered through
 * registerBgServiceListener are also kept in a per-type cache of soft references, so
 * reRegisterCacheListener can replay them after a reconnect or a lost heartbeat. Observers added
 * with addListener are told when the connection comes up, and bindService must have run once
 * before listener names get their package prefix.
 */
package com.tencent.tvgamehall.hall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallService;
import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.IGameHallServiceMsgCallbackListenerHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BgService 辅助类 封装后台服务的aidl接口，提供给游戏大厅内的模块调用
 */
public class BgServiceHelper {

    private static final String TAG = BgServiceHelper.class.getSimpleName();

    /**
     * Application context saved by bindService; getWrapperListenerName and onHeartbeatLost read
     * it, so both depend on bindService having run first.
     */
    private Context mContext;
    /**
     * Guards mListeners only; onServerConnected copies the list under it and calls the observers
     * after releasing it.
     */
    private final Object mListenersLock = new Object();
    private List<OnNetServiceStateChangedListener> mListeners = new ArrayList<OnNetServiceStateChangedListener>();
    /**
     * 连接后台服务的远程引用
     */
    private IGameHallService mGameHallService = null;

    /**
     * Receives the binding result. A disconnect clears the remote reference and binds again at
     * once through the application object. A connection converts the binder into the interface,
     * then replays cached registrations and notifies observers.
     */
    private ServiceConnection mCnn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TvLog.log(TAG, "onServiceDisconnected", true);
            mGameHallService = null;
            // bindService only binds when the reference is null, which the previous line
            // guarantees.
            bindService(HallApplication.getApplication());
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TvLog.log(TAG, "onServiceConnected", true);
            mGameHallService = IGameHallService.Stub.asInterface(service);
            onServerConnected();
        }

    };

    /**
     * Only generalInterface locks on it, so its remote calls from this process run one at a time.
     */
    private Object mLock = new Object();

    /**
     * volatile lets the double-checked getInstance publish a fully built object to other threads.
     */
    private volatile static BgServiceHelper instance;

    private BgServiceHelper() {
        super();
    }

    public static BgServiceHelper getInstance() {
        if (instance == null) {
            synchronized (BgServiceHelper.class) {
                if (instance == null) {
                    instance = new BgServiceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定游戏大厅后台服务
     *
     * @param ctx 用于bindSer的上下文
     */
    public void bindService(Context ctx) {
        TvLog.log(TAG, "bindService", true);
        // Checked again inside the lock so two threads racing here issue a single bind.
        if (mGameHallService == null) {
            synchronized (TAG) {
                if (mGameHallService == null) {
                    mContext = ctx.getApplicationContext();
                    Intent intent = new Intent("com.tencent.tvgamehall.bgservice.HallBackgroudService");
                    // Restricting the intent to this app's own package makes it an explicit
                    // intent, which the platform requires for service intents.
                    intent.setPackage(mContext.getPackageName());
                    // Starting the service before binding keeps it running after the binding ends,
                    // which is why unbindService also stops it.
                    ctx.startService(intent);
                    ctx.bindService(intent, mCnn, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * 解绑游戏大厅后台服务
     *
     * @param ctx 同bindService接口，应该是同一个
     */
    public void unbindService(Context ctx) {
        TvLog.log(TAG, "unbindService", true);
        // The reference is cleared here because onServiceDisconnected is not delivered for an
        // unbind the client asks for.
        ctx.unbindService(mCnn);
        mGameHallService = null;
        Intent intent = new Intent("com.tencent.tvgamehall.bgservice.HallBackgroudService");
        intent.setPackage(ctx.getPackageName());
        ctx.stopService(intent);
    }

    /**
     * 往游戏大厅后台服务注册协议回调
     *
     * @param listenerName 该回调的名称（唯一标识）
     * @param listener     IGameHallServiceMsgCallbackListener类回调
     * @return 协议处理成功返回0
     */
    public int registerBgServiceListener(int msgType, String listenerName, IGameHallServiceMsgCallbackListener listener) {
        // The remote side sees the package-prefixed name, for example "pkg/login" for "login" when
        // the package is "pkg". The cache below keeps the plain name, so reRegisterCacheListener
        // can wrap it again.
        String wrapperListenerName = getWrapperListenerName(listenerName);
        TvLog.log(TAG, "registerNetServiceListener msgType=" + msgType + ",listenerName=" + wrapperListenerName, true);
        if (mGameHallService != null) {
            try {
                mGameHallService.registerMsgCallbackListener(msgType, wrapperListenerName, listener);
                // Cached only after the remote call succeeds. The cast keeps the low 16 bits, so a
                // type of 40000 becomes -25536, and addCacheListener skips negative types, leaving
                // such a registration out of the replay.
                addCacheListener((short) msgType, listenerName, listener);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // -1 covers both a missing service and a RemoteException; no rebind is attempted here.
        return -1;
    }

    /**
     * 往游戏大厅后台服务注册协议回调，不考虑链路重连恢复协议处理
     *
     * @param listenerName 该回调的名称（唯一标识）
     * @param listener     IGameHallServiceMsgCallbackListener类回调
     * @return 协议处理成功返回0
     */
    public int registerBgServiceListenerNoCache(int msgType, String listenerName, IGameHallServiceMsgCallbackListener listener) {
        // Used by reRegisterCacheListener, so replaying a registration does not touch the cache it
        // is iterating.
        String wrapperListenerName = getWrapperListenerName(listenerName);
        TvLog.log(TAG, "registerBgServiceListenerNoCache msgType=" + msgType + ",listenerName=" + wrapperListenerName, true);
        if (mGameHallService != null) {
            try {
                mGameHallService.registerMsgCallbackListener(msgType, wrapperListenerName, listener);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 向游戏大厅后台服务传入接口调用参数
     *
     * @param interfaceId 该接口的唯一标识符
     * @param extData     传递的CS数据
     * @return 后台服务返回的结果，失败返回null
     */
    public String generalInterface(int interfaceId, String extData) {
        TvLog.log(TAG, "generalInterface " + interfaceId + " " + extData, true);
        // Read into a local once, so a disconnect that nulls the field between the check and the
        // call cannot cause a NullPointerException.
        IGameHallService service = mGameHallService;
        if (service != null) {
            synchronized (mLock) {
                try {
                    return service.generalInterface(interfaceId, extData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The rebind is asynchronous; this call still returns null and is not retried.
            bindService(HallApplication.getApplication());
            TvLog.log(TAG, "generalInterface mGameHallService == null", true);
        }
        return null;
    }

    /**
     * 向游戏大厅后台服务传入协议响应消息
     *
     * @param HChannelKey 携带响应消息返回的通道句柄
     * @param msgType     协议的Cmd类型号
     * @param encodeType  使用的编码方式
     * @param pbBuf       使用protbuffer序列化过的协议body
     * @return 处理成功返回0
     */
    public int responseBgServiceMsg(int HChannelKey, int msgType, byte encodeType, byte[] pbBuf) {
        // Returns 0 only when the remote call completes, otherwise -1; a missing service triggers
        // a rebind, but the response itself is not resent.
        if (mGameHallService != null) {
            try {
                mGameHallService.responseMessage(HChannelKey, msgType, encodeType, pbBuf);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindService(HallApplication.getApplication());
            TvLog.log(TAG, "responseNetServiceMsg mGameHallService == null", true);
        }
        return -1;
    }

    /**
     * 包含st字段发送协议数据包，多数协议都需要使用这个接口
     * 向游戏大厅后台服务传入发送协议请求
     *
     * @param protocolID  协议的Cmd类型号
     * @param encodeType  使用的编码方式
     * @param pbBuf       使用protbuffer序列化过的协议body
     * @param hostName    协议发送的路由（IP或者域名）
     * @param port        协议发送到的端口
     * @param st          协议发送的st字段
     * @param key         协议发送的key字段(加密层对称)
     * @param UIN         协议发送的UIN字段
     * @param sequenceID  协议的序列号
     */
    public void sendProtocolMsg(int protocolID, byte encodeType, byte[] pbBuf, String hostName, int port,
                                String st, String key, long UIN, int sequenceID) {
        TvLog.log(TAG, "sendProtocolMsg", true);
        // Nothing is returned, so a caller cannot tell whether the message reached the service;
        // when disconnected, the message is dropped after asking for a rebind.
        if (mGameHallService != null) {
            try {
                mGameHallService.sendMessage(protocolID, encodeType, pbBuf, hostName, port, st, key, UIN, sequenceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindService(HallApplication.getApplication());
            TvLog.log(TAG, "sendProtocolMsg mGameHallService == null", true);
        }
    }

    /**
     * 不含st字段发送协议数据包，在只有少数登录等协议上使用
     * 向游戏大厅后台服务传入发送协议请求
     *
     * @param protocolID  协议的Cmd类型号
     * @param encodeType  使用的编码方式
     * @param pbBuf       使用protbuffer序列化过的协议body
     * @param hostName    协议发送的路由（IP或者域名）
     * @param port        协议发送到的端口
     * @param UIN         协议发送的UIN字段
     * @param sequenceID  协议的序列号
     */
    public void sendProtocolMsgWithoutST(int protocolID, byte encodeType, byte[] pbBuf, String hostName, int port,
                                         long UIN, int sequenceID) {
        TvLog.log(TAG, "sendProtocolMsgWithoutST", true);
        // Same flow as sendProtocolMsg, but no st or key fields are passed to the service.
        if (mGameHallService != null) {
            try {
                mGameHallService.sendMessageWithoutST(protocolID, encodeType, pbBuf, hostName, port, UIN, sequenceID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindService(HallApplication.getApplication());
            TvLog.log(TAG, "sendProtocolMsgWithoutST mGameHallService == null", true);
        }
    }

    /**
     * 从游戏大厅后台服务移除协议回调
     *
     * @param listenerName 该回调的名称（唯一标识）
     * @param listener     IGameHallServiceMsgCallbackListener类回调
     * @return 处理成功返回0
     */
    public int unregisterBgServiceListener(int msgType, String listenerName, IGameHallServiceMsgCallbackListener listener) {
        String wrapperListenerName = getWrapperListenerName(listenerName);
        TvLog.log(TAG, "unregisterNetServiceListener listenerName = " + wrapperListenerName, true);
        if (mGameHallService != null) {
            try {
                mGameHallService.removeMsgCallbackListener(msgType, wrapperListenerName, listener);
                // The cache entry is removed by name and type; removeCacheListener does not
                // compare the listener argument.
                removeCacheListener((short) msgType, listenerName, listener);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            TvLog.log(TAG, "unregisterNetServiceListener mGameHallService == null", true);
            // Even without a connection the cached entry is dropped, so it will not be replayed on
            // the next connect, yet -1 is still returned.
            removeCacheListener((short) msgType, listenerName, listener);
        }
        return -1;
    }

    private String getWrapperListenerName(String orinListenerName) {
        // Before bindService has stored a context, every listener name maps to the same empty
        // string.
        return mContext != null ? mContext.getPackageName() + "/" + orinListenerName : "";
    }

    /**
     * 把一个观察者添加到观察者列表，当后台服务连接状态有变化的时候，观察者会收到相关回调
     *
     * @param listener 观察者
     */
    public void addListener(OnNetServiceStateChangedListener listener) {
        TvLog.log(TAG, "addListener l=" + listener, true);
        if (listener != null) {
            synchronized (mListenersLock) {
                // Duplicates are ignored, so each observer is stored once however many times it is
                // added.
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
            // An observer added while the connection is already up gets onServiceConnected at
            // once, outside the lock; this happens on every addListener call, including repeated
            // ones.
            if (mGameHallService != null) {
                listener.onServiceConnected();
            }
        }
    }

    /**
     * 把一个观察者从观察者列表里移除
     *
     * @param listener 观察者
     */
    public void removeListener(OnNetServiceStateChangedListener listener) {
        TvLog.log(TAG, "removeListener", true);
        if (listener != null) {
            synchronized (mListenersLock) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * 当后台服务断开连接的时候，所有加入观察者的回调会收到onServiceDisconnected回调
     */
    public void onServerDisconnected() {
        TvLog.log(TAG, "onServerDisconnected", true);
        synchronized (mListenersLock) {
            // Unlike onServerConnected, observers here are called while the lock is held.
            for (OnNetServiceStateChangedListener listener : mListeners) {
                listener.onServiceDisconnected();
            }
        }
    }

    /**
     * 当后台服务连接上的时候，所有加入观察者的回调会收到onServiceConnected回调
     */
    public void onServerConnected() {
        TvLog.log(TAG, "onServerConnected", true);
        // Cached registrations are replayed before observers hear of the connection, so an
        // observer finds them already restored.
        reRegisterCacheListener();
        List<OnNetServiceStateChangedListener> listeners;
        synchronized (mListenersLock) {
            // A copy is iterated so observers can add or remove themselves from their callbacks,
            // and other threads can change the list, while notifications run.
            listeners = new ArrayList<OnNetServiceStateChangedListener>(mListeners);
        }
        for (OnNetServiceStateChangedListener listener : listeners) {
            TvLog.log(TAG, "onServerConnected l=" + listener, true);
            listener.onServiceConnected();
        }
    }

    public boolean isServerConnected() {
        return mGameHallService != null;
    }

    // --------------------------------------------------------------断链重连后重新注册监听器------------------------------------------------------------
    public interface OnNetServiceStateChangedListener {
        /** 游戏后台服务连接成功 */
        void onServiceConnected();

        /** 游戏后台服务连接断开 */
        void onServiceDisconnected();
    }

    // 承接服务断链，保存所有回调注册（需要缓存的）
    private ConcurrentHashMap<Short, HashMap<String, IGameHallServiceMsgCallbackListenerHolder>> mMsgListenerTable = new ConcurrentHashMap<Short, HashMap<String, IGameHallServiceMsgCallbackListenerHolder>>();
    /**
     * Serializes all reads and changes of the cache's inner HashMaps, which are not thread-safe on
     * their own.
     */
    private Object                                                                               mMsgListenerTableLock = new Object();

    /**
     * With no remote reference it rebinds using the context stored by the last bindService.
     * Otherwise it assumes the service may have lost its registrations and replays the cache.
     */
    public void onHeartbeatLost() {
        if (mGameHallService == null) {
            TvLog.log(TAG, "onHeartbeatLost bindService", true);
            bindService(mContext);
        } else {
            TvLog.log(TAG, "onHeartbeatLost reRegisterCacheListener", true);
            reRegisterCacheListener();
        }
    }

    public void addCacheListener(short type, String listenername, IGameHallServiceMsgCallbackListener l) {
        TvLog.log(TAG, "addCacheListener:" + listenername + ",type:" + type, true);
        // Negative types and null listeners are not cached.
        if (type >= 0 && l != null) {
            synchronized (mMsgListenerTableLock) {
                synchronized (mMsgListenerTable) {
                    if (!mMsgListenerTable.containsKey(type)) {
                        HashMap<String, IGameHallServiceMsgCallbackListenerHolder> map = new HashMap<String, IGameHallServiceMsgCallbackListenerHolder>();
                        mMsgListenerTable.put(type, map);
                    }
                }
                // The inner map is read outside the mMsgListenerTable block but still under
                // mMsgListenerTableLock, which removeCacheListener and reRegisterCacheListener
                // also hold.
                HashMap<String, IGameHallServiceMsgCallbackListenerHolder> map = mMsgListenerTable.get(type);
                if (map != null) {
                    if (map.containsKey(listenername)) {
                        IGameHallServiceMsgCallbackListenerHolder holder = map.get(listenername);
                        TvLog.log(TAG, "addCacheListener: replace " + listenername
                                      + ",l=" + l + ",msgType=" + type + ",size=" + mMsgListenerTable.get(type).size(), true);
                        // A second registration under the same name replaces the held listener in
                        // place rather than adding an entry, so one name caches one listener per
                        // type.
                        holder.sListener = new SoftReference<IGameHallServiceMsgCallbackListener>(l);
                    } else {
                        IGameHallServiceMsgCallbackListenerHolder holder = new IGameHallServiceMsgCallbackListenerHolder();
                        holder.listenerName = listenername;
                        // A soft reference lets the listener be collected under memory pressure; a
                        // collected listener is then skipped during replay.
                        holder.sListener = new SoftReference<IGameHallServiceMsgCallbackListener>(l);
                        map.put(listenername, holder);
                        TvLog.log(TAG, "addCacheListener:" + listenername
                                      + ",l=" + l + ",msgType=" + type + ",size=" + mMsgListenerTable.get(type).size(), true);
                    }
                }
            }
        }
    }

    public void removeCacheListener(short type, String listenername, IGameHallServiceMsgCallbackListener l) {
        TvLog.log(TAG, "removeListener:" + listenername + " msgType:" + type, true);
        if (type >= 0) {
            synchronized (mMsgListenerTableLock) {
                HashMap<String, IGameHallServiceMsgCallbackListenerHolder> list = mMsgListenerTable.get(type);
                if (list != null) {
                    // The outer entry for the type stays even when this empties its map, so an
                    // empty map is still visited during replay.
                    list.remove(listenername);
                    TvLog.log(TAG, "removeListener:" + listenername + " msgType:" + type + "done!", true);
                } else {
                    TvLog.log(TAG, "list == null", true);
                }
            }
        } else {
            TvLog.log(TAG, "msgType < 0 || l == null", true);
        }
    }

    /** 重新注册所有缓存的监听器 */
    public void reRegisterCacheListener() {
        TvLog.log(TAG, "reRegisterCacheListener", true);

        synchronized (mMsgListenerTableLock) {
            // Counts message types only; a type whose map is empty still passes this check.
            if (mMsgListenerTable.size() == 0) {
                TvLog.log(TAG, "registerCacheListener no need", false);
                return;
            }

            try {
                Set<Short>                                                typeKeys = mMsgListenerTable.keySet();
                HashMap<String, IGameHallServiceMsgCallbackListenerHolder> list; // 某个type的所有listener

                for (Short type : typeKeys) {
                    list = mMsgListenerTable.get(type);
                    if (list != null) {
                        Collection<IGameHallServiceMsgCallbackListenerHolder> listeners = list.values();
                        IGameHallServiceMsgCallbackListener                   l         = null;
                        for (IGameHallServiceMsgCallbackListenerHolder iGameHallServiceMsgCallbackListenerHolder : listeners) {
                            l = iGameHallServiceMsgCallbackListenerHolder.sListener.get();
                            if (l != null) {
                                // Goes through the non-caching path, so replay does not modify the
                                // maps being iterated; if the service has dropped again meanwhile,
                                // it just returns -1.
                                registerBgServiceListenerNoCache(type, iGameHallServiceMsgCallbackListenerHolder.listenerName, l);
                            }

                        }
                    }
                }
            } catch (Throwable err) {
                // Any throwable ends the whole replay, so listeners after the failing one stay
                // unregistered until the next replay.
                TvLog.logErr(TAG, "reRegisterCacheListener err", true);
                err.printStackTrace();
            }
        }
    }
}
