package com.tencent.tvgamehall.bgservice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.common.protocol.DefaultResponseMsgProtocol;
import com.tencent.common.protocol.HandshakeProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.tvgamehall.HostSupport;
import com.tencent.tvgamehall.PhoneClient;
import com.tencent.tvgamehall.bgservice.heartbeat.FSMHeartbeatManager;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The phone controller's connection to HallBackgroudService, as the phone app makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostSupport.HostApplication.class)
public class PhoneConnectionTest {
    private final List<Boolean> mUiStates = new CopyOnWriteArrayList<>();
    private final UIConnectionManager.ConnectStateChangeListener mUiListener = mUiStates::add;
    private int mPort;

    @Before
    public void setUp() throws Exception {
        assertTrue(HostSupport.waitFor(() -> BgServiceHelper.getInstance().isServerConnected(), 5000));
        PhoneClient.awaitNoPhone();
        UIConnectionManager.getInstance().addConnectStateChangeListener(mUiListener);
        mPort = Integer.parseInt(BgServiceHelper.getInstance().generalInterface(0, null));
    }

    @After
    public void tearDown() {
        UIConnectionManager.getInstance().removeConnectStateChangeListener(mUiListener);
    }

    /** The hall's signature as a phone knows it: the MD5 of its signing certificate. */
    private static String hallSignature() throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(HostSupport.CERTIFICATE)));
    }

    @Test
    public void handshakeAcceptedCommandObeyedDroppedAfterSilence() throws Exception {
        try (PhoneClient phone = new PhoneClient(mPort)) {
            phone.preConnect(2004264);
            PhoneClient.Frame pre = phone.expect(1, 3000);
            DefaultResponseMsgProtocol preAnswer = DefaultResponseMsgProtocol.decode(pre.encodeType, pre.payload);
            assertEquals(0, preAnswer.mCode);
            assertEquals(Build.MANUFACTURER + "$" + Build.MODEL, preAnswer.mMsg);

            phone.handshake(hallSignature(), "phone-1", "iOS 9");
            PhoneClient.Frame answer = phone.expect(11, 3000);
            assertEquals(0, DefaultResponseMsgProtocol.decode(answer.encodeType, answer.payload).mCode);
            PhoneClient.Frame tv = phone.expect(10, 3000);
            HandshakeProtocol.RequestMsg tvHandshake = HandshakeProtocol.RequestMsg.decode(tv.encodeType, tv.payload);
            assertEquals(HallApplication.getApplication().getPackageName(), tvHandshake.mPackageName);
            assertEquals(hallSignature(), tvHandshake.mSignature);

            phone.answerHandshake((short) 0);
            assertTrue("the UI is told", HostSupport.waitFor(() -> mUiStates.contains(true), 3000));
            assertTrue(UIConnectionManager.getInstance().getConnectionState());
            assertEquals("iOS 9", BgServiceHelper.getInstance().generalInterface(22, null));

            phone.send(40, (byte) 0, SetStateProtocol.RequestMsg.encode((byte) 0, 2, (short) 7, new String[] {"0", "5"}));
            AudioManager audio = (AudioManager) HallApplication.getApplication().getSystemService(Context.AUDIO_SERVICE);
            assertTrue("volume set", HostSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 5, 3000));

            // Beats go over UDP, are answered with 21 and keep the TCP connection's heartbeat alive.
            int connection = UIConnectionManager.getInstance().getConnectionId();
            long before = System.currentTimeMillis();
            Thread.sleep(50);
            assertEquals(21, phone.beat(tvHandshake.mUdpPort, 1));
            assertNotNull(FSMHeartbeatManager.getInstance().getFSM(connection));
            assertTrue(HostSupport.waitFor(() -> FSMHeartbeatManager.getInstance().getFSM(connection).getTime() > before, 2000));

            // Then silence: after six missed beats (about 12 s) the TV drops the phone and tells the UI.
            assertTrue("dropped", HostSupport.waitFor(() -> mUiStates.contains(false), 20000));
            assertTrue(phone.closedByTv(2000));
            assertFalse(UIConnectionManager.getInstance().getConnectionState());
        }
    }

    @Test
    public void handshakeWithWrongSignatureRefused() throws Exception {
        try (PhoneClient phone = new PhoneClient(mPort)) {
            phone.handshake("0123456789abcdef0123456789abcdef", "phone-2", "android 14");
            PhoneClient.Frame answer = phone.expect(11, 3000);
            assertEquals(3, DefaultResponseMsgProtocol.decode(answer.encodeType, answer.payload).mCode);
            assertTrue(phone.closedByTv(3000));
            assertFalse(UIConnectionManager.getInstance().getConnectionState());
            assertFalse(mUiStates.contains(true));
        }
    }
}
