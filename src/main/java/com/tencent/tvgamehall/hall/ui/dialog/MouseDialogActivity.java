/*
 * A two-button confirmation dialog that works with keys or a remote mouse. show() keeps the
 * caller's listener in a static field, which onCreate reads to label the buttons and decide
 * whether a click closes the dialog. A null listener, or a listener returning true, finishes it.
 * While resumed, the dialog listens to the background service for a back-key message and to
 * MouseFocusManager for pointer events. Pointer moves move focus onto the button under them,
 * clicks inside a button's rectangle press it, and each focus change reports the button's center
 * back to MouseFocusManager. show() and hide() share the isShow flag under a lock on TAG.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Activity;
import android.app.Application;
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
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import org.json.JSONException;

/**
 * 鼠标交互弹窗
 * */
public class MouseDialogActivity extends ActivityBase implements MouseFocusManager.MouseFocusStateChangedListener
{


    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MSG = "EXTRA_MSG";
    public static final String EXTRA_MSG_TXT_SIZE = "EXTRA_MSG_TXT_SIZE";

    public static final String TAG = MouseDialogActivity.class.getSimpleName();
    public static final String SHOW_ACTION = "show."+"MouseDialogActivity";
    public static final String HODE_ACTION = "hide."+"MouseDialogActivity";
    public static final String FINISH_ACTION = "com.tencent."+"tvgamehall.gamemanager.ui.MouseDialogActivity.finish";

    /**
     * Set by show(); cleared by hide(), onNewIntent and onDestroy, so only one dialog is up at a
     * time.
     */
    public static boolean isShow = false;

    private TextView mTitleText = null;
    private TextView mMsgText = null;
    private LinearLayout mContentLayout = null;

    private Button mCancelBtn = null;
    private Button mConfirmBtn = null;

    //确定取消回调函数
    public static OnDialogClickListener mOnClickListener = null;


    /**
     * ctx must be HallApplication or an Activity, because any other Context type fails the cast to
     * Activity. The listener travels through a static field because it cannot be placed in an
     * intent. Calls made while a dialog is showing are dropped, listener included.
     */
    public static void show(Context ctx, String title, String msg, OnDialogClickListener listener)
    {
        TvLog.log(TAG, "show:" + isShow, false);
        // Locking on the TAG constant makes the isShow check-and-set atomic between show() and
        // hide().
        synchronized (TAG)
        {
            if (!isShow)
            {
                isShow = true;
                Intent intent = new Intent();
                intent.setAction(SHOW_ACTION);
                intent.putExtra(EXTRA_TITLE, title);
                intent.putExtra(EXTRA_MSG, msg);
                intent.setClass(ctx, MouseDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set before startActivity so it is already in place when onCreate reads it.
                mOnClickListener = listener;
                if (ctx instanceof HallApplication)
                {
                    ((Application)ctx).startActivity(intent);
                }
                else
                {
                    ((Activity)ctx).startActivity(intent);
                }
            }
        }
    }

    public static void hide(Context ctx)
    {
        synchronized (TAG)
        {
            TvLog.log(TAG, "hide:" + isShow, false);
            if (isShow)
            {
                isShow = false;
                Intent intent = new Intent();
                intent.setAction(HODE_ACTION);
                intent.setClass(ctx, MouseDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_btn_layout);
        Intent intent = getIntent();
        String titleString = intent.getStringExtra(EXTRA_TITLE);
        String msgString = intent.getStringExtra(EXTRA_MSG);
        mContentLayout = (LinearLayout)findViewById(R.id.content_layout);
        mTitleText = (TextView) findViewById(R.id.title);
        mMsgText = (TextView) findViewById(R.id.msg);

        // INVISIBLE, not GONE, so an empty title or message still keeps its space in the layout.
        if (titleString != null && titleString.length() > 0)
        {
            mTitleText.setText(titleString);
        }
        else
        {
            mTitleText.setVisibility(View.INVISIBLE);
        }

        if (msgString != null && msgString.length() > 0)
        {
            mMsgText.setText(msgString);
        }
        else
        {
            mMsgText.setVisibility(View.INVISIBLE);
        }

        mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A listener returning false keeps the dialog open, for example while the caller
                // shows an error.
                if (mOnClickListener == null || mOnClickListener.onConfirmClick())
                {
                    finish();
                }
            }
        });
        // Reports the focused button's center in window coordinates to MouseFocusManager. For
        // example, a button at (100, 200) sized 80×40 gives (140, 220).
        mConfirmBtn.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    int[] location = new int[2];
                    mConfirmBtn.getLocationInWindow(location);
                    int x = location[0] + mConfirmBtn.getWidth() / 2;
                    int y = location[1] + mConfirmBtn.getHeight() / 2;
                    MouseFocusManager.getInstance().setLocation(x, y);
                }
            }
        });

        mCancelBtn = (Button)findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickListener == null || mOnClickListener.onCancelClick())
                {
                    finish();
                }
            }
        });
        mCancelBtn.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    int[] location = new int[2];
                    mCancelBtn.getLocationInWindow(location);
                    int x = location[0] + mCancelBtn.getWidth() / 2;
                    int y = location[1] + mCancelBtn.getHeight() / 2;
                    MouseFocusManager.getInstance().setLocation(x, y);
                }
            }
        });

        // Without a listener the buttons keep the texts set by the layout.
        if (mOnClickListener != null)
        {
            mConfirmBtn.setText(mOnClickListener.getConfirmText());
            mCancelBtn.setText(mOnClickListener.getCancelText());
        }
    }

    /**
     * Registered in onResume and removed in onPause, so only a dialog in the foreground gets
     * back-key messages and pointer events.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        BgServiceHelper.getInstance().
                registerBgServiceListener(40,
                MouseDialogActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
        MouseFocusManager.getInstance().addListener(this);
    }



    @Override
    protected void onNewIntent(Intent intent)
    {
        // Any action other than hide is ignored, so a new show intent does not rebuild the dialog.
        if (intent.getAction().equals(HODE_ACTION))
        {
            isShow = false;
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        TvLog.log(TAG, "onPause", false);
        super.onPause();
        MouseFocusManager.getInstance().removeListener(this);
        BgServiceHelper.getInstance().
                unregisterBgServiceListener(40,
                MouseDialogActivity.class.getName(), mGameHallBackBtnCallbackListenerStub);
    }

    /**
     * A message that fails to decode leaves ssrequest null and is ignored; only the specific
     * target and state pair closes the dialog.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub =
            new IGameHallServiceMsgCallbackListener.Stub() {
                @Override
                public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time) throws RemoteException {
                    SetStateProtocol.RequestMsg ssrequest = null;
                    try {
                        ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 收到大厅返回键消息时关闭弹窗
                    if (ssrequest != null && ssrequest.mTarget == 2
                            && ssrequest.mState == 8) {
                        finish();
                    }
                }
            };

    @Override
    protected void onDestroy()
    {
        TvLog.log(TAG, "onDestroy", false);
        isShow = false;
        // Drops the static reference so the listener, and whatever it captures, can be garbage
        // collected.
        mOnClickListener = null;
        super.onDestroy();
    }

    /**
     * Pointer events are moved to the UI thread because the handlers read and change views.
     */
    @Override
    public void onMouseClick(int x, int y) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mouseClick(x, y);
            }
        });
    }

    /**
     * Hit-tests the confirm button first, then the cancel button, using window coordinates. A
     * point outside both does nothing. For example, with confirm at (100, 200) sized 80×40, the
     * point (150, 230) presses confirm.
     */
    private void mouseClick(int x, int y)
    {
        int location[] = new int[2];
        mConfirmBtn.getLocationInWindow(location);
        Rect focusRect = new Rect(location[0], location[1],
                location[0] + mConfirmBtn.getWidth(), location[1] + mConfirmBtn.getHeight());
        if (focusRect.contains(x, y))
        {
            mConfirmBtn.performClick();
        }
        else
        {
            // The location array is reused; it is overwritten with the cancel button's position.
            mCancelBtn.getLocationInWindow(location);
            focusRect = new Rect(location[0], location[1],
                    location[0] + mCancelBtn.getWidth(), location[1] + mCancelBtn.getHeight());
            if (focusRect.contains(x, y))
            {
                mCancelBtn.performClick();
            }
        }
    }

    @Override
    public void onMouseMove(long systemTime, int aidl_duration, int socket_duration, MouseFocusManager.PointerCoords... mPointerCoordsArray) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the first pointer's coordinates are used, truncated to int.
                mouseMove((int)mPointerCoordsArray[0].x,(int)mPointerCoordsArray[0].y);
            }
        });
    }

    /**
     * Focus follows the pointer into either button. The resulting focus change then reports that
     * button's center through the focus listeners. requestFocus is skipped when the button already
     * has focus, and outside both buttons focus stays where it is.
     */
    private void mouseMove(int x, int y)
    {
        int location[] = new int[2];
        mConfirmBtn.getLocationInWindow(location);
        Rect focusRect = new Rect(location[0], location[1],
                location[0] + mConfirmBtn.getWidth(), location[1] + mConfirmBtn.getHeight());
        if (focusRect.contains(x, y))
        {
            if(!mConfirmBtn.hasFocus())
                mConfirmBtn.requestFocus();
        }
        else
        {
            mCancelBtn.getLocationInWindow(location);
            focusRect = new Rect(location[0], location[1],
                    location[0] + mCancelBtn.getWidth(), location[1] + mCancelBtn.getHeight());
            if (focusRect.contains(x, y))
            {
                if(!mCancelBtn.hasFocus())
                    mCancelBtn.requestFocus();
            }
        }
    }

    /**
     * Press-down is ignored; clicks arrive through onMouseClick instead.
     */
    @Override
    public void onMouseActionDown(int x, int y) {

    }
}
