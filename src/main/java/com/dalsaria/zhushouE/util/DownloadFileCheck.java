/*
 * Probes a URL with a GET on a new background thread and reports through RemoteFileCheckCallback
 * whether it answered 200 with a positive content length, along with that length. The callback
 * runs on the probe thread, not on the caller's thread.
 */
package com.dalsaria.zhushouE.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求远程文件
 */
public class DownloadFileCheck {

	/**
	 * 远程文件检查的回调接口
	 */
	public interface RemoteFileCheckCallback {
		public void callBack(boolean hasRemoteFile,String url,int remoteFileSise);
	}

	public void reqeust(final String url,final RemoteFileCheckCallback callback) {

		// A null URL returns at once without calling the callback.
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				HttpURLConnection conn = null;
				int c = 0;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Connect and read each give up after 3 seconds; a timeout lands in the catch
					// and reports false.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					conn.setRequestMethod("GET");//请求方法
					conn.connect();
					if (conn.getResponseCode() == 200) {
						// getContentLength is -1 when the server sends no length, and that is
						// reported as no remote file.
						c = conn.getContentLength();//获得文件的长度
						if(callback!=null){
							callback.callBack(c > 0,url,c);
						}
					}else{
						if(callback!=null){
							callback.callBack(false, url, 0);
						}
					}
				} catch (Exception e) {
					if(callback!=null){
						callback.callBack(false, url, c);
					}
				}finally{
					if(conn!=null){
						conn.disconnect();
					}
				}
			}
		}).start();
	}

}
