/*
 * Receiver side of the UpdateWatched pair; update gets the int event.
 */
package com.tencent.tvgamehall.update;

public interface UpdateWatcher {
	public void update(int event);
}
