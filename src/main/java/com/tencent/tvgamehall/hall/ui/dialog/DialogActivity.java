/*
 * Shows a fixed "game paused" message and stays open until a FINISH_ACTION broadcast arrives. The
 * receiver, registered in onCreate and unregistered in onDestroy, then hides any
 * SimpleButtonDialogActivity and finishes. Back opens an exit confirmation. Its confirm handler
 * encodes a SetStateProtocol request, passes it to the background service under id 40 and closes
 * this screen.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.common.protocol.SetStateProtocol;
import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ActivityBase;
import com.tencent.tvgamehall.hall.BgServiceHelper;

import org.json.JSONException;

/**
 * 游戏暂停时显示的提示界面
 */
public class DialogActivity extends ActivityBase {
	public static final String FINISH_ACTION = "intent.action.tencent.tvhall.close.DialogActivity";
	private TextView textView= null;
	private MyReceiver receiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_layout);
		textView = (TextView) findViewById(R.id.text);
		// Fixed text telling the player the game is paused and can be resumed from the joypad app.
		textView.setText("游戏暂停中，回到【腾讯游戏手柄】便可接着玩");
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DialogActivity.FINISH_ACTION);
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(DialogActivity.FINISH_ACTION)){
				// The exit confirmation is hidden first so it does not outlive this screen.
				SimpleButtonDialogActivity.hide(DialogActivity.this);
				finish();
			}
		}
	}
	
	public class ButtonListener implements OnDialogClickListener{
		@Override
		public boolean onConfirmClick() {
			byte encodetype = 0;
			byte[] data = null;
			try {
				data = SetStateProtocol.RequestMsg.encode(encodetype, 1, (short) 2, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sends on connection -1 with id 40, the same id ConfirmMouseDialogActivity registers
			// under.
			BgServiceHelper.getInstance().responseBgServiceMsg(-1, 40, encodetype, data);
			finish();
			return true;
		}

		@Override
		public String getConfirmText() {
			return getResources().getString(R.string.confirm);
		}

		@Override
		public String getCancelText() {
			return getResources().getString(R.string.cancel);
		}

		@Override
		public boolean onCancelClick() {
			// Cancel does nothing here and reports true.
			return true;
		}
	}
	@Override
	public void onBackPressed() {
		// Each back press asks SimpleButtonDialogActivity to show the exit warning, with a new
		// ButtonListener as its confirm handler.
		SimpleButtonDialogActivity.show(this,"退出","退出后将导致本局进度丢失且无法恢复", new ButtonListener());
	}
}
