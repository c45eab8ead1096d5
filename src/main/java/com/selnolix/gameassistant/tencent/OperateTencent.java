/*
 * Sends Tencent-backend requests through an AIDL GameInterface. handleMsg wraps an int and a
 * string in a GameEvent and registers a callback that passes the GameResult fields on to an
 * IUinputClient. killProcess sends a package name with no reply.
 */
package com.selnolix.gameassistant.tencent;

import android.os.RemoteException;

import com.selnolix.gameassistant.aidl.GameCallBack;
import com.selnolix.gameassistant.aidl.GameEvent;
import com.selnolix.gameassistant.aidl.GameInterface;
import com.selnolix.gameassistant.aidl.GameResult;
import com.selnolix.gameassistant.constant.Method;

public class OperateTencent implements IUinputService {

    @Override
    public void handleMsg(GameInterface mGameInterface, int v, String c, final IUinputClient h) {
        // The caller's code goes in arg1 and its text in argString1, the same fields the reply is
        // read back from.
        GameEvent gameEvent = new GameEvent() ;
        gameEvent.arg1 = v ;
        gameEvent.argString1 = c ;
        try {
            mGameInterface.getCallBack(Method.TENCENT,
                Method.tencent.HANDMSG,
                0,
                gameEvent,
                new GameCallBack.Stub() {

                    @Override
                    public void getResult(GameResult result) throws RemoteException {
                        // A null client is allowed: the request is still sent, but the reply is
                        // dropped.
                        if( h != null){
                            h.handleMsg(result.arg1,result.argString1);
                        }
                    }


                });
        } catch (RemoteException e) {
            // On a RemoteException the error is only printed, so the client is never called.
            e.printStackTrace();
        }
    }


    public void killProcess(GameInterface mGameInterface, String pkName) {
        GameEvent gameEvent = new GameEvent() ;
        gameEvent.argString1 = pkName ;
        try {
            mGameInterface.get(Method.TENCENT, Method.tencent.KILLPROCESS, 0, gameEvent );
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
