/*
 * Shows a two-button dialog as its own activity, opened and closed through static show and hide
 * helpers that start it with a new-task intent and keep the caller's listener in static fields. A
 * static flag blocks a second show until hide, a hide intent or onDestroy clears it. The activity
 * fills its title, message and button labels from intent extras, and reports confirm, cancel and
 * back presses to the stored listener before finishing. From each resume until it is destroyed, it
 * also listens to the background service for set-state messages (id 40) that can stop the app or
 * open and close a separate exit dialog.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.helper.UIConnectionManager;

import org.json.JSONException;

public class DownloadOverButtonDialogActivity extends ActivityBase {


    public static final String TAG = DownloadOverButtonDialogActivity.class.getSimpleName();


    public static final String SHOW_ACTION = "show.SimpleButtonDialogActivity";
    public static final String HODE_ACTION = "hide.SimpleButtonDialogActivity";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CANCELSTR = "EXTRA_CANCELSTR";
    public static final String EXTRA_OKSTR = "EXTRA_OKSTR";
    public static final String EXTRA_MSG = "EXTRA_MSG";

    /**
     * Set before the activity starts and cleared by hide, by a hide intent in onNewIntent and by
     * onDestroy; after a button press it stays true until onDestroy runs, so show is refused in
     * that window.
     */
    public static boolean isShow = false;


    /**
     * Static so the listener given to show reaches the activity instance that show starts;
     * onDestroy clears it so the callback is not held afterwards.
     */
    public static OnDialogClickListener mOnClickListener = null;

    private TextView mTitleText = null;
    private TextView mMsgText = null;
    private TextView mOk = null;
    private TextView mCancel = null;


    /**
     * Does nothing while the flag is set, so a second caller's listener is dropped rather than
     * replacing the first. An empty title is left out of the intent, and onCreate then hides the
     * title view.
     */
    public static void show(Context ctx, String title, String msg, OnDialogClickListener lis) {
        if (!isShow) {
            isShow = true;
            mOnClickListener = lis;
            Intent intent = new Intent();

            intent.setAction(SHOW_ACTION);
            if (title != null && title.length() > 0)
                intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_MSG, msg);
            intent.setClass(ctx, DownloadOverButtonDialogActivity.class);
            // NEW_TASK lets ctx be a non-activity context such as a service or the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }


    /**
     * Like the three-argument show, but also passes button labels; empty labels are left out so
     * the layout's own button texts stay.
     */
    public static void show(Context ctx, String title, String msg, String mOkStr, String mCancel, OnDialogClickListener lis) {
        if (!isShow) {
            isShow = true;
            mOnClickListener = lis;
            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            if (title != null && title.length() > 0)
                intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_MSG, msg);
            if (!TextUtils.isEmpty(mOkStr))
                intent.putExtra(EXTRA_OKSTR, mOkStr);
            if (!TextUtils.isEmpty(mCancel))
                intent.putExtra(EXTRA_CANCELSTR, mCancel);
            intent.setClass(ctx, DownloadOverButtonDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Sends a hide intent to the running instance, whose onNewIntent finishes it, since the caller
     * holds no reference to the activity. Nothing is sent if the flag is already clear.
     */
    public static void hide(Context ctx) {
        if (isShow) {
            isShow = false;
            Intent intent = new Intent();
            intent.setAction(HODE_ACTION);
            intent.setClass(ctx, DownloadOverButtonDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_btn_layout);


        Intent intent = getIntent();
        String titleString = intent.getStringExtra(EXTRA_TITLE);
        String msgString = intent.getStringExtra(EXTRA_MSG);


        mTitleText = (TextView) findViewById(R.id.title);
        mMsgText = (TextView) findViewById(R.id.msg);

        if (titleString != null && titleString.length() > 0) {
            mTitleText.setText(titleString);
        } else {
            mTitleText.setVisibility(View.GONE);
        }


        // A null or empty message leaves nothing to show, so the activity finishes at once; the
        // button setup below still runs on the finishing activity.
        if (msgString != null && msgString.length() > 0) {
            mMsgText.setText(msgString);
        } else {
            Util.ShowToast(this, msgString);
            this.finish();

        }


        mOk = (TextView) findViewById(R.id.confirm_btn);
        String mOkStr = intent.getStringExtra(EXTRA_OKSTR);
        if (!TextUtils.isEmpty(mOkStr)) {
            mOk.setText(mOkStr);
        }
        // The focused button is drawn fully opaque and the other at half alpha, so key navigation
        // shows which one is selected.
        mOk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mOk.setAlpha(1.0f);
                } else {
                    mOk.setAlpha(0.5f);
                }
            }
        });
        // The listener is called before finish, while the activity is still alive; the boolean
        // that onConfirmClick returns is ignored.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onConfirmClick();
                }
                finish();
            }
        });

        mCancel = (TextView) findViewById(R.id.cancel_btn);
        String cancelStr = intent.getStringExtra(EXTRA_CANCELSTR);
        if (!TextUtils.isEmpty(cancelStr)) {
            mCancel.setText(cancelStr);
        }
        // Cancel takes the first focus, so pressing OK right away triggers cancel rather than
        // confirm.
        mCancel.requestFocus();
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCancelClick();
                }

                finish();
            }
        });
        mCancel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCancel.setAlpha(1.0f);
                } else {
                    mCancel.setAlpha(0.5f);
                }
            }
        });

    }

    /**
     * Back counts as cancel and notifies the listener the same way the cancel button does.
     */
    @Override
    public void onBackPressed() {
        if (mOnClickListener != null) {
            mOnClickListener.onCancelClick();
        }
        finish();
    }

    /**
     * Only the hide action is handled; any other intent delivered to a running instance, such as a
     * repeated show, is ignored and the current texts stay.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getAction().equals(HODE_ACTION)) {
            isShow = false;
            finish();
        }
    }

    /**
     * Consuming and tracking the back key-down means Activity's default onKeyUp calls
     * onBackPressed on release, so back acts once, when the key comes up.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Opens a separate exit dialog. Confirm and cancel each encode a set-state request and send it
     * back to the service as message 40 on the UI connection: state 2 on confirm, state 5 on
     * cancel.
     */
    private void showExit() {
        SimpleButtonDialogActivity.show(this, "退出", "是否退出大厅游戏", "确定", "取消", new OnDialogClickListener() {
            @Override
            public boolean onConfirmClick() {


                byte encodetype = 0;
                byte[] msg = null;
                try {
                    msg = SetStateProtocol.RequestMsg.encode(encodetype, 3, (short) 2, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
                        40, encodetype, msg);
                // After reporting to the service, confirm also stops the app here.
                over();
                return true;
            }

            @Override
            public boolean onCancelClick() {


                byte encodetype = 0;
                byte[] msg = null;
                try {
                    msg = SetStateProtocol.RequestMsg.encode(encodetype, 3, (short) 5, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BgServiceHelper.getInstance().responseBgServiceMsg(UIConnectionManager.getInstance().getConnectionId(),
                        40, encodetype, msg);


                // Cancel closes only the exit dialog; this dialog stays open.
                SimpleButtonDialogActivity.hide(DownloadOverButtonDialogActivity.this);
                return true;
            }

            // Both label getters return null; the labels come from the strings passed to show.
            @Override
            public String getConfirmText() {
                return null;
            }

            @Override
            public String getCancelText() {
                return null;
            }
        });
    }

    /**
     * 退出当前app
     */
    private void over() {
        // Unregisters first, so no more service messages reach this listener while the app stops.
        TvLog.log(TAG, "over", false);
        BgServiceHelper.getInstance().unregisterBgServiceListener(40, DownloadOverButtonDialogActivity.class.getName(),
                mGameHallServiceMsgCallbackListenerStub);
        // Both callers already run on the UI thread, through a click or a runnable on mHandler, so
        // runOnUiThread runs the stop at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HallActivityManager.getInstance().stopApp();
            }
        });
    }


    /**
     * A binder callback, so onGetMsg runs on a binder thread; each UI action it takes is posted to
     * mHandler instead of being run inline.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallServiceMsgCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {
        @Override
        public void onGetMsg(final int connection, int msgID, final byte encodetype, byte[] msg, int sequence, long timestamp) throws RemoteException {

            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                // The payload is decoded before the message id is checked; a decode failure leaves
                // ssrequest null, and the message is then skipped.
                ssrequest = SetStateProtocol.RequestMsg.decode(encodetype, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TvLog.log(TAG, "SetStateProtocol.RequestMsg", true);
            switch (msgID) {

                // set-state message
                case 40:


                    if (ssrequest != null) {
                        // Only requests aimed at target 2 are acted on; other targets and unlisted
                        // states pass through with no effect.
                        if (ssrequest.mTarget == 2) {
                            TvLog.log(TAG, "SetStateProtocol.RequestMsg :" + ssrequest.mState, true);

                            switch (ssrequest.mState) {
                                case 2://app stop
                                    TvLog.logErr("mytest", "receive quit command!", true);

                                    // The stop waits 100 ms, then closes any open exit dialog
                                    // before stopping the app.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            TvLog.logErr("mytest", "exe quit command!", true);
                                            SimpleButtonDialogActivity.hide(DownloadOverButtonDialogActivity.this);
                                            over();
                                        }
                                    }, 100);

                                    break;

                                // show the exit dialog
                                case 4:
                                    // Posted because showExit starts an activity, which has to
                                    // happen off the binder thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showExit();
                                        }
                                    });
                                    break;
                                // hide the exit dialog
                                case 5:
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SimpleButtonDialogActivity.hide(DownloadOverButtonDialogActivity.this);
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 注册监听service消息
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered under this class's name for message 40 on every resume; it is removed only in
        // over and onDestroy, not in onPause.
        BgServiceHelper.getInstance().registerBgServiceListener(40,
                DownloadOverButtonDialogActivity.class.getName(), mGameHallServiceMsgCallbackListenerStub);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static state lets a later show open a new dialog and releases the caller's
        // listener.
        isShow = false;
        mOnClickListener = null;
        BgServiceHelper.getInstance().unregisterBgServiceListener(40, DownloadOverButtonDialogActivity.class.getName(),
                mGameHallServiceMsgCallbackListenerStub);
        super.onDestroy();
    }

    /**
     * Built with the activity on the main thread, so runnables posted from the binder callback run
     * on that thread.
     */
    public Handler mHandler = new Handler();
}
