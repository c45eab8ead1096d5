/*
 * Shows a three-page start guide full screen and moves it forward on touch release, on a D-pad
 * down or Enter key press, or on a mouse click reported by MouseFocusManager. All three input
 * paths share pageIndex: each path finishes the activity with a scale transition when the index is
 * already 3, and otherwise increments it and calls startLayout.show. The lifecycle methods hand
 * pause, resume and destroy on to the layout's sound control. The mouse listener is registered
 * only between onResume and onPause.
 */
package com.tencent.tvgamehall.hall;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.helper.MouseFocusManager;

public class FirstStartActivity extends ActivityBase
{
    protected static final String TAG = "FirstStartActivity";
    
    public static final String SP_FIRST_START_GAME_HALL ="isfirststartgamehall";
    /**
     * Public static flag; when it is true, onPause finishes this activity, so the guide does not
     * come back after the user leaves it.
     */
    public static boolean isHallUpdate = false;
    private LinearLayout gameGuideLinear;
    private StartAnimationLayout startLayout;
    /**
     * Current guide page, starting at 1; the input handlers keep it within 1..3 because they
     * finish instead of going past 3.
     */
    private int pageIndex = 1;
    private LinearLayout mLinearLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_guide);
        init();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean b = true;
        // Only the release of a touch turns the page. For example, on page 2 a release sets
        // pageIndex to 3 and shows page 3, and the next release finishes the activity.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            if(pageIndex == 3){
                finish();
                overridePendingTransition(R.anim.startactivity_in_scale, R.anim.startactivity_out_scale);
                return b;
            }
            pageIndex ++;
            startLayout.show(pageIndex);
        }else if (ev.getAction() == MotionEvent.ACTION_MOVE){
            return true;
        }
        // Down events and page-advancing up events still go to the normal dispatch; only the
        // finishing release returns early.
        b = super.dispatchTouchEvent(ev);
        return b;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Each ACTION_DOWN of these two keys turns one page, so auto-repeat while a key is held
        // can skip through several pages. The event is still passed on to the normal dispatch
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
            if(pageIndex == 3){
                finish();
                overridePendingTransition(R.anim.startactivity_in_scale, R.anim.startactivity_out_scale);
                return true;
            }
            pageIndex ++;
            startLayout.show(pageIndex);
        }
        return super.dispatchKeyEvent(event);
    }

    
    public void init(){
        gameGuideLinear = (LinearLayout) findViewById(R.id.game_guide_linear);
        gameGuideLinear.setBackgroundResource(R.drawable.bg_gamemanager);
        startLayout = new StartAnimationLayout(this);
        mLinearLayout = (LinearLayout) findViewById(R.id.guide_panel_layout);
        // The guide panel is sized to the full display in pixels so the page layouts added by
        // startLayout fill the screen.
        mLinearLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
        mLinearLayout.addView(startLayout);
        // Shows the first page straight away; the input handlers later advance from this value.
        startLayout.show(pageIndex);
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        TvLog.log(TAG, "startActivity onStop()" , false);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        TvLog.log(TAG, "startActivity onPause()  isHallUpdate=" + isHallUpdate, false);
        // Stops the current page sound and records its position so that onResume can replay it.
        startLayout.pauseSound();
        MouseFocusManager.getInstance().removeListener(mMouseFocusStateChangedListener);
        // Finishing here means the guide is not shown again once the hall has been flagged as
        // updated.
        if(isHallUpdate){
            finish();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        TvLog.log(TAG, "startActivity onStop()" , false);
        // Marks the layout as killed, so no page sound can start after the activity is destroyed,
        // even from delayed callbacks still pending.
        startLayout.killSound();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        TvLog.log(TAG, "startActivity onResume()", false);
        startLayout.resumeSound();
        MouseFocusManager.getInstance().addListener(mMouseFocusStateChangedListener);
    }
    
    
    /**
     * 屏幕焦点监听
     */
    MouseFocusManager.MouseFocusStateChangedListener mMouseFocusStateChangedListener = new MouseFocusManager.MouseFocusStateChangedListener(){

        //鼠标按下事件
        @Override
        public void onMouseActionDown(int x, int y)
        {
        }

        //鼠标点击事件
        @Override
        public void onMouseClick(int x, int y)
        {
            // The page change is posted to mHandler, which was created with the activity on the
            // main thread, so the view updates run on that thread whatever thread delivers the
            // click.
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    if(pageIndex == 3){
                        finish();
                        overridePendingTransition(R.anim.startactivity_in_scale, R.anim.startactivity_out_scale);
                    }else{
                        pageIndex ++;
                        startLayout.show(pageIndex);
                    }
                }
            });
        }

        //鼠标移动事件
        @Override
        public void onMouseMove(long systemtime, int aidl_duration, int socket_duration, MouseFocusManager.PointerCoords... PointerCoords)
        {
        }
        
    };

    private Handler mHandler = new Handler();
}
