/*
 * Keeps the hall's user header (avatar, nickname, task count, points and level) in step with login
 * state and user data. The constructor binds the views, sizes the icons and registers a login
 * listener and a UserInfo observer. The activity must call onActivityDestroy to unregister them.
 * onActivityResume refreshes the header from the login helper and the cached UserInfo. Login
 * results, logout and user info updates reach the views only through runOnUiThread. requestFocus
 * opens either the login screen or the personal centre, depending on login state.
 */
package com.tencent.tvgamehall.hall.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.login.LoginCallback;
import com.tencent.tvgamehall.hall.GameHallActivity;
import com.tencent.tvgamehall.hall.login.LoginActivity;
import com.tencent.tvgamehall.hall.percenter.PerCenterActivity;
import com.tencent.tvgamehall.hall.percenter.UserLevelView;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.login.LoginInfo;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.userinfo.UserExpInfo;
import com.tencent.tvgamehall.userinfo.UserInfo;
import com.tencent.tvgamehall.userinfo.UserTaskInfo;

import java.util.ArrayList;

public class UserInfoPanel {
    
    final String TAG = UserInfoPanel.class.getSimpleName();
    
    private GameHallActivity mActivity;
    private ImageView mUserIconView;
    private TextView mUserNickView;
    private TextView mTaskView;
    private TextView mPointsView;
    private UserLevelView mUserLevelView;
    
    public UserInfoPanel(GameHallActivity activity) {
        
        mActivity = activity;
        
        View root = activity.findViewById(R.id.user_info_panel);
        
        mUserIconView = (ImageView) root.findViewById(R.id.user_icon);
        mUserNickView = (TextView) root.findViewById(R.id.user_nick);
        mTaskView = (TextView) root.findViewById(R.id.user_task_count);
        mPointsView = (TextView) root.findViewById(R.id.user_points);
        mUserLevelView = (UserLevelView) root.findViewById(R.id.user_level);
        
        // setCompoundDrawables uses the drawable's own bounds, so each icon gets explicit square
        // bounds from a dimension resource. Without setBounds the icon would have empty bounds.
        int taskIconSize = mActivity.getResources().getDimensionPixelSize(R.dimen.user_task_icon_size);
        
        Drawable td = mActivity.getResources().getDrawable(R.drawable.user_task_icon);
        td.setBounds(0, 0, taskIconSize, taskIconSize);
        mTaskView.setCompoundDrawables(td, null, null, null);
        
        int pointsIconSize = mActivity.getResources().getDimensionPixelSize(R.dimen.user_points_icon_size);
        
        Drawable pd = mActivity.getResources().getDrawable(R.drawable.user_points);
        pd.setBounds(0, 0, pointsIconSize, pointsIconSize);
        mPointsView.setCompoundDrawables(pd, null, null, null);
        
        // Field initializers run before this constructor body, so mLoginCallback and mObserver are
        // already non-null here. Both registrations stay in place until onActivityDestroy removes
        // them.
        TvLoginFgHelper.getInstance().addLoginResultListener(mLoginCallback);
        UserInfo.getInstance().addUserInfoObserver(mObserver);
    }
    
    /**
     * 打开登录界面或个人中心界面
     */
    public void requestFocus() {
        
        // Nothing is started while a login is in progress. Otherwise a logged-out user goes to
        // LoginActivity and a logged-in user goes to PerCenterActivity.
        Intent i;
        
        //如果正在登录中
        if (TvLoginFgHelper.getInstance().isLoginRunning()) {
            
            TvLog.log(TAG, "requestFocus isLoginRunning true", false);
            return;
        }
        
        if (!TvLoginFgHelper.getInstance().isLogined()) { //是否登录
            
            i = new Intent(mActivity, LoginActivity.class);
            
        } else {
            i = new Intent(mActivity, PerCenterActivity.class);
        }
        
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The started screen receives the caller's simple class name, for example
        // "GameHallActivity".
        i.putExtra("fromActivity", mActivity.getClass().getSimpleName());
        mActivity.startActivity(i);
        
        // The new screen slides in from the top. An exit animation of 0 means the hall plays none.
        mActivity.overridePendingTransition(R.anim.slide_in_top, 0);
    }
    
    /**
     * activity的onResume调用
     */
    public void onActivityResume() {
        
        refreshContent();
    }
    
    /**
     * activity的onDestroy调用
     */
    public void onActivityDestroy() {
        
        UserInfo.getInstance().removeUserInfoObserver(mObserver);
        TvLoginFgHelper.getInstance().removeLoginResultListener(mLoginCallback);
    }
    
    /**
     * 登录结果回调接口
     */
    private LoginCallback mLoginCallback = new LoginCallback() {

        // QR code events are ignored here; only the login outcome and logout change the panel.
        @Override
        public void onGetQrCode(int accountType, String qrcodeImgPath, int errCode,
                String errMsg) {
            
        }

        @Override
        public void onLoginResult(int accountType, final LoginInfo loginInfo, int errCode,
                String errMsg) {

            TvLog.log(TAG, "onLoginResult errCode=" + errCode, false);
            
            // Only error code 0 updates the header. Any other code leaves the current icon and
            // nickname as they are.
            if (errCode == 0) {
                
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        setUserInfo(loginInfo);
                    }
                });
            }
        }

        @Override
        public void onLogout() {
            
            TvLog.log(TAG, "onLogout", false);
            
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    
                    // Logout puts back the placeholder head, prompt text and zero counts.
                    setDefaultUserInfo();
                }
            });
        }
    };
    
    /**
     * 刷新界面, 如果未登录，则不刷新
     */
    private void refreshContent() {
        
        // When the user is not logged in, nothing is refreshed, so the placeholder or previous
        // content stays. Points and level change only if exp info is cached. The task count is
        // always written and is 0 when the task list is null or empty.
        if (TvLoginFgHelper.getInstance().isLogined()) {
            
            setUserInfo();
            
            UserExpInfo expInfo = UserInfo.getInstance().getExpInfo();
            int count = calcTaskCount(UserInfo.getInstance().getTaskInfo());

            if (expInfo != null) {
                setExpInfo(expInfo);
            }

            setTaskCount(count);
        }
    }
    
    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        
        TvLoginFgHelper loginHelper = TvLoginFgHelper.getInstance();
        
        setUserIcon(loginHelper.getImgUrl());
        
        mUserNickView.setText(loginHelper.getNick());
        
        // The level stays hidden until setExpInfo has a level to show.
        mUserLevelView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 设置用户信息
     */
    private void setUserInfo(LoginInfo loginInfo) {
        
        // Uses the data carried by the login result, not the helper's stored values.
        setUserIcon(loginInfo.mImgUrl);
        
        mUserNickView.setText(loginInfo.mNick);
        
        mUserLevelView.setVisibility(View.INVISIBLE);
    }
    
    private void setDefaultUserInfo() {
        
        mUserIconView.setImageResource(R.drawable.user_default_head);
        // Placeholder nickname prompting the user to log in.
        mUserNickView.setText("请登录");
        mTaskView.setText("0");
        mPointsView.setText("0");
        mUserLevelView.setVisibility(View.INVISIBLE);
    }
    
    private void setExpInfo(UserExpInfo info) {
        
        mPointsView.setText(String.valueOf(info.points));
        
        // setExpInfo is the only place that makes the level visible.
        mUserLevelView.setVisibility(View.VISIBLE);
        mUserLevelView.setLevel(info.level);
    }
    
    private void setTaskCount(int count) {
        mTaskView.setText(String.valueOf(count));
    }
    
    /**
     * 统计状态为1的任务数
     */
    private int calcTaskCount(ArrayList<UserTaskInfo> taskList) {
        
        // Counts only tasks whose status is 1. For example, statuses [1, 0, 1, 2] give 2. A null
        // or empty list gives 0 and logs an error.
        int count = 0;
        
        if (taskList != null && taskList.size() > 0) {
            
            for (UserTaskInfo task : taskList) {
                
                if (task.status == 1) {
                    count++;
                }
            }
            
        } else {
            TvLog.logErr(TAG, "calcTaskCount taskList.size==0", false);
        }
        
        return count;
    }
    
    /**
     * 设置头像
     */
    private void setUserIcon(final String imgUrl) {
        
        TvLog.log(TAG, "setUserIcon imgUrl=" + imgUrl, false);
        
        // A null or empty URL leaves the current icon unchanged.
        if (!TextUtils.isEmpty(imgUrl)) {
            
            // A non-null bitmap is shown at once. When null comes back, the icon changes only if
            // mListener later reports a successful fetch.
            Bitmap bmp = ThumbnailManager.getThumbnail(imgUrl, mListener);
            if (bmp != null) {
                mUserIconView.setImageBitmap(bmp);
            }
        }
    }
    
    /**
     * 异步获取头像回调接口
     */
    private OnGetBitmapListener mListener = new OnGetBitmapListener() {
        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, String url,
                Bitmap bmp) {
            
            TvLog.log(TAG, "onGetThumbnail isSuccess=" + isSuccess, false);
            
            // Only a successful result with a bitmap replaces the icon. Failures keep whatever is
            // shown.
            if (isSuccess && bmp != null) {
                if (mUserIconView != null) {
                    mUserIconView.setImageBitmap(bmp);
                }
            }
        }
    };
    
    private UserInfo.UserInfoObserver mObserver = new UserInfo.UserInfoObserver () {

        @Override
        public void onUserInfoUpdated(final UserExpInfo expInfo,
                final ArrayList<UserTaskInfo> taskInfoList) {
            
            // Without exp info the whole update is dropped, including the task list, and only an
            // error is logged.
            if (expInfo != null) {
                
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        setExpInfo(expInfo);
                        setTaskCount(calcTaskCount(taskInfoList));
                    }
                });
                
            } else {
                TvLog.logErr(TAG, "onUserInfoUpdated expInfo==null", false);
            }
        }
    };

}
