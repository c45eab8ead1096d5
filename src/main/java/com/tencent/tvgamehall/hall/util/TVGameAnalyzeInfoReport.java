package com.tencent.tvgamehall.hall.util;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析数据上报：把以 "|" 分隔的一行数据（硬件信息、运营页点击）POST 到该类型的上报地址，不读回应。
 */
public class TVGameAnalyzeInfoReport {
    private static final String TAG = "TVGameAnalyzeInfoReport";
    private static final String REPORT_URL = "http://report.tvgamehall.example/";

    public enum HttpAnalyzeRequestType {
        HDInfoReport("TVGameHDInfoReport"),
        OPTCofigReport("TVGameOPTConfigReport");

        private final String path;

        HttpAnalyzeRequestType(String path) {
            this.path = path;
        }
    }

    public static void analyzeInfoReport(HttpAnalyzeRequestType type, String data) {
        String url = REPORT_URL + type.path;
        TvLog.log(TAG, "analyzeInfoReport url=" + url + " data=" + data, false);
        List<TvGameHallHttpClient.ParamsPair> params = new ArrayList<TvGameHallHttpClient.ParamsPair>();
        params.add(new TvGameHallHttpClient.ParamsPair("data", data));
        TvGameHallHttpClient.getInstance().executePost(null, url, "http://www.qq.com", params);
    }
}
