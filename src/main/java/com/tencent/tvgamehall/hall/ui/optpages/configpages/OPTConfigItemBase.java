/*
 * Provides the abstract FrameLayout base for operation-config items, holding the OPTConfigInfo
 * that initData supplies and subclasses render. When an item is acted on, toAction turns the
 * info's action string into an Intent and adds the parsed params as string extras. It then sends
 * an analytics report of device fields plus the item's id, action and params, and starts the
 * activity. updateUI and setSelection only log here, leaving the real behaviour to subclasses.
 */
package com.tencent.tvgamehall.hall.ui.optpages.configpages;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.common.data.OPTConfigInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.hall.util.TVGameAnalyzeInfoReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class OPTConfigItemBase extends FrameLayout {
    private final String TAG = ConfigItemImage.class.getSimpleName();

    protected OPTConfigInfo optConfigInfo = null;

    public OPTConfigItemBase(Context context) {
        super(context);
    }

    /**
     * A null info leaves any earlier optConfigInfo in place and only shows a toast, so getData
     * returns null until a non-null info has been given.
     */
    public void initData(OPTConfigInfo info) {
        TvLog.log(TAG, "initData", true);
        if (null != info) {
            this.optConfigInfo = info;
        } else {
            Util.ShowToast(getContext(), "initData OPTConfigItemBase err info = null");
        }
    }

    public OPTConfigInfo getData() {
        return optConfigInfo;
    }

    /**
     * Hook that only logs here.
     */
    public void updateUI(){
        TvLog.log(TAG, "updateUI", true);
    }

    /**
     * Hook that only logs here.
     */
    public void setSelection() {
        TvLog.log(TAG, "setSelection", true);
    }

    /**
     * info must be non-null, since its action is read first. An empty or null action only logs.
     * Any Throwable from parsing, reporting or startActivity is caught and logged, so a missing
     * target activity never escapes to the caller.
     */
    protected void toAction(OPTConfigInfo info) {
        if (null != info.action && !info.action.equals("")) {
            try {
                Intent intent = new Intent(info.action);
                TvLog.log(TAG, "toAction action:" + info.action, false);

                HashMap<String, String> jsonMap = Util.toHashMap(info.params);
                if (jsonMap != null) {
                    Iterator<Map.Entry<String, String>> iter = jsonMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = iter.next();
                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        intent.putExtra(key, value);
                        TvLog.log(TAG, "toAction Params [" + key + ":" + value + "]", false);
                    }
                } else {
                    // Unparseable params still let the intent launch without extras, and the
                    // report is still sent.
                    TvLog.logErr(TAG, "toAction err: params format error, params:" + info.params, false);
                }

                // These values are appended after the device fields, e.g. id 5 gives a report
                // ending in "|5|<action>|<params>".
                List<String> paramsList = new ArrayList<String>();
                paramsList.add(Integer.toString(info.optConfigId));
                paramsList.add(info.action);
                paramsList.add(info.params);

                String reportData = createReportData(paramsList);

                TvLog.log(TAG, "toAction analyzeInfoReport = " + reportData, false);

                TVGameAnalyzeInfoReport.analyzeInfoReport(
                        TVGameAnalyzeInfoReport.HttpAnalyzeRequestType.OPTCofigReport,
                        reportData);

                // 非Activity上下文启动页面需要此标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

            } catch (Throwable e) {
                TvLog.logErr(TAG, "toAction ActivityNotFoundException e = " + Log.getStackTraceString(e), true);
            }
        } else {
            TvLog.log(TAG, "toAction action is null", false);
        }
    }

    /**
     * Fields start as null, and ChannelID starts as "0", so an exception partway through the try
     * keeps the values already read and leaves later ones at their defaults. The output order is
     * fixed: ip|mac|version|brand|model|cpu|memory|os|channel|account|user, then each param.
     */
    private String createReportData(List<String> params) {
        String Ip = null;
        String Mac = null;
        String ChannelID = "0";
        String Brand = null;
        String Model = null;
        String Cpu = null;
        String Memory = null;
        String VersionCode = null;
        String UserID = null;
        String AccountType1 = null;

        try {
            Context cxt = this.getContext();
            Ip = Util.getLocalAddress(cxt);
            Mac = Util.getMac(cxt);

            ChannelID = Integer.toString(Util.getChannelId());
            Brand = Util.getPhoneBrand();
            Model = Util.getPhoneModel();
            VersionCode = Integer.toString(Util.getVersionCode(cxt));
            AccountType1 = Integer.toString(Constant.AccountType.ACCOUNT_QQ.getValue());
            String[] CpuInfo = Util.getCpuInfo(cxt);
            if (null != CpuInfo) {
                // Expects at least two CPU entries and joins the first two with a space.
                Cpu = CpuInfo[0] + " " + CpuInfo[1];
            }

            Memory = Util.getRamSize(cxt);
            // Defaults to 0L, so a user with no stored uin is reported as "0".
            long uin = (Long) SharedPreferencesUtil.getData(cxt, "info.mUin", 0L);
            UserID = Long.toString(uin);
        } catch (Exception e) {
            TvLog.logErr(TAG, "createReportData exception e = " + Log.getStackTraceString(e), false);
        }

        String strParam = "";
        strParam += (Ip == null ? "NULL" : Ip);
        strParam += "|" + (Mac == null || Mac.equals("") ? "NULL" : Mac);
        strParam += "|" + (VersionCode == null || VersionCode.equals("") ? "NULL" : VersionCode);
        strParam += "|" + (Brand == null || Brand.equals("") ? "NULL" : Brand);
        strParam += "|" + (Model == null || Model.equals("") ? "NULL" : Model);
        strParam += "|" + (Cpu == null || Cpu.equals("") ? "NULL" : Cpu);
        // Missing memory is reported as "0" rather than "NULL", and a missing account type becomes
        // "-1" below.
        strParam += "|" + (Memory == null ? "0" : Memory);
        String OSVersion = Integer.toString(Util.getSdkVersion());
        strParam += "|" + (OSVersion == null || OSVersion.equals("") ? "NULL" : OSVersion);
        strParam += "|" + ChannelID;
        strParam += "|" + (AccountType1 == null || AccountType1.equals("") ? "-1" : AccountType1);
        strParam += "|" + (UserID == null || UserID.equals("") ? "NULL" : UserID);
        // A null list adds nothing, and a null element is appended as the text "null" by string
        // concatenation.
        if (null != params) {
            for (String param : params) {
                strParam += "|" + param;
            }
        }

        return strParam;
    }

}
