/*
 * Shows pushed messages in two columns: a left column of type entries (all, system, game) and a
 * right column listing the messages of the focused type. onCreate fetches all messages from
 * GetXGReportData, and initMsgType keeps those with data type 2 and splits them into game and
 * system lists. A MsgTypeItem is built per type, and focusing one rebuilds the right column
 * through getPushMsgByType, newest first.
 */
package com.tencent.tvgamehall.hall.ui.pages.pushmsg;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.data.PushMsgInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.util.GameHallUtil;
import com.tencent.tvgamehall.loaddata.GetXGReportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushMsgActivity extends ActivityBase{
	private LinearLayout msgTypeLinear;
	private LinearLayout msgItemLinear;
	private RelativeLayout pushMsg_relative;
	private MsgType msgType;
	
	private List<MsgType> msgTypeList = new ArrayList<MsgType>();
	private List<PushMsgInfo> pushMsgTotal = new ArrayList<PushMsgInfo>();
	private List<PushMsgInfo> pushMsgList = new ArrayList<PushMsgInfo>();
	private List<PushMsgInfo> getSystemInfos = new ArrayList<PushMsgInfo>();
	private List<PushMsgInfo> getgameInfos = new ArrayList<PushMsgInfo>();
	
	public static int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_msg_main);
		pushMsg_relative = (RelativeLayout)findViewById(R.id.pushMsg_relative);
		GameHallUtil.setNetworkBackground(pushMsg_relative, PushMsgActivity.this);
		// Must be assigned before initMsgType, which reads it.
		pushMsgTotal = GetXGReportData.getInstance().getMsgInfo();
		msgTypeLinear = (LinearLayout)findViewById(R.id.msg_type_linear);
		msgItemLinear = (LinearLayout)findViewById(R.id.msg_item_linear);
		//初始化数据
		initMsgType();
		// Each callback captures its own final msgType, so it filters by that entry's type.
		for(final MsgType msgType:msgTypeList){
			MsgTypeItem pushItem = new MsgTypeItem(this, null,msgType, new MsgTypeChangeInterface(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						// The right column is cleared and rebuilt on every focus gain; losing
						// focus leaves it as it is.
						msgItemLinear.removeAllViews();
						List<PushMsgInfo> pushMsgInfos = getPushMsgByType(msgType.msgType);
						for(PushMsgInfo msgInfo:pushMsgInfos){
							PushMsgItem pushItem = new PushMsgItem(PushMsgActivity.this, msgInfo, null);
							msgItemLinear.addView(pushItem);
						}
						msgItemLinear.invalidate();
					}
				}
				
			});
			// Only the all-messages entry starts at full opacity; the others stay dimmed until
			// focused.
			if(msgType.msgType != 0){
				pushItem.setViewAlpha();
			}
			msgTypeLinear.addView(pushItem);
			
		}
	}

	public List<PushMsgInfo> getPushMsgByType(int msgType){
		List<PushMsgInfo> pushList;
		// Type 0 sorts pushMsgList in place and returns that same list, so changes to this result
		// affect pushMsgList. Other types get a new filtered list.
		if(msgType == 0){
			if(pushMsgList!=null){
				Collections.sort(pushMsgList, new SortByTime());
			}
			pushList = pushMsgList;
		}else{
			pushList = new ArrayList<PushMsgInfo>();
			for(PushMsgInfo msgInfo:pushMsgList){
				if(msgInfo.getMsgType() == msgType){
					pushList.add(msgInfo);
				}
			}
			if(!pushList.isEmpty()){
				Collections.sort(pushList, new SortByTime());
			}
		}
		return pushList; 
	}
	public void initMsgType() {
		TvLog.log(TAG, "initMsgType pushMsgTotal = " + pushMsgTotal.size(), false);
		// Keeps only data type 2, and within it only message types 1 and 2, so the all-messages
		// count equals game plus system.
		for(PushMsgInfo pushMsgInfo : pushMsgTotal){
			if(pushMsgInfo.getDataType() == 2){
				if(pushMsgInfo.getMsgType() == 1){
					getgameInfos.add(pushMsgInfo);
				}else if(pushMsgInfo.getMsgType() == 2){
					getSystemInfos.add(pushMsgInfo);
				}
			}
		}
		TvLog.log(TAG, "initData getgameInfos = " + getgameInfos.size(), false);
		TvLog.log(TAG, "initData getSystemInfos = " + getSystemInfos.size(), false);
		// Game messages come before system ones until getPushMsgByType sorts them.
		pushMsgList.addAll(getgameInfos);
		pushMsgList.addAll(getSystemInfos);
		msgType = new MsgType("全部消息", 0, getgameInfos.size() + getSystemInfos.size());
		msgTypeList.add(msgType);
 		// Entries are added in the order all, system, game, which is their order in the left
 		// column.
 		msgType = new MsgType("系统消息", 2, getSystemInfos.size());
 		msgTypeList.add(msgType);
 		msgType = new MsgType("游戏消息", 1, getgameInfos.size());
 		msgTypeList.add(msgType);
	}
	
	public static class SortByTime implements Comparator<PushMsgInfo>{
		@Override
		public int compare(PushMsgInfo lhs, PushMsgInfo rhs) {
			// Sorts newest first: for lhs time 5 and rhs time 9 it returns 1, placing lhs after
			// rhs; equal times return 0.
			return lhs.getCurrentTime()<rhs.getCurrentTime()?1:(lhs.getCurrentTime()>rhs.getCurrentTime()?-1:0);
		}
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing activity; msgTypeNum is the
	 * count shown in parentheses.
	 */
	public class MsgType{
		public String msgTitle;
		public int msgType;
		public int msgTypeNum;
		public MsgType(String msgTitle,int msgType,int msgTypeNum){
			this.msgTitle = msgTitle;
			this.msgType = msgType;
			this.msgTypeNum = msgTypeNum;
		}
		public MsgType(){
			
		}
	}
}
