/*
 * Requests a device's log-report configuration over HTTP and applies the answer to the log-report
 * service. requestLogCfg stores the device type and the caller's listener in fields, appends a
 * query string to the configured URL, reports a statistics event and posts through the shared HTTP
 * client. When the reply arrives, the inner response listener reads those same fields to choose
 * the TV or controller resolver, pushes the parsed settings into LogReportServiceHelper and then
 * notifies the caller. The fields are overwritten on every call, so a reply is handled with the
 * device and listener of the most recent request.
 */
package com.tencent.common.logcfg;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.logreport.LogReportServiceHelper;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.NetHelper;

public class RequestLogCfgProtocol {
    private final String TAG = "RequestLogCfgProtocol";
    /**
     * At most one of the two callbacks fires per reply, chosen by the request's device type;
     * neither fires when the resolver returns null.
     */
    public interface LogCfgListener {
        public void onTvResponse(LogCfgResolver.TvClientData data);
        public void onControllerResponse(LogCfgResolver.ControllerClientData data);
    }
    private DeviceType mDevice = null;
    private LogCfgListener mClientDataListener = null;

    public void requestLogCfg(DeviceType device, int versionCode, long uin, String mac, LogCfgListener listener) {
        mClientDataListener = listener;
        mDevice = device;
        RequestLogCfgListener myListener = new RequestLogCfgListener();
        String requestUrl = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Log_Cfg);
        // The parameters are appended right after the URL from NetHelper, so that URL must already
        // end where a query string can begin. For example, device "X", version 3, uin 5 and mac
        // "m" give "Device=X&VesionCode=3&uin=5&MAC=m".
        String param = "Device="+device.getDeviceType() + "&VesionCode="+Integer.toString(versionCode) + "&uin="+Long.toString(uin)+ "&MAC="+mac;
        requestUrl += param;

        TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();
        TvLog.log(TAG, "requestLogCfg : requestUrl = " + requestUrl, false);
        // The event name joins a fixed prefix with the device type, so each device kind is counted
        // under its own name.
        StatisticsReporter.getInstance().reportEvent("RequestClientData" + device.getDeviceType(), true, -1, -1, null, true);
        httpClient.executePostWithUINCheck(myListener, requestUrl, "http://www.qq.com", null, uin, null);
    }


    private class RequestLogCfgListener implements TvGameHallHttpClient.OnResponseListener {

        @Override
        public void onResponse(String content) {
            TvLog.log(TAG, "RequestLogCfgListener onResponse:" + content, false);
            // Device types are compared by their string values. A device that matches neither Tv
            // nor Control is only logged, and nothing is applied.
            if (mDevice.getDeviceType().equals(DeviceType.Tv.getDeviceType())) {
                LogCfgResolver.TvClientData tvClientData = LogCfgResolver.TvClientDataResolver(content);
                if (tvClientData != null) {
                    // The settings reach the log-report service before the caller's listener is
                    // invoked, so the listener runs after they have been handed over.
                    LogReportServiceHelper.getInstance().setClientDataInfo(tvClientData.activeLogReport,
                            tvClientData.passiveLogReport, tvClientData.reportDataSize, tvClientData.startTime, tvClientData.endTime, tvClientData.logLevel);
                    if (mClientDataListener != null) {
                        mClientDataListener.onTvResponse(tvClientData);
                    }
                }
            } else if (mDevice.getDeviceType().equals(DeviceType.Control.getDeviceType())) {
                LogCfgResolver.ControllerClientData controllerClientData = LogCfgResolver.ControllerClientDataResolver(content);
                if (controllerClientData != null) {
                    LogReportServiceHelper.getInstance().setClientDataInfo(controllerClientData.activeLogReport,
                            controllerClientData.passiveLogReport, controllerClientData.reportDataSize, controllerClientData.startTime,controllerClientData.endTime, controllerClientData.logLevel);
                    if (mClientDataListener != null) {
                        mClientDataListener.onControllerResponse(controllerClientData);
                    }
                }
            }
        }
    }
}
