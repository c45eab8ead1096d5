/*
 * Checks for updates of both the TV hall and a connected controller. When a controller reports its
 * version through the background service as message type 50, one HTTP GET asks for update info for
 * that controller together with the hall, and each "device" entry in the reply is acted on. Two
 * queues carry the controller data: mConnectIdQueue holds entries whose request is in flight and
 * is polled once per response, while mControllerInfoQueue parks entries that arrived during a
 * TvGameHallUpdate update. The observer registered by addUpdateResultObserverToTvGameHallUpdate
 * drains parked entries one per callback. Forced updates show a dialog, notify
 * ConcreteUpdateWatched with 1, and call killGame once the connection state reports connected.
 */
package com.tencent.tvgamehall.update;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.QueryStateProtocol;
import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.common.http.TvGameHallHttpClient;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.statistics.StatisticsReporter;
import com.tencent.common.util.NetHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.bgservice.HallBackgroudService;
import com.tencent.tvgamehall.hall.BgServiceHelper;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.ui.dialog.DownloadProgressDialogActivity;
import com.tencent.tvgamehall.hall.ui.dialog.SimpleImageDialogActivity;
import com.tencent.tvgamehall.helper.GlobalData;
import com.tencent.tvgamehall.helper.UIConnectionManager;
import com.tencent.tvgamehall.loaddata.RequestItilReport;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集团升级处理类，控制端区分Android与苹果。
 */

public class GroupUpdate {
    private static final String TAG = "GroupUpdate";
    /**
     * One shared observer. addUpdateResultObserverToTvGameHallUpdate must be called, or parked
     * controllers in mControllerInfoQueue are never sent.
     */
    private static TvGameHallUpdateResultObserver updateResultObserver = new TvGameHallUpdateResultObserver();
    /**
     * Each requestGroupUpdateInfo is preceded by one add here, and each response polls one entry,
     * so replies are matched to controllers by order alone.
     */
    private static Queue<ControllerInfo> mConnectIdQueue = new LinkedBlockingQueue<ControllerInfo>();
    /**
     * Holds controllers that reported while TvGameHallUpdate.getIsUpdating() was true. They wait
     * for the next onRequestResult.
     */
    private static Queue<ControllerInfo> mControllerInfoQueue = new LinkedBlockingQueue<ControllerInfo>();
    private static final int TYPE_OS_ERROR = -1;
    private static final int TYPE_OS_Android = 1;
    private static final int TYPE_OS_iOS = 2;

    /**
     * The constructor only logs. An instance is needed because the listener stub is an instance
     * field.
     */
    public GroupUpdate(int versionCode) {
        TvLog.log(TAG, "GroupUpdate tvHallVersionCode=" + versionCode,false);
    }

    public static void addUpdateResultObserverToTvGameHallUpdate() {
        TvLog.log(TAG, "addUpdateResultObserverToTvGameHallUpdate ",false);
        TvGameHallUpdate.addRequestUpdateInfoObserver(updateResultObserver);
    }

    /**
     * 注册监听，收到手柄版本信息后获取升级信息
     */
    public static void getUpdateInfo() {
        TvLog.log(TAG, "getUpdateInfo",false);

        // Each call builds a new instance and so registers a new stub.
        GroupUpdate groupUpdate = new GroupUpdate(GlobalData.getInstance().getVersionCode(HallApplication.getApplication()));

        //监听手柄消息
        BgServiceHelper.getInstance().registerBgServiceListener(50, HallBackgroudService.class.getName(), groupUpdate.mGameHallMatchControlVersionListenerStub);
    }

    /**
     * 关闭游戏方法
     */
    public static void killGame() {
        TvLog.log(TAG, "killGame",false);
        // Sends a type 40 message to connection -1. It carries a set-state request with target 1,
        // state 2 and the single parameter "noStartHall", encoded with type 0.
        byte encodetype = 0;
        try {
            byte[] msg = SetStateProtocol.RequestMsg.encode(encodetype, 1, (short) 2, new String[]{"noStartHall"});
            BgServiceHelper.getInstance().responseBgServiceMsg(-1, 40, encodetype, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IGameHallServiceMsgCallbackListener.Stub mGameHallMatchControlVersionListenerStub = new IGameHallServiceMsgCallbackListener.Stub() {

        // Only message type 50 is decoded, and only a request with target 2 and state 2 is acted
        // on. Its first two params are read as the controller version and channel id.
        @Override
        public void onGetMsg(int connectionID, int msgType, byte encodeType, byte[] msg,
                             int packetID, long timeStamp) throws RemoteException {
            TvLog.log(TAG, "mGameHallMatchControlVersionListenerStub onGetMsg msgType = "+ msgType, false);
            try {
                switch (msgType) {
                    case 50:
                        QueryStateProtocol.RequestMsg requestMsg = QueryStateProtocol.RequestMsg.decode(encodeType, msg);
                        if (requestMsg != null
                                && requestMsg.mTarget == 2
                                && requestMsg.mState == 2) {
                            // mParams needs at least two entries. Fewer throws
                            // ArrayIndexOutOfBoundsException, which the JSONException catch below
                            // does not handle.
                            String versionCode = requestMsg.mParams[0];
                            String channelId = requestMsg.mParams[1];
                            // The OS type comes from UIConnectionManager's current state, not from
                            // the message.
                            int osType = UIConnectionManager.getInstance().isIOSCntroller() ? TYPE_OS_iOS : TYPE_OS_Android;
                            TvLog.log(TAG, "ControllerVersion:" + versionCode + " , channelId = "+channelId+" , osType = " + osType + " , connection = "+connectionID,false);

                            ControllerInfo info = new ControllerInfo(versionCode, channelId, osType, connectionID);
                            TvLog.log(TAG, "onRequestResult checkUpdate mControllerInfoQueue add TvGameHallUpdate.getIsUpdating() = "+TvGameHallUpdate.getIsUpdating(),false);
                            TvLog.log(TAG, "mGameHallMatchControlVersionListenerStub info = "+info,false);
                            // If no hall update is running, the request goes out now. Otherwise
                            // the info is parked and sent later by TvGameHallUpdateResultObserver.
                            if(!TvGameHallUpdate.getIsUpdating()) {
                                mConnectIdQueue.add(info);
                                requestGroupUpdateInfo(versionCode, channelId, osType);
                            } else {
                                mControllerInfoQueue.add(info);
                            }

                            // The same stub is registered again for type 50 after each handled
                            // request.
                            BgServiceHelper.getInstance().registerBgServiceListener(50,
                                    HallBackgroudService.class.getName(), mGameHallMatchControlVersionListenerStub);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Example: sourceUrl "u?a=1", TV version 120, TV channel 3, controller version "15",
     * controller channel "7" and Android give
     * "u?a=1&TVVersion=120&TVChannelID=3&ControlVersion=15&ControlChannelID=7&ControlOS=1". The
     * controller strings are appended as they are, with no URL encoding.
     */
    private static String composeRequestUrl(String sourceUrl, String controlVersionCode, String controlChannelId, int osType) {
        int tvVersion = GlobalData.getInstance().getVersionCode(HallApplication.getApplication());
        String versionParams = "TVVersion=" + Integer.toString(tvVersion);
        String channelParams = "TVChannelID=" + Integer.toString(Util.getChannelId());
        return sourceUrl +
                "&" + versionParams + "&" + channelParams +
                "&ControlVersion=" + controlVersionCode +
                "&ControlChannelID=" + controlChannelId +
                "&ControlOS=" + Integer.toString(osType);
    }

    /**
     * Callers must add the ControllerInfo to mConnectIdQueue before calling, so the response can
     * poll it. Each request also reports a RequestHallUpdateInfo event.
     */
    private static void requestGroupUpdateInfo(String controlVersionCode, String controlChannelId, int osType) {
        String updateUrl = NetHelper.getURLByRequestType
                        (NetHelper.HttpRequestType.Get_Update_Info);
        updateUrl = composeRequestUrl(updateUrl, controlVersionCode, controlChannelId, osType);
        TvLog.log(TAG, "requestGroupUpdateInfo updateUrl=" + updateUrl,false);

        TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestHallUpdateInfo.getValue(), "NULL", "NULL", "NULL");
        RequestTvUpdateListener listener = new RequestTvUpdateListener();
        // The reply reaches RequestTvUpdateListener.onResponse. The third argument is passed as
        // given.
        TvGameHallHttpClient.getInstance().executeGet(listener, updateUrl, "http://www.qq.com");
    }

    private static class RequestTvUpdateListener implements TvGameHallHttpClient.OnResponseListener {
        /**
         * The order of steps matters. One queue entry is consumed for every reply, controller
         * entries (deviceType 1) act on that controller's connection, and hall entries (deviceType
         * 0) act on this TV.
         */
        @Override
        public void onResponse(String content) {
            TvLog.log(TAG, "RequestTvUpdateListener onResponse responseContent = " + content,false);
            // result is overwritten on every device entry, so only the last entry's "result"
            // counts, unless a JSON error sets it to -1.
            int result = 0;
            JSONObject jsonObject;
            // An empty reply still polls one entry to keep the queue aligned with outstanding
            // requests. It posts a delay report, not a failure report.
            if (TextUtils.isEmpty(content)) {
                mConnectIdQueue.poll();
                RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_CHECKUPDATE_REQDELAY);
                return;
            }
            try {
                // The entry is polled before parsing, so a reply that is not valid JSON still
                // consumes its controller.
                ControllerInfo controllerInfo = mConnectIdQueue.poll();
                jsonObject = new JSONObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("device");
                TvLog.log(TAG, " RequestTvUpdateListener onResponse controllerInfo = "+controllerInfo,false);

                // With no controller, or a ConnectionID of -1, the method returns before the
                // failure check at the end, so no report is posted even if the reply was bad.
                if (controllerInfo == null || controllerInfo.ConnectionID == -1) {
                    TvLog.log(TAG, "RequestTvUpdateListener else",false);
                    return;
                }
                TLogReporter.reportTvEvent(TLogReporter.TVEvent.RequestHallUpdateInfoSuccess.getValue(), "NULL", "NULL", "NULL");
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject deviceObj = jsonArray.optJSONObject(i);
                        // getInt and getString throw on a missing key. That stops the loop at that
                        // entry, so later entries are skipped and result becomes -1.
                        final int deviceType = deviceObj.getInt("deviceType");
                        final String versionCode = deviceObj.getString("deviceVersion");
                        int updateType = deviceObj.getInt("updateType");
                        final String downloadUrl = deviceObj.getString("url");
                        String desc = deviceObj.optString("desc");
                        result = deviceObj.optInt("result");
                        TvLog.log(TAG, "update deviceType:" + deviceType +
                                " versionCode:" + versionCode +
                                " updateType:" + updateType +
                                " downloadUrl:" + downloadUrl +
                                " desc:" + desc, false);
                        //如果是控制端
                        if (deviceType == 1) {
                            final int updateTypes = updateType;
                            // The reported controller version must be a plain integer. parseInt
                            // throws NumberFormatException otherwise, and that is not caught here.
                            int preControllerVersion = Integer.parseInt(controllerInfo.VersionCode);

                            // Only updateType 1 acts on the controller. Any other value just
                            // notifies watchers with 0.
                            switch (updateType) {
                                case 1:
                                    ConcreteUpdateWatched.getInstance().notifyUpdateWatchers(1);

                                    // If the controller reports 20 and the server offers 18, the
                                    // installed version is newer, so the uninstall notice is shown
                                    // and state 12 is sent. If it reports 15 against 18, the
                                    // update dialog is shown and state 6 is sent. Both send
                                    // updateType, URL, description and server version to the
                                    // controller's own connection.
                                    if (preControllerVersion > Integer.parseInt(versionCode)) {
                                        try {
                                            TvLog.log(TAG, " show update dialog ",false);
                                            SimpleImageDialogActivity.show(HallApplication.getApplication(), HallApplication.getApplication().getResources().getString(R.string.controller_uninstall_notify));
                                            UIConnectionManager.ConnectStateChangeListener mChangeListener = new UIConnectionManager.ConnectStateChangeListener() {
                                                @Override
                                                public void onChange(boolean connect) {
                                                    // The listener removes itself on the first connected
                                                    // event, so the dialog is hidden and killGame runs
                                                    // only once per dialog.
                                                    if (connect) {
                                                        SimpleImageDialogActivity.hide(HallApplication.getApplication());
                                                        UIConnectionManager.getInstance().removeConnectStateChangeListener(this);
                                                        killGame();
                                                    }
                                                }
                                            };
                                            UIConnectionManager.getInstance().addConnectStateChangeListener(mChangeListener);
                                            BgServiceHelper.getInstance().responseBgServiceMsg(controllerInfo.ConnectionID, 40, (byte) 0,
                                                    SetStateProtocol.RequestMsg.encode((byte) 0, 3, (short) 12,
                                                            new String[]{String.valueOf(updateTypes), downloadUrl, desc, versionCode}));
                                            TvLog.log(TAG, "update tell ctrl update",false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        TvLog.log(TAG, "control is update show dialog",false);
                                        String info = HallApplication.getApplication().getResources().getString(R.string.dialog_update_gall);
                                        SimpleImageDialogActivity.show(HallApplication.getApplication(), info);
                                        UIConnectionManager.ConnectStateChangeListener mChangeListener = new UIConnectionManager.ConnectStateChangeListener() {
                                            @Override
                                            public void onChange(boolean connect) {
                                                // Here killGame runs before the dialog is hidden,
                                                // the reverse of the branch above.
                                                if (connect) {
                                                    killGame();
                                                    SimpleImageDialogActivity.hide(HallApplication.getApplication());
                                                    UIConnectionManager.getInstance().removeConnectStateChangeListener(this);
                                                }
                                            }
                                        };
                                        UIConnectionManager.getInstance().addConnectStateChangeListener(mChangeListener);
                                        BgServiceHelper.getInstance().responseBgServiceMsg(controllerInfo.ConnectionID, 40, (byte) 0,
                                                SetStateProtocol.RequestMsg.encode((byte) 0, 3, (short) 6,
                                                        new String[]{String.valueOf(updateTypes), downloadUrl, desc, versionCode}));
                                    }
                                    break;
                                default:
                                    ConcreteUpdateWatched.getInstance().notifyUpdateWatchers(0);
                                    break;
                            }

                        }
                        //如果是TV大厅
                        else if (deviceType == 0) {
                            // For the hall, updateTypes 0 and 2 both just notify watchers with 0.
                            // Type 1 notifies 1 and opens the download dialog with the URL and
                            // version. Any other value does nothing.
                            TvLog.log(TAG, "Current tvgameHall need to be updated! updateType = "+updateType, true);
                            if (updateType == 0) {
                                TvLog.log(TAG, "Do not need update!",true);
                                StatisticsReporter.getInstance().reportEvent("DoNotNeedUpdate", true, -1, -1, null, true);
                                ConcreteUpdateWatched.getInstance().notifyUpdateWatchers(0);
                            } else if (updateType == 2) {
                                ConcreteUpdateWatched.getInstance().notifyUpdateWatchers(0);
                            } else if (updateType == 1) {
                                TvLog.log(TAG, "Force update! Download url is " + downloadUrl, true);
                                ConcreteUpdateWatched.getInstance().notifyUpdateWatchers(1);
                                DownloadProgressDialogActivity.show(HallApplication.getApplication(),
                                        downloadUrl, versionCode, false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = -1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                result = -1;
            }
            // A nonzero result from the last processed entry, or a parse failure, posts the
            // failure report.
            if (result != 0) {
                RequestItilReport.postItilReport(RequestItilReport.TVGAME_CLIENT_CHECKUPDATE_REQFAIL);
            }

        }
    }

    private static class TvGameHallUpdateResultObserver implements TvGameHallUpdate.TvGameHallRequestUpdateInfoObserver {

        /**
         * Moves at most one parked controller per callback. If the hall is updating again, the
         * entry returns to the tail of the queue and waits for a later callback.
         */
        @Override
        public void onRequestResult() {
            TvLog.log(TAG, "onRequestResult mControllerInfoQueue.size() = "+ mControllerInfoQueue.size(),false);
            if(mControllerInfoQueue.size()>0) {
                ControllerInfo info = mControllerInfoQueue.poll();
                TvLog.log(TAG, "onRequestResult checkUpdate mControllerInfoQueue poll",false);
                if(info != null) {
                    String versionCode = info.VersionCode;
                    String channelId = info.ChannelID;
                    int osType = info.OsType;
                    if(!TvGameHallUpdate.getIsUpdating()) {
                        mConnectIdQueue.add(info);
                        requestGroupUpdateInfo(versionCode, channelId, osType);
                    } else {
                        mControllerInfoQueue.add(info);
                    }
                }
            }
        }
    }

    /**
     * ConnectionID defaults to -1, and the response listener skips an entry whose ConnectionID is
     * -1.
     */
    private class ControllerInfo {
        public String VersionCode = null;
        public String ChannelID = null;
        public int OsType = -1;
        public int ConnectionID = -1;

        public ControllerInfo(String versionCode, String channelId, int osType, int connectID){
            this.VersionCode = versionCode;
            this.ChannelID = channelId;
            this.OsType = osType;
            this.ConnectionID = connectID;
        }

        @Override
        public String toString() {
            return "VersionCode = "+VersionCode+",ChannelID = "+ChannelID+" , OsType = "+OsType+" , ConnectionID = "+ConnectionID;
        }
    }

}
