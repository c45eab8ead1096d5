/*
 * Shows a two-button confirmation dialog as its own activity and reports the choice to a listener
 * the caller supplies. The static show and hide methods launch it with intents. They use the
 * static isShow flag to skip repeat calls, and show hands the listener over through a static field
 * because an intent cannot carry it. While resumed, the dialog takes virtual pointer moves and
 * clicks from MouseFocusManager and hit-tests them against the two buttons to move focus or click.
 * It also closes itself when the background service sends a matching set-state message, and
 * onDestroy resets the shared static state so the next show call can run.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import org.json.JSONException;

public class UpdataGameDialogActivity extends ActivityBase implements MouseFocusManager.MouseFocusStateChangedListener {

    public final static String SHOW_ACTION = "show.UpdataGameDialogActivity";
    public final static String HODE_ACTION = "hide.UpdataGameDialogActivity";

    public final static String TAG = UpdataGameDialogActivity.class.getSimpleName();

    /**
     * Set true by show before the launch and false by hide, onNewIntent and onDestroy; while it is
     * true, further show calls do nothing.
     */
    public static boolean isShow = false;
    /**
     * Static so that show can pass the listener to the new instance; it stays set until onDestroy
     * clears it, so only one listener is held at a time.
     */
    public static OnDialogClickListener mOnClickListener = null;

    public final static String EXTRA_TITLE = "EXTRA_TITLE";
    public final static String EXTRA_MSG = "EXTRA_MSG";

    private TextView mTitleText = null;
    private TextView mMsgText = null;
    private LinearLayout mContentLayout = null;
    private Button mCancelBtn = null;
    private Button mConfirmBtn = null;

    /**
     * 显示弹窗
     * @param context Context
     * @param title 标题
     * @param msg 描述
     * @param listener OnDialogClickListener
     */
    public static void show(Context context, String title, String msg, OnDialogClickListener listener) {
        if (isShow == false) {
            isShow = true;
            Intent i = new Intent();
            i.setAction(SHOW_ACTION);
            i.putExtra(EXTRA_TITLE, title);
            i.putExtra(EXTRA_MSG, msg);

            i.setClass(context, UpdataGameDialogActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Stored before the launch; onCreate reads it for the button labels and the click
            // handlers call it.
            mOnClickListener = listener;
            ((Activity) context).startActivity(i);
        }
    }

    /**
     * 隐藏弹窗
     *
     * @param context
     */
    public static void hide(Context context) {
        // The hide request is another intent to this activity; its action is handled in
        // onNewIntent, which finishes the dialog.
        if (isShow == true) {
            isShow = false;
            Intent i = new Intent();
            i.setAction(HODE_ACTION);
            i.setClass(context, UpdataGameDialogActivity.class);
            context.startActivity(i);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_btn_layout);
        Intent intent = getIntent();
        String titleString = intent.getStringExtra(EXTRA_TITLE);
        String msgString = intent.getStringExtra(EXTRA_MSG);

        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mTitleText = (TextView) findViewById(R.id.title);
        mTitleText.setTextSize(20f);
        mMsgText = (TextView) findViewById(R.id.msg);
        // A missing or empty title or message makes its view INVISIBLE, which keeps its space in
        // the layout rather than collapsing it.
        if (titleString != null && titleString.length() > 0) {
            mTitleText.setText(titleString);
        } else {
            mTitleText.setVisibility(View.INVISIBLE);
        }
        if (msgString != null && msgString.length() > 0) {
            mMsgText.setText(msgString);
        } else {
            mMsgText.setVisibility(View.INVISIBLE);
        }
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish comes before the callback, yet the callback still runs, because
                // mOnClickListener is cleared only later in onDestroy.
                UpdataGameDialogActivity.this.finish();
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirmClick();
                }
            }
        });
        mConfirmBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int[] location = new int[2];
                    mConfirmBtn.getLocationInWindow(location);//获取在当前窗口内的绝对坐标

                    // Moves the virtual pointer to the centre of the focused button; for example,
                    // a button at (100, 200) that is 120 by 40 puts the pointer at (160, 220).
                    int x = location[0] + mConfirmBtn.getWidth() / 2;
                    int y = location[1] + mConfirmBtn.getHeight() / 2;

                    MouseFocusManager.getInstance().setLocation(x, y);
                }
            }
        });
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdataGameDialogActivity.this.finish();
                if (mOnClickListener != null) {
                    mOnClickListener.onCancelClick();
                }
            }
        });
        mCancelBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int[] location = new int[2];
                    // Same centring as for the confirm button.
                    mCancelBtn.getLocationInWindow(location);//获取在当前窗口内的绝对坐标

                    int x = location[0] + mCancelBtn.getWidth() / 2;
                    int y = location[1] + mCancelBtn.getHeight() / 2;

                    MouseFocusManager.getInstance().setLocation(x, y);
                }
            }
        });

        // Without a listener, the buttons keep the labels from the layout.
        if (mOnClickListener != null) {
            mConfirmBtn.setText(mOnClickListener.getConfirmText());
            mCancelBtn.setText(mOnClickListener.getCancelText());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause with the same 40 and class name, so service
        // messages and pointer events are taken only between resume and pause.
        BgServiceHelper.getInstance().registerBgServiceListener(40, UpdataGameDialogActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
        MouseFocusManager.getInstance().addListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        // Only the hide action is acted on; any other action arriving here leaves the dialog open.
        if (action.equals(HODE_ACTION)) {
            isShow = false;
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MouseFocusManager.getInstance().removeListener(this);
        BgServiceHelper.getInstance().unregisterBgServiceListener(40, UpdataGameDialogActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
    }

    @Override
    protected void onDestroy() {
        // Reset here so that a dialog closed by a button, the back key or a service message still
        // lets the next show call launch it.
        isShow = false;
        mOnClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onMouseMove(long systemTime, int aidl_duration, int socket_duration, final MouseFocusManager.PointerCoords... mPointerCoordsArray) {
        // Posted to the UI thread because the handler reads view positions and changes focus; only
        // the first pointer's coordinates are used.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mouseMove((int) mPointerCoordsArray[0].x, (int) mPointerCoordsArray[0].y);
            }
        });
    }

    /**
     * Hit-tests the point against the confirm button first and then the cancel button, each taken
     * as its window rectangle with the right and bottom edges excluded; a point outside both
     * leaves focus unchanged. Requesting focus fires the focus listener above, which recentres the
     * pointer on that button.
     */
    private void mouseMove(int x, int y) {
        int[] location = new int[2];
        mConfirmBtn.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        Rect focusRect = new Rect(location[0], location[1], location[0] + mConfirmBtn.getWidth(), location[1] + mConfirmBtn.getHeight());
        if (focusRect.contains(x, y)) {
            if (!mConfirmBtn.hasFocus()) {
                mConfirmBtn.requestFocus();
            }
        } else {
            mCancelBtn.getLocationInWindow(location);
            Rect focusRect1 = new Rect(location[0], location[1], location[0] + mCancelBtn.getWidth(), location[1] + mCancelBtn.getHeight());
            if (focusRect1.contains(x, y)) {
                if (!mCancelBtn.hasFocus()) {
                    mCancelBtn.requestFocus();
                }
            }
        }
    }

    @Override
    public void onMouseClick(final int x, final int y) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mouseClick(x, y);
            }
        });
    }

    /**
     * Uses the same hit-test as mouseMove, but performClick runs the button's click listener, so a
     * click closes the dialog and calls the listener; a click outside both buttons is ignored.
     */
    private void mouseClick(int x, int y) {
        int[] location = new int[2];
        mConfirmBtn.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        Rect focusRect = new Rect(location[0], location[1], location[0] + mConfirmBtn.getWidth(), location[1] + mConfirmBtn.getHeight());
        if (focusRect.contains(x, y)) {
            mConfirmBtn.performClick();
        } else {
            mCancelBtn.getLocationInWindow(location);
            Rect focusRect1 = new Rect(location[0], location[1], location[0] + mCancelBtn.getWidth(), location[1] + mCancelBtn.getHeight());
            if (focusRect1.contains(x, y)) {
                mCancelBtn.performClick();
            }
        }
    }

    /**
     * Presses are ignored; the buttons act only on the click event.
     */
    @Override
    public void onMouseActionDown(int x, int y) {

    }

    /**
     * 后台服务消息回调，收到指定状态时关闭弹窗
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time) throws RemoteException {
            // A decode failure is only printed, which leaves ssrequest null so the message is
            // ignored.
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a request with mTarget 2 and mState 8 closes the dialog; closing here skips the
            // button callbacks, though onDestroy still clears the listener.
            if (ssrequest != null && ssrequest.mTarget == 2
                    && ssrequest.mState == 8) {
                finish();
            }
        }
    };

}
