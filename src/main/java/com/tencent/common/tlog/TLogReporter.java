package com.tencent.common.tlog;

import android.content.Context;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.http.TvGameHallHttpClient.ParamsPair;
import com.tencent.common.util.NetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Event log ("TLog") of the hall. Each report is one record, its fields joined by "|":
 * flow|source|uin|time in seconds|the values given. It is POSTed to the hall's report address
 * (NetHelper Get_TvHallReport) as the form fields "flow" and "data".
 */
public class TLogReporter
{
	public enum SourceType
	{
		TVHall
	}

	public enum PlatId
	{
		Android(1);

		private int value = -1;
		private PlatId(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	public enum LoginType
	{
		StartUpDevice(1);

		private int value = -1;
		private LoginType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	public enum LogoutType
	{
		ExitDevice(1),
		Logout(2);

		private int value = -1;
		private LogoutType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	public enum TVClickEvent
	{
		ClickHeaderToLogin,
		ClickSetting,
		ClickGameManger,
		ClickHallUpdate,
		ClickAboutActivity,
		ClickGameDetailDownload,
		ClickGameDetailStartGame
	}

	public enum TVEvent
	{
		HallServiceStart(1),
		LauncherStartHall(2),
		GameExitStartHall(3),
		GameStartPullHall(4),
		PushPullGame(5),
		CooperationInterface(6),
		CooperationStartGameDetail(7),
		StartUpGameHallActivity(8),
		StartGameDetail(9),
		BeginToRequestAppList(10),
		RequestAppListSuccess(11),
		BeginToRequestAppSet(12),
		RequestAppSetSuccess(13),
		BeginToRequestRecommendInfo(14),
		RequestRecommendInfoSuccess(15),
		RequestHallUpdateInfo(16),
		RequestHallUpdateInfoSuccess(17),
		HomePageTVGameHallUpdate(18),
		HomePageTVGameHallUpdateFail(19),
		HomePageTVGameHallUpdateSuccess(20),
		HomePageTVGameHallUpdateCheckSignatureSuccess(21),
		HomePageTVGameHallUpdateCheckSignatureFail(22),
		HomePageTVGameHallRepeatUpdateCancel(23),
		HomePageTVGameHallRepeatUpdateConfirm(24),
		SettingPageTVGameHallUpdate(25),
		SettingPageTVGameHallUpdateFail(26),
		SettingPageTVGameHallUpdateSuccess(27),
		SettingPageTVGameHallUpdateCheckSignatureSuccess(28),
		SettingPageTVGameHallUpdateCheckSignatureFail(29),
		Login(30),
		LoginSuccess(31),
		LoginError(32),
		NegativeUserId(33),
		NegativeTime(34),
		AuthorizQQSueecss(35),
		AuthorizQQFAIL(36),
		AuthorizWXSueecss(37),
		AuthorizWXFAIL(38),
		GameStartAuthorizQQSueecss(39),
		GameStartAuthorizQQFAIL(40),
		GameStartAuthorizWXSueecss(41),
		GameStartAuthorizWXFAIL(42),
		FirstHandShakeConnectSuccess(43),
		FirstTimeHandShakeConnectFail(44),
		SecondHandShakeConnectSuccess(45),
		SecondHandShakeConnectFail(46),
		DownloadSpaceNotEnough(47),
		ReceivePushShow(48),
		ReceivePushClick(49),
		ReceivePushCancel(50),
		PushTimeOutDisView(51);

		private int value = -1;
		private TVEvent(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	public enum TVGameEvent
	{
		ReadyDownloadGame(1),
		DownloadGame(2),
		DownloadGameSuccess(3),
		DownloadGameFail(4),
		ReadyUpdateGame(5),
		UpdateGame(6),
		UpdateGameSuccess(7),
		UpdateGameFail(8),
		InstallGame(9),
		InstallGameSuccess(10),
		InstallGameFail(11),
		UninstallGame(12),
		UnInstallGameSuccess(13),
		StartUpGame(14),
		GameStartUpGame(15),
		ExitGame(16),
		GameConnectToTvHall(17),
		GameDisconnectToTvHall(18),
		GameDriveTVGameHallUpdate(19),
		GameDriveTVGameHallUpdateFail(20),
		GameDriveTVGameHallUpdateSuccess(21);

		private int value = -1;
		private TVGameEvent(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}

	private static SourceType sSourceType = SourceType.TVHall;
	private static String sUin = "NULL";

	public static void initialize(Context context, SourceType sourceType)
	{
		sSourceType = sourceType;
	}

	public static void setUin(String uin)
	{
		sUin = uin;
	}

	public static void reportTvEvent(int eventId, String param1, String param2, String param3)
	{
		report("TvEvent", eventId, param1, param2, param3);
	}

	public static void report2ChannelIdTvEvent(int eventId, String param1, String param2, String param3, String channelId)
	{
		report("TvEvent", eventId, param1, param2, param3, channelId);
	}

	public static void reportTvGameEvent(int eventId, String gameName, String tvGameId, String version, int code, String info)
	{
		report("TvGameEvent", eventId, gameName, tvGameId, version, code, info);
	}

	public static void reportTvAdert(String name, String id, String page, String position, String param1, String param2)
	{
		report("TvAdvert", name, id, page, position, param1, param2);
	}

	public static void reportTvHallClick(TVClickEvent clickEvent)
	{
		report("TvHallClick", clickEvent.name());
	}

	public static void reportLogin(int loginType, int platId, int param1, String param2, String glVersion,
			String operatorName, String netState)
	{
		report("Login", loginType, platId, param1, param2, glVersion, operatorName, netState);
	}

	public static void reportLogout(int logoutType, int onlineTime)
	{
		report("Logout", logoutType, onlineTime);
	}

	public static void reportGameJoy(String deviceName, String deviceIds, int param)
	{
		report("GameJoy", deviceName, deviceIds, param);
	}

	/** Sends one record; OnLineUserReporter reports through it as well. */
	static void report(String flow, Object... values)
	{
		StringBuilder data = new StringBuilder(flow).append('|').append(sSourceType).append('|').append(sUin)
				.append('|').append(System.currentTimeMillis() / 1000);
		for (Object value : values)
		{
			data.append('|').append(value);
		}
		List<ParamsPair> params = new ArrayList<ParamsPair>();
		params.add(new ParamsPair("flow", flow));
		params.add(new ParamsPair("data", data.toString()));
		TvGameHallHttpClient.getInstance().executePost(null,
				NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_TvHallReport), null, params);
	}
}
