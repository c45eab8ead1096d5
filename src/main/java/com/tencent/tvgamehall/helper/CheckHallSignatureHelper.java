/*
 * Decides whether an APK file on disk is a build of this hall app. It reads the archive's package
 * name and first signing certificate, then turns an MD5 of the certificate into hex text. Both
 * must equal the running app's own package name and the signature text from Util. The singleton
 * keeps no state and returns false on null input, a file that cannot be parsed, or no signatures.
 */
package com.tencent.tvgamehall.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.security.MessageDigest;

public class CheckHallSignatureHelper{
	private String TAG = CheckHallSignatureHelper.class.getSimpleName();
	
	private static class CheckHallSignatureHelperHolder {
		public static final CheckHallSignatureHelper instance = new CheckHallSignatureHelper();
	}
	
	private CheckHallSignatureHelper() {
	}
	
	public static CheckHallSignatureHelper getInstance() {
		return CheckHallSignatureHelperHolder.instance;
	}
	 

	/**
	 * Returns true only when both the signature text and the package name match; the signature
	 * match is case-sensitive, unlike the game check.
	 */
	public boolean checkHallSignature(Context cxt, String filePath) {
		boolean isHallApk = false;
	    if ( cxt != null && filePath != null ) {
	        PackageInfo infoF = cxt.getPackageManager().getPackageArchiveInfo(filePath,
	                PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
	        if (infoF != null) {
	            ApplicationInfo appInfo = infoF.applicationInfo;
	            String packageName = appInfo.packageName;
	            Signature[] signs = infoF.signatures;
	            // The length check guards the read of signs[0].
	            if (signs != null && signs.length > 0) {
	                byte[] signature = signs[0].toByteArray();
	                byte[] sig_md5 = null;
	                try {
	                    sig_md5 = MessageDigest.getInstance("MD5").digest(signature);

	                } catch (Exception e) {
	                    e.printStackTrace();
	                }

	                // Hex text of the digest, compared below with Util.getSignature().
	                String sSign = new String(Util.convertByteArrayToHexArray(sig_md5));
	                if(sSign.equals(Util.getSignature()) && packageName.equals(Util.getMyPackageName(HallApplication.getApplication()))) {
	                	isHallApk = true;
	                	TvLog.log(TAG, "check hall signature successfully", false);
	                } else {
	                	// On a mismatch this logs both sides of both comparisons, so the log shows
	                	// which one failed.
	                	TvLog.log(TAG, " checkHallSignature sSign = " + sSign + "  Util.getSignature() = "+Util.getSignature() 
	                			          + " packageName = "+packageName + " Util.getMyPackageName(HallApplication.getApplication()) = "+Util.getMyPackageName(HallApplication.getApplication()),
	                			          false);
	                	TvLog.log(TAG, "check hall signature fail!", false);
	                }
	            }
	        }
	    }
	    
	    return isHallApk;
	}
}
