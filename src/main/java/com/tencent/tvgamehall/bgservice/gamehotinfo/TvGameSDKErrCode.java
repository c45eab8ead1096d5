/*
 * Result codes and messages for the ranking reply: 0 is success and each failure code is negative.
 * The code travels as a decimal string in ret[0].
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo;

public interface TvGameSDKErrCode {
    int OK = 0;
    String OK_MSG = "ok";
    int NO_LOGIN_ERR = -1;
    String NO_LOGIN_ERR_MSG = "not logined";
    int LOGIN_INFO_ERR = -2;
    String LOGIN_INFO_ERR_MSG = "login info err";
    int NO_GAME_ERR = -3;
    String NO_GAME_ERR_MSG = " not found";
    int NET_ERR = -4;
    String NET_ERR_MSG = "Net err";
    int NET_DATA_ERR = -5;
    String NET_DATA_ERR_MSG = "Net data err";
    int DATA_ERR = -10;
    String DATA_ERR_MSG = "data err";
    int PARAMS_ERR = -11;
    String PARAMS_ERR_MSG = "params err";

}
