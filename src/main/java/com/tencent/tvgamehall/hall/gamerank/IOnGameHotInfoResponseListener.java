/*
 * Callback through which a game hot-info request returns its error code and the list, which may be
 * null.
 */
package com.tencent.tvgamehall.hall.gamerank;

import com.tencent.tvgamehall.bgservice.gamehotinfo.GameHotInfo;

import java.util.List;

public interface IOnGameHotInfoResponseListener
{
    /**
     *
     * @param err 错误码
     * @param hotInfoList 热度信息列表，可能为null
     */
    void onGameHotInfoResponse(int err, List<GameHotInfo> hotInfoList);

}
