/*
 * Plain holder pairing a callback listener's name with strong and soft references to it.
 */
package com.tencent.tvgamehall.bgservice;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;

import java.lang.ref.SoftReference;

public class IGameHallServiceMsgCallbackListenerHolder {
	public IGameHallServiceMsgCallbackListener listener;
	public String listenerName;
	public SoftReference<IGameHallServiceMsgCallbackListener> sListener;
}
