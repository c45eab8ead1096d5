/*
 * Shows the personal-center task screen, keeping a loading animation up until task data exists and
 * then building a PerTaskUI over the same container. onCreate takes one of three paths: no cached
 * task info (spinner only), a refresh_score extra of "1" (spinner plus a forced reload), or
 * building the UI at once. The user-info observer and the login callback are registered in
 * onCreate and removed in onDestroy. Both post their work to the UI thread and touch mUI only once
 * it exists. Resume, pause and destroy are passed on to mUI when it has been built.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.login.LoginCallback;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.ui.dialog.TransparentAlertDialog;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.userinfo.UserExpInfo;
import com.tencent.tvgamehall.userinfo.UserInfo;
import com.tencent.tvgamehall.userinfo.UserTaskInfo;

import java.util.ArrayList;

/**
 * 个人中心任务界面
 *
 */
public class PerTaskActivity extends ActivityBase {

    private static final String TAG = "PerTaskActivity";
    
    private PerTaskUI mUI;
    
    /**
     * Set only when onCreate finds no cached task info; the observer clears it on the first empty
     * update, so the failure dialog can appear at most once and later empty updates build the UI
     * instead.
     */
    private boolean mShowFailDialog;
    
    //刷新积分的标志
    private boolean isNeedRefreshScore() {
        // Reads getIntent(), so after onNewIntent calls setIntent it reflects the newest intent; a
        // missing extra gives null and therefore false.
        String needUpdate = getIntent().getStringExtra("refresh_score");
        if("1".equals(needUpdate)) {
            return true;
        }
        return false;
    }
    
    private View mLoadingLayout;
    private View mLoadingProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pertask_main);
        
        boolean refreshScore = isNeedRefreshScore();
        TvLog.log(TAG, "onCreate refreshScore=" + refreshScore, false);

        View rootView = findViewById(R.id.pertask_container);
        GameHallUtil.setNetworkBackground(rootView, this);
        
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingProgress = findViewById(R.id.loading_progress);
        
        // With no cached task info nothing builds mUI here; the observer below calls initTaskUI,
        // or shows the failure dialog, when an update arrives.
        if(UserInfo.getInstance().getTaskInfo() == null) {
            mShowFailDialog = true;
            AnimationDrawable d = (AnimationDrawable) mLoadingProgress.getBackground();
            d.start();
        } else {
        	if (refreshScore) {
        		AnimationDrawable d = (AnimationDrawable) mLoadingProgress.getBackground();
        		d.start();
        		// Cached data exists but a score refresh was asked for, so the spinner stays up
        		// and the UI waits for the observer instead of showing the older data.
        		UserInfo.getInstance().forceRequestData();
        	} else {
        		initTaskUI();
        	}
        }
        
        UserInfo.getInstance().addUserInfoObserver(mObserver);
        TvLoginFgHelper.getInstance().addLoginResultListener(mLoginCallback);
    }
    
    private LoginCallback mLoginCallback = new LoginCallback() {

        @Override
        public void onLoginResult(int accountType, LoginInfo info, int errCode, String errMsg) {
            // Only errCode 0 refreshes the user header; any other result is ignored.
            if(errCode == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(mUI != null) {
                            mUI.setUserInfo();
                        }
                    }
                });
            }
        }

        @Override
        public void onGetQrCode(int accountType, String qrcodeImgPath, int errCode, String errMsg) {
        }

        @Override
        public void onLogout() {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(mUI != null) {
                        mUI.setUserInfo();
                        
                        // On logout the experience info is cleared with null and the task items
                        // are redrawn.
                        mUI.setUserExpInfo(null);
                        mUI.refreshTaskItems();
                    }
                }
            });
        }
        
    };
    
    private void initTaskUI() {
        TvLog.log(TAG, "initTaskUI", false);
        // The loading layout is removed from the container before PerTaskUI is built on it, so
        // this must run at most once; the observer calls it only while mUI is null.
        mLoadingLayout.setVisibility(View.GONE);
        ViewGroup rootView = (ViewGroup) findViewById(R.id.pertask_container);
        rootView.removeView(mLoadingLayout);
        mUI = new PerTaskUI(this, findViewById(R.id.pertask_container));
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets isNeedRefreshScore see the new extras.
        setIntent(intent);
        
        boolean refreshScore = isNeedRefreshScore();
        
        TvLog.log(TAG, "onNewIntent refreshScore=" + refreshScore, false);
        
        // Unlike onCreate, the spinner is not restarted here; the screen already shown stays until
        // the observer applies the reloaded data.
        if(refreshScore) {
            UserInfo.getInstance().forceRequestData();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(mUI != null) {
            mUI.onActivityResume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(mUI != null) {
            mUI.onActivityPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        // The anonymous listeners hold a reference to this activity, so they are detached from the
        // singletons first.
        UserInfo.getInstance().removeUserInfoObserver(mObserver);
        
        TvLoginFgHelper.getInstance().removeLoginResultListener(mLoginCallback);
        
        super.onDestroy();
        
        
        
        if(mUI != null) {
            mUI.onActivityDestroy();
        }
    }
    
    private UserInfo.UserInfoObserver mObserver = new UserInfo.UserInfoObserver() {

        @Override
        public void onUserInfoUpdated(final UserExpInfo expInfo, final ArrayList<UserTaskInfo> taskInfoList) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null or empty list counts as a failed load: the dialog if the screen
                    // opened without data, otherwise the UI is built once and left unchanged.
                    if(taskInfoList == null || taskInfoList.size() == 0) {
                        if(mShowFailDialog) {
                            mShowFailDialog = false;
                            TransparentAlertDialog dialog = new TransparentAlertDialog(PerTaskActivity.this);
                            dialog.setTitle("网络异常，请稍后重试");
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is not cancelable, so confirming is the only way
                                    // out, and it closes the screen.
                                    finish();
                                }
                            });
                            dialog.show();
                        } else if (mUI == null) {
                            initTaskUI();
                        }
                    } else {
                    	// Build the UI on the first non-empty update, then apply the experience
                    	// info and task list to it.
                    	if (mUI == null) {
                    		initTaskUI();
                    	}
                    	
                        mUI.setUserExpInfo(expInfo);
                        mUI.refreshTaskItems();
                    }
                }
            });
        }
    };
}
