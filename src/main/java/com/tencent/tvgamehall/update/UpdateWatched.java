/*
 * Subject side of an observer pair: registers UpdateWatchers and pushes int events.
 */
package com.tencent.tvgamehall.update;

public interface UpdateWatched {
	public void addUpdateWatcher(UpdateWatcher observer);
	public void removeUpdateWatcher(UpdateWatcher observer);
	public void notifyUpdateWatchers(int event);
}
