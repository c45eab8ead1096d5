/*
 * Checks whether a newer build of this app is published and reports the result to listeners.
 * requestIfUpdateTvGameHall uses the channel ID to choose a resolver, builds the request URL with
 * it and sends it through the shared HTTP client. RequestTvUpdateListener receives the reply and
 * parses it with the matching resolver. It then compares the offered versionCode with the
 * installed one, stores the outcome in the static isUpdat and IsUpdating, and notifies both the
 * instance observers (with details) and the static request observers (with a bare signal). A
 * binder callback stub offers a second path that decodes a binary update reply and forwards
 * per-device update types.
 */
package com.tencent.tvgamehall.update;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.Constant;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.protocol.socketprotocol.RspUpdateInfoProtocol;

import java.util.HashSet;

public class TvGameHallUpdate {
	private static final String TAG = "TvGameHallUpdate";
	private static final String tvGameFileName = "QQTvGameHall.apk";
	/**
	 * Only a successfully parsed HTTP reply changes this; a failed parse leaves the previous value
	 * in place.
	 */
	public static int isUpdat = -1; // 大厅是否有更新 -1为查询之前，0为没有更新，1为强制更新，2为建议更新。
	/**
	 * Starts true, so getIsUpdating reports true until the first reply is handled; after that only
	 * a forced update (type 1) keeps it true.
	 */
	private static boolean IsUpdating = true;
	/**
	 * Shared by every instance and called after every HTTP reply, whatever its outcome; adding the
	 * same observer twice registers it once.
	 */
	private static HashSet<TvGameHallRequestUpdateInfoObserver> RequestUpdateInfoObservers = new HashSet<>();

	private int mUpdateProtocolSequenceID = 0;

	private String mDownloadFileAbsolutePath = null;

	private Context mContext = null;

	/**
	 * 设置是否正在更新
	 *
	 * @param setting
	 */

	public static void setIsUpdating(boolean setting) {
		IsUpdating = setting;
	}

	/**
	 * 返回本应用是否正在更新
	 *
	 * @return true 表示正在更新
	 */
	public static boolean getIsUpdating() {
		return IsUpdating;
	}

	/**
	 * Add observer of  requesting update info
	 * 
	 * @param observer
	 */
	public static void addRequestUpdateInfoObserver(TvGameHallRequestUpdateInfoObserver observer){
		RequestUpdateInfoObservers.add(observer);
	}
	
	/**
	 * Remove observer of requesting update info
	 * 
	 * @param observer
	 */
	public static void removeRequestUpdateInfoObserver(TvGameHallRequestUpdateInfoObserver observer){
		if(RequestUpdateInfoObservers.contains(observer)){
			RequestUpdateInfoObservers.remove(observer);
		}
	}

	/**
	 * Per-instance listeners that receive the update type, download URL, description and version
	 * for each reply.
	 */
	private HashSet<TvGameHallUpdateObserver> observers = new HashSet<>();

	public void addObserver(TvGameHallUpdateObserver ob) {
		if (null != observers) {
			this.observers.add(ob);
		}
	}

	public void removeObserver(TvGameHallUpdateObserver ob) {
		if (null != observers) {
			this.observers.remove(ob);
		}
	}

	public interface TvGameHallUpdateObserver {
		void onReciveUpdateProtocol(byte updateType, String downloadUrl, String desc, String updateVersion);

		void onDownloadFailed();

		void onCheckValiditySuccess(String downloadFileAbsolutePath);

		void onDownloadProgress(int progress);
	}

	public interface TvGameHallRequestUpdateInfoObserver{
		void onRequestResult();
	}

	
	/**
	 * 发送请求，检测自己版本信息
	 */
	public void requestIfUpdateTvGameHall(Context cxt) {
		TvLog.log(TAG, "requestIfUpdateTvGameHall ", false);
		// Kept for onResponse, which reads the installed version code from it, so this method must
		// run before any reply is handled.
		mContext = cxt;
		int ChannelID = Util.getChannelId();
		RequestTvUpdateListener listener = new RequestTvUpdateListener();
		TvGameHallHttpClient httpClient;
		httpClient = TvGameHallHttpClient.getInstance();
		// onResponse repeats this channel check to choose its parser, so the URL built here and
		// the resolver used there come from the same branch.
		if (ChannelID == Constant.SELNOLIX_CHANNEL_ID){
			String rUpdateUrl = SelnolixUpdateInfoResolver.composeUrl(NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Kanka_Update_Info), cxt);
			TvLog.log(TAG, "request gamehall update url= "+rUpdateUrl, true);
			// The two channels also differ in client call: a static-file GET with a null third
			// argument here, a plain GET with a fixed URL argument below.
			httpClient.executeGetStaticFile(listener, rUpdateUrl, null);
		}else {
			String rUpdateUrl = DefaultUpdateInfoResolver.composeUrl(NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Update_Info), cxt);
			TvLog.log(TAG, "request gamehall update url=" + rUpdateUrl, true);
			httpClient.executeGet(listener, rUpdateUrl, "http://www.qq.com");
		}
	}

	/**
	 * A new listener is created per request; it keeps no state of its own and works on the
	 * enclosing instance's observers and context.
	 */
	private class RequestTvUpdateListener implements TvGameHallHttpClient.OnResponseListener {

		@Override
		public void onResponse(String responseContent) {
			TvLog.log(TAG, "RequestTvUpdateListener responseContent = " + responseContent, false);
			BaseUpdateInfoResolver updateInfoResolver = null;
			boolean IsSuccessResolver;
			int ChannelId = Util.getChannelId();
			if (ChannelId == Constant.SELNOLIX_CHANNEL_ID){
				updateInfoResolver = new SelnolixUpdateInfoResolver();
				IsSuccessResolver = updateInfoResolver.resolveUpdateInfo(responseContent);
			}else {
				updateInfoResolver = new DefaultUpdateInfoResolver();
				IsSuccessResolver = updateInfoResolver.resolveUpdateInfo(responseContent);
			}
			// Stays -1 when parsing fails, which the IsUpdating mapping below treats like no
			// update.
			int updateType = -1;
			if (IsSuccessResolver){
				//prepare params
				String downloadUrl = updateInfoResolver.downloadUrl;
				String desc = updateInfoResolver.desc;
				String updateVersion = updateInfoResolver.versionCode;
				updateType = updateInfoResolver.updateType;

				int nowVersionCode = Util.getVersionCode(mContext);
				// A missing or non-numeric versionCode is treated as not newer than the
				// installed version.
				int updateVersionCode;
				try {
					updateVersionCode = Integer.parseInt(updateVersion);
				} catch (NumberFormatException e) {
					TvLog.log(TAG, "invalid update versionCode = " + updateVersion, false);
					updateVersionCode = nowVersionCode;
				}

				// Example with installed version 120: offered "121" keeps the server's type,
				// offered "120" or "119" becomes 0, and "abc" falls back to 120 and also becomes
				// 0.
				if(updateVersionCode <= nowVersionCode){
					updateType = 0;
				}
				isUpdat = updateType;
				for (TvGameHallUpdateObserver obs : observers) {
					obs.onReciveUpdateProtocol((byte)updateType,downloadUrl,desc,updateVersion);
				}

			}else {
				for (TvGameHallUpdateObserver obs : observers) {
					obs.onReciveUpdateProtocol((byte) 0, null, null, null);
				}
			}

			TvLog.log(TAG, "RequestTvUpdateListener updateType = " + updateType, false);
			// Only type 1 sets the flag true; 0, 2, the failure value -1 and any other type set it
			// false.
			if ((updateType == 0) || (updateType == 2)) {
				setIsUpdating(false);
			} else if (updateType == 1) {
				setIsUpdating(true);
			} else {
				setIsUpdating(false);
			}
			
			// Runs last so these observers can read isUpdat and getIsUpdating already set for this
			// reply.
			for(TvGameHallRequestUpdateInfoObserver observer : RequestUpdateInfoObservers){
				observer.onRequestResult();
			}
		}
	}


	/**
	 * Handles binary replies arriving over the service callback; only a reply whose sequenceID
	 * equals mUpdateProtocolSequenceID is decoded, and this path changes neither isUpdat nor
	 * IsUpdating.
	 */
	private IGameHallServiceMsgCallbackListener.Stub mGameHallUpdateCallbackListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

		@Override
		public void onGetMsg(int connection, int msgType, byte encodeType, byte[] msg, int sequenceID, long time)
				throws RemoteException {

			if (sequenceID == mUpdateProtocolSequenceID) { // 判定获得的是否为自己需要的反映
				RspUpdateInfoProtocol updateInfo = new RspUpdateInfoProtocol();
				updateInfo.response(msg);
				TvLog.log(TAG, "Recive the response package!", true);
				// 通报给所有观察者
				if (0 == updateInfo.mDeviceNum) {
					for (TvGameHallUpdateObserver observer : observers) {
						observer.onReciveUpdateProtocol((byte)0, null, null, null);
					}
				}

				// Only entries with device type 0 are used; update type 0 is only reported to
				// statistics, while types 1 and 2 are forwarded with the device version as a
				// string, once per matching entry, so several matching entries notify observers
				// several times.
				for (int i = 0; i < updateInfo.mDeviceNum; ++i) {
					if (0 != updateInfo.mInfos[i].mDeviceType) {
						continue;
					}
					if (0 == updateInfo.mInfos[i].mUpdateType) {
						TvLog.log(TAG, "Do not need update!", true);
						StatisticsReporter.getInstance().reportEvent("doNotNeedUpdate", true, -1, -1, null, true);
					} else if (1 == updateInfo.mInfos[i].mUpdateType) {

						String downloadUrl = updateInfo.mInfos[i].mDownloadUrl;
						String desc = updateInfo.mInfos[i].mUpdateDesc;
						String updateVersion = updateInfo.mInfos[i].mDeviceVer + "";
						TvLog.log(TAG, "force update! DownloadUrl is " + downloadUrl, true);
						for (TvGameHallUpdateObserver observer : observers) {
							observer.onReciveUpdateProtocol((byte) 1, downloadUrl, desc,
									updateVersion);
						}
					} else if (2 == updateInfo.mInfos[i].mUpdateType) {

						String downloadUrl = updateInfo.mInfos[i].mDownloadUrl;
						String desc = updateInfo.mInfos[i].mUpdateDesc;
						String updateVersion = updateInfo.mInfos[i].mDeviceVer + "";
						TvLog.log(TAG, "recommend update! DownloadUrl is " + downloadUrl, true);
						for (TvGameHallUpdateObserver observer : observers) {
							observer.onReciveUpdateProtocol((byte) 2, downloadUrl, desc,
									updateVersion);
						}
					}

				}
			}
		}

	};

	
}
