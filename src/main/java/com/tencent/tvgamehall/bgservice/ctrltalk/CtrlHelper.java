/*
 * Encodes a state-change request and sends it through the message center to the current
 * connection. When no valid connection exists it sends nothing.
 */
package com.tencent.tvgamehall.bgservice.ctrltalk;

import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.ConnectionManager;
import com.tencent.tvgamehall.bgservice.MsgCenter;

import org.json.JSONException;

public class CtrlHelper {
    public static final String TAG = CtrlHelper.class.getSimpleName();

    public static void saidGuideCloseToCtrl() {
        TvLog.log(TAG, "saidGuideCloseToCtrl", true);
        if (ConnectionManager.getInstance().getValidConnectionCount() > 0) {
            try {
                byte encodeType = 0;
                int cmdParam = 2;
                String[] msgInfo = null;

                // Encodes with type 0, arguments 2 and 14 and no message fields, then sends it as
                // message type 30. On a JSONException only the stack trace is printed and nothing
                // is sent.
                byte[] sendData = StateChangeProtocol.RequestMsg.encode(encodeType, cmdParam, (short)14, msgInfo);
                MsgCenter.getInstance().respMessage(ConnectionManager.getInstance().getConnectionId(), (short)30, encodeType,
                        sendData, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
