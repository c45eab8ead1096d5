package com.tencent.tvgamehall.hall.util;

/**
 * 运营界面配置接口的应答，由 Gson 解析：config 即 HallbGurlInfo。
 */
public class ResolveHallUiInfo {
    public HallbGurlInfo config;
}
