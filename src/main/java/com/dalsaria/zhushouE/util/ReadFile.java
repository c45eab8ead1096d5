package com.dalsaria.zhushouE.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ReadFile {
	/**
	 * Downloads the URL into memory and updates netWorkSpeedInfo as it goes. Returns null on any
	 * failure.
	 */
	public static byte[] getFileFromUrl(String urlString,
			NetWorkSpeedInfo netWorkSpeedInfo) {
		URL u;
		byte[] result = null;
		InputStream in = null;
		try {
			Log.d("URL:", urlString);
			u = new URL(urlString);
			URLConnection urlc = u.openConnection();
			urlc.setConnectTimeout(20000);
			urlc.setReadTimeout(20000);

			int length = urlc.getContentLength();
			long totalLength = length;
			in = urlc.getInputStream();
			// This is -1 when the server sends no length.
			netWorkSpeedInfo.totalBytes = totalLength;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int count = 0;
			int index = 0;
			long startTime = System.currentTimeMillis();
			long sinceBegin = 0;
			while ((count = in.read()) != -1) {
				netWorkSpeedInfo.hadFinishedBytes++;
				sinceBegin = System.currentTimeMillis() - startTime;
				if (sinceBegin == 0) {
					netWorkSpeedInfo.speed = 1000;
				} else {
					// Bytes times 1000, then divided by elapsed milliseconds. 5000 bytes in 2000 ms
					// gives 2500 bytes/s; 1500 bytes in 2000 ms gives 750.
					netWorkSpeedInfo.speed = (netWorkSpeedInfo.hadFinishedBytes * 1000L) / sinceBegin;
				}
				// Bytes beyond the declared length are counted but not stored. With a length of -1
				// every byte is stored.
				if (length < 0 || index < length) {
					buffer.write(count);
					index++;
				}
			}
			result = buffer.toByteArray();
		} catch (Exception e) {
			Log.e("exception : ", "" + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				Log.e("exception : ", e.getMessage());
			}
		}
		return result;
	}
}
