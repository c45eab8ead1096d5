/*
 * Lazily creates and shares one Handler bound to the main looper.
 */
package com.tencent.tvgamehall.hall.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
	/**
	 * volatile lets double-checked locking publish a fully built Handler to every thread.
	 */
	private static volatile Handler instance;

	/**
	 * 双重检查加锁，懒加载主线程的Handler
	 */
	public static Handler getInstance(){
		if(instance == null){
			synchronized (MainThreadHandler.class) {
				if (instance == null) {
					instance = new Handler(Looper.getMainLooper());
				}
			}
		}
		return instance;
	}	
}
