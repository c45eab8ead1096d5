/*
 * Fetches client settings with an HTTP GET and passes the raw response text to a caller's
 * listener. requestClientData stores the device type and listener in static fields, builds the URL
 * and sends it through the shared HTTP client. One static HTTP listener logs each response and
 * forwards it to whatever listener is stored at that moment. So a later request replaces the
 * listener, and replies to earlier requests also reach the newest one.
 */
package com.tencent.common.clientdata;

import com.tencent.common.logcfg.DeviceType;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;

public class ClientDataRequester {
	private final static String TAG = ClientDataRequester.class.getSimpleName();
	private static DeviceType CDeviceType = null;
	private static ClientDataListener ClientDataListener = null;
	private static ClientDataHttpListener CHttpListener = new ClientDataHttpListener();
	public static final String SDownloadImg = "downloadImg";
	public static final String SShowTime = "showTime";
	public static final String SENDTIME = "endTime";
	public static final String SDownloadPath = "downloadPath";
	public static final String SBackgroundImg = "backgroundImg";
	public static final String STclInstallMsg = "TCLInstallMsg";
	public static String tclInstallMsg;
	public static final String SJoystickBuyURL = "JoystickBuyURL";
	public static final String SReservedSpace = "ReservedSpace";
	public static String JoystickBuyURL = null;
	public static void requestClientData(DeviceType deviceType, int versionCode, int channel, ClientDataListener listener) {
		CDeviceType = deviceType;
		ClientDataListener = listener;
		String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Client_Setting);
		// No separator is added before "device=", so the base URL must already end ready for query
		// parameters; versionCode 12 and channel 3 give "...&versionCode=12&channel=3".
		url += "device=" + CDeviceType.getDeviceType() + "&versionCode=" + Integer.toString(versionCode) + "&channel=" + Integer.toString(channel);
		url += "&osVersion=" + Util.getPhoneOS();
		TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
		TvLog.log(TAG, "The request client data url is: " + url, false);
		httpClient.executeGet(CHttpListener, url, "http://www.qq.com");
	}

	private static class ClientDataHttpListener implements TvGameHallHttpClient.OnResponseListener {

		@Override
		public void onResponse(String responseData) {
			TvLog.log(TAG, "The response content is: " + responseData, false);
			// A null listener passed to requestClientData makes the response only logged.
			if (ClientDataListener != null) {
				ClientDataListener.onResponse(responseData);
			}
		}
	}
	
	public interface ClientDataListener {
		void onResponse(String responseData);
	}
}
