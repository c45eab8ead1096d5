package com.tencent.ugame;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.ugame.uinpututil.KeyAdapter;
import com.tencent.ugame.uinpututil.U;

/**
 * Control of a uinput game by the phone: while prepared, the phone's messages arrive through
 * UMsgManager and go to the uinput service as pointer and key input.
 */
public class UCtrlManager {
    private final static String TAG = UCtrlManager.class.getSimpleName();

    /** Screen size in pixels; the phone sends pointer positions from 0 to 1. */
    private static int screenW = 0;
    private static int screenH = 0;

    public static void prepare(Context ctx) {
        U.log(TAG, "prepare");
        UMsgManager.prepare();
    }

    /** The phone's touch pad drives the pointer over the whole screen. */
    public static void prepareToMouseMode(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        U.log(TAG, "prepareToMouseMode " + screenW + "x" + screenH);
        prepare(ctx);
    }

    public static void release() {
        U.log(TAG, "release");
        UMsgManager.release();
    }

    /**
     * Target 2 is the TV side: state 8 is the phone's Back, state 2 stops the game.
     */
    static void onGetSetStateEvent(SetStateProtocol.RequestMsg msg) {
        U.log(TAG, "onGetSetStateEvent target:" + msg.mTarget + " state:" + msg.mState);
        if (msg.mTarget != 2) {
            return;
        }
        if (msg.mState == 8) {
            onKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            onKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        } else if (msg.mState == 2) {
            UGameCenter.endGame();
        }
    }

    static void onGetMotionEvent(MotionEventProtocol.RequestMsg msg) {
        if (msg.mPointerCoords.length > 0) {
            UinputSupportAdaptor.get().input(msg.mAction, (int) (msg.mPointerCoords[0].x * screenW),
                    (int) (msg.mPointerCoords[0].y * screenH));
        }
    }

    static void onGetKeyEvent(KeyEventProtocol.RequestMsg msg) {
        onKey(msg.mAction, msg.mCode);
    }

    static void onGetStateEvent(StateChangeProtocol.RequestMsg msg) {
        U.log(TAG, "onGetStateEvent subject:" + msg.mSubject + " state:" + msg.mState);
    }

    private static void onKey(int action, int code) {
        UinputSupportAdaptor.get().input(action, KeyAdapter.android2linux(code));
        KeyPressedRecorder.onGetKey(action, code);
    }
}
