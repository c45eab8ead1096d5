/*
 * Sends one set-state request through the message center's handler after logging the call; if
 * encoding throws a JSONException, the exception is printed and nothing is sent.
 */
package com.tencent.tvgamehall.bgservice.sdktalk;

import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.MsgCenter;

import org.json.JSONException;

public class SdkHelper 
{
	public static final String TAG = SdkHelper.class.getSimpleName();
	
	public static void saidCloseToGame()
	{
		TvLog.log(TAG, "saidCloseToGame", true);
		try {
			// The same package type is encoded into the message and also passed to handleMessage.
			byte packageType = 0;
			// set-state request sent to the game through the message center
			byte msg[] = SetStateProtocol.RequestMsg.encode(packageType, 1, (short) 2, null);
			MsgCenter.getInstance().handleMessage(0, (short) 40, packageType, msg, 0L, 0L);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
