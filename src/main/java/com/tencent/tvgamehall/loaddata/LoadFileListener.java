/*
 * Callback that takes a success flag and returns a boolean.
 */
package com.tencent.tvgamehall.loaddata;

public interface LoadFileListener {
	public boolean onDownloadSuccess(boolean isSuccess);
}
