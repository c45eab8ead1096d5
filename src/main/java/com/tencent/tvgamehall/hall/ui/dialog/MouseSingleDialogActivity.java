/*
 * Shows a dialog activity with one visible confirm button that can be driven by a remote mouse
 * pointer as well as by key focus. The static show methods check and set the shared isShow flag,
 * keep the caller's callback in the static mOnClickListener, and start the activity with
 * SHOW_ACTION. hide sends HODE_ACTION, which onNewIntent turns into finish. While the activity is
 * resumed it listens to MouseFocusManager, hit-testing pointer moves and clicks against the button
 * rectangles on the UI thread, and to BgServiceHelper for a message that closes it. onDestroy
 * resets both statics so a later show call is accepted.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.helper.MouseFocusManager;

import org.json.JSONException;

public class MouseSingleDialogActivity extends ActivityBase implements MouseFocusManager.MouseFocusStateChangedListener {
    public static final String TAG = MouseSingleDialogActivity.class.getSimpleName();
    
    /**
     * Set by show before the activity exists and cleared by hide, HODE_ACTION and onDestroy. While
     * it is true, every show call returns without doing anything, so a second request with another
     * listener is dropped, not queued.
     */
    public static boolean isShow = false;
    /**
     * Static so show can pass the callback to the new instance without putting it in the intent.
     * Only one listener is held at a time, and onDestroy clears it.
     */
    public static OnDialogClickListener mOnClickListener = null;
    
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MSG = "EXTRA_MSG";
    public static final String EXTRA_MSG_TXT_SIZE = "EXTRA_MSG_TXT_SIZE";
    public static final String EXTRA_OKSTR = "EXTRA_OKSTR";
    public static final String EXTRA_CANCELSTR = "EXTRA_CANCELSTR";
    
    private TextView mTitleText = null;
    private TextView mMsgText = null;
    
    private LinearLayout mContentLayout = null;
    
    private Button mCancelBtn = null;
    private Button mConfirmBtn = null;
    
    public static final String SHOW_ACTION = "show.MouseDialogActivity";
    public static final String HODE_ACTION = "hide.MouseDialogActivity";
    public static final String FINISH_ACTION = "com.tencent.tvgamehall.gamemanager.ui.MouseDialogActivity.finish";

    /**
     * ctx must be a HallApplication or an Activity, because any other Context fails the cast
     * below. NEW_TASK is needed because ctx may be the application rather than an activity.
     */
    public static void show(Context ctx, String title, String msg, OnDialogClickListener listener)  {
        if(!isShow) {
            isShow = true;
            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_MSG, msg);
            intent.setClass(ctx, MouseSingleDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            mOnClickListener = listener;
            
            if (ctx instanceof HallApplication) {
                ((Application)ctx).startActivity(intent);
            } else {
                ((Activity)ctx).startActivity(intent);
            }
        }
    }
    
    /**
     * A null or empty label is left out of the intent, so onCreate keeps the layout's default
     * button text for it.
     */
    public static void show(Context ctx, String title, String msg, String mOkStr, String mCancel, boolean isBack, OnDialogClickListener listener) {
        if(!isShow) {
            isShow = true;
            Intent intent = new Intent();
            intent.setAction(SHOW_ACTION);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_MSG, msg);
            
            if (!TextUtils.isEmpty(mOkStr)) {
                intent.putExtra(EXTRA_OKSTR, mOkStr);
            }
            
            if (!TextUtils.isEmpty(mCancel)) {
                intent.putExtra(EXTRA_CANCELSTR, mCancel);
            }
            
            intent.setClass(ctx, MouseSingleDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            mOnClickListener = listener;
            
            if (ctx instanceof HallApplication) {
                ((Application)ctx).startActivity(intent);
            } else {
                ((Activity)ctx).startActivity(intent);
            }
        }
    }
    
    /**
     * Clears isShow before sending the intent. onNewIntent finishes the activity when it receives
     * this action.
     */
    public static void hide(Context ctx) {
        if(isShow) {
            isShow = false;
            Intent intent = new Intent();
            intent.setAction(HODE_ACTION);
            intent.setClass(ctx, MouseSingleDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as SimpleButtonDialogActivity, so both classes depend on the ids
        // title, msg, content_layout, confirm_btn and cancel_btn.
        setContentView(R.layout.dialog_simple_btn_layout);
        
        Intent intent = getIntent();
        String titleString = intent.getStringExtra(EXTRA_TITLE);
        String msgString = intent.getStringExtra(EXTRA_MSG);
        
        mContentLayout = (LinearLayout)findViewById(R.id.content_layout);
        
        mTitleText = (TextView)findViewById(R.id.title);
        mMsgText = (TextView)findViewById(R.id.msg);
        
        // A missing or empty title is made INVISIBLE, not GONE, so the view still keeps its space
        // in the layout.
        if(titleString != null && titleString.length() > 0) {
            mTitleText.setText(titleString);
        } else {
            mTitleText.setVisibility(View.INVISIBLE);
        }
        
        if(msgString != null && msgString.length() > 0) {
            mMsgText.setText(msgString);
        } else {
            mMsgText.setVisibility(View.INVISIBLE);
        }
        
        mConfirmBtn = (Button)findViewById(R.id.confirm_btn);
        
        String mOkStr = intent.getStringExtra(EXTRA_OKSTR);
        if (!TextUtils.isEmpty(mOkStr)) {
            mConfirmBtn.setText(mOkStr);
        }
        
        // finish is called before the callback, so the listener runs while the activity is already
        // closing. The boolean that onConfirmClick returns is ignored.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();              
                if(mOnClickListener != null) {                
                    mOnClickListener.onConfirmClick();
                }
            }
        });
        // When the confirm button gains focus, the pointer is moved to the button's centre so the
        // cursor follows key focus. Example: a 120x40 button at window position (100,200) puts the
        // pointer at (160,220).
        mConfirmBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int[] mLocation = new int[2];
                    mConfirmBtn.getLocationInWindow(mLocation);
                    int x = mLocation[0] + mConfirmBtn.getWidth() / 2;
                    int y = mLocation[1] + mConfirmBtn.getHeight() / 2;
                    MouseFocusManager.getInstance().setLocation(x, y);
                }
                
            }
        });
        mCancelBtn = (Button)findViewById(R.id.cancel_btn);
        
        String cancelStr = intent.getStringExtra(EXTRA_CANCELSTR);
        if (!TextUtils.isEmpty(cancelStr)) {
            mCancelBtn.setText(cancelStr);
        }
        
        // The cancel button is always hidden, whatever label it was given. Its label and click
        // handler are still set up.
        mCancelBtn.setVisibility(View.GONE);
        
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if(mOnClickListener != null) {
                    mOnClickListener.onCancelClick();
                }
            }
        });
        
        // This runs after the intent labels are applied, so the listener's texts take precedence.
        // A null return shows as empty text.
        if (mOnClickListener != null) {
            mConfirmBtn.setText(mOnClickListener.getConfirmText());
            mCancelBtn.setText(mOnClickListener.getCancelText());
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registers under the key 40 and this class name every time the activity resumes. onPause
        // unregisters with the same key, name and stub, so the two calls must stay paired.
        BgServiceHelper.getInstance().
                registerBgServiceListener(40, 
                        MouseSingleDialogActivity.class.getName(), 
                        mGameHallBackBtnCallbackListenerStub);
        
        // Pointer events are received only while the activity is in the foreground. onPause
        // removes the listener.
        MouseFocusManager.getInstance().addListener(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Any other action, including a repeated SHOW_ACTION, is ignored, so a dialog that is
        // already open keeps its texts and listener.
        if (intent.getAction().equals(HODE_ACTION)) {
            isShow = false;
            finish();
        }
    }
    
    /**
     * Runs once the window has focus, which is after layout, so getLocationInWindow returns real
     * coordinates. It centres the pointer on the confirm button, the default target.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            int[] mLocation = new int[2];
            mConfirmBtn.getLocationInWindow(mLocation);
            int x = mLocation[0] + mConfirmBtn.getWidth() / 2;
            int y = mLocation[1] + mConfirmBtn.getHeight() / 2;
            MouseFocusManager.getInstance().setLocation(x, y);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MouseFocusManager.getInstance().removeListener(this);
        BgServiceHelper.getInstance().
                unregisterBgServiceListener(40, 
                        MouseSingleDialogActivity.class.getName(), 
                        mGameHallBackBtnCallbackListenerStub);
    }
    
    @Override
    protected void onDestroy() {
        // Needed because closing by a button or by a service message does not reset isShow.
        // Without this reset, every later show call would be ignored.
        isShow = false;
        mOnClickListener = null;
        super.onDestroy();
    }
    
    /**
     * Only the first pointer in the array is used, and its coordinates are truncated to int.
     * runOnUiThread is used because the views must be touched only on the UI thread.
     */
    @Override
    public void onMouseMove(long systemTime, int aidl_duration,
            int socket_duration, MouseFocusManager.PointerCoords... mPointerCoordsArray) {
        
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mouseMove((int) mPointerCoordsArray[0].x, (int) mPointerCoordsArray[0].y);
            }
        });
    }
    
    /**
     * Tests the confirm button first and the cancel button only on a miss. Rect.contains includes
     * left and top but excludes right and bottom: a 120x40 button at (100,200) gives the rect
     * (100,200,220,240), so (219,239) is a hit and (220,239) is not. A point outside both buttons
     * leaves focus as it is.
     */
    private void mouseMove(int x, int y) {
        int[] mLocation = new int[2];
        mConfirmBtn.getLocationInWindow(mLocation);
        Rect focusRect = new Rect(mLocation[0], mLocation[1], mLocation[0] + mConfirmBtn.getWidth(), 
                mLocation[1] + mConfirmBtn.getHeight());
        if (focusRect.contains(x, y)) {
            if (!mConfirmBtn.hasFocus()) {
                mConfirmBtn.requestFocus();
            }
        } else {
            // Reuses the location array, which is overwritten with the cancel button's position.
            mCancelBtn.getLocationInWindow(mLocation);
            focusRect = new Rect(mLocation[0], mLocation[1], mLocation[0] + mCancelBtn.getWidth(), 
                    mLocation[1] + mCancelBtn.getHeight());
            
            if (focusRect.contains(x, y)) {
                if (!mCancelBtn.hasFocus()) {
                    mCancelBtn.requestFocus();
                }
            }
        }
    }
    
    /**
     * Press events are ignored; only clicks act.
     */
    @Override
    public void onMouseActionDown(int x, int y) {
    }
    
    @Override
    public void onMouseClick(int x, int y) {

        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // x and y are captured by the Runnable and handled later on the UI thread.
                mouseClick(x, y);
            }
        });
    }
    
    /**
     * Uses the same hit test as mouseMove. performClick runs the real onClick handlers, so a hit
     * finishes the dialog and calls the listener.
     */
    private void mouseClick(int x, int y) {
        int[] mLocation = new int[2];
        mConfirmBtn.getLocationInWindow(mLocation);
        Rect focusRect = new Rect(mLocation[0], mLocation[1], mLocation[0] + mConfirmBtn.getWidth(), 
                mLocation[1] + mConfirmBtn.getHeight());
        if (focusRect.contains(x, y)) {
            mConfirmBtn.performClick();
        } else {
            mCancelBtn.getLocationInWindow(mLocation);
            focusRect = new Rect(mLocation[0], mLocation[1], mLocation[0] + mCancelBtn.getWidth(), 
                    mLocation[1] + mCancelBtn.getHeight());
            
            if (focusRect.contains(x, y)) {
                mCancelBtn.performClick();
            }
        }
    }
    
    /**
     * Decodes every incoming message as a SetStateProtocol request; a JSONException is printed and
     * the message is ignored. Only a request with target 2 and state 8 finishes the activity. This
     * path leaves isShow set until onDestroy clears it.
     */
    private IGameHallServiceMsgCallbackListener.Stub mGameHallBackBtnCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {
        
        @Override
        public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID,
                long time) throws RemoteException {
            SetStateProtocol.RequestMsg ssrequest = null;
            try {
                ssrequest = SetStateProtocol.RequestMsg.decode(encodeType, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (ssrequest != null) {
                if (ssrequest.mTarget == 2) {
                    if (ssrequest.mState == 8) {
                        finish();
                    }
                }
            }
        }
    };
}
