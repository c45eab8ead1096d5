/*
 * Starts removal of an installed package by one of three routes picked from the device channel. It
 * also remembers, in a static field, the last package it began removing. uninstallApk first asks
 * the package manager whether the package is installed; if not, it tells AppManager the package is
 * gone instead of uninstalling. Other code asks isUninstallingPackage and resets the field with
 * clearCurrentUninstallingPackageName, and the field has no locking.
 */
package com.tencent.tvgamehall.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.common.util.Util;

@SuppressLint("NewApi")
public class AppUninstallHelper {
	private static final String TAG = AppUninstallHelper.class.getSimpleName(); 
	/**
	 * Set only once the package is confirmed installed, before a route is chosen; it holds one
	 * name, so a second uninstall overwrites the first.
	 */
	private static String currentUninstallingPackageName = null;
	
	/**
	 * True when the channel id equals either Selnolix channel constant; the channel id is read
	 * twice.
	 */
	public static boolean isSelnolixTvDevice() {
		return (Util.getChannelId() == Constant.SELNOLIX_PART_CHANNEL_ID || Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID);
	}
	
	/**
	 * tvgameid is not used; the only extra step is adding the package to the receiver's
	 * needShowDownload collection before delegating.
	 */
	public static boolean uninstallApk(Context context, String packageName,int tvgameid) {
		AppInstallReceiver.getInstance().needShowDownload.add(packageName);
		return uninstallApk(context, packageName);
	}

	public static boolean uninstallApk(Context context, String packageName) {
		// Stays false on a null context or package and on a package that is not installed; a
		// throwing broadcast or activity launch returns false directly.
		boolean uninstallStarted = false;
		if (context != null && packageName != null) {
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				pi = null;
				e.printStackTrace();
			}

			if (pi == null) {
				// A package the package manager cannot find is treated as removed because its
				// storage went away, so no uninstall is attempted.
				AppManager.getInstance().appRemovedBecauseofSDCardDisappear(packageName);
			} else {
				currentUninstallingPackageName = packageName;
				
				// The Selnolix check is tried before the TCL channel check, and the system delete
				// screen is used only when neither matches.
				if(isSelnolixTvDevice()){
					Intent uninstallIntent = new Intent(); 
				       uninstallIntent.setAction("com.selnolix.ACTION.SILENT_UNINSTALL");
				       uninstallIntent.putExtra("packagename", packageName);
				       // If the send throws, this shows a toast and returns false, but
				       // currentUninstallingPackageName stays set.
				       try{
				    	   context.sendBroadcastAsUser(uninstallIntent, android.os.Process.myUserHandle()); 
				       }catch(Exception e){
				    	   Util.ShowToast(context, "卸载失败！");
				    	   e.printStackTrace();
				    	   return false;
				       }
				       uninstallStarted = true;
				}else if (AppHelper.isTCLChaneel()) {
					TvLog.log(TAG, "isTCLChaneel sendBroadCast", false);
					Intent uninstallTvgameHallIntent = new Intent(); 
					uninstallTvgameHallIntent.putExtra("tclInstallPckName", packageName);
					uninstallTvgameHallIntent.putExtra("tclInstall", false);
					uninstallTvgameHallIntent.setAction("com.tencent.tvgamehall.TCLInstallReceiver");
					// Sent with tclInstall false; this send has no try block, so a failure
					// propagates to the caller.
					context.sendBroadcast(uninstallTvgameHallIntent);
					uninstallStarted = true;
		        }else {
					// For example "com.example.game" becomes the URI "package:com.example.game"
					// for the system delete action.
					Uri packageURI = Uri.parse("package:" + packageName);
					Intent uninstallIntent = new Intent("android.intent.action.DELETE", packageURI);
					// NEW_TASK lets the activity start from a context that is not an activity.
					uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(uninstallIntent);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					
					uninstallStarted = true;
				}				
			}
		}

		return uninstallStarted;
	}
	
	public static void clearCurrentUninstallingPackageName() {
		currentUninstallingPackageName = null;
	}
	
	/**
	 * Exact, case-sensitive match; a null argument gives false.
	 */
	public static boolean isUninstallingPackage(String packageName) {
		return currentUninstallingPackageName != null && currentUninstallingPackageName.equals(packageName);
	}

}
