/*
 * Requests client configuration for a TV or controller device and hands the parsed result to a
 * caller-supplied listener. requestClientData stores the listener and device, appends device type,
 * version code, uin and MAC to the client-data URL, records a statistics event, and posts through
 * the shared HTTP client with a UIN check. The inner listener runs on the response, reads the
 * stored device to choose the TV or controller parser, passes log-report settings to the log
 * helper, then notifies the caller. Both fields are overwritten on every call, so a pending
 * response uses whatever the most recent call stored.
 */
package com.tencent.common.clientdata;

import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.common.logreport.LogReportServiceHelper;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.NetHelper;

/***
 * 从app地址获得客户端配置信息，如 上报频率，上报数据大小，等用于控制端补信息 的具体辅助信息.
 */
public class RequestClientDataProtocol {
    /**
     * Shared with the inner response listener and read only when a response arrives; it may be
     * null, which the response path checks for.
     */
    private ClientDataListener mClientDataListener = null;
    /**
     * Read at response time to pick the parser, so a later call on the same instance changes how
     * an earlier pending response is parsed.
     */
    private DeviceType mDevice = null;


    /***
     * 从app地址获得客户端配置信息，如 上报频率，上报数据大小，等用于控制端补信息 的具体辅助信息.
     * 
     * @param device
     * @param versionCode
     * @param uin
     * @param mac
     * @param listener
     */
    public void requestClientData(DeviceType device, int versionCode, long uin, String mac,
            ClientDataListener listener) {
        mClientDataListener = listener;
        mDevice = device;

        RequestClientDataListener clientDataListener = new RequestClientDataListener();

        String url = NetHelper.getURLByRequestType(NetHelper.HttpRequestType.Get_Client_Data);
        // The query begins with no separator, so the URL from NetHelper must already end where the
        // parameters attach. Example: version 12, uin 100, mac "m" yields
        // "...&VesionCode=12&uin=100&MAC=m". The mac is appended as given, without URL encoding.
        String content =
                "Device=" + device.getDeviceType() + "&VesionCode=" + Integer.toString(versionCode)
                        + "&uin=" + Long.toString(uin) + "&MAC=" + mac;
        url = url + content;

        TvGameHallHttpClient httpClient = TvGameHallHttpClient.getInstance();

        // The event name is "RequestClientData" followed by the device type string, so each device
        // type is counted under its own event.
        StatisticsReporter.getInstance().reportEvent("RequestClientData" + device.getDeviceType(), true, -1L, -1L,
                null, true);
        // This string is passed in the client's cookie argument position.
        String cookie = "http://www.qq.com";
        httpClient.executePostWithUINCheck(clientDataListener, url, cookie, null, uin, null);

    }

    public interface ClientDataListener {
        public void onTvResponse(ClientDataResolver.TvClientData clientData);

        public void onControllerResponse(ClientDataResolver.ControllerClientData clientData);
    }

    private class RequestClientDataListener implements TvGameHallHttpClient.OnResponseListener {

        @Override
        public void onResponse(String responseString) {
            // Device types are compared as strings; a type matching neither TV nor controller
            // drops the response without any callback.
            if (mDevice.getDeviceType().equals(DeviceType.Tv.getDeviceType())) {
                ClientDataResolver.TvClientData clientData =
                        ClientDataResolver.TvClientDataResolver(responseString);

                // A null parse result skips both the log settings and the listener, so the caller
                // gets no callback on unparseable responses.
                if (null != clientData) {
                    // log上传配置信息.
                    LogReportServiceHelper.getInstance().setClientDataInfo(clientData.activeLogReport,
                            clientData.passiveLogReport, clientData.reportDataSize, clientData.startTime,
                            clientData.endTime, clientData.logLevel);

                    if (null != mClientDataListener) {
                        mClientDataListener.onTvResponse(clientData);
                    }
                }
            } else if (mDevice.getDeviceType().equals(DeviceType.Control.getDeviceType())) {
                ClientDataResolver.ControllerClientData clientData =
                        ClientDataResolver.ControllerClientDataResolver(responseString);

                if (null != clientData) {
                    // log上传配置信息.
                    LogReportServiceHelper.getInstance().setClientDataInfo(clientData.activeLogReport, clientData.passiveLogReport, clientData.reportDataSize,
                            clientData.startTime, clientData.endTime, clientData.logLevel);

                    if (null != mClientDataListener) {
                        mClientDataListener.onControllerResponse(clientData);
                    }
                }
            }
        }

    }

}
