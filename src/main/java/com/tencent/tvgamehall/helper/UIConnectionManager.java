/*
 * Process-wide singleton that tracks whether a controller is connected to the hall and tells
 * listeners when that changes. initConnectionState and getConnectionState query the background
 * service through generalInterface. The listener set up by registServiceListener receives type 30
 * state-change messages and updates the cached flag, controller OS, version code and connection
 * id. Flag changes are made under the class lock, and notifyConnectStateChange then calls the
 * listeners and may show a network toast.
 */
package com.tencent.tvgamehall.helper;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallActivityManager;

import java.util.HashSet;

import org.json.JSONException;

public class UIConnectionManager {

    public static final String TAG = "UIConnectionManager";

    /**
     * Version code of the connected controller, taken from the fourth state-change parameter.
     */
    private int versionCode;

    /**
     * Controller OS string; null until fetched or pushed, and cleared when the connection count
     * drops to zero.
     */
    private String mCnnOS = null;

    /**
     *手柄连接OS
     */

    public String getmCnnOS() {
        return mCnnOS;
    }

    public void setmCnnOS(String mCnnOS) {
        this.mCnnOS = mCnnOS;
    }

    public void initConnectionState() {
        TvLog.log(TAG, "initConnectionState", true);
        // Request 1 returns the connection count as text; a non-numeric reply throws
        // NumberFormatException, which is not caught here.
        String retString = BgServiceHelper.getInstance().generalInterface(1, null);
        if(retString != null){
            int count = Short.parseShort(retString);
            TvLog.log(TAG, "initConnectionState count:" + count, true);

            // Notifies even when the flag was already true, unlike the message path, which
            // notifies only on a change.
            if (count > 0) {
                synchronized (UIConnectionManager.class) {
                    isConnectionIn = true;
                    notifyConnectStateChange();
                }
                return;
            } else {
                TvLog.log(TAG, "initConnectionState count == 0", true);
            }
        } else {
            TvLog.log(TAG, "initConnectionState retString == null", true);
        }
        // A null or zero count clears the flag without notifying listeners.
        isConnectionIn = false;
    }

    public boolean getConnectionState() {
        // Logs the cached flag, but returns the result of a fresh service query and leaves the
        // cached flag as it is.
        TvLog.log(TAG, "getConnectionState:" + isConnectionIn, false);
        String retString = BgServiceHelper.getInstance().generalInterface(1, null);
        if(retString != null){
            int count = Short.parseShort(retString);
            TvLog.log(TAG, "getConnectionState count:" + count, true);

            if (count > 0) {
                return true;
            } else {
                TvLog.log(TAG, "getConnectionState count == 0", true);
            }
        } else {
            TvLog.log(TAG, "getConnectionState retString == null", true);
        }
        return false;
    }

    /**
     *
     * 版本号code
     *
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isIOSCntroller() {
        if( mCnnOS == null ) {
            // Request 22 returns the controller OS; a non-null reply is cached and reused, while a
            // null one is requested again on the next call.
            mCnnOS = BgServiceHelper.getInstance().generalInterface(22, null);
        }

        // Only the leading character is checked and the test is case-sensitive, so "ios" counts
        // and "IOS" does not.
        if( mCnnOS != null && mCnnOS.startsWith("i") ){
            TvLog.log(TAG, "isIphoneCntrollerOS", false);
            return true;
        }
        return false;
    }


    /**
     *手柄连接监听
     */
    public interface ConnectStateChangeListener {
        public void onChange(boolean isConnected);
    }


    private static volatile UIConnectionManager instance = null;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static UIConnectionManager getInstance() {
        if(instance==null){
            synchronized(UIConnectionManager.class){
                if(instance==null){
                    instance=new UIConnectionManager();
                }
            }
        }
        return instance;
    }

    private static volatile boolean isConnectionIn = false;
    public void registServiceListener(){
        // Subscribes to message type 30, keyed by this class's name.
        BgServiceHelper.getInstance().registerBgServiceListener(30, UIConnectionManager.class.getName(), mIGameHallServiceMsgCallbackListener);
    }

    IGameHallServiceMsgCallbackListener mIGameHallServiceMsgCallbackListener = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long systemtime) {
            TvLog.log(TAG, "onGetMsg msgType=" + msgType, false);
            switch (msgType) {
                case 30: {
                    StateChangeProtocol.RequestMsg request = null;
                    try {
                        // A malformed body leaves request null, so the message is ignored after
                        // its stack trace is printed.
                        request = StateChangeProtocol.RequestMsg.decode(encodeType, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (request != null && request.mSubject == 3

                            ) {
                        switch (request.mState) {
                            case 8:
                                // Subject 3 with state 8 records the sending connection as the
                                // current one.
                                mCnnId = connection;
                                break;

                            default:
                                break;
                        }
                    }else if(request != null && request.mSubject == 2
                            && 13 == request.mState){
                        TvLog.log(TAG, "StateChangeProtocol STATE_HALL_CONNECTION_STATE_CHANGE", true);

                        // Messages with fewer than four parameters are ignored.
                        if( request.mParams != null && request.mParams.length > 3) {
                            // params: 0 = isAdd, 1 = connection count, 2 = controller OS, 3 = version code
                            boolean isAdd = Boolean.valueOf(request.mParams[0]);
                            // Boolean.valueOf is true only for "true" in any letter case, so other
                            // text reads as removal; a non-numeric count or version throws
                            // NumberFormatException out of onGetMsg.
                            int count = Integer.valueOf(request.mParams[1]);

                            TvLog.log(TAG, "StateChangeProtocol STATE_HALL_CONNECTION_STATE_CHANGE isAdd:" + isAdd + " count:" + count, true);

                            // A positive count means a controller is still connected, so a removal
                            // that leaves a count of 1 keeps the flag true and only refreshes the
                            // OS and version.
                            if (count > 0) {
                                mCnnOS = request.mParams[2];
                                versionCode = Integer.valueOf(request.mParams[3]);
                                UIConnectionManager.this.setVersionCode(versionCode);
                                UIConnectionManager.this.setmCnnOS(mCnnOS);
                                TvLog.log(TAG, "StateChangeProtocol mCnnOS" + mCnnOS, true);
                                if (isAdd) {
                                    mCnnId = connection;
                                }
                                synchronized (UIConnectionManager.class) {
                                    // Listeners hear only a false-to-true transition here, not
                                    // every added controller.
                                    if (!isConnectionIn) {
                                        isConnectionIn = true;
                                        notifyConnectStateChange();
                                    }
                                }
                            } else {
                                // A zero count clears the OS, so isIOSCntroller queries the
                                // service again.
                                mCnnOS = null;
                                synchronized (UIConnectionManager.class) {
                                    if (isConnectionIn) {
                                        isConnectionIn = false;
                                        notifyConnectStateChange();
                                    }
                                }
                            }
                        }
                    }
                }
                // The type 30 case has no break and falls through to here, which does nothing.
                default:
                    break;
            }
        }
    };


    private int mCnnId = 0;
    public int getConnectionId(){
        TvLog.log(TAG, "UIConnectionManager mCnnId=" + mCnnId, true);
        return mCnnId;
    }


    /**
     * Guarded by its own monitor; add, remove and notify all lock it.
     */
    private HashSet<ConnectStateChangeListener> mOnStateChangeListenerList = new HashSet<ConnectStateChangeListener>();

    private UIConnectionManager() {
        TvLog.log(TAG, "UIConnectionManager", true);
    }

    public void addConnectStateChangeListener(ConnectStateChangeListener mChangeListener) {
        TvLog.log(TAG, "addConnectStateChangeListener mChangeListener=" + mChangeListener, true);
        synchronized (mOnStateChangeListenerList) {
            mOnStateChangeListenerList.add(mChangeListener);
        }
    }

    public void removeConnectStateChangeListener(ConnectStateChangeListener mChangeListener) {
        TvLog.log(TAG, "mOnStateChangeListenerList.remove(mChangeListener);", false);
        synchronized (mOnStateChangeListenerList) {
            mOnStateChangeListenerList.remove(mChangeListener);
        }
    }

    /**
     * Callers hold the class lock, so the class lock is taken before the set's lock. Listeners run
     * on the caller's thread while the set is iterated, so an onChange that adds or removes a
     * listener throws ConcurrentModificationException.
     */
    private void notifyConnectStateChange() {
        TvLog.log(TAG, "notifyConnectStateChange isConnectionIn=" + isConnectionIn, true);
        synchronized (mOnStateChangeListenerList) {
            TvLog.log(TAG, "notifyConnectStateChange mOnStateChangeListenerList=" + mOnStateChangeListenerList.size(), false);
            for (ConnectStateChangeListener mConnectStateChangeListener : mOnStateChangeListenerList) {
                mConnectStateChangeListener.onChange(isConnectionIn);
                TvLog.log(TAG, "notifyConnectStateChange mConnectStateChangeListener=" + mConnectStateChangeListener, false);
            }
        }
        // The toast is skipped while HallActivityManager reports that it is stopping.
        if(!HallActivityManager.getInstance().isStopping()){
            NetStateChangeToastHelper.getInstance().showToast();
        }
    }

}
