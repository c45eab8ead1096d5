package com.tencent.common.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A game in another process: its calls and the service's callbacks go through the Proxies and are
 * unparcelled by the Stubs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameHallServiceBinderTest {
    /** A binder that is not the stub itself, as a binder from another process looks. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void callsAndCallbacksCrossTheBinder() throws RemoteException {
        final List<Object> got = new ArrayList<Object>();
        IGameHallService.Stub service = new IGameHallService.Stub() {
            IGameHallServiceMsgCallbackListener mListener;

            public void registerMsgCallbackListener(int msgType, String name, IGameHallServiceMsgCallbackListener l) {
                mListener = l;
                got.add(msgType + name);
            }

            public void removeMsgCallbackListener(int msgType, String name, IGameHallServiceMsgCallbackListener l) {
                got.add("removed " + name);
            }

            public void sendMessageWithoutST(int id, byte enc, byte[] msg, String address, int port, long uin, int seq) {
                got.add(id + address + port + uin + seq);
            }

            public void sendMessage(int id, byte enc, byte[] msg, String address, int port, String st, String key,
                    long uin, int seq) {
                got.add(id + address + port + st + key + uin + seq);
            }

            public void responseMessage(int cnn, int msgType, byte enc, byte[] msg) throws RemoteException {
                mListener.onGetMsg(cnn, msgType, enc, msg, 9, 123456789L);
            }

            public String generalInterface(int type, String data) {
                return type + ":" + data;
            }
        };
        IGameHallServiceMsgCallbackListener.Stub listener = new IGameHallServiceMsgCallbackListener.Stub() {
            public void onGetMsg(int cnn, int msgType, byte enc, byte[] msg, int seq, long time) {
                got.add(cnn + "/" + msgType + "/" + enc + "/" + seq + "/" + time);
                got.add(msg);
            }
        };

        IGameHallService client = IGameHallService.Stub.asInterface(remote(service));
        client.registerMsgCallbackListener(30, "game", IGameHallServiceMsgCallbackListener.Stub.asInterface(remote(listener)));
        client.responseMessage(-1, 30, (byte) 1, new byte[] { 4, 5 });
        client.sendMessageWithoutST(7, (byte) 0, new byte[0], "/10.0.0.2", 8000, 42L, 3);
        client.sendMessage(8, (byte) 1, new byte[0], "/10.0.0.2", 8000, "st", "key", 42L, 4);
        client.removeMsgCallbackListener(30, "game", null);

        assertEquals("4:mUin", client.generalInterface(4, "mUin"));
        assertEquals("30game", got.get(0));
        assertEquals("-1/30/1/9/123456789", got.get(1));
        assertArrayEquals(new byte[] { 4, 5 }, (byte[]) got.get(2));
        assertEquals("7/10.0.0.28000423", got.get(3));
        assertEquals("8/10.0.0.28000stkey424", got.get(4));
        assertEquals("removed game", got.get(5));
    }
}
