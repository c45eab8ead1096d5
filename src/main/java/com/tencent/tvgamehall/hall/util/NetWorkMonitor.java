package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.net.TrafficStats;

/**
 * 网速监测：每秒按本机收到的字节数算出下载速度（MB/s），交给 NetWorkListen，直到 stopThread。
 */
public class NetWorkMonitor {
	private volatile boolean mRunning = true;

	public NetWorkMonitor(Context context, final NetWorkListen listener) {
		new Thread("NetWorkMonitor") {
			@Override
			public void run() {
				long last = TrafficStats.getTotalRxBytes();
				while (mRunning) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
					long now = TrafficStats.getTotalRxBytes();
					float speed = last < 0 || now < last ? 0 : (now - last) / 1024f / 1024f;
					last = now;
					if (mRunning) listener.onDownloadSpeed(speed);
				}
			}
		}.start();
	}

	public void stopThread() {
		mRunning = false;
	}
}
