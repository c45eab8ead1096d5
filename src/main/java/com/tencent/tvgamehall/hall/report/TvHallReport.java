/*
 * Builds and sends one analytics event to the hall report endpoint. report() gathers device
 * identifiers, the logged-in uin, a seconds timestamp and the channel id. composePostParams turns
 * them into ten ordered key/value pairs ending with a Base64 signature, and the inherited
 * reportAsync posts them. The class is a lazily created, process-wide singleton with no
 * per-instance state, so every caller shares one instance.
 */
package com.tencent.tvgamehall.hall.report;

import android.content.Context;

import com.tencent.common.http.TvGameHallHttpClient.ParamsPair;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.NetHelper.HttpRequestType;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.login.TvLoginFgHelper;

import java.util.ArrayList;

public class TvHallReport extends TvHallReportBase
{

	private static final String TAG = "TvHallReport";
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed object to
	 * other threads.
	 */
	private static volatile TvHallReport sInstance = null;
	
	private static final String KEY_MAC = "mac";
	private static final String KEY_IMEI = "imei";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_UIN = "uin";
	private static final String KEY_PKG_NAME = "pkgname";
	private static final String KEY_GAMEID = "tvgameid";
	private static final String KEY_ACTION_ID = "actionid";
	private static final String KEY_REPORT_TIME = "report_time";
	private static final String KEY_REVERSE = "reverse";
	private static final String KEY_SIGNATURE = "sign";
	
	private TvHallReport() 
	{
	}
	
	public static TvHallReport getInstance()
	{
        if(sInstance == null)  
        {  
            synchronized(TvHallReport.class)
            {  
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if(sInstance == null)  
                {  
                    sInstance = new TvHallReport();
                }  
            }  
        }  
        return sInstance; 
	}
	
	/**
	 * Maps null to empty so neither the posted values nor the signature input contain the text
	 * "null". StringBuilder.append on a null String would add those four characters.
	 */
	private String checkValue(String value)
	{
		if(null == value)
		{
			return "";
		}
		
		return value;
	}
	
	private ArrayList<ParamsPair> composePostParams(String mac, String imei, String uuid, String uin, String pkgName, String gameId, int actionId, long reportTime, String reverse){

        String newMac = checkValue(mac);
        String newIMEI = checkValue(imei);
        String newUUID = checkValue(uuid);
        String newUIN = checkValue(uin);
        String newGameId = checkValue(gameId);
        String newPkgName = checkValue(pkgName);
        String newReverse = checkValue(reverse);
        
        ArrayList<ParamsPair> paramsPairs = new ArrayList<ParamsPair>();	
		paramsPairs.add(new ParamsPair(KEY_MAC, newMac));
		paramsPairs.add(new ParamsPair(KEY_IMEI, newIMEI));
		paramsPairs.add(new ParamsPair(KEY_UUID, newUUID));
		paramsPairs.add(new ParamsPair(KEY_UIN, newUIN));	
		paramsPairs.add(new ParamsPair(KEY_PKG_NAME, newPkgName));
		paramsPairs.add(new ParamsPair(KEY_GAMEID, newGameId));
		paramsPairs.add(new ParamsPair(KEY_ACTION_ID, String.valueOf(actionId)));	
		paramsPairs.add(new ParamsPair(KEY_REPORT_TIME, String.valueOf(reportTime)));
		paramsPairs.add(new ParamsPair(KEY_REVERSE, newReverse));
		// The signature input is mac, uuid, gameId, actionId and reportTime joined with no
		// separator, in that order. For example, "aa", "u1", "g", 1002 and 5 give "aau1g10025".
		// imei, uin, pkgName and reverse are sent but not covered, and changing the order or
		// fields changes the sign value sent.
		final String toEncode = new StringBuilder(newMac).append(newUUID).append(newGameId).append(actionId).append(reportTime).toString();
		paramsPairs.add(new ParamsPair(KEY_SIGNATURE, encode(toEncode)));
		
		return paramsPairs;
		
	}
	
	public void report(String pkgName, String gameId, ReportType type, String reverse) {

		Context context = ComponentContext.getContext();
		
		String mac = Util.getMac(context);
		String imei = null;
		
		try {
			imei = Util.getImei(context);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		String uuid = Util.getUUID(context);
		String uin = String.valueOf(TvLoginFgHelper.getInstance().getUin());
		// Unix seconds, not milliseconds: 12345 ms becomes 12. The same value feeds both
		// report_time and the signature.
		long reportTime = System.currentTimeMillis() / 1000;
		String rev = Util.getChannelId() + ""; // 渠道号
		
		String url = NetHelper.getURLByRequestType(HttpRequestType.Get_TvHallReport);
		
		// type.getValue() supplies the numeric action id; for example, GAME_STARTUP sends 1002.
		ArrayList<ParamsPair> paramsPairs = composePostParams(mac,imei,uuid,uin,pkgName,gameId,type.getValue(),reportTime,rev);
		
		TvLog.log(TAG, "report url=" + url + " type=" + type, false);
		TvLog.log(TAG, "report params=" + paramsPairs.toString(), false);
 		this.reportAsync(url, paramsPairs);
	}
}
