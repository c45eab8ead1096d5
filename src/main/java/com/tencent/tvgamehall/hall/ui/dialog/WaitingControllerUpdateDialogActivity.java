/*
 * Shows a fixed waiting dialog as an activity that has no buttons or callbacks and is closed from
 * outside. The static show and hide methods launch it with intents and use the isShow flag to skip
 * repeat calls; the title and msg passed to show are not used. A hide intent is handled in
 * onNewIntent when the dialog is running, and in onCreate when it starts a new instance.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.tvgamehall.R;

public class WaitingControllerUpdateDialogActivity extends Activity {

    public final static String SHOW_ACTION = "show.WaitingControllerUpdateDialogActivity";
    public final static String HODE_ACTION = "hide.WaitingControllerUpdateDialogActivity";

    public final static String TAG = WaitingControllerUpdateDialogActivity.class.getSimpleName();

    public static boolean isShow = false;

    /**
     * 显示弹窗
     *
     * @param context Context
     */
    public static void show(Context context, String title, String msg) {
        if (isShow == false) {
            isShow = true;
            Intent i = new Intent();
            i.setAction(SHOW_ACTION);
            i.setClass(context, WaitingControllerUpdateDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * 隐藏弹窗
     *
     * @param context
     */
    public static void hide(Context context) {
        if (isShow == true) {
            isShow = false;
            Intent i = new Intent();
            i.setAction(HODE_ACTION);
            i.setClass(context, WaitingControllerUpdateDialogActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        super.onCreate(savedInstanceState);
        String action = intent.getAction();
        // Reached when hide starts a fresh instance; that instance finishes right away.
        if (action.equals(HODE_ACTION)) {
            this.finish();
        }
        setContentView(R.layout.dialog_controller_homeback_layout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(HODE_ACTION)) {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates to the default key handling, so the back key can close the dialog.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Reset on any close, so a dialog dismissed by the back key can be shown again.
        isShow = false;
        super.onDestroy();
    }
}
