/*
 * Builds one message-type entry by inflating msg_type_item and filling its count, title and icon
 * from a PushMsgActivity.MsgType. It listens for focus on its inner layout and first notifies the
 * owner through MsgTypeChangeInterface. It then scales the layout by 1.1 over 100 ms and raises
 * this entry to full opacity. On losing focus it clears the scale and drops back to half opacity.
 */
package com.tencent.tvgamehall.hall.ui.pages.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;

public class MsgTypeItem extends LinearLayout{

	private Context context = null;
	
	private TextView msgTypeNumTv;
	private TextView msgTypeTitleTv;
	
	private ImageView msgTypeImg;
	
	private LinearLayout msgTypeItemLinear;
	
	private MsgTypeChangeInterface msgTypeInteface;
	
	private String TAG = "MsgTypeItem";
	
	protected View mRootView = null;
	
	private ScaleAnimation mItemAnimation;
	
	private final float ZOOM_FACTOR = 1.1f;

	private final int ZOOM_ANIMATION = 100;

	private PushMsgActivity.MsgType msgType =null;
	
	/**
	 * Skips initData, so msgType, the callback and all child views stay unset.
	 */
	public MsgTypeItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public MsgTypeItem(Context context,AttributeSet attrs, PushMsgActivity.MsgType msgType,MsgTypeChangeInterface msgTypeInteface) {
		super(context);
		this.context = context;
		this.msgType = msgType;
		this.msgTypeInteface = msgTypeInteface;
		initData();
	}
	
	public void initData(){
		mRootView = inflate(context, R.layout.msg_type_item, null);
		addView(mRootView);
		((LinearLayout.LayoutParams)mRootView.getLayoutParams()).bottomMargin = 50;
		msgTypeNumTv = (TextView)mRootView.findViewById(R.id.msg_type_num_tv); 
		msgTypeTitleTv = (TextView)mRootView.findViewById(R.id.msg_type_title_tv);
		msgTypeImg= (ImageView)mRootView.findViewById(R.id.msg_type_img);
		msgTypeItemLinear = (LinearLayout)mRootView.findViewById(R.id.msg_type_item_linear);
		if(msgType != null){
			msgTypeNumTv.setText("(" + msgType.msgTypeNum + ")");
			msgTypeTitleTv.setText(msgType.msgTitle);
			// Types 0, 1 and 2 pick the message, game and system icons; any other value leaves the
			// image without a background.
			if(msgType.msgType == 0){
				msgTypeImg.setBackgroundResource(R.drawable.message_list);
			}else if(msgType.msgType == 1){
				msgTypeImg.setBackgroundResource(R.drawable.game_list);
			}else if(msgType.msgType == 2){
				msgTypeImg.setBackgroundResource(R.drawable.system__lsit);
			}
		}
		msgTypeItemLinear.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The owner is notified first, on both gain and loss of focus.
				msgTypeInteface.onFocusChange(v, hasFocus);
				if(hasFocus){
					triggerItemAnim(v);
				}else{
					viewClearAnimation(v);
				}
			}
			
		});
	}
	
	/**
	 * Dims entries that do not start focused; gaining focus later resets the alpha to 1.0.
	 */
	public void setViewAlpha(){
		this.setAlpha(0.5f);
	}
	
	public void viewClearAnimation(View view) {
		TvLog.log(TAG, "viewClearAnimation view = " + view, false);
		if (view != null) {
			view.clearAnimation();
			this.setAlpha(0.5f);
		} 
	}
	
	public void triggerItemAnim(View view) {
		TvLog.log(TAG, "triggerItemAnim view= " + view, false);
		if (view != null) {
			if (mItemAnimation == null) {
				// Built once and reused; fillAfter holds the 1.1 scale after the 100 ms run until
				// clearAnimation.
				mItemAnimation = new ScaleAnimation(1.0f, ZOOM_FACTOR, 1.0f, ZOOM_FACTOR, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mItemAnimation.setFillAfter(true);
				mItemAnimation.setDuration(ZOOM_ANIMATION);
			}
			view.startAnimation(mItemAnimation);
			this.setAlpha(1.0f);
		}
	}
}
