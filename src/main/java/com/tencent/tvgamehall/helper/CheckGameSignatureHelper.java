/*
 * Verifies a downloaded APK by taking an MD5 of its first signing certificate, as hex text, and
 * comparing it with the expected value in AppInfo, then reports the outcome to listeners. The
 * singleton's one HandlerThread runs both listener registration and checks, so the listener table
 * is changed in the order the tasks were posted. Listeners registered for a package get
 * onIntoCheckProcess and then onSuccess or onFail, and their table entry is dropped once a result
 * is delivered. The listener passed to a single call gets only the result. A failed check deletes
 * the APK file. An empty expected MD5 sends onCheckCancel to the per-call listener only.
 */
package com.tencent.tvgamehall.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Hashtable;

public class CheckGameSignatureHelper {
	private String TAG = CheckGameSignatureHelper.class.getSimpleName();
	/**
	 * Maps a package name to the listeners waiting on its check; it is read and written only
	 * inside tasks posted to mHander.
	 */
	private Hashtable<String, HashSet<ICheckSignatureUIListener>> mCheckSignatureListeners;
	/**
	 * Public static, but assigned in the private constructor, so both fields are set only after
	 * getInstance first runs.
	 */
	public static HandlerThread workThread = null;
	public static Handler mHander = null;
	 
	public interface ICheckSignatureUIListener {
		void onSuccess(String packageName);
		void onFail(String packageName);
		void onIntoCheckProcess(String packageName);
		void onCheckCancel(String packageName);
	}
	
	private static class CheckSignatureHelperHolder {
		public static final CheckGameSignatureHelper instance = new CheckGameSignatureHelper();
	}
	
	/**
	 * The thread is started here and lives as long as the singleton; nothing in this class quits
	 * its looper.
	 */
	private CheckGameSignatureHelper() {
		mCheckSignatureListeners = new Hashtable<String, HashSet<ICheckSignatureUIListener>>();
		workThread = new HandlerThread("CheckGameSignatureHelper");
		workThread.start();
		mHander = new Handler(workThread.getLooper());
	}
	
	public static CheckGameSignatureHelper getInstance() {
		return CheckSignatureHelperHolder.instance;
	}
	
	/**
	 * Posted rather than done inline so it is ordered with checks on the same thread; a listener
	 * posted after a check misses that check, and a HashSet ignores the same listener added twice.
	 */
	public void addCheckSignatureListener(final String packageName, final ICheckSignatureUIListener listener) {
		mHander.post(new Runnable() {

			@Override
			public void run() {
				HashSet<ICheckSignatureUIListener> listeners = null;
				if ( !mCheckSignatureListeners.containsKey(packageName) ) {
					listeners = new HashSet<ICheckSignatureUIListener>();
				} else {
					listeners = mCheckSignatureListeners.get(packageName);
				}
				
				listeners.add(listener);
				mCheckSignatureListeners.put(packageName, listeners);
			}
			
		});
		
	}
	
	 
	
	public void checkSignature(final AppInfo appInfo, Context cxt, final String filePath, final ICheckSignatureUIListener currentListener) {
		TvLog.log(TAG, "checkSignature", false);
		mHander.post(new Runnable() {
			@Override
			public void run() {
				TvLog.log(TAG, "checkSignature run appInfo = "+appInfo+" filePath = "+filePath, false);
				// The full check needs a non-empty expected MD5 and a non-empty file path.
				if ( appInfo != null && appInfo.getApkMd5() != null && !appInfo.getApkMd5().equals("") && !TextUtils.isEmpty(filePath) ) {
					TvLog.log(TAG, "checkSignature appInfo.getApkMd5 = "+appInfo.getApkMd5(), false);
					String packageName = appInfo.getPackageName();
					HashSet<ICheckSignatureUIListener> listeners = mCheckSignatureListeners.get(packageName);
					TvLog.log(TAG, " checkSignature listeners= " + listeners, false);
					if ( listeners != null ) {
						for ( ICheckSignatureUIListener listener : listeners ) {
							listener.onIntoCheckProcess(packageName);
						}
					}
					TvLog.log(TAG, "appInfo.getApkMd5():"+appInfo.getApkMd5(), true);
					
					PackageManager pm = HallApplication.getApplication().getPackageManager();
					PackageInfo infoF = null;
					if ( pm != null ) {
						try {
							// Parses the archive without installing it; a null result, from an
							// unreadable file or a null package manager, falls through to the
							// failure path.
							infoF = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES );
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					TvLog.log(TAG, "checkSignature infoF = "+infoF, false);
					
					if ( infoF != null ) {
						Signature[] signs = infoF.signatures;
						
						// Only the first signature is hashed and compared.
						if ( signs != null && signs[0] != null ) {
							byte[] signature = signs[0].toByteArray();
							byte[] sig_md5 = null;
							try {
								sig_md5 = MessageDigest.getInstance("MD5").digest(signature);
								
							} catch (Exception e) {
								e.printStackTrace();
							}

							String sSign = new String(Util.convertByteArrayToHexArray(sig_md5));

							// Case-insensitive, so an expected value in upper- or lower-case hex
							// both match.
							if ( sSign.equalsIgnoreCase(appInfo.getApkMd5())) {
								if ( listeners != null ) {
									for ( ICheckSignatureUIListener listener : listeners ) {
										listener.onSuccess(packageName);
									}
								}
								
								if ( currentListener != null ) {
									currentListener.onSuccess(packageName);
								}
								
								mCheckSignatureListeners.remove(packageName);
								TvLog.log(TAG, "Check Signature successfully", false);
								// Returning here skips the failure callbacks and the file deletion
								// below.
								return;
							}
						}
						
					}
					
					TvLog.log(TAG, "Check Signature failed", false);
					if ( listeners != null ) {
						for ( ICheckSignatureUIListener listener : listeners ) {
							listener.onFail(packageName);
						}
					}
					if ( currentListener != null ) {
						currentListener.onFail(packageName);
					}
					mCheckSignatureListeners.remove(packageName);
					
					// The file is deleted only on failure, so an APK that does not match is not
					// kept.
					File f = new File(filePath);
					if ( f.exists() ) {
						f.delete();
					}
				} else if ( appInfo != null && TextUtils.isEmpty(appInfo.getApkMd5())) {
					String packageName = appInfo.getPackageName();
					HashSet<ICheckSignatureUIListener> listeners = mCheckSignatureListeners.get(packageName);
					TvLog.log(TAG, "checkSignature md5 == null packageName = "+packageName + "  listeners = "+listeners, false);
					if ( currentListener != null ) {
						currentListener.onCheckCancel(packageName);
					}
				} else if ( appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())){
					TvLog.log(TAG, "checkSignature else if", false);
					String packageName = appInfo.getPackageName();
					HashSet<ICheckSignatureUIListener> listeners = mCheckSignatureListeners.get(packageName);
					
					if ( listeners != null ) {
						
						if ( appInfo.getApkMd5() == null || appInfo.getApkMd5().equals("") ) {
							for ( ICheckSignatureUIListener listener : listeners ) {
								listener.onSuccess(packageName);
							}
							
							if ( currentListener != null ) {
								currentListener.onSuccess(packageName);
							}
						} else {
							for ( ICheckSignatureUIListener listener : listeners ) {
								listener.onFail(packageName);
							}
							
							if ( currentListener != null ) {
								currentListener.onFail(packageName);
							}
						}
						
						
						// Removal happens only inside the non-null check, so without registered
						// listeners nothing is cleared.
						mCheckSignatureListeners.remove(packageName);
					}
				} else {
					// Reached when appInfo is null, or when its package name and the path are both
					// empty.
					TvLog.log(TAG, "checkSignature else", false);
				}
			}
		});
	}

}
