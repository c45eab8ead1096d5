/*
 * Turns messages from the background service into injected key events. Once the service connects,
 * one stub is registered for message types 10001, 10002 and 70. Type 70 carries a key action and
 * code, injected only while on() calls outnumber off() calls. Type 10001 records timestamps and
 * injects a DPAD_DOWN press, and type 10002 prints the recorded times.
 */
package com.tencent.tvgamehall.helper;

import android.app.Instrumentation;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.tencent.common.aidl.IGameHallServiceMsgCallbackListener;
import com.tencent.common.protocol.KeyEventProtocol;
import com.tencent.common.protocol.MotionEventProtocol;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import org.json.JSONException;

public class PhoneKeyEventReceiver
{
	private static final String TAG = "PhoneKeyEventReceiver";

	private static volatile PhoneKeyEventReceiver instance;

	private Instrumentation inst = new Instrumentation();
	/**
	 * Nesting counter: each on() adds one and off() removes one without going below zero, so on,
	 * on, off leaves 1 and injection stays enabled.
	 */
	int needKeyEvent = 0;

	public static PhoneKeyEventReceiver getInstance()
	{
		if (instance == null)
		{
			synchronized (PhoneKeyEventReceiver.class)
			{
				if (instance == null)
				{
					instance = new PhoneKeyEventReceiver();
				}
			}
		}
		return instance;
	}

	private PhoneKeyEventReceiver()
	{
		TvLog.log(TAG, "PhoneKeyEventReceiver", true);

		// The listener field is initialised before this constructor body runs, so it is non-null
		// here.
		BgServiceHelper.getInstance().addListener(listener);
	}

	public void on()
	{
		needKeyEvent++;
	}

	public void off()
	{
		if (needKeyEvent > 0)
		{
			needKeyEvent--;
		}
	}

	private BgServiceHelper.OnNetServiceStateChangedListener listener = new BgServiceHelper.OnNetServiceStateChangedListener() {
		@Override
		public void onServiceDisconnected() {

		}

		@Override
		public void onServiceConnected() {
			TvLog.log(TAG, "PhoneKeyEventReceiver onServiceConnected", false);
			BgServiceHelper.getInstance().registerBgServiceListener(
					10001, PhoneKeyEventReceiver.class.getName(),
					msgListener);
            BgServiceHelper.getInstance().registerBgServiceListener(
                    10002, PhoneKeyEventReceiver.class.getName(),
                    msgListener);
            BgServiceHelper.getInstance().registerBgServiceListener(
                    70, PhoneKeyEventReceiver.class.getName(),
                    msgListener);
      
		}
	};

	private IGameHallServiceMsgCallbackListener.Stub msgListener = new IGameHallServiceMsgCallbackListener.Stub()
	{

		@Override
		public void onGetMsg(int connectionId, int msgType, byte encodeType, byte[] msgContent, int sequenceID, long systemtime)
		        throws RemoteException
		{

			TvLog.log(TAG, "onGetMsg msgType:" + msgType, false);

			// A type-70 message that arrives while the counter is zero matches none of the
			// branches and is dropped.
			if (needKeyEvent > 0 && msgType == 70)
			{
				try
				{
					KeyEventProtocol.RequestMsg data = KeyEventProtocol.RequestMsg.decode(encodeType, msgContent);

					if (data != null)
					{
						// sendKeySync waits until the event is processed, so this callback does
						// not return until the key has been delivered.
						inst.sendKeySync(new KeyEvent(data.mAction, data.mCode));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			} else if (msgType == 10001)
            {
                // 时间戳处理
                TimeCostRecorder.addRecorde(0,
                        systemtime);
                TimeCostRecorder.addRecorde(1,
                        System.currentTimeMillis());

                try
                {
                    // The decoded result is discarded; the decode sits between slots 1 and 2, so
                    // their gap spans the decoding time.
                    MotionEventProtocol.RequestMsg
                            .decode(encodeType, msgContent);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                TimeCostRecorder.addRecorde(2,
                        System.currentTimeMillis());

                // Each 10001 message injects a full press and release of DPAD_DOWN, whatever the
                // counter holds.
                inst.sendKeySync(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                inst.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));

            } else if (msgType == 10002)
            {
            	TimeCostRecorder.printRecorde();
            }
		}

	};
}
