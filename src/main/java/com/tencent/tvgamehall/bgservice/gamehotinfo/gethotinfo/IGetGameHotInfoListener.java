/*
 * Callback that receives a hot-info request's error code, message and data string.
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo.gethotinfo;

/**
 * APP热文信息监听
 */
public interface IGetGameHotInfoListener {

  void onGetGameHotInfo(int err, String errMsg, String data);
}
