package com.tencent.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetHelper
{
	public static boolean isTestEnv = true;
	private static boolean bhasCheckEnv = false;
	
	//获取当前设备网络关联的IP
	public static InetAddress getMyIP()
	{
		InetAddress ipAddress = null;
		try { 
			ipAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) { 
		} 
		return ipAddress;
	}
	
	public synchronized static boolean checkIsTestEnv()
	{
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

			ipAddress = InetAddress.getByAddress(ipaddress);
		} catch (UnknownHostException e1) {
		}

		return ipAddress;
	}
	
	public static enum HttpRequestType
	{
		Get_AppList,
		Get_AppSet,
		Get_Update_Info,
		Upload_Local_File,
		Get_Client_Data,
		Default
	}
	
	public static String getURLByRequestType(HttpRequestType rType)
	{
		String strURL = null;
		if (rType == HttpRequestType.Get_AppSet)
		{
			if( NetHelper.checkIsTestEnv())
			{
				strURL = "http://203.0.113.10/GetTVGameAppLib?";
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
				strURL = "http://203.0.113.10/CheckTVGameUpdate?";
			}else
			{
				strURL = "http://seed.gamehub.example/CheckTVGameUpdate?";
			}
		}else if (rType == HttpRequestType.Upload_Local_File)
		{
			strURL = "http://log.gamehub.example/cgi-bin/tvgame_upload_file";
		}else if (rType == HttpRequestType.Get_Client_Data)
		{
			strURL = "http://203.0.113.10/CheckTVGameUploadConfig?";
		}else
		{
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
        ConnectivityManager mCm = (ConnectivityManager)cxt.
        			getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mCm.getActiveNetworkInfo();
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
