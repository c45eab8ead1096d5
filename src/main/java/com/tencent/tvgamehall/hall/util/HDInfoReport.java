/*
 * Builds a pipe-separated hardware report for the device and sends it through
 * TVGameAnalyzeInfoReport once CPU usage has been sampled. postHDInfo assembles the identifier,
 * OS, CPU model, storage, GPU fields, SDK version and local address synchronously. It then hands
 * off to DevicesInfoReq, whose listener appends the CpuInfo string and sends the report from the
 * sampling thread.
 */
package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.commonsdk.util.HardwareInfo;
import com.tencent.common.util.TencentSharePrefence;
import com.tencent.common.util.Util;

import java.util.UUID;

public class HDInfoReport {

    private static String TAG              = "HDInfoReport";

    /**
     * These are filled by GPUGLRenderer when its GL surface is created. Until then, string
     * concatenation writes them into the report as "null".
     */
    public static String gpuRender;
    public static String gpuSupply;
    public static String gpuOpenGL;
    private Context context;

    public HDInfoReport(Context ctx) {
        context = ctx;
    }

    public void postHDInfo() {
        TvLog.log(TAG, "postHDInfo", false);
        final HardwareInfo hardInfo = new HardwareInfo();
        try {
            String mac = Util.getMac(context);
            // Without a MAC, a random UUID is generated once, saved under "UUID" and reused as the
            // device identifier on later calls.
            if (TextUtils.isEmpty(mac)) {
                String uuid = TencentSharePrefence.getInstance(context).getString("UUID", "");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    TencentSharePrefence.getInstance(context).putString("UUID", uuid);
                }
                mac = uuid;
            }
            String[] cpuinfo = Util.getCpuInfo(context);
            String model;
            // A two-element result from Util.getCpuInfo supplies the model. Any other result falls
            // back to HardwareInfo.
            if (cpuinfo != null && cpuinfo.length == 2) {
                model = cpuinfo[0];
            } else {
                model = hardInfo.cpuModel();
            }
            final String str = mac + "|" + Util.getPhoneOS() + "|" + model + "|"
                    + hardInfo.memRomTotalSize() + "|" + hardInfo.memSdSize() + "|"
                    + hardInfo.gpuFreq() + "|" + gpuRender + "|" + gpuSupply + "|" + gpuOpenGL + "|"
                    + Util.getSdkVersion() + "|" + Util.getLocalAddress(context);

            // DevicesInfoReq samples only once per process, so on a second postHDInfo call this
            // listener is never called and nothing is sent.
            DevicesInfoReq.readCpuInfo(new DevicesInfoReq.CpuInfoReadListener() {

                @Override
                public void onCpuInfoReady(CpuInfo cpuInfo) {
                    TvLog.log(TAG, "onCpuInfoReady info = " + cpuInfo.toString(),
                            false);
                    final String repostStr = str + cpuInfo.toString();
                    TVGameAnalyzeInfoReport.analyzeInfoReport(
                            TVGameAnalyzeInfoReport.HttpAnalyzeRequestType.HDInfoReport, repostStr);
                }
            });

        TvLog.log(TAG, "postHDInfo str = " + str, false);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
