package com.tencent.tvgamehall.login;

/**
 * 手机端授权（OpenLogin）返回的游戏 Token：与登录得到的 GameTokenInfo 同为 appId、openId、accessToken、payToken。
 */
public class AppOpenInfo extends GameTokenInfo {

	public void setAppId(int appId) {
		this.appId = String.valueOf(appId);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setPayToken(String payToken) {
		this.payToken = payToken;
	}
}
