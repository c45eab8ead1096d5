/*
 * Sends hall and game event reports to the background service and handles the replies that come
 * back. report() turns each event into JSON through TvHallReportInfo and passes it on with
 * interface code 25. A startup event is held back until the service connects, by registering a
 * connection listener, and is then sent as a login event if the user is logged in. receiptPoints()
 * builds a GET request from the user's credentials, and its shared response handler reports a
 * successful receipt through report() before notifying the one stored listener. Message type 530
 * arrives on mMsgListener after registerServiceListener() and may open an upgrade screen or save
 * it locally, and may refresh user data.
 */
package com.tencent.tvgamehall.report;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallActivityManager;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.MainThreadHandler;
import com.tencent.tvgamehall.hall.util.SharedPreferencesUtil;
import com.tencent.tvgamehall.loaddata.RequestItilReport;
import com.tencent.tvgamehall.login.LoginUtil;
import com.tencent.tvgamehall.login.TvLoginFgHelper;
import com.tencent.tvgamehall.userinfo.UserInfo;

import org.json.JSONObject;

/**
 * 游戏大厅上报
 * @className com.tencent.tvgamehall.report.TvHallReportFgHelper
 */
public class TvHallReportFgHelper {
    private static final String TAG = TvHallReportFgHelper.class.getSimpleName();
    
    /**
     * volatile makes the double-checked locking in getInstance() safe, so another thread never
     * sees a reference to a half-built instance.
     */
    private static volatile TvHallReportFgHelper sInstance;
    
    /**
     * Connection listener that is waiting to resend a deferred startup report. It is null when no
     * startup is pending.
     */
    private OnServiceChangedListener mServiceListener;
    /**
     * Caller of the latest receiptPoints request, read and cleared by mPointsReceiptListener when
     * a response arrives.
     */
    private PointReceiptListener mPointReceiptListener;
    
    private TvHallReportFgHelper() {
    }
    
    public static TvHallReportFgHelper getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (sInstance == null) {
            synchronized (TvHallReportFgHelper.class) {
                if (sInstance == null) {
                    sInstance = new TvHallReportFgHelper();
                }
            }
        }
        
        return sInstance;
    }
    
    /**
     * Hands mMsgListener to the background service helper for message type 530, keyed by this
     * class's name.
     */
    public void registerServiceListener() {
        // 注册长连消息(530)回调监听器
        BgServiceHelper.getInstance().registerBgServiceListener(530, 
                TvHallReportFgHelper.class.getName(), mMsgListener);
    }
    
    /**
     * 通知游戏事件
     * @param pkgName, 本地游戏包名
     * @param tvGameId, 游戏tv_game_id
     * @param type, 事件类型
     * @param reverse
     */
    public void report(String pkgName, String tvGameId, TvHallReportInfo.ReportType type, 
            String reverse) {
        // Delegates with isStock false.
        report(pkgName, tvGameId, type, false, reverse);
    }
    
    /**
     * 通知游戏事件
     * @param pkgName, 本地游戏包名
     * @param tvGameId, 游戏tv_game_id
     * @param type, 事件类型
     * @param isStock, 是否原包
     * @param reverse
     */
    public void report(String pkgName, String tvGameId, TvHallReportInfo.ReportType type, 
            boolean isStock, String reverse) {
        TvLog.log(TAG, "report type=" + type, false);
        
        if (type == TvHallReportInfo.ReportType.HALL_STARTUP) { // 大厅启动事件，需要长连连接成功后再发
            // While disconnected, the startup event is dropped, not queued. Only the listener is
            // kept, and it is created once, so repeated startups while offline add no extra
            // listeners.
            if (!BgServiceHelper.getInstance().isServerConnected()) {
                if (mServiceListener == null) {
                    mServiceListener =  new OnServiceChangedListener();
                    BgServiceHelper.getInstance().addListener(mServiceListener);
                }
                return;
            } else {
                // Once connected, a startup goes out as a login. For example, onServiceConnected
                // calls report with HALL_STARTUP, the connection check passes, and code 1000 is
                // sent as 1004.
                type = TvHallReportInfo.ReportType.HALL_LOGIN;
            }
        }
        
        // Any HALL_LOGIN report, including one converted from a deferred startup, unregisters the
        // pending connection listener, so a waiting startup is not sent again. At most one deferral
        // listener is registered at a time.
        if (mServiceListener != null && type == TvHallReportInfo.ReportType.HALL_LOGIN) {
            BgServiceHelper.getInstance().removeListener(mServiceListener);
            mServiceListener = null;
        }
        
        TvHallReportInfo reportInfo = new TvHallReportInfo(pkgName, tvGameId, type, isStock, 
                reverse);
        // The JSON holds the numeric type code, such as 1007 for POINTS_RECEIPT, not the enum
        // name.
        String reportInfoJson = TvHallReportInfo.object2Json(reportInfo);
        // Code 25 selects the background service's general interface that carries this JSON
        // string.
        BgServiceHelper.getInstance().generalInterface(25, 
                reportInfoJson);
    }
    
    /**
     * Inner, non-static class, so it can call report() on the owning singleton.
     */
    private class OnServiceChangedListener 
            implements BgServiceHelper.OnNetServiceStateChangedListener {

        /**
         * Nothing is done on disconnect. The listener stays registered, so a later reconnection
         * tries the startup again.
         */
        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void onServiceConnected() {
            // Posted to the main thread, where the login check and report run.
            MainThreadHandler.getInstance().post(new Runnable() {
                
                @Override
                public void run() {
                    boolean isLogined = TvLoginFgHelper.getInstance().isLogined();
                    TvLog.log(TAG, "mServiceListener isLogined=" + isLogined, false);
                    // If the user is not logged in, nothing is sent. The listener is removed only
                    // inside report() for HALL_LOGIN, so it stays and retries on the next
                    // connection.
                    if (isLogined) {
                        report("", "", TvHallReportInfo.ReportType.HALL_STARTUP, "");
                    }
                }
            });
        }
        
    }
    
    /**
     * isSuccess is true only when the response's result field is 0. points is the response's
     * recv_score.
     */
    public interface PointReceiptListener {
        public void onReceipted(boolean isSuccess, int points);
    }
    
    /**
     * 上报领取积分
     * @param taskId, 积分任务id
     * @param taskProgress, 积分任务进度
     * @param gameId, 要上报领取积分的游戏id
     * @param listener
     */
    public void receiptPoints(int taskId, int taskProgress, int gameId, 
            PointReceiptListener listener) {
        // Only one receipt listener is held. A second call before the first response replaces it,
        // and the first caller is never notified. The listener is notified and cleared after every
        // response, with a failure result when the response is empty or cannot be parsed.
        mPointReceiptListener = listener;
        // Credentials are read at call time, so they reflect the user who is logged in when the
        // request is made.
        String account = TvLoginFgHelper.getInstance().getUserAccount();
        String sKey = TvLoginFgHelper.getInstance().getSKey();
        int serverAccountType = LoginUtil.convertToServerAccountType(TvLoginFgHelper.getInstance()
                .getLoginType());

        StringBuilder builder = new StringBuilder(NetHelper
                .getURLByRequestType(NetHelper.HttpRequestType.Get_TVHallRecvScore));

        // Parameters are appended directly after the base URL from NetHelper, giving
        // Channel=<id>&account=...&hitday=3&gameid=7.
        builder.append("Channel=").append(String.valueOf(Util.getChannelId())).append("&");
        builder.append("account=").append(account).append("&");
        builder.append("skey=").append(sKey).append("&");
        builder.append("account_type=").append(serverAccountType).append("&");
        builder.append("taskid=").append(taskId).append("&");
        builder.append("hitday=").append(taskProgress).append("&");
        builder.append("gameid=").append(gameId);

        String url = builder.toString();
        // 地址中含有skey，日志中不输出完整地址
        TvLog.log(TAG, "receiptTaskPoints taskid=" + taskId + " hitday=" + taskProgress
                + " gameid=" + gameId, false);
        // All receipt requests share mPointsReceiptListener, which looks up the stored caller only
        // when the response arrives.
        TvGameHallHttpClient.getInstance().executeGet(mPointsReceiptListener, url,
                "http://www.qq.com");
    }
    
    private TvGameHallHttpClient.OnResponseListener mPointsReceiptListener = 
            new TvGameHallHttpClient.OnResponseListener() {
        
        @Override
        public void onResponse(String s) {
            TvLog.log(TAG, "mPointsReceiptListener onResponse s=" + s, false);
            if (!TextUtils.isEmpty(s)) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing result becomes -1, which counts as failure. A missing recv_score
                    // becomes 0.
                    int result = jsonObject.optInt("result", -1);
                    int recv_score = jsonObject.optInt("recv_score", 0);
                    int gameId = jsonObject.optInt("gameid", 0);
                    boolean bReceiptResult = (result == 0);
                    if (bReceiptResult) { // 领取积分成功则上报领取积分事件给长连
                        // The game id comes from the response, not from the request. A missing
                        // gameid is sent as "0".
                        report("", String.valueOf(gameId), 
                                TvHallReportInfo.ReportType.POINTS_RECEIPT, "");
                    }
                    
                    if (mPointReceiptListener != null) {
                        mPointReceiptListener.onReceipted(bReceiptResult, recv_score);
                        mPointReceiptListener = null;
                    }
                } catch (Exception e) {
                    // Parse failures land here. The caller is still told false with 0 points.
                    TvLog.logErr(TAG, "mPointsReceiptListener TVHALL_CLIENT_RECVSCORE_REQFAIL " 
                            + "error=" + e.getMessage(), false);
                    RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_RECVSCORE_REQFAIL);
                    if (mPointReceiptListener != null) {
                        // The field is cleared before the callback, so a receiptPoints call made
                        // from inside onReceipted keeps its new listener.
                        PointReceiptListener listener = mPointReceiptListener;
                        mPointReceiptListener = null;
                        listener.onReceipted(false, 0);
                    }
                }
            } else {
                // A null or empty response is logged and reported separately from a parse failure.
                TvLog.logErr(TAG, "mPointsReceiptListener TVHALL_CLIENT_RECVSCORE_REQDELAY", 
                        false);
                RequestItilReport.postItilReport(
                        RequestItilReport.TVHALL_CLIENT_RECVSCORE_REQDELAY);
                if (mPointReceiptListener != null) {
                    PointReceiptListener listener = mPointReceiptListener;
                    mPointReceiptListener = null;
                    listener.onReceipted(false, 0);
                }
            }
        }
    };
    
    /**
     * 调用AIDL接口接收长连结服务返回的信息
     */
    private IGameHallServiceMsgCallbackListener.Stub mMsgListener = new IGameHallServiceMsgCallbackListener.Stub() {

        // Runs on a binder thread, so any UI work is posted to the main thread.
        @Override
        public void onGetMsg(int connId, int msgType, byte bAllEncryptType, final byte[] data, int iSeqNum, long time)
                throws RemoteException {
            TvLog.log(TAG, "onGetMsg msgType=" + msgType, false);
            // Other message types and null payloads are ignored. The bytes are decoded with the
            // platform default charset.
            if (msgType == 530 && data != null) {
                String s = new String(data);
                TvLog.log(TAG, "onGetMsg jsonStr=" + s, false);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int result = jsonObject.optInt("result", -1);
                        // Defaults of -1 mean a missing field counts as neither success nor
                        // upgrade.
                        int isUpgrade = jsonObject.optInt("is_upgrade", -1);
                        final int awardScore = jsonObject.optInt("award_score", 0);
                        final int currLevel = jsonObject.optInt("curr_level", 0);
                        final int eventId = jsonObject.optInt("event_id", -1);
                        
                        if (isUpgrade == 1) {
                            // The parsed values are final locals, so the posted Runnable can
                            // capture them.
                            MainThreadHandler.getInstance().post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    startLevelUpgradeActivity(currLevel, awardScore, eventId);
                                }
                            });
                        }
                        
                        // User data is refreshed when the event succeeded or the level went up,
                        // and only while logged in.
                        if ((result == 0 || isUpgrade == 1) && TvLoginFgHelper.getInstance().isLogined()) {
                            UserInfo.getInstance().forceRequestData();
                        }
                    } catch (Exception e) {
                        TvLog.logErr(TAG, "onGetMsg TVHALL_CLIENT_EVENTHANDLE_REQFAIL", false);
                        RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_EVENTHANDLE_REQFAIL);
                    }
                } else {
                    TvLog.logErr(TAG, "onGetMsg TVHALL_CLIENT_EVENTHANDLE_REQDELAY", false);
                    RequestItilReport.postItilReport(RequestItilReport.TVHALL_CLIENT_EVENTHANDLE_REQDELAY);
                }
            }
        }
    };
    
    /**
     * 打开等级升档页面，或者不满足条件时把等级升档信息记录到本地
     * @param currLevel, 当前等级
     * @param awardScore, 送的积分
     * @param eventId, 事件id
     */
    private void startLevelUpgradeActivity(int currLevel, int awardScore, int eventId) {
        // This is an application context, not an activity, which is why the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = HallApplication.getApplication().getApplicationContext();
        String topActName = HallActivityManager.getInstance().getTopActivitySimpleName();
        // The upgrade is saved instead of shown when the event is a logout, there is no top
        // activity, nothing is in the foreground, or the top activity is neither of the two names.
        // For example, a foreground PerCenterActivity with event 1004 opens the screen.
        if (eventId == TvHallReportInfo.ReportType.HALL_LOGOUT.getValue()
                || topActName == null
                || HallActivityManager.getInstance().hasActivityForeground() == false
                || (!("GameHallActivity".equals(topActName) 
                || "PerCenterActivity".equals(topActName)))) { // 只能记录到本地
            // The flag and both values are written together under three keys, so a later reader
            // can find the whole upgrade.
            SharedPreferencesUtil.saveData(context, "key_show_upgrade", true);
            SharedPreferencesUtil.saveData(context, "key_cur_level", currLevel);
            SharedPreferencesUtil.saveData(context, "key_award_score", awardScore);
        } else {
            // The screen is started by action string, and the extras reuse the message's JSON key
            // names.
            Intent intent = new Intent("com.tencent.tvgamehall.upgrade");
            intent.putExtra("curr_level", currLevel);
            intent.putExtra("award_score", awardScore);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
