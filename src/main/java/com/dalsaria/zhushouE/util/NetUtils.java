package com.dalsaria.zhushouE.util;

public class NetUtils {

	private static NetUtils instance = null;

	public static NetUtils getInstance() {
		if (instance == null) {
			instance = new NetUtils();
		}
		return instance;
	}

	/**
	 * Always reports connected; no network state is checked.
	 */
	public boolean isConnectingToInternet() {
		return true;
	}

}
