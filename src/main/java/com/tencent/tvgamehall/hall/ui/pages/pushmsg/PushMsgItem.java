/*
 * Renders one push message as a focusable row and acts on it when clicked. The constructor that
 * takes a message inflates the row, dims it when the message was already read, and fills in the
 * icon, text and relative time. Gaining focus sets PushMsgFragment.recommendIndex to -1 so the
 * page can return focus to the list. A click saves the message as read, sends a click broadcast,
 * and may launch the message's action with its params as extras.
 */
package com.tencent.tvgamehall.hall.ui.pages.pushmsg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.anndatabase.DbManager;
import com.tencent.common.data.PushMsgInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.HallOPTUiUtil;
import com.tencent.tvgamehall.hall.util.RelativeDateFormat;
import com.tencent.tvgamehall.hall.widget.MarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PushMsgItem extends LinearLayout{
	private static String TAG = "PushMsgItem";
	
	private ImageView imageView;
	private MarqueeTextView textView;
	private TextView timeTextView;
	private RelativeLayout pushMsgLayout;
	/**
	 * Used to send the click broadcast; only the message constructor sets it.
	 */
	private Context context;
	
	private PushMsgInfo pushMsgInfo;


    protected View mRootView = null;
    
    /**
     * This constructor inflates nothing and leaves the message and context unset.
     */
    public PushMsgItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PushMsgItem(Context context, PushMsgInfo pushMsgInfo, AttributeSet attrs) {
        super(context);
        this.context = context;
        this.pushMsgInfo = pushMsgInfo;
        initUI();
    }
    
    public void setLayoutId(int id) {

    }
    
    /**
     * 给控件上的子UI赋值
     */
    private void initUI() {
        // Inflated without a parent, so addView gives it default LinearLayout params, which the
        // cast below depends on.
        mRootView = inflate(getContext(), R.layout.push_msg_item, null);
        addView(mRootView);
        LayoutParams lp = (LayoutParams) mRootView.getLayoutParams();
        lp.rightMargin = 100;
        imageView=(ImageView) mRootView.findViewById(R.id.pushmsg_img);
        textView = (MarqueeTextView) mRootView.findViewById(R.id.pushmsg_tv);
        timeTextView = (TextView) mRootView.findViewById(R.id.pushmsg_time_tv);
        pushMsgLayout = (RelativeLayout) mRootView.findViewById(R.id.push_msg_layout);
       
        // A message with isCheck 1 has already been read and is drawn at half opacity.
        if(pushMsgInfo!= null&&pushMsgInfo.getIsCheck() == 1){
        	setViewAlpha();
        }
        if(pushMsgInfo!= null){
        	//信息类型：1：游戏动态消息；2：公告消息
            if(pushMsgInfo.getMsgType() == 1){
            	imageView.setBackgroundResource(R.drawable.message_icon_game);
            }else if(pushMsgInfo.getMsgType() == 2){
            	imageView.setBackgroundResource(R.drawable.message_icon_system);
            }
            textView.setText(pushMsgInfo.getMessage());
            // The relative time is shown with four trailing spaces.
            String timeSo = RelativeDateFormat.format(pushMsgInfo.getCurrentTime());
            timeTextView.setText(timeSo+"    ");
        }
        
        pushMsgLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					//标记焦点位于消息列表中
					PushMsgFragment.recommendIndex = -1;
					pushMsgLayout.setBackgroundResource(R.drawable.pushmsg_more_background);
			    	// The utility applies its own setting to the background that was just set.
			    	HallOPTUiUtil.getInstance().setOPTBackground(pushMsgLayout);
				}else{
					pushMsgLayout.setBackgroundResource(0);
				}
			}
		});
        pushMsgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pushMsgInfo != null){
					// The row is dimmed and the message saved as read before any launch, so the
					// read state is kept even if the launch fails.
					setViewAlpha();
					pushMsgInfo.setIsCheck(1);
					pushMsgInfo.setCancel(false);
					DbManager.getInstance().insert(pushMsgInfo);
					Intent broadintent =new Intent();
			    	broadintent.setAction("PushMsgClickBroadcast");
			    	(PushMsgItem.this.context).sendBroadcast(broadintent);
					
					// Empty actions and the hall's own showGameHallActivity action launch nothing.
					// Each parsed param becomes a string extra; if params don't parse, this is
					// logged and the intent is started without extras.
					if (!TextUtils.isEmpty(pushMsgInfo.getAction())&&!TextUtils.equals(pushMsgInfo.getAction(), "com.tencent.tvgamehall.hall.showGameHallActivity")) {
						Intent intent = new Intent(pushMsgInfo.getAction());
						HashMap<String, String> jsonMap = Util.toHashMap(pushMsgInfo.getParams());
						if (jsonMap != null) {
							for (Iterator<Map.Entry<String, String>> iter = jsonMap.entrySet().iterator(); iter.hasNext();) {
								Map.Entry enter = iter.next();
								String key = enter.getKey().toString();
								String value = enter.getValue().toString();
								intent.putExtra(key, value);
								TvLog.log(TAG, "toAction Params ["+key+":"+value+"]", false);
							}
						} else {
							TvLog.logErr(TAG, "toAction err: params format error, params:"+pushMsgInfo.getParams(), false);
						}
						// NEW_TASK is required because the activity is started from the
						// application context rather than from an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// A failed start, such as one with no matching activity, is caught and
						// printed.
						try {
							HallApplication.getApplication().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		});
    }
    
    public void setViewAlpha(){
    	TvLog.log(TAG, "setViewAlpha()", false);
    	// The alpha applies to the whole row, not only its text.
    	this.setAlpha(0.5f);
    }
    
    /**
     * "HH" reads the hour on a 0–23 clock. Returns null when the text doesn't parse.
     */
    public Date getBetweenDays(String examTime){
        Date data = null;
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            data = sDateFormat.parse(examTime);
        } catch (Exception e) {}
        return data;
    }
}
