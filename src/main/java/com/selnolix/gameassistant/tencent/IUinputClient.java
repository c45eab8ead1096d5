package com.selnolix.gameassistant.tencent;

/**
 * @biref 处理 状态码
 */
public interface IUinputClient {
	/*
	 * 处理 状态码
	 * @param sType 状态码
	 * @param json 状态码数据
	 */
	public void handleMsg(int sType, String json);
}
