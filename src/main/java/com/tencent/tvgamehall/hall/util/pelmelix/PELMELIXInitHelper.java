/*
 * Initializes the PELMELIX SDK for the process and records whether it worked, so the other helpers
 * can check the outcome before they use SDK managers. A failed init leaves the flag false, and the
 * next init call tries again; after a success, init does nothing.
 */
package com.tencent.tvgamehall.hall.util.pelmelix;

import android.util.Log;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.hall.HallApplication;

import java.util.HashMap;
import java.util.Map;

import pelmelix.common.ITMSApplicaionConfig;
import pelmelix.common.PELMELIXContext;
import pelmelix.common.TMSService;

public class PELMELIXInitHelper {
	
	private static volatile PELMELIXInitHelper instance;
	private boolean pelmelixInitScuess = false;
	private static String TAG = "PELMELIXInitHelper";
	
	protected PELMELIXInitHelper() {}
	
	public static PELMELIXInitHelper getInstance() {
		if (instance == null) {
			synchronized (PELMELIXInitHelper.class) {
				if (instance == null) {
					instance = new PELMELIXInitHelper();
				}
			}
		}
		return instance;
	}
	
	public void init() {
		if (!pelmelixInitScuess) {
			try{
				TvLog.log(TAG, "PELMELIXInit init start!", false);
				PELMELIXContext.setPELMELIXLogEnable(true);
				PELMELIXContext.setAutoConnectionSwitch(true);
				// The config callback returns a copy of the entries it is given, unchanged.
				PELMELIXContext.init(HallApplication.getApplication(), TMSService.class, new ITMSApplicaionConfig() { 
					@Override
					public HashMap<String,String> config(Map<String, String> src) {
						return new HashMap<String, String>(src);
					}
				});
				pelmelixInitScuess = true;
			}catch (Throwable e){
				TvLog.logErr(TAG, "PELMELIXInit error, e = "+Log.getStackTraceString(e), false);
				pelmelixInitScuess = false;
			}
		}
	}

	public boolean isPelmelixInitScuess() {
		return pelmelixInitScuess;
	}
}
