package com.tencent.ugame.uinpututil;

import android.content.Context;

import java.io.OutputStream;

/**
 * Asks su for root, so that the uinput device can be opened for the uinput service.
 */
public class RootHelper {
	private static final String TAG = RootHelper.class.getSimpleName();

	/**
	 * Runs su on its own thread; wait makes the caller wait for the answer. Without su, or when it is
	 * refused, this only logs.
	 */
	public static void try2GetRootPermission(Context ctx, boolean wait) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Process su = Runtime.getRuntime().exec("su");
					OutputStream os = su.getOutputStream();
					os.write("chmod 666 /dev/uinput\nexit\n".getBytes());
					os.close();
					U.log(TAG, "try2GetRootPermission su exit:" + su.waitFor());
				} catch (Exception e) {
					U.log(TAG, "try2GetRootPermission err:" + e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		if (wait) {
			try {
				t.join();
			} catch (InterruptedException e) {
				U.log(TAG, "try2GetRootPermission interrupted");
			}
		}
	}
}
