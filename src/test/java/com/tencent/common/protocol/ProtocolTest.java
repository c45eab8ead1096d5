package com.tencent.common.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each message as the phone and the background service exchange it, once plain (0) and once Tea
 * encrypted (1). The phone side writes and reads the frames through DefaultMsgProtocol directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest {
    private static final byte[] ENCODE_TYPES = { DefaultMsgProtocol.NO_ENCRYPT, DefaultMsgProtocol.ENCRYPT };

    private static byte[] phoneSends(byte enc, String json) {
        return DefaultMsgProtocol.encodeMsg(enc, json, null);
    }

    private static JSONObject phoneReads(byte enc, byte[] frame) throws JSONException {
        return new JSONObject(DefaultMsgProtocol.decodeMsg(enc, frame).mJsonMsg);
    }

    @Test
    public void stateChangeAndSetStateCarryTheirParams() throws JSONException {
        for (byte enc : ENCODE_TYPES) {
            byte[] frame = StateChangeProtocol.RequestMsg.encode(enc, 2, (short) 21,
                    new String[] { "login", "1", null });
            StateChangeProtocol.RequestMsg change = StateChangeProtocol.RequestMsg.decode(enc, frame);
            assertEquals(2, change.mSubject);
            assertEquals(21, change.mState);
            assertArrayEquals(new String[] { "login", "1", null }, change.mParams);
            assertNull(StateChangeProtocol.RequestMsg.decode(enc,
                    StateChangeProtocol.RequestMsg.encode(enc, 2, (short) 4, null)).mParams);

            SetStateProtocol.RequestMsg set = SetStateProtocol.RequestMsg.decode(enc,
                    phoneSends(enc, "{\"target\":2,\"state\":7,\"params\":[\"0\",\"9\"]}"));
            assertEquals(2, set.mTarget);
            assertEquals(7, set.mState);
            assertArrayEquals(new String[] { "0", "9" }, set.mParams);
            JSONObject toPhone = phoneReads(enc, SetStateProtocol.RequestMsg.encode(enc, 1, (short) 2,
                    new String[] { "noStartHall" }));
            assertEquals(1, toPhone.getInt("target"));
            assertEquals("noStartHall", toPhone.getJSONArray("params").getString(0));
        }
    }

    @Test
    public void queryStateIsAnsweredWithSubjectStateAndParams() throws JSONException {
        for (byte enc : ENCODE_TYPES) {
            QueryStateProtocol.RequestMsg query = QueryStateProtocol.RequestMsg.decode(enc,
                    phoneSends(enc, "{\"target\":2,\"state\":2,\"params\":[\"2004264\",\"1001\"]}"));
            assertEquals(2, query.mTarget);
            assertEquals(2, query.mState);
            assertEquals("1001", query.mParams[1]);

            byte[] answer = QueryStateProtocol.ResponseMsg.encode(enc, (short) 0, "ok", 2, (short) 1,
                    new String[] { "3" });
            JSONObject json = phoneReads(enc, answer);
            assertEquals(2, json.getInt("subject"));
            assertEquals(1, json.getInt("state"));
            assertEquals("3", json.getJSONArray("params").getString(0));
            assertEquals("ok", DefaultResponseMsgProtocol.decode(enc, answer).mMsg);
        }
    }

    @Test
    public void preConnectionAndHandshakeAnswersCarryCodeAndMessage() throws JSONException {
        for (byte enc : ENCODE_TYPES) {
            assertEquals(2004264, PreConnectionProtocol.RequestMsg.decode(enc,
                    phoneSends(enc, "{\"versionCode\":2004264}")).mVersionCode);
            DefaultResponseMsgProtocol device = DefaultResponseMsgProtocol.decode(enc,
                    PreConnectionProtocol.ResponseMsg.encode(enc, (short) 0, "Brand$Model"));
            assertEquals(0, device.mCode);
            assertEquals("Brand$Model", device.mMsg);

            DefaultResponseMsgProtocol handshake = HandshakeProtocol.ResponseMsg.decode(enc,
                    HandshakeProtocol.ResponseMsg.encode(enc, HandshakeProtocol.ErrCode.TYPE_TIMEOUT_ERR, "timeout err"));
            assertEquals(HandshakeProtocol.ErrCode.TYPE_TIMEOUT_ERR, handshake.mCode);
        }
    }

    @Test
    public void loginAndOpenLoginAnswersFromThePhone() throws JSONException {
        for (byte enc : ENCODE_TYPES) {
            LoginProtocol.ResponseMsg login = LoginProtocol.ResponseMsg.decode(enc,
                    phoneSends(enc, "{\"code\":0,\"msg\":\"ok\",\"userCanceled\":true}"));
            assertTrue(login.mUserCanceled);
            assertEquals(0, login.mCode);

            JSONObject request = phoneReads(enc, OpenLoginProtocol.RequestMsg.encode(enc, 1101, true));
            assertEquals(1101, request.getInt("appId"));
            assertTrue(request.getBoolean("useTokenCache"));
            OpenLoginProtocol.ResponseMsg open = OpenLoginProtocol.ResponseMsg.decode_2(enc, phoneSends(enc,
                    "{\"code\":0,\"msg\":\"\",\"appId\":1101,\"openId\":\"O\",\"accessToken\":\"A\",\"payToken\":\"P\"}"));
            assertEquals(1101, open.mAppId);
            assertEquals("O", open.mOpenId);
            assertEquals("A", open.mAccessToken);
            assertEquals("P", open.mPayToken);
            assertFalse(open.mUserCanceled);
        }
    }

    @Test
    public void motionEventAndShareAnswerFromThePhone() throws JSONException {
        for (byte enc : ENCODE_TYPES) {
            MotionEventProtocol.RequestMsg motion = MotionEventProtocol.RequestMsg.decode(enc, phoneSends(enc,
                    "{\"action\":2,\"sensitivity\":150,\"lastDelayTime\":12,"
                            + "\"pointers\":[{\"x\":0.25,\"y\":0.5},{\"x\":1,\"y\":0}]}"));
            assertEquals(2, motion.mAction);
            assertEquals(150, motion.mMouseSensitivity);
            assertEquals(12, motion.mLastDelayTime);
            assertEquals(2, motion.mPointerCoords.length);
            assertEquals(0.25f, motion.mPointerCoords[0].x, 0f);
            assertEquals(0.5f, motion.mPointerCoords[0].y, 0f);

            assertEquals(1, ShareProtocol.ResponseMsg.decode(enc, phoneSends(enc, "{\"code\":1,\"msg\":\"\"}")).mCode);
        }
    }

    @Test
    public void encryptedFramesHideTheJsonAndRejectForeignBytes() throws JSONException {
        byte[] frame = StateChangeProtocol.RequestMsg.encode(DefaultMsgProtocol.ENCRYPT, 3, (short) 10, null);
        assertFalse(new String(frame, java.nio.charset.StandardCharsets.ISO_8859_1).contains("subject"));
        try {
            StateChangeProtocol.RequestMsg.decode(DefaultMsgProtocol.ENCRYPT,
                    StateChangeProtocol.RequestMsg.encode(DefaultMsgProtocol.NO_ENCRYPT, 3, (short) 10, null));
            fail("a plain frame must not decrypt");
        } catch (JSONException expected) {
        }
    }
}
