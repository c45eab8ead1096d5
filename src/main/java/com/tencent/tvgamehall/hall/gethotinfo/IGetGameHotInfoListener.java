package com.tencent.tvgamehall.hall.gethotinfo;

/**
*	游戏热门信息回调接口.
*	
*/

public interface IGetGameHotInfoListener {
    /**
    *	游戏热门信息回调.
    *	@param err 错误码
    *	@param errMsg 错误码信息  
    *	@param data 返回的热门信息数据
    */   
    abstract void onGetGameHotInfo(int err, String errMsg, String data);
}
