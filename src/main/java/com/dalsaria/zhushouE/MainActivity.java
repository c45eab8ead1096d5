/*
 * Activity that, on creation, adds a text row from dalsaria.scanAllApkFile to its container, and
 * holds static netWorkSpeedInfo and speed fields at class level. Its constructor builds an
 * anonymous Handler whose handleMessage adds a row showing SpeedHolder.speed with a k/s suffix.
 */
package com.dalsaria.zhushouE;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaria.zhushouE.util.NetWorkSpeedInfo;
import com.dalsaria.zhushouE.util.SpeedHolder;
import com.dalsaria.zhushouE.util.dalsaria;
import com.tencent.tvgamehall.R;

/**
 * Shows the value from dalsaria.scanAllApkFile, divided by 1024, as a text row inside the container
 * layout.
 */
public class MainActivity extends Activity {

	LinearLayout container;
	public static NetWorkSpeedInfo netWorkSpeedInfo=null;
	public static long speed=1;

	public MainActivity() {
		// The handler is created but never kept or sent to
		new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Relies on container, which is assigned only in onCreate.
				TextView tv=new TextView(MainActivity.this);
				tv.setText(SpeedHolder.speed+"k/s");
				container.addView(tv);
			}
			
		};
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple_image_layout);
		container = (LinearLayout) findViewById(R.id.container);
		
		long mem = dalsaria.scanAllApkFile(MainActivity.this);
		TextView tv=new TextView(this);
		// Integer division drops the remainder, so a value of 5000 shows as 4.
		tv.setText(String.valueOf(mem/1024));
		container.addView(tv);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
