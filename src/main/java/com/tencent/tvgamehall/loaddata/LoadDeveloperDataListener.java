/*
 * Callback that tells LoadDeveloperData's owner whether loading succeeded.
 */
package com.tencent.tvgamehall.loaddata;

public interface LoadDeveloperDataListener {
	
	//下载完成与否
	public boolean onDownload(boolean bSuc);
}
