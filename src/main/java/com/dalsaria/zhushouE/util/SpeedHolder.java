package com.dalsaria.zhushouE.util;

public class SpeedHolder {

	/**
	 * Process-wide value shared through the class; it is 0 until assigned.
	 */
	public static float speed = 0;
}
