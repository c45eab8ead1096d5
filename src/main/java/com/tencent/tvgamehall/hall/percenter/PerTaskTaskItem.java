/*
 * Renders one task in the list, filling its child views from a UserTaskInfo. The child views are
 * looked up in onFinishInflate, and setTaskInfo may come before or after that: it fills them at
 * once only when they already exist, otherwise onFinishInflate does. The task image comes through
 * ThumbnailManager. A bitmap returned at once is shown directly, and an asynchronous result is
 * applied only if its URL still matches the current task's imgUrl. Status 4 dims the status text,
 * shows the done marker and makes the item neither clickable nor enabled.
 */
package com.tencent.tvgamehall.hall.percenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.widget.GameItemLayout;
import com.tencent.tvgamehall.helper.thumbnail.OnGetBitmapListener;
import com.tencent.tvgamehall.helper.thumbnail.ThumbnailManager;
import com.tencent.tvgamehall.userinfo.UserTaskInfo;

public class PerTaskTaskItem extends GameItemLayout {

    private UserTaskInfo mTaskInfo;
    
    private TextView mTaskTypeText;
    private ImageView mTaskImgView;
    private TextView mTaskNameView;
    private TextView mTaskDescriptionView;
    private TextView mTaskPointsView;
    private TextView mTaskStatusView;
    /**
     * Read once in the constructor and used as both width and height of the coin icon's bounds.
     */
    private int mCoinWidth;
    private View mTaskCompletedView;
    
    public PerTaskTaskItem(Context context) {
        this(context, null);
    }

    public PerTaskTaskItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PerTaskTaskItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCoinWidth = getResources().getDimensionPixelSize(R.dimen.pertask_task_coin_img_width);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mTaskTypeText = (TextView) findViewById(R.id.pertask_item_task_info_type);
        mTaskImgView = (ImageView) findViewById(R.id.pertask_item_task_info_img);
        mTaskNameView = (TextView) findViewById(R.id.pertask_item_task_name);
        mTaskDescriptionView = (TextView) findViewById(R.id.pertask_item_task_descrpiton);
        mTaskPointsView = (TextView) findViewById(R.id.pertask_item_task_points);
        mTaskStatusView = (TextView) findViewById(R.id.pertask_item_task_status);
        mTaskCompletedView = findViewById(R.id.pertask_item_done);
        
        setItemContent();
    }

    /**
     * The URL check drops a late bitmap when the item has meanwhile been given a task with a
     * different image, so an old download cannot overwrite the current one.
     */
    private OnGetBitmapListener mGetBitmapListener = new OnGetBitmapListener() {

        @Override
        public void onGetThumbnail(int transID, boolean isSuccess, final String url, final Bitmap bmp) {
            if (isSuccess && bmp != null && mTaskImgView != null && mTaskInfo != null
                    && TextUtils.equals(url, mTaskInfo.imgUrl)) {
                mTaskImgView.setImageBitmap(bmp);
            }
        }
    };
    
    private void setNetworkImg(String url) {
        TvLog.log("PerTaskTaskItem", "setNetworkImg url=" + url, false);
        // A non-null return is shown immediately; otherwise the listener passed in is the route by
        // which a later result arrives.
        Bitmap bitmap = ThumbnailManager.getThumbnail(url, mGetBitmapListener);
        if (bitmap != null) {
            mTaskImgView.setImageBitmap(bitmap);
        }
    }
    
    private void setTaskType() {
        if(!TextUtils.isEmpty(mTaskInfo.typeText)) {
            mTaskTypeText.setVisibility(View.VISIBLE);
            // The background must be a GradientDrawable so its fill color can be changed per task
            // while its shape is kept.
            GradientDrawable drawable = (GradientDrawable) mTaskTypeText.getBackground();
            drawable.setColor(mTaskInfo.typeTextBgColor);
            mTaskTypeText.setTextColor(mTaskInfo.typeTextColor);
            mTaskTypeText.setText(mTaskInfo.typeText);
        } else {
            // INVISIBLE keeps the badge's space in the layout, whereas an empty name below uses
            // GONE and collapses.
            mTaskTypeText.setVisibility(View.INVISIBLE);
        }
    }
    
    private void setTaskImage() {
        if(!TextUtils.isEmpty(mTaskInfo.imgUrl)) {
            setNetworkImg(mTaskInfo.imgUrl);
        } else {
            // Clears the drawable so no image from a task shown earlier in this view remains.
            mTaskImgView.setImageDrawable(null);
        }
    }
    
    private void setTaskName() {
        if(!TextUtils.isEmpty(mTaskInfo.name)) {
            mTaskNameView.setVisibility(View.VISIBLE);
            mTaskNameView.setText(mTaskInfo.name);
        } else {
            mTaskNameView.setVisibility(View.GONE);
        }
    }
    
    private void setTaskPoints() {
        mTaskPointsView.setText(mTaskInfo.points);
        Drawable d = getResources().getDrawable(R.drawable.user_points_large);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the coin
        // icon would not be sized to mCoinWidth by mCoinWidth.
        d.setBounds(0, 0, mCoinWidth, mCoinWidth);
        mTaskPointsView.setCompoundDrawables(d, null, null, null);
    }
    
    private void setTaskStatus() {
        // Status 2 uses the receipt colors; every other status, including 4, uses the default
        // pair.
        if(mTaskInfo.status == 2) {
            mTaskStatusView.setBackgroundResource(R.color.pertask_task_status_receipt_text_bg);
            mTaskStatusView.setTextColor(getResources().getColor(R.color.pertask_task_status_receipt_text_color));
        } else {
            mTaskStatusView.setBackgroundResource(R.color.pertask_task_status_text_bg);
            mTaskStatusView.setTextColor(getResources().getColor(R.color.pertask_task_status_text_color));
        }
        //已变账的样式
        mTaskStatusView.setText(mTaskInfo.statusText);
        // Status 4 dims the status to 40% alpha and shows the done marker; any other value
        // restores full alpha and hides the marker, which matters when a view is given a new task.
        if(mTaskInfo.status == 4) {
            mTaskStatusView.setAlpha(0.4f);
            mTaskCompletedView.setVisibility(View.VISIBLE);
        } else {
            mTaskStatusView.setAlpha(1.0f);
            mTaskCompletedView.setVisibility(View.GONE);
        }
    }
    
    private void setItemContent() {
        // With no task set yet the views keep their inflated contents.
        if(mTaskInfo != null) {
            //任务类型
            setTaskType();
            //任务对应的图片
            setTaskImage();
            //任务名称
            setTaskName();
            //任务描述
            mTaskDescriptionView.setText(mTaskInfo.description);
            //任务积分
            setTaskPoints();
            //任务状态
            setTaskStatus();
            
            // The same status 4 check makes the item neither clickable nor enabled, so it no
            // longer responds to presses.
            setClickable(mTaskInfo.status != 4);
            setEnabled(mTaskInfo.status != 4);
        }
    }
    
    public void setTaskInfo(UserTaskInfo taskInfo) {
        mTaskInfo = taskInfo;
        
        // mTaskNameView is non-null only after onFinishInflate, so it marks whether the child
        // views can be filled yet.
        if(mTaskNameView != null) {
            setItemContent();
        }
    }
}
