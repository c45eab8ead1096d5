/*
 * Wraps the Beacon UserAction statistics API in one lazily created instance. initialize stores the
 * context and the upload-process flag, then starts a background thread. That thread calls
 * UserAction.initUserAction, waits 500 ms and reads the QIMEI into a field. Logging is switched on
 * from the calling thread without waiting for that thread. The other methods forward straight to
 * UserAction, except reportEventViaProtocol, which turns two protocol command codes into named
 * events.
 */
package com.tencent.common.statistics;

import android.content.Context;

import com.tencent.beacon.event.CountItem;
import com.tencent.beacon.event.UserAction;
import com.tencent.common.protocol.ShareProtocol;

import java.util.Map;

import org.json.JSONException;

public class StatisticsReporter {

	private Context mContext 		= null;
	private boolean mIsUploadProcess= false;
	private String QIMEI = null;
	//////////////////////////////////////////////////////
	//线程安全的单例：由静态内部类持有实例
	private static class StatisticsReporterHolder
	{
		/**
		 * The holder class is initialized only on the first getInstance call, and class
		 * initialization runs once, so exactly one instance is created, lazily.
		 */
		public static final StatisticsReporter instance = new StatisticsReporter();
	}
	
	private StatisticsReporter()
	{}
	
	public static StatisticsReporter getInstance()
	{
		return StatisticsReporterHolder.instance;
	}
	///////////////////////////////////////////////////////
	
	public void initialize(Context context,boolean isUploadProcess)
	{
		try{
			mContext 		= context;
			mIsUploadProcess= isUploadProcess;
			
			// initUserAction runs on this new thread, so initialize returns before Beacon is set
			// up, and setLogable below is called right away.
			MyThread mt = new MyThread();
			new Thread(mt).start();
			
			setLogable(true,true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	class MyThread implements Runnable{

		@Override
		public void run() {
			UserAction.initUserAction(mContext, mIsUploadProcess);
			try {
				// QIMEI is read only after a 500 ms pause following initUserAction; an interrupt
				// is printed and the read still happens.
				Thread.sleep(500,0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try{
				// If getQIMEI throws, QIMEI keeps its previous value, which is null on the first
				// run.
				QIMEI = UserAction.getQIMEI();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	public void setChannelID(String id)
	{
		UserAction.setChannelID(id);
	}
	
	public void setCurrentProjectID(String projectID)
	{
		// The project ID is sent to Beacon as its user ID.
		UserAction.setUserID(projectID);
	}
	
	public void setQQ(String qq)
	{
		UserAction.setQQ(qq);
	}
	
	public String getDengTaSDKVersion(){
		return UserAction.getSDKVersion();
	}
	
	/**
	 *可自定义上报接口
	 * @param userEvent----上报事件名称
	 * @param userOpernSucceed		是否成功
	 * @param tmUsed		(毫秒)
	 * @param fileLen		文件长度
	 * @param userDatas		自定义参数
	 * @param isRealtime		是否实时上报
	 */
	public void reportEvent(String userEvent, boolean userOpernSucceed, long tmUsed,long fileLen,Map<String, String> userDatas,boolean isRealtime)
	{

			UserAction.onUserAction(userEvent, userOpernSucceed, tmUsed, fileLen, userDatas, isRealtime);
		
	}
	
	/**
	 *合并上报接口
	 * @param userEvent 事件的名称
	 * @param userOpernSucceed 是否成功
	 * @param tmUsed (毫秒)
	 * @param fileLen (文件长度)
	 * @param isRealtime 是否实时上报
	 * @param pairs   CountItem类的集合
	 */
	public void reportMergeEvent(String userEvent,
			boolean userOpernSucceed, long tmUsed, long fileLen,boolean isRealtime,
			CountItem... pairs){
		
		UserAction.onMergeUserAction(userEvent, userOpernSucceed, tmUsed, fileLen, isRealtime, pairs);
	}
	
	public void reportClientExit()
	{
		UserAction.onAppExited();
	}
	
	/**
	 * 日志的开关
	 * @param bEnable :是否开启日志
	 * @param bDebugEnable ：是否开启断言
	 */
	public void setLogable(boolean bEnable,boolean bDebugEnable){
		UserAction.setLogAble(bEnable, bDebugEnable);
	}
	
	public void reportEventViaProtocol(byte msgType,short commandCode,byte[] data)
	{
		if( 1011 == commandCode )
		{
			// The receipt event is reported for every 1011 message, before decoding; -1 is passed
			// for both time and length.
			reportEvent("ReciveShareResponse", true, -1, -1, null, true);
			try {
				ShareProtocol.ResponseMsg msg = ShareProtocol.ResponseMsg.decode(msgType, data);
				if(msg!=null)
				{
					// mCode 0 reports the Fail event and 1 the Suc event; any other code, a null
					// decode or a JSONException leaves only the receipt event.
					if(msg.mCode == 0)
					{
						reportEvent("ReciveShareResponseFail", true, -1, -1, null, true);
					}else if( 1 == msg.mCode)
					{
						reportEvent("ReciveShareResponseSuc", true, -1, -1, null, true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if( 1001 == commandCode )
		{
			// 1001 reports receipt without decoding data; every other command code reports
			// nothing.
			reportEvent("RecivePayResponse", true, -1, -1, null, true);
		}
	}
	
}
