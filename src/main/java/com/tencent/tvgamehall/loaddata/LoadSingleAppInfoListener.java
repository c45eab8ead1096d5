/*
 * Callback that tells LoadSingleAppInfoData's owner whether any app info was stored.
 */
package com.tencent.tvgamehall.loaddata;

public interface LoadSingleAppInfoListener {
	
	public boolean onDownload(boolean bSuc);

}
