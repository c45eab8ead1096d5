/*
 * Shows a confirm/cancel dialog activity whose callback is held in a static field. The show
 * overloads ignore calls while isShow is set; otherwise they set isShow, store the listener and
 * start the activity with the title, message and optional labels as extras. onCreate finishes at
 * once if the message is empty. A button click finishes the dialog, calls the listener and clears
 * it. The back key counts as cancel unless EXTRA_CANCELABLE is false. isShow is reset by hide,
 * HODE_ACTION and onStop, and the listener is dropped in onDestroy.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;

public class SimpleButtonDialogActivity extends ActivityBase {

    public static final String TAG = SimpleButtonDialogActivity.class
            .getSimpleName();

    /**
     * Cleared in onStop, so once the dialog is no longer visible a new show call is accepted even
     * before onDestroy has run.
     */
    public static boolean isShow = false;
    /**
     * Static hand-off from show to the activity. It is cleared after each button click, on hide,
     * on an empty message and in onDestroy.
     */
    public static OnDialogClickListener mOnClickListener = null;

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MSG = "EXTRA_MSG";
    public static final String EXTRA_OKSTR = "EXTRA_OKSTR";
    public static final String EXTRA_CANCELSTR = "EXTRA_CANCELSTR";
    public static final String EXTRA_CANCEL = "EXTRA_CANCELABLE";

    private TextView mTitleText = null;
    private TextView mMsgText = null;

    private TextView mOk = null;
    private TextView mCancel = null;

    public static final String SHOW_ACTION = "show.SimpleButtonDialogActivity";
    public static final String HODE_ACTION = "hide.SimpleButtonDialogActivity";

    /**
     * Read from EXTRA_CANCEL. When false, onKeyDown swallows the back key.
     */
    private boolean mCancelable = true;

    /**
     * An empty title is not put, so onCreate hides the title view. NEW_TASK lets ctx be a non-activity context.
     */
    public static void show(Context ctx, String title, String msg,
            OnDialogClickListener listener) {
        // While a dialog is marked shown, the new title, message and listener are discarded.
        if (!isShow) {
            isShow = true;
            mOnClickListener = listener;

            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            if (title != null && title.length() > 0) {
                intent.putExtra(EXTRA_TITLE, title);
            }
            intent.putExtra(EXTRA_MSG, msg);

            intent.setClass(ctx, SimpleButtonDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ctx.startActivity(intent);
        }
    }

    /**
     * Same as the four-argument form, and also puts non-empty button labels.
     */
    public static void show(Context ctx, String title, String msg,
            final String mOkStr, final String mCancel,
            OnDialogClickListener listener) {
        TvLog.log(TAG, "show() isShow = " + isShow, false);
        if (!isShow) {
            isShow = true;
            mOnClickListener = listener;

            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            if (title != null && title.length() > 0) {
                intent.putExtra(EXTRA_TITLE, title);
            }
            intent.putExtra(EXTRA_MSG, msg);

            if (!TextUtils.isEmpty(mOkStr)) {
                intent.putExtra(EXTRA_OKSTR, mOkStr);
            }

            if (!TextUtils.isEmpty(mCancel)) {
                intent.putExtra(EXTRA_CANCELSTR, mCancel);
            }

            intent.setClass(ctx, SimpleButtonDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Also puts isBack under the literal key EXTRA_ISBACK, not under one of the constants above.
     */
    public static void show(Context ctx, String title, String msg,
            String mOkStr, String mCancel, boolean isBack,
            OnDialogClickListener listener) {
        TvLog.log(TAG, "show() isShow = " + isShow + " isBack = " + isBack,
                false);
        if (!isShow) {
            isShow = true;
            mOnClickListener = listener;

            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            if (title != null && title.length() > 0) {
                intent.putExtra(EXTRA_TITLE, title);
            }
            intent.putExtra(EXTRA_MSG, msg);

            if (!TextUtils.isEmpty(mOkStr)) {
                intent.putExtra(EXTRA_OKSTR, mOkStr);
            }

            if (!TextUtils.isEmpty(mCancel)) {
                intent.putExtra(EXTRA_CANCELSTR, mCancel);
            }

            intent.putExtra("EXTRA_ISBACK", isBack);

            intent.setClass(ctx, SimpleButtonDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Does nothing unless isShow is set. The listener is dropped in onNewIntent without being
     * called.
     */
    public static void hide(Context ctx) {
        if (isShow) {
            isShow = false;
            Intent intent = new Intent();
            intent.setAction(HODE_ACTION);
            intent.setClass(ctx, SimpleButtonDialogActivity.class);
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
        TvLog.log(TAG, "onCreate msgString = " + msgString, false);
        // Defaults to true when the extra is absent; none of the show overloads here put it.
        mCancelable = intent.getBooleanExtra(EXTRA_CANCEL, true);

        mTitleText = (TextView) findViewById(R.id.title);
        mMsgText = (TextView) findViewById(R.id.msg);

        if (titleString != null && titleString.length() > 0) {
            mTitleText.setText(titleString);
        } else {
            // GONE collapses the title's space.
            mTitleText.setVisibility(View.GONE);
        }

        // With no message the dialog closes without any callback. finish only schedules the close,
        // so the rest of onCreate still runs.
        if (msgString != null && msgString.length() > 0) {
            mMsgText.setText(msgString);
        } else {
            mOnClickListener = null;
            finish();
        }

        mOk = (TextView) findViewById(R.id.confirm_btn);
        String mOkStr = intent.getStringExtra(EXTRA_OKSTR);
        if (!TextUtils.isEmpty(mOkStr)) {
            mOk.setText(mOkStr);
        }
        // Full alpha marks the focused button and half alpha the other one.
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

        // Clearing the listener after the call means a second click before the activity is gone
        // finds null and calls nothing.
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (null != mOnClickListener) {
                    mOnClickListener.onConfirmClick();
                    mOnClickListener = null;
                }
            }
        });

        mCancel = (TextView) findViewById(R.id.cancel_btn);

        String cancelStr = intent.getStringExtra(EXTRA_CANCELSTR);
        if (!TextUtils.isEmpty(cancelStr)) {
            mCancel.setText(cancelStr);
        }

        // Cancel gets the initial focus, so OK on a remote cancels by default. This happens before
        // its focus listener is attached, so that listener does not see this first focus gain.
        mCancel.requestFocus();
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (null != mOnClickListener) {
                    mOnClickListener.onCancelClick();
                    mOnClickListener = null;
                }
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
     * Back is treated as cancel. The listener is not cleared here, but onDestroy clears it.
     */
    @Override
    public void onBackPressed() {
        TvLog.log(TAG, "onBackPressed", true);
        finish();
        if (null != mOnClickListener) {
            mOnClickListener.onCancelClick();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Hiding closes the dialog without calling either callback.
        if (intent.getAction().equals(HODE_ACTION)) {
            isShow = false;
            finish();
            mOnClickListener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the dialog stays open. All other keys use the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mCancelable) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TvLog.log(TAG, "onStop()", false);
        // Resetting here, not only in onDestroy, lets show start a new dialog as soon as this one
        // is no longer visible.
        isShow = false;
    }

    @Override
    protected void onDestroy() {
        TvLog.log(TAG, "onDestroy", true);
        // Drops the static listener so nothing is called after the activity is gone.
        mOnClickListener = null;
        super.onDestroy();
    }
}
