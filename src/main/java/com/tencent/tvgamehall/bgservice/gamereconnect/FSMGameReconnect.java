/*
 * Drives the steps that reconnect a running game to a phone controller. It confirms a connection
 * and a foreground game, asks the phone to check and update the game's controller, starts the
 * controller, then relaunches the game. The steps form a byte-coded state machine on its own
 * HandlerThread; each action sets the next state and calls runStep. The exception is
 * CONTROLLER_UPDATING, which waits for a type-30 reply that re-enters through event. Reaching END
 * posts destroy, which unregisters any pending callback, stops the thread and clears the singleton
 * so the next getInstance starts afresh.
 */
package com.tencent.tvgamehall.bgservice.gamereconnect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.DataInfoBgManager;
import com.tencent.tvgamehall.bgservice.GameHomebackStateRecorder;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.ControllorUpdateManager;

import org.json.JSONException;

//------------------------------------------------------------------------------
/*
 * FSM状态机处理游戏重连手机控制器的交互
 */
public class FSMGameReconnect {

    public static final String TAG = FSMGameReconnect.class.getSimpleName();

    /**
     * The states are consecutive values, which event relies on when it advances by adding one.
     */
    private static final byte FSM_STATE_CONNECT = 0x00;                 //等待连接
    private static final byte FSM_STATE_CHECK_GAME = 0x01;              //检测游戏和控制器
    private static final byte FSM_STATE_CONTROLLER_UPDATING = 0x02;     //游戏控制器更新中
    private static final byte FSM_STATE_CONTROLLER_UPDATED = 0x03;      //游戏控制器已经更新完毕
    private static final byte FSM_STATE_OPEN_CONTROLLER = 0x04;         //启动游戏控制器
    private static final byte FSM_STATE_END = 0x05;                     //结束

    /**
     * Starts at END, so a machine that was never started is idle; start moves it to CONNECT.
     */
    private byte mCurState = FSM_STATE_END;

    private static volatile FSMGameReconnect instance = null;

    /**
     * AppInfo of the foreground game chosen in CONNECT. Later steps read it, and it is cleared
     * once the game is launched.
     */
    private AppInfo mAppInfo = null;

    /**
     * Each instance owns this thread; destroy quits it, and the next instance creates a new one.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;

    /**
     * Reply listener registered by checkGameControler; non-null means a controller update reply is
     * still awaited.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = null;

    public static FSMGameReconnect getInstance() {
        if (instance == null) {
            synchronized (FSMGameReconnect.class) {
                if (instance == null) {
                    instance = new FSMGameReconnect();
                }
            }
        }
        return instance;
    }

    /**
     * The handler is bound to the new thread's looper, so every posted step and callback body runs
     * on that one thread, in order.
     */
    private FSMGameReconnect() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void start() {
        TvLog.log(TAG, "start", false);
        mCurState = FSM_STATE_CONNECT;

        // The first step is posted rather than run directly, so the whole machine runs on the
        // handler thread instead of the caller's.
        mHandler.post(new Runnable() {
            public void run() {
                runStep();
            }
        });
    }

    /******************************************************************************************
     * 状态机中每个步骤完成后，外部调用event来推动状态机的运转。
     ******************************************************************************************/
    private void event(byte event) {
        // mCurState is promoted to int before one is added. From CONTROLLER_UPDATING (2), only
        // event CONTROLLER_UPDATED (3) advances; a stale or repeated event is ignored.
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

        TvLog.log(TAG, "mCurState:" + mCurState, false);

        switch (mCurState) {
            case FSM_STATE_CONNECT:
                action_CONNECT();
                break;
            case FSM_STATE_CHECK_GAME:
                action_CHECK_GAME();
                break;
            case FSM_STATE_CONTROLLER_UPDATING:
                action_CONTROLLER_UPDATING();
                break;
            case FSM_STATE_CONTROLLER_UPDATED:
                action_CONTROLLER_UPDATED();
                break;
            case FSM_STATE_OPEN_CONTROLLER:
                action_OPEN_CONTROLLER();
                break;
            case FSM_STATE_END:
                action_END();
                break;

            default:
                break;
        }
    }

    /**
     * Only sets the state; the caller decides whether to run it now or wait for an event.
     */
    private void toStep(byte state) {
        mCurState = state;
    }

    /******************************************************************************************
     * 状态机各步骤的具体实现（如下)
     ******************************************************************************************/
    private void action_CONNECT() {
        TvLog.log(TAG, "action_CONNECT", false);
        // With no valid connection there is no phone to talk to, so the machine ends.
        if(ConnectionManager.getInstance().getValidConnectionCount() > 0 ) {
            // The last binder is preferred; the last uinput game is the fallback when none is
            // recorded.
            String binder = GameHomebackStateRecorder.getLastBinder();
            if(binder == null) {
                binder = GameHomebackStateRecorder.getLastUinputGame();
            }

            TvLog.log(TAG, "game:"+binder, true);

            if(binder != null && Util.isRunningForeground(HallApplication.getApplication(), binder) == true) {
                // The lookup may return null, in which case CHECK_GAME ends the machine.
                mAppInfo = DataInfoBgManager.getInstance().getAppInfo(binder);

                TvLog.log(TAG, "getAppByPackageName:" + mAppInfo, false);

                toStep(FSM_STATE_CHECK_GAME);
            }
            else {
                TvLog.logErr(TAG, "binder == null or not RunningForeground", true);
                toStep(FSM_STATE_END);
            }
        }
        else {
            TvLog.logErr(TAG, "action_CONNECTED == null", true);
            toStep(FSM_STATE_END);
        }
        // Runs whichever state was just chosen, CHECK_GAME or END, on the same thread.
        runStep();
    }

    private void action_CHECK_GAME() {
        TvLog.log(TAG, "action_CHECK_GAME", false);

        // The controller step applies only to phone-action games that are not masquerading, or to
        // handle-action games with addin type 1. Every other case ends here.
        if(mAppInfo != null
                && ((mAppInfo.isPhoneAction() && !mAppInfo.isMasqueradingPhoneAction())
                    || (mAppInfo.isHandleAction() && mAppInfo.isAddinType((short) 1)))) {
            checkGameControler();

            // No runStep here: the machine rests in CONTROLLER_UPDATING until the reply listener
            // calls event.
            toStep(FSM_STATE_CONTROLLER_UPDATING);
        }
        else {
            toStep(FSM_STATE_END);
            runStep();
        }
    }

    /**
     * Does nothing but log; leaving this state happens only through the reply handled in
     * checkGameControler.
     */
    private void action_CONTROLLER_UPDATING() {
        TvLog.logErr(TAG, "action_CONTROLLER_UPDATING", true);
    }

    private void action_CONTROLLER_UPDATED() {
        TvLog.log(TAG, "action_CONTROLLER_UPDATED", true);

        // The controller is started before the game is relaunched in OPEN_CONTROLLER.
        startGameControler();

        toStep(FSM_STATE_OPEN_CONTROLLER);
        runStep();
    }

    private void action_OPEN_CONTROLLER() {
        TvLog.log(TAG, "action_OPEN_CONTROLLER", true);

        startGame();

        toStep(FSM_STATE_END);
        runStep();
    }

    private void action_END() {
        TvLog.log(TAG, "action_END", true);

        if(mHandler != null) {
            // destroy is posted rather than called, so the current step unwinds first and the
            // thread quits only after runStep returns.
            mHandler.post(new Runnable() {
                public void run() {
                    destroy();
                }
            });
        }
    }

    /******************************************************************************************
     * 销毁FSM状态机
     ******************************************************************************************/
    private void destroy() {
        // Removes the reply listener if the machine ended before a reply arrived, using the same
        // type and key it was added with.
        if(mGameHallServiceMsgCallbackListenerStub != null) {
            MsgCenter.getInstance().removeListener(
                    (short) 30,
                    ControllorUpdateManager.class.getSimpleName(),
                    mGameHallServiceMsgCallbackListenerStub);
            mGameHallServiceMsgCallbackListenerStub = null;
        }

        // With mHandler null, a reply that arrives later finds no handler and posts nothing.
        mHandler = null;
        // Clearing the singleton lets the next getInstance build a new machine with a new thread.
        instance = null;
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    /******************************************************************************************
     * 检测游戏和控制器的具体实现(共了能检测是否需要更新)，然后更新控制器到手机
     ******************************************************************************************/
    private void checkGameControler() {
        TvLog.log(TAG, "checkGameControler", true);
        // The listener only decodes the message and hands the state change to the handler thread,
        // so all machine state changes happen on one thread.
        mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {
            public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time) throws RemoteException {
                if (msgType == 30) {
                    StateChangeProtocol.RequestMsg msgRequest = null;
                    try {
                        msgRequest = StateChangeProtocol.RequestMsg.decode(encodeType, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only StateChangeProtocol messages with subject 4 are treated as answers;
                    // others are ignored.
                    if (msgRequest != null && msgRequest.mSubject == 4) {
                        final int state = msgRequest.mState;
                        if(mHandler != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // Checking and clearing the listener first makes the reply
                                    // one-shot. A second reply, or one arriving after destroy,
                                    // finds it null and does nothing.
                                    if (mGameHallServiceMsgCallbackListenerStub != null) {
                                        MsgCenter.getInstance().removeListener(
                                                (short) 30,
                                                ControllorUpdateManager.class.getSimpleName(),
                                                mGameHallServiceMsgCallbackListenerStub);
                                        mGameHallServiceMsgCallbackListenerStub = null;

                                        // State 6 advances to CONTROLLER_UPDATED; any other state
                                        // is logged as an update error and ends the machine.
                                        if (state == 6) {
                                            event(FSM_STATE_CONTROLLER_UPDATED);
                                        }
                                        else {
                                            TvLog.logErr(TAG, "game controller update err", true);
                                            event(FSM_STATE_END);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };

        // Registered before the request is sent, so the reply cannot arrive unheard.
        MsgCenter.getInstance().addListener(
                (short) 30,
                ControllorUpdateManager.class.getSimpleName(),
                mGameHallServiceMsgCallbackListenerStub);

        try {
            byte encodetype = 0;
            String pkg = mAppInfo.getPackageName();
            int version = mAppInfo.getControllerVersionCode();
            String cVersion = Integer.toString(version);

            // Addin type 2 replaces the game package with a fixed package string in the request.
            if(mAppInfo.isAddinType((short) 2)) {
                pkg = "com.tencent.uinput";
            }

            String[] params;
            byte[] respmsg;
            // Control type 1 sends five parameters: "1", the controller package (overriding the
            // choice above), the version, the resource URL and the SO URL.
            if(mAppInfo.isControlType((short) 1)) {
                String cType = Integer.toString(1);
                pkg = mAppInfo.getControllerPackageName();
                params = new String[] {
                        cType,
                        pkg,
                        cVersion,
                        mAppInfo.getControllerResourceUrl(),
                        mAppInfo.getControllerSOUrl()
                };

            } else {
                // Otherwise four parameters are sent: "0", the game or fixed package, the version
                // and the controller URL.
                String cType = Integer.toString(0);
                params = new String[] {
                        cType,
                        pkg,
                        cVersion,
                        mAppInfo.getControllerUrl(),
                };
            }

            // Encoded with target 4 and state 6, then sent as message type 40 on the current
            // connection with sequence 0.
            respmsg = SetStateProtocol.RequestMsg.encode(encodetype,
                    4,
                    (short) 6,
                    params);

            MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(),
                    (short) 40,
                    encodetype,
                    respmsg,
                    0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /******************************************************************************************
     * 更新手机控制器完成后，启动控制器SDK
     ******************************************************************************************/
    private void startGameControler() {
        TvLog.log(TAG, "startGameControler", true);

        byte encodeType = 0;
        byte[] msg = null;
        String pkg = mAppInfo.getPackageName();
        String cType;
        // As in the update request, addin type 2 swaps in the fixed package string. Here, however,
        // control type 1 does not replace it with the controller package.
        if(mAppInfo.isAddinType((short) 2)) {
            pkg = "com.tencent.uinput";
        }

        if(mAppInfo.isControlType((short) 1)) {
            cType = Integer.toString(1);
        }
        else {
            cType = Integer.toString(0);
        }

        // The controller type is narrowed to a byte and the addin type to a short before both are
        // written as decimal strings.
        int controllerType = mAppInfo.getControllerType().byteValue();
        String[] params = new String[] {
                cType,
                pkg,
                mAppInfo.getAppName(),
                Integer.toString(controllerType),
                Integer.toString(mAppInfo.getAddinType().shortValue())
        };
        try {
            // Encoded with target 4 and state 1, then sent as message type 40, like the update
            // request.
            msg = SetStateProtocol.RequestMsg.encode(encodeType,
                    4,
                    (short) 1,
                    params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(),
                (short) 40,
                encodeType,
                msg,
                0);
    }

    /******************************************************************************************
     * 启动游戏
     ******************************************************************************************/
    private void startGame() {
        TvLog.log(TAG, "startGame", true);

        Intent intent = HallApplication.getApplication().getPackageManager().getLaunchIntentForPackage(mAppInfo.getPackageName());

        //判断是否是QQ/WX授权游戏启动
        Bundle extras = new Bundle();
        // The account type is set to ACCOUNT_NONE here, so the switch stores gameType 0 and no
        // platformId.
        Constant.AccountType accountType = Constant.AccountType.ACCOUNT_NONE;
        TvLog.log(TAG, "startGame: AccountType=" + accountType, false);
        switch (accountType) {
            case ACCOUNT_NONE:
                extras.putInt("gameType", 0);
                break;
            case ACCOUNT_QQ:
                TvLog.log(TAG, "startGame: set qqAuth params", false);
                extras.putString("platformId", "qq_m");
                extras.putInt("gameType", 0);
                break;
            case ACCOUNT_WX:
                extras.putInt("gameType", 1);
                break;
        }

        // tvGameId and the touch-point flag come from AppInfo; finishCheckAndStartGame is set to
        // true on this path.
        extras.putInt("tvGameId", mAppInfo.getTvGameId());// 游戏id
        extras.putBoolean("isDrawTouchPoint", mAppInfo.getIsDrawTouchPoint());
        extras.putBoolean("finishCheckAndStartGame", true);
        intent.putExtras(extras);

        // NEW_TASK is needed because the launch uses the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HallApplication.getApplication().startActivity(intent);

        // Cleared after the launch; the machine moves to END right after.
        mAppInfo = null;
    }
}
