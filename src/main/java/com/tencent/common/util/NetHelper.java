/*
 * Decides once, from the channel ID, whether the app talks to test or production servers, and uses
 * that to pick server addresses. getURLByRequestType maps each HttpRequestType to a URL, and
 * convertDomainToIP returns one of two fixed server addresses. ipHost lets the tvgamehall.ipHost
 * system property replace the IP literals used here. isValidNetConnection reports whether an
 * Ethernet or Wi-Fi connection is up. The cached isTestEnv and bhasCheckEnv fields are shared
 * static state set on the first checkIsTestEnv call.
 */
package com.tencent.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetHelper
{
	/**
	 * Public and starts true, so code reading it directly before the first checkIsTestEnv call
	 * sees true whatever the channel.
	 */
	public static boolean isTestEnv = true;
	/**
	 * Once this is true, later channel changes no longer affect isTestEnv.
	 */
	private static boolean bhasCheckEnv = false;
	/** When set, this system property names the host for every address the code writes as an IP. */
	public static final String IP_HOST_PROPERTY = "tvgamehall.ipHost";
	
	private static String ipHost(String address)
	{
		// Returns address unchanged when the property is unset, so the literal passed in is used
		// as written.
		return System.getProperty(IP_HOST_PROPERTY, address);
	}
	
	//获取当前设备网络关联的IP
	public static InetAddress getMyIP()
	{
		InetAddress ipAddress = null;
		try { 
			// Returns null when the local host cannot be resolved.
			ipAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) { 
		} 
		return ipAddress;
	}
	
	public synchronized static boolean checkIsTestEnv()
	{
		// Synchronized, so concurrent first calls read the channel ID only once and agree on the
		// result.
		if (!bhasCheckEnv)
		{
			bhasCheckEnv = true;
			if (Util.getChannelId() == Constant.TEST_CHANNEL_ID)
			{
				isTestEnv = true;	
			}else
			{
				isTestEnv = false;
			}
		}
		
		return isTestEnv;
	}
	
	public static InetAddress convertDomainToIP(String domainName)
	{
		InetAddress ipAddress = null;
		byte[] ipaddress = new byte[4];		
		try {
			// Picks one of two fixed four-byte addresses according to the environment.
			if (checkIsTestEnv())
			{
				ipaddress[0] = 14;
				ipaddress[1] = 17;
				ipaddress[2] = 53;
				ipaddress[3] = -46;
			} else
			{
				ipaddress[0] = 113;
				ipaddress[1] = 108;
				ipaddress[2] = 2;
				ipaddress[3] = 78;
			}

			// getByAddress builds the address without a lookup. Its dotted text then goes through
			// ipHost, so a set property wins and is resolved by getByName. If that lookup throws,
			// the fixed address from getByAddress is returned instead.
			ipAddress = InetAddress.getByAddress(ipaddress);
			ipAddress = InetAddress.getByName(ipHost(ipAddress.getHostAddress()));
		} catch (UnknownHostException e1) {
		}

		return ipAddress;
	}
	
	/**
	 * Keys for getURLByRequestType; every value except Default has its own branch there.
	 */
	public static enum HttpRequestType
	{
		Get_AppList,
		Get_AppSet,
		Get_Update_Info,
		Upload_Local_File,
		Get_Client_Data,
		Get_AppList_Test,
		Get_Kanka_Update_Info,
		Get_Recommends,
		GetTVGameAppLib_Dev,
		Get_Single_AppInfo,
		Get_HallUserLogin,
		Get_HallUserInfo,
		Get_TaskAdvert,
		Get_PointsMallUrl,
		Get_ExpIntroduce,
		Get_AwardRecord,
		Get_PointsRule,
		Get_TVHallRecvScore,
		Get_TvHallReport,
		Get_OPTE_DATA,
		Get_OptbgReport,
		Put_XGReport,
		Get_XGPage_Info,
		TVGameItilReport,
		Get_Client_Setting,
		Get_Log_Cfg,
		Default
	}
	
	public static String getURLByRequestType(HttpRequestType rType)
	{
		String strURL = null;
		// Only Get_AppSet and Get_Update_Info switch between test and production hosts.
		// Get_Client_Data and Get_AppList_Test always use the test host, and all other types
		// always use production hosts.
		if (rType == HttpRequestType.Get_AppSet)
		{
			if( NetHelper.checkIsTestEnv())
			{
				strURL = "http://" + ipHost("203.0.113.10") + "/GetTVGameAppLib?";
			}else
			{
				strURL = "http://seed.gamehub.example/GetTVGameAppLib?";
			}
		}else if (rType == HttpRequestType.Get_AppList)
		{
			strURL = "http://tv.gamehub.example/appinfo/";
		}else if (rType == HttpRequestType.Get_Update_Info)
		{
			if( NetHelper.checkIsTestEnv())
			{
				strURL = "http://" + ipHost("203.0.113.10") + "/CheckTVGameUpdate?";
			}else
			{
				strURL = "http://seed.gamehub.example/CheckTVGameUpdate?";
			}
		}else if (rType == HttpRequestType.Upload_Local_File)
		{
			strURL = "http://log.gamehub.example/cgi-bin/tvgame_upload_file";
		}else if (rType == HttpRequestType.Get_Client_Data)
		{
			strURL = "http://" + ipHost("203.0.113.10") + "/CheckTVGameUploadConfig?";
		}else if (rType == HttpRequestType.Get_Log_Cfg)
		{
			// Same path as Get_Client_Data, but on the production host in every environment.
			strURL = "http://seed.gamehub.example/CheckTVGameUploadConfig?";
		}else if (rType == HttpRequestType.Get_AppList_Test)
		{
			strURL = "http://" + ipHost("203.0.113.10") + "/appinfo/";
		}else if (rType == HttpRequestType.Get_Kanka_Update_Info)
		{
			strURL = "http://tv.gamehub.example/appinfo/TvHallKankaUpdateInfo.json";
		}else if (rType == HttpRequestType.Get_Recommends)
		{
			strURL = "http://seed.gamehub.example/GetTVGameRecommend?";
		}else if (rType == HttpRequestType.GetTVGameAppLib_Dev)
		{
			strURL = "http://seed.gamehub.example/GetTVGameAppLib_Dev?";
		}else if (rType == HttpRequestType.Get_Single_AppInfo)
		{
			strURL = "http://seed.gamehub.example/GetTVGameAppInfo?";
		}else if (rType == HttpRequestType.Get_HallUserLogin)
		{
			strURL = "http://seed.gamehub.example/TVGameHallUserLogin?";
		}else if (rType == HttpRequestType.Get_HallUserInfo)
		{
			strURL = "http://seed.gamehub.example/GetTVGameHallUserInfo?";
		}else if (rType == HttpRequestType.Get_TaskAdvert)
		{
			strURL = "http://seed.gamehub.example/GetTVGameTaskAdvert";
		}else if (rType == HttpRequestType.Get_TVHallRecvScore)
		{
			strURL = "http://seed.gamehub.example/TVGameHallRecvScore?";
		}else if (rType == HttpRequestType.Get_PointsMallUrl)
		{
			strURL = "http://tvgame.example/pointsmall.html";
		}else if (rType == HttpRequestType.Get_ExpIntroduce)
		{
			strURL = "http://tvgame.example/expintroduce.html";
		}else if (rType == HttpRequestType.Get_AwardRecord)
		{
			strURL = "http://tvgame.example/awardrecord.html";
		}else if (rType == HttpRequestType.Get_PointsRule)
		{
			strURL = "http://tvgame.example/pointsrule.html";
		}else if (rType == HttpRequestType.Get_OPTE_DATA)
		{
			strURL = "http://seed.gamehub.example/GetTVGameOPTEData?";
		}else if (rType == HttpRequestType.Get_OptbgReport)
		{
			strURL = "http://seed.gamehub.example/GetTVGameHallOptBg";
		}else if (rType == HttpRequestType.Get_XGPage_Info)
		{
			strURL = "http://seed.gamehub.example/GetTVGameXGPageInfo?";
		}else if (rType == HttpRequestType.Get_Client_Setting)
		{
			strURL = "http://seed.gamehub.example/GetTVGameClientSetting?";
		}else if (rType == HttpRequestType.Get_TvHallReport)
		{
			strURL = "http://report.tvgamehall.example/TVGameHallReport";
		}else if (rType == HttpRequestType.Put_XGReport)
		{
			strURL = "http://report.tvgamehall.example/PutTVGameXGToken?";
		}else if (rType == HttpRequestType.TVGameItilReport)
		{
			strURL = "http://report.tvgamehall.example/TVGameItilReport?";
		}else
		{
			// Default and a null rType both end up here, since the comparisons use == and never
			// dereference rType.
			strURL = "http://tv.gamehub.example/appinfo/";
		}
		return strURL;
	}
	
	/**
	 * 检测当前的网络（以太网、WLAN）是否可用
	 * @param cxt Context
	 * @return true 表示网络可用，false表示网络不可用
	 */
	public static boolean isValidNetConnection(Context cxt)
	{	
        // cxt must not be null, because getSystemService is called on it directly.
        ConnectivityManager mCm = (ConnectivityManager)cxt.
        			getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mCm.getActiveNetworkInfo();
        // No active network gives false; a connected mobile or other network type also gives
        // false.
        if( info != null )
        {
        	int nettype = info.getType(); 
        	boolean isConnect = info.isConnected();
        	if( isConnect &&  
        			(nettype == ConnectivityManager.TYPE_ETHERNET ||
        			nettype == ConnectivityManager.TYPE_WIFI))
        	{	
        		return true;
        	}
        }        
        return false;
	}
}
