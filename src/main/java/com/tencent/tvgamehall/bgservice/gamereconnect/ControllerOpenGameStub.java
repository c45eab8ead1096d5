/*
 * Listens for message type 40 and acts on decoded SetStateProtocol requests with target 1 and
 * state 1. For those, it launches the app whose package name is the request's first parameter.
 * initialize builds the callback and registers it with MsgCenter under this class's simple name;
 * nothing is handled until it is called.
 */
package com.tencent.tvgamehall.bgservice.gamereconnect;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.hall.HallApplication;

public class ControllerOpenGameStub {
    public static final String TAG = "ControllerOpenGameStub";

    public static void initialize() {
        TvLog.log(TAG, "initialize()", false);
        IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {
            @Override
            public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time) throws RemoteException {
                TvLog.log(TAG, "onGetMsg msgType = " + msgType, false);
                // Only type 40 is handled; other message types get just the log line.
                switch(msgType) {
                    case 40:
                        try {
                            SetStateProtocol.RequestMsg ssrequest =SetStateProtocol.RequestMsg.decode(encodeType, msg);
                            TvLog.log(TAG, "onGetMsg ssrequest = " + ssrequest, false);
                            if(ssrequest != null && ssrequest.mTarget == 1
                                    && ssrequest.mState == 1) {
                                String gamePackageName = ssrequest.mParams[0];
                                TvLog.log(TAG, "SetStateProtocol.RequestMsg.STATE_OPEN gamePackageName = " + gamePackageName, false);
                                // A null or empty package name skips the launch.
                                if(!TextUtils.isEmpty(gamePackageName)) {
                                    Intent intent = HallApplication.getApplication().getPackageManager().getLaunchIntentForPackage(gamePackageName);
                                    // NEW_TASK is required because the activity is started from
                                    // the application context, not from an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    HallApplication.getApplication().startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from decoding or launching is caught and printed here,
                            // so none propagates out of onGetMsg.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        MsgCenter.getInstance().addListener((short) 40,
                ControllerOpenGameStub.class.getSimpleName(), mGameHallServiceMsgCallbackListenerStub);
    }
}
