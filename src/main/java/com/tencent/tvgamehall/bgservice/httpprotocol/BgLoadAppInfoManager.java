/*
 * Keeps the catalogue of hall apps: loadAppInfo starts two loads through the base class, one for
 * the app list and one for app sets, each answered by its own listener. Two loading flags record
 * which responses are still outstanding, and whichever listener finishes second calls notifyHall,
 * which tells MsgCenter whether the view needs refreshing. isNotify keeps that to one notification
 * per load. getAppByPackageName looks apps up in the loaded list, or in the database while no list
 * is held.
 */
package com.tencent.tvgamehall.bgservice.httpprotocol;

import android.text.TextUtils;

import com.tencent.common.data.AppInfo;
import com.tencent.common.data.AppInfoEx;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.database.AppInfoDao;
import com.tencent.tvgamehall.database.AppSet;
import com.tencent.tvgamehall.database.AppSetDao;
import com.tencent.tvgamehall.database.DataBaseManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.loaddata.LoadAppAndSetInfoBase;

import java.util.List;

public class BgLoadAppInfoManager  extends LoadAppAndSetInfoBase{
	private static final String TAG = "BgLoadAppInfoManager";
	/**
	 * Null until a non-empty app-list response arrives; an empty response leaves the previous list
	 * in place.
	 */
	private List<AppInfo> mAppInfos = null;
	private boolean isLoadingAppList = false;
	private boolean isLoadingAppSet = false;
	private boolean isNotify=false;
	/**
	 * Start time of the latest loadAppInfo, which reLoadAppList uses to treat a load older than a
	 * minute as stuck.
	 */
	long starttime= 0;
	public enum LoadState{
		NOT_LOAD,
		LOADING,
		LOAD_FINISH
	};

	public enum AppStoreVersion{
		VERSION1(1),
		VERSION2(2);
		int VersionIndex;
		AppStoreVersion(int index){
			VersionIndex = index;
		}
		public int getValue(){
			return VersionIndex;
		}
	}
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private volatile static BgLoadAppInfoManager INSTANCE = null;

	public static BgLoadAppInfoManager getInstance() {
		if (INSTANCE == null)
		{
			TvLog.log(TAG, "getInstance: create new BgLoadAppInfoManager instance", true);
			INSTANCE = new BgLoadAppInfoManager();
		}
		return INSTANCE;
	}

	private BgLoadAppInfoManager () {

	}
	
	public List<AppInfo> getmAppInfos () {
		return mAppInfos;
	}

	public void loadAppInfo(){
		isLoadingAppSet = true;
		isLoadingAppList = true;
		starttime = System.currentTimeMillis();
		TvLog.log(TAG, "mBgLoadAppInfoManager.loadAppInfo()", false);
		RequestGameStoreListListener rListListener = new RequestGameStoreListListener();
		loadAppInfoFromNetWork(rListListener);
		
		RequestGameStoreSetListener rSetListener = new RequestGameStoreSetListener();
		loadAppSetFromNetWork(rSetListener);
	}
	
	/**
	 * Returns a new AppInfoEx wrapping the first app whose package name equals packageName. Once
	 * mAppInfos is set it is the only source, so a miss returns null without consulting the
	 * database. Before that the whole AppInfoDao table is read, and a failed read also ends in
	 * null.
	 */
	public AppInfoEx getAppByPackageName(String packageName){
        TvLog.log(TAG, "getAppByPackageName:" + packageName, false);
	    if(mAppInfos != null){
	        TvLog.log(TAG, "mAppInfos != null", false);
   	        for(AppInfo app : mAppInfos){
               TvLog.log(TAG, "app:" + app.getPackageName(), false);
       	        if(packageName.equals(app.getPackageName())){
       	            return new AppInfoEx(app);
       	        }
           }
           return null;
	    }else{
	        TvLog.log(TAG, "mAppInfos == null", false);
            List<AppInfo> appInfoList = null;
	        AppInfoDao appInfoDao =  DataBaseManager.getInstance().getAppInfoDao();
            try {
                appInfoList =  appInfoDao.loadAll();
            } catch (Exception e) {
                TvLog.log(TAG, "getAppInfoDao err", false);
            } 
            TvLog.log(TAG, "appInfoList:" + appInfoList, false);
            if(appInfoList != null){
	   	        for(AppInfo app : appInfoList){
                   TvLog.log(TAG, "app:" + app.getPackageName(), false);
           	        if(packageName.equals(app.getPackageName())){
           	            return new AppInfoEx(app);
           	        }
                }
	   	        return null;
            }else{
                return null;
            }
	    }
	}
	
	public  void reLoadAppList(){
        TvLog.log(TAG, "reLoadAppList isLoadingAppList = "+isLoadingAppList, false);
	    long nowtime= System.currentTimeMillis();
		// Reloads unless both loads are in flight and began under a minute ago; e.g. with both
		// flags set and a start 30 s ago nothing happens, while at 60 s it starts again. Clearing
		// isNotify lets the next completed pair notify the hall once more.
		if(!isLoadingAppList || !isLoadingAppSet || nowtime - starttime >= (1*60*1000) ){
			// 列表未在加载中或加载已超过一分钟时才重新加载
		    isLoadingAppSet = true;
		    isLoadingAppList = true;
			isNotify=false;
			isUpdataView=false;
			loadAppInfo();
		}
	}
	
	/**
	 * Sets isNotify before sending so the other listener does not notify again for this load.
	 * Sends a one-byte message, 1 when isUpdataView is set and 0 otherwise, then clears
	 * isUpdataView.
	 */
	public void notifyHall(){
		isNotify=true;
		int isUpdata=0;
		if(isUpdataView){//有更新时通知界面刷新
			 isUpdata=1;
		}
		TvLog.log(TAG, "isUpdataView"+isUpdataView, false);
		byte[] msg = new byte[1];
		msg[0]= (byte) isUpdata;
		MsgCenter.getInstance().handleMessage(
				0,
				(short) 500,
				(byte) 0,
				msg,0,0);
		isUpdataView=false;
	}
	
	/**
	 * 处理游戏列表的响应,游戏列表与游戏列表分组都返回之后通知主界面刷新ui
	 */
	private class RequestGameStoreListListener implements
			TvGameHallHttpClient.OnResponseListener {
		@Override
		public void onResponse(String responseContent) {
			TvLog.log(TAG, "RequestGameStoreListListener.onResponse: appinfo content=" + responseContent,true);
			// Clearing the flag first means the set listener, if it finishes later, sees the list
			// as done and notifies instead.
			isLoadingAppList = false;
			if (TextUtils.isEmpty(responseContent)) {
				TvLog.log(TAG, "TextUtils.isEmpty(responseContent)", false);
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestAppListFail.getValue(),"NULL","NULL","responseContent is null");
				if (isLoadingAppSet == false&&!isNotify) {
					notifyHall();
				}
			}else {
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestAppListSuccess.getValue(),"NULL","NULL","NULL");
				mAppInfos = getAppInfo(responseContent,HallApplication.getApplication(),false,0);
				if (isLoadingAppSet == false && !isNotify) {
					TvLog.log(TAG, "mAppInfos="+String.valueOf(mAppInfos), false);
					notifyHall();
				}
			}
		}
	}

	private class RequestGameStoreSetListener implements
    TvGameHallHttpClient.OnResponseListener {

		@Override
		public void onResponse(String responseContent) {
			TvLog.log(TAG, "RequestGameStoreSetListener.onResponse: appset content=" + responseContent,true);
			// Same order as the list listener: the flag is cleared first so whichever response
			// arrives second triggers the single notification.
			isLoadingAppSet = false;
			
			List<AppSet> mAppSetListTemp =  getSetInfo(responseContent,
					HallApplication.getApplication(),false,0);
			TvLog.log(TAG,"mAppSetListTemp="+mAppSetListTemp, false);
			// An empty or null set list falls back to the database copy, which here is only
			// logged.
			if (mAppSetListTemp==null||mAppSetListTemp.size()==0) {// 验证获取分组是否为空
				AppSetDao appSetDao = DataBaseManager.getInstance()
						.getAppSetDao();
				try {
					mAppSetListTemp = appSetDao.loadAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			} else {
				TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestAppSetSuccess.getValue(),"NULL","NULL","NULL");
			}
			if(isLoadingAppList == false && !isNotify){
				TvLog.log(TAG,"!isLoadingAppList&&!isNotify,mAppSetListTemp="+mAppSetListTemp, false);
				notifyHall();
			}
		}
	
}
}
