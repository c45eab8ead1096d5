/*
 * Static helpers that inspect, install, uninstall and launch Android packages on TV channels and
 * compare their versions. installApk checks the APK file and its free space, then picks one route
 * by channel: a silent-install broadcast, a broadcast to a TCL receiver, or the system package
 * installer. Packages sent by broadcast go into a shared, synchronized set, and appInstallFinish
 * later deletes APK files recorded per package. getApkInfo parses an APK file once and keeps the
 * result in a soft-reference cache; its icon and label come from a Resources object built over
 * that archive. compareLocalApp and compareVerName turn versionCode and versionName into the
 * INNER_ result codes.
 */
package com.tencent.tvgamehall.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.common.data.AppInfo;
import com.tencent.common.tlog.TLogReporter;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.ComponentContext;
import com.tencent.common.util.Constant;
import com.tencent.common.util.FilePathHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.hall.HallApplication;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AppHelper {
	public static final String TAG = "AppHelper";

	/**
	 * Results of compareLocalApp; NEWER and OLDER describe the installed copy relative to the APK
	 * file, so NEWER means the device already has a later version.
	 */
	public static final int INNER_INVALID_PARAM = 1;
	public static final int INNER_NOT_INSTALL = 2;
	public static final int INNER_OLDER_VERSION = 3;
	public static final int INNER_EQUAL_VERSION = 4;
	public static final int INNER_NEWER_VERSION = 5;

	/**
	 * APK path to parsed info; soft references let the garbage collector drop entries under memory
	 * pressure, and getApkInfo then parses the file again.
	 */
	private static Map<String, SoftReference<ApkInfo>> mApkInfoCache = 
		new HashMap<String, SoftReference<ApkInfo>>();
	
	/**
	 * Matches the first run of digits, optionally followed by one dot and more digits, e.g. "2.3"
	 * out of "2.3.1-beta".
	 */
	private static Pattern mPattern = Pattern.compile("\\d+(\\.\\d+)?");
	/**
	 * Package name to the APK path it was installed from, filled by installApk only when a package
	 * name is passed in; appInstallFinish reads it to delete the file.
	 */
	private static HashMap<String, String> installApkHashMap = new HashMap<String, String>();
	/**
	 * Package names whose install was sent by broadcast, so other code can recognise them through
	 * containsSilentInstallApk; every access locks the set itself.
	 */
	private static HashSet<String> silentInstallApkSet = new HashSet<String>();
	
	public static void addSilentInstallApk(String pkgName){
		if (pkgName != null){
			synchronized (silentInstallApkSet){
				silentInstallApkSet.add(pkgName);
			}
		}
	}
	
	public static void removeSilentInstallApk(String pkgName){
		if (pkgName != null){
			synchronized (silentInstallApkSet){
				silentInstallApkSet.remove(pkgName);
			}
		}
		
	}
	
	/**
	 * Null names are never stored, so a null query answers false without locking.
	 */
	public static boolean containsSilentInstallApk(String pkgName){
		if (pkgName != null){
			synchronized (silentInstallApkSet){
				return silentInstallApkSet.contains(pkgName);
			}
		}
		return false;
	}
	
	/**
	 * Builds one AppInfo per installed package, system packages included, with label, package name
	 * and both version fields; an empty list comes back if the PackageManager is null.
	 */
	public static ArrayList<AppInfo> getInstalledAppList(Context cx) {//cx 上下文
	    ArrayList<AppInfo> hasInstalledApps = new ArrayList<AppInfo>();
	    PackageManager packageManager = cx.getPackageManager();
	    if (packageManager != null) {
	        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
	        for (int i = 0; i < packageInfoList.size(); i++) {
	            PackageInfo pinfo = packageInfoList.get(i);
	            AppInfo tmpInfo =new AppInfo();
	            tmpInfo.setAppName(pinfo.applicationInfo.loadLabel(packageManager)
	                    .toString());
	            tmpInfo.setPackageName(pinfo.packageName);
	            tmpInfo.setVersion(pinfo.versionName);
	            tmpInfo.setVersionCode(pinfo.versionCode);
	            hasInstalledApps.add(tmpInfo);
	        }
	    }
	    return hasInstalledApps;
	}
	
	// 删除缓存文件
	public static void removeDownloadApp(){
		// The app's private data folder and a fixed folder on external storage are the two places
		// where downloaded packages are left.
		String dataPath =  "/data/data/"+ComponentContext.getPackageName()+"/";
		String sdPath = Environment.getExternalStorageDirectory()+"/tencent/tvgame/";
		
		removeCatchFiles(dataPath,sdPath);
	}
	
	/**
	 * 删除缓存的安装包文件
	 */
	private static void removeCatchFiles(String... folderPath){
		if(folderPath!= null && folderPath.length > 0){
			for (String path : folderPath) {
				File fileDir = new File(path);
				File[] files = fileDir.listFiles();
				// A folder that cannot be listed ends the whole method, so any folders after it in
				// the argument list are not cleaned.
				if(files ==null){
					return;
				}
				HashSet<String> set = new HashSet<String>();
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					// The check is on the suffix "apk" without a dot, so any name ending in those
					// letters is deleted, not only ".apk" files.
					if(name.endsWith("apk")){
						set.add(files[i].getPath());
					}
				}
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String filename = it.next();
					TvLog.log(TAG,"deleting spurious file "+filename, true);
					new File(filename).delete();
				}
		
			}
		}
		
	}
	
	//安装完成 删除文件
	public static void appInstallFinish(String packageName){
		// The map entry is kept after deletion; a package installed through the one-argument
		// installApk has no entry, so nothing is deleted.
		String filePath = installApkHashMap.get(packageName);
		TvLog.log(TAG,"appInstallFinish="+packageName+",filePath="+filePath,false);
		if(filePath != null){
			File f = new File(filePath);
			if(f.exists()){
				f.delete();
			}												
		}
	}
	
	/**
	 * Returns 1 when the install was dispatched, 0 when it was not, and 2 when an installed
	 * "com.tencent.feiji" with versionCode 12 or lower is signed differently from the APK, in
	 * which case nothing is installed.
	 */
	public static byte installApk(Context context, String fileName)
	{
		if(fileName.contains("com.tencent.feiji"))
		{
			PackageManager pm = context.getPackageManager();
			
			PackageInfo installPackageInfo = null;
			
			try
			{
				installPackageInfo = pm.getPackageInfo("com.tencent.feiji", PackageManager.GET_SIGNATURES);
				
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			
			//已安装,且已安装的版本号不大于12
			if(installPackageInfo != null && installPackageInfo.versionCode <= 12){
				// 获取将要安装的PackageInfo
				PackageInfo filePackageInfo = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
				if(filePackageInfo != null)
				{
					// 获取将要安装的包名
					ApplicationInfo appInfo = filePackageInfo.applicationInfo;
					String packageName = appInfo.packageName;
					
					// 获取将要安装的签名keyhash
					Signature[] signs = filePackageInfo.signatures;
					byte[] hexBytes = null;
					if (signs != null)
					{
						// Only the first signer of each package enters the comparison.
						hexBytes = signs[0].toByteArray();
					}
					
					byte[] bkeyhash = null;
					if (hexBytes != null)
					{
						try
						{
							// The MD5 digest of each signature is compared instead of the raw
							// bytes; if hashing fails, bkeyhash stays null and the install goes
							// ahead.
							MessageDigest md5 = MessageDigest.getInstance("MD5");
							bkeyhash = md5.digest(hexBytes);
						} catch (Exception e)
						{
						}
					}
					
					if(bkeyhash != null)
					{
						if (installPackageInfo.packageName.equals(packageName))
						{
							// 获取已安装的签名keyhash
							Signature[] signs1 = installPackageInfo.signatures;
							byte[] hexBytes1 = signs1[0].toByteArray();
							byte[] bkeyhash1 = null;
							try
							{
								MessageDigest md51 = MessageDigest.getInstance("MD5");
								bkeyhash1 = md51.digest(hexBytes1);
							} catch (Exception e)
							{
							}

							//比较两段签名是否相同
							if (bkeyhash1.length == bkeyhash.length)
							{

								for(int i = 0;i < bkeyhash1.length;i++)
								{
									// Any differing byte stops the check at once; equal digests
									// fall through to a normal install.
									if(bkeyhash1[i] != bkeyhash[i]){
										return 2;
									}
							    }
								
							}
							
						}
					}
					
				}

			}
		}
		
		// No package name is passed, so this path leaves installApkHashMap untouched.
		boolean result = installApk(context, fileName, null); 
		
		return (result ? (byte)1 : (byte)0);
	}
	
	public static boolean installApk(final Context context, final String fileName, String pkgName) {
		// The mapping is stored before any check, so it also exists when the file turns out to be
		// missing.
		if (pkgName != null && fileName != null) {
			installApkHashMap.put(pkgName, fileName);
		}
		
		FilePathHelper.getInstance().modifyFilePathAuthority644(fileName);
		File f = new File(fileName);
		TvLog.log(TAG,"installApk fileName=" + fileName + ",f="+f.exists(), false);
		if (!f.exists()) {
			Util.ShowToast(context, "安装失败,文件不存在！");
			return false;
		}

		// The package name read from the archive replaces the one the caller passed, as later
		// lookups, the report and the silent set all use it.
		PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			pkgName = pi.packageName;
		}
		// Used only on the non-part silent channel, where an installed copy forces an uninstall
		// before installing to external storage.
		boolean bPackageExisted = false;
		if(null != pkgName) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
				if (null != packageInfo) {
					bPackageExisted = true;
					TvLog.log(TAG, "filePackageInfo.versionCode:   installPackageInfo.versionCode:"+packageInfo.versionCode, true);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		final String pn = pkgName;
		
		// True only when the APK is the hall itself; that case sends an InstallGame report and
		// never takes the silent route.
		boolean b_NayaVODAdmin = TextUtils.equals(pkgName, "com.tencent.tvgamehall") ? true : false;
		
		if(b_NayaVODAdmin){
			AppInfo appInfo = AppManager.getInstance().getApp(pn);
			String appId = "";
			String appVer = "";
			String appName = "";
			if (appInfo != null){
				appId = Long.toString(appInfo.getTvGameId());
				appVer = Integer.toString(appInfo.getVersionCode());
				appName = appInfo.getAppName();
			}
			TLogReporter.reportTvGameEvent(TLogReporter.TVGameEvent.InstallGame.getValue(), appName, 
					appId, appVer, 0, "NULL");
		}
		
		TvLog.log(TAG,"isSelnolixTvDevice()"+isSelnolixTvDevice()+"isHallApk"+b_NayaVODAdmin, false);
		//静默安装渠道上，且不是大厅自身的安装包时，才用广播静默安装
		if(isSelnolixTvDevice() && !b_NayaVODAdmin)
		{
		    //优先安装到data目录
			TvLog.log(TAG, "isSelnolixTvDevice() && !isHallApk", false);
			// Install location sent in the broadcast: 1 for internal data, 2 for external storage,
			// 0 when neither was chosen.
			int location = 0;
			TvLog.log(TAG, "isSelnolixPart()"+isSelnolixPart(), false);
			if(isSelnolixPart())
			{
				String downloadPath = context.getCacheDir().getPath();
				long cacheRemainSize = Util.getRemainedSpaceByPath(downloadPath);
				// On the part channel internal storage is used only above this fixed free-space
				// line, whatever the file size.
				final long remainSizeDeathLine = 838860800L;
				// External storage needs twice the APK size, e.g. a 50 MB file needs more than 100
				// MB free.
				long sdcardMinNeedSize = (long)(f.length()*2f);
				TvLog.log(TAG, "installApk data path:" + downloadPath + " cacheRemainSize:"
				 + cacheRemainSize  + " remainSizeDeathLine:" + remainSizeDeathLine, false);
				if(cacheRemainSize > remainSizeDeathLine)
				{
					location = 1;
					TvLog.log(TAG, "install to data！", false);
				}
				else
				{
					long sdcardRemainSize = Util.getSdcardRemainedSpace();
					TvLog.log(TAG, "sdcardFreeSize:" + sdcardRemainSize + 
							" sdcardInstallMinSize:" + sdcardMinNeedSize, false);
					if(sdcardRemainSize > sdcardMinNeedSize)
					{
						location = 2;
						TvLog.log(TAG, "install to sdcard！", false);
					}
					else
					{
						TvLog.log(TAG, "install nospace！", false);
						
						Util.ShowToast(context, "安装失败,请清理内存或者SD卡空间！");
						return false;
					}
				}
			}
			else{
				TvLog.log(TAG, "isSelnolix" + isSelnolixPart(), false);
				String downloadPath = context.getCacheDir().getPath();
				long cacheRemainSize = Util.getRemainedSpaceByPath(downloadPath);
				final long remainSizeDeathLine = Constant.DownloadReservedSpace;
				long fileLength = f.length();
				long sdcardMinNeedSize = (long)(f.length()*2f);
				TvLog.log(TAG, "installApk data path:" + downloadPath + " cacheRemainSize:"
							 + cacheRemainSize  + " remainSizeDeathLine:" + remainSizeDeathLine, false);
				
				//预留的内存容量 + 安装包的2倍大小（1份程序安装的Size+1份缓存文件空间）< 内存的剩余容量时装到data
				if(cacheRemainSize > remainSizeDeathLine + fileLength * 2f){
					location = 1;
					TvLog.log(TAG, "install to data！", false);
				}else{
					long sdcardRemainSize = Util.getSdcardRemainedSpace();
					TvLog.log(TAG, "sdcardFreeSize:" + sdcardRemainSize + " sdcardInstallMinSize:" + sdcardMinNeedSize, false);
					if(sdcardRemainSize > sdcardMinNeedSize){
						// Without an installed copy the new package goes straight to external
						// storage.
						if(!bPackageExisted){
							location = 2;
							TvLog.log(TAG, "install to sdcard！", false); 
						}else { 
							TvLog.log(TAG, "uninstallApk", false);
							// The uninstall runs on the UI thread while the loop below sleeps on
							// the current thread.
							HallApplication.runInUIThread(new Runnable() {
								
								@Override
								public void run() {
									AppUninstallHelper.uninstallApk(HallApplication.getApplication(), pn);
								}
							});
							// 等待旧版本卸载完成. After 20 polls (one minute) the install is sent as things
							// stand, and the installer's result broadcast tells how it ended.
							boolean isRun = false; 
							int polls = 0;
							while(!isRun && polls++ < 20)
							{
								TvLog.log(TAG, "Thread.sleep(2000)", false);
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								try {
									PackageInfo installPackageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
									TvLog.log(TAG, "filePackageInfo.versionCode:   installPackageInfo.versionCode:"+ installPackageInfo.versionCode, true);
								} catch (PackageManager.NameNotFoundException e) {
									TvLog.log(TAG, "卸载成功NameNotFoundException",true);
									// A lookup that fails means the old package is gone, so the
									// loop ends and external storage is chosen; if all 20 lookups
									// succeed, location stays 0.
									location = 2;
									isRun = true;
									
								} 
							}
						
						}
						
					}else {
						String showTip;
						// A negative free-space value from Util is treated as having no SD card,
						// which picks a different hint.
						if(sdcardRemainSize < 0 ) {
							showTip = "您的电视可用存储空间过低，建议插入SD卡，或进行磁盘清理。";
						}else {
							showTip = "您插入的SD卡空间不足，请更换SD卡，或进行磁盘清理。";
						}
						
						TvLog.log(TAG, "install nospace！", false);
						Util.ShowToast(context, showTip);
						return false;
					}
				}
			}
			// Copied into finals so the broadcast thread sees the values chosen above.
			final int installLocation = location;
			TvLog.log(TAG, "install gogo!", false);
			final String pkg = pkgName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent();
					i.setAction("com.selnolix.ACTION.SILENT_INSTALL");
					i.putExtra("FILE_NAME", fileName);
					// Asks the receiver to delete the APK after installing and not to show its own
					// result hint.
					i.putExtra("REMOVE_APK_AFTER_INSTALL", true);
					i.putExtra("INSTALL_LOCATION", installLocation);
					i.putExtra("NEED_HINT_INSTALL_RESULT", false);
					context.sendBroadcastAsUser(i, android.os.Process.myUserHandle());
					TvLog.log(TAG, "install gogo!"+pkg, false);
					// The package is marked as silently installed only after the broadcast has
					// been sent.
					addSilentInstallApk(pkg);
				}
			}).start();
		}
		else
		{
			// TCL channels hand the file to a receiver by broadcast; all other channels open the
			// system installer with a file URI.
			if(isTCLChaneel())
			{
				installReceiver(context,fileName,pkgName);
			}else{
				
			new Thread(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
						Uri.parse("file://" + fileName),
						"application/vnd.android.package-archive");
					try {
						TvLog.log(TAG, "start install ", false);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						// The failure toast is posted to the main looper because this catch runs
						// on the worker thread.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								TvLog.log(TAG,"start install fail 安装失败！", false);
								Util.ShowToast(context, "安装失败！");
							}
						});
					}
				}
			}).start();
		}
	}
			
		// True means only that the install was handed off; failures on the worker threads or in
		// the installer are not reported here.
		return true;
	}
	
	/**
	 * Sends path and package name to the hall's TCL install receiver and marks the package as
	 * silently installed straight away, without waiting for a result.
	 */
	public static void installReceiver(Context context,String fileName,String pkgName)
	{
		TvLog.log(TAG,"isTCL sendBroadCast", false);
		Intent intent = new Intent();
		intent.putExtra("tclInstallPckName", pkgName);
		intent.putExtra("tclInstallPath", fileName);
		intent.putExtra("tclInstall", true);
		intent.setAction("com.tencent.tvgamehall.TCLInstallReceiver");
		context.sendBroadcast(intent);
		addSilentInstallApk(pkgName);
	}
	
	//机顶盒/电视渠道
	public static boolean isSelnolixTvDevice() {
		// True for both silent-install channel ids; isSelnolixPart narrows this to the part
		// channel only.
		return Util.getChannelId() == Constant.SELNOLIX_PART_CHANNEL_ID || Util.getChannelId() == Constant.SELNOLIX_CHANNEL_ID;
	}

	public static boolean isTCLChaneel()
	{
		return Util.getChannelId() ==  200000036 || Util.getChannelId() == 10002388;
	}

	public static boolean isChangeHongChaneel()
	{
		return Util.getChannelId() ==  200000040;
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean isTCLTvDevice()
	{
		// Matches the model name in lower case, so "TCL-" and "tcl-" both count.
		String phoneModel = Util.getPhoneModel().toLowerCase().trim();
		TvLog.log(TAG," phoneModel ="+phoneModel, false);
		return phoneModel.contains("tcl-");
	}
	
	//电视渠道
	public static boolean isSelnolixPart() {
		return Util.getChannelId() == Constant.SELNOLIX_PART_CHANNEL_ID ;
	}

	/**
	 * Silent channels send an uninstall broadcast and return true once it is sent; others open the
	 * system uninstall screen, where the user may still cancel.
	 */
	public static boolean uninstallApk(Context context, String pkgName)
	{
		if(isSelnolixTvDevice())
		{
			Intent kkIntent = new Intent();
			kkIntent.setAction("com.selnolix.ACTION.SILENT_UNINSTALL");
			kkIntent.putExtra("packagename", pkgName);
			try {
				context.sendBroadcastAsUser(kkIntent, android.os.Process.myUserHandle());
			} catch (Exception e) {
				Util.ShowToast(context, "卸载失败！");
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			Uri packageURI = Uri.parse("package:"+ pkgName);
			Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when the package in the archive is installed with exactly the same versionCode;
	 * unreadable archives and any exception give false.
	 */
	public static boolean isPackageInstalled(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo apkinfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (apkinfo != null) {
				String apkName = apkinfo.applicationInfo.packageName;
				PackageInfo pi = pm.getPackageInfo(apkName, PackageManager.GET_ACTIVITIES);
				if (pi != null && pi.versionCode == apkinfo.versionCode) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * An unknown package makes getPackageInfo throw, which becomes false.
	 */
	public static boolean isPackageInstalledByPackageName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Like isPackageInstalled but ignores version, so any installed copy of the archive's package
	 * gives true.
	 */
	public static boolean isPackageInstalledIgnoreVersion(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo apkinfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			if (apkinfo != null) {
				String apkName = apkinfo.applicationInfo.packageName;
				PackageInfo pi = pm.getPackageInfo(apkName, PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * Returns null when the archive cannot be parsed or has no applicationInfo, so callers must
	 * check for null.
	 */
	public static ApkInfo getApkInfoByPath(Context ctx, String filePath) {	
		ApkInfo apkInfo = null;
		PackageInfo packageInfo = ctx.getPackageManager().getPackageArchiveInfo(
				filePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
		
		if (packageInfo == null) {
			return null;
		}
		
		if (packageInfo.applicationInfo == null) {
			return null;
		}

		// 用Class装载AssetManager类
		Class<?> assetMngCls = null;

		// 用构造函数实例化对象
		Constructor<?> assetMngCt = null;

		Object assetMng = null;

		// 用方法实例化对象
		Method assetMgr_addAssetMtd = null;
		
		// 要调用的Resources实例
		Resources res = null;

		try {

			// AssetManager's no-argument constructor and addAssetPath are reached by reflection
			// because the public API offers neither.
			assetMngCls = Class.forName("android.content.res.AssetManager");

			assetMngCt = assetMngCls.getConstructor((Class[]) null);

			assetMng = assetMngCt.newInstance((Object[]) null);

			Class<?>[] typeArgs = new Class[1];

			typeArgs[0] = String.class;
			assetMgr_addAssetMtd = assetMngCls.getDeclaredMethod(
					"addAssetPath",
					typeArgs);

			Object[] valueArgs = new Object[1];

			valueArgs[0] = filePath;

			// 以AssetManager的addAssetPath方法将指定的资源包文件装入AssetManager
			assetMgr_addAssetMtd.invoke(assetMng, valueArgs);

			// The new Resources copies the current display metrics and configuration, so the APK's
			// label and icon resolve for this screen and locale.
			res = ctx.getResources();

			Class<Resources> c = Resources.class;

			Class<?>[] typeArgs1 = new Class[3];

			typeArgs1[0] = assetMngCls;

			typeArgs1[1] = DisplayMetrics.class;

			typeArgs1[2] = Configuration.class;

			Constructor<?> resCt = c.getConstructor(typeArgs1);

			Object[] valueArgs1 = new Object[3];

			valueArgs1[0] = assetMng;

			valueArgs1[1] = res.getDisplayMetrics();

			valueArgs1[2] = res.getConfiguration();

			res = (Resources) resCt.newInstance(valueArgs1);
		} catch (Exception e) {
		}

		// If the AssetManager cannot be created, res is still null here and no ApkInfo is built.
		if (res != null) {
			apkInfo = new ApkInfo(packageInfo, res);
		}

		return apkInfo;
	}
	
	/**
	 * Only successful parses are cached, so a path that fails is parsed again on every call.
	 */
	private static ApkInfo addApkInfo(Context ctx, String path) {
		ApkInfo apkInfo = getApkInfoByPath(ctx, path);
		SoftReference<ApkInfo> _apkInfoRef;
		if (null == apkInfo) {
			apkInfo = null;
		} else {
			_apkInfoRef = new SoftReference<ApkInfo>(apkInfo);
			mApkInfoCache.put(path, _apkInfoRef);
		}
		
		return apkInfo;
	}
	
	/**
	 * Cached entries whose soft reference has been cleared are rebuilt through addApkInfo.
	 */
	public static ApkInfo getApkInfo(Context context, String path) {
		ApkInfo info;
		if (null == mApkInfoCache.get(path)) {
			info = addApkInfo(context, path);
		} else {
			SoftReference<ApkInfo> _apkInfoRef;
			_apkInfoRef = mApkInfoCache.get(path);
			info = _apkInfoRef.get();
			
			if (null == info) {
				info = addApkInfo(context, path);
			}
		}
		
		return info;
	}

	public static String getHomeName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent,
			PackageManager.GET_RESOLVED_FILTER);

		// Takes the first home activity in the order the package manager returns its matches.
		ResolveInfo res = apps.get(0);
		return res.activityInfo.name;
	}

	/**
	 * Compares the installed package with the APK by versionCode first; only equal codes fall back
	 * to versionName, e.g. codes 5 and 5 with names "1.10" and "1.9" give INNER_NEWER_VERSION.
	 */
	public static int compareLocalApp(Context ctx, ApkInfo ai) {
		int ret = INNER_INVALID_PARAM;
		if (null != ai && null != ai.packageInfo) {
			try {
				PackageInfo pi = ctx.getPackageManager()
					.getPackageInfo(ai.getPackageName(), 0);
				if (null != pi) {
					if (pi.versionCode > ai.packageInfo.versionCode) {
						ret = INNER_NEWER_VERSION;
					} else if (pi.versionCode < ai.packageInfo.versionCode) {
						ret = INNER_OLDER_VERSION;
					} else {
						// check name
						int cmpare = compareVerName(pi.versionName, ai.packageInfo.versionName);
						if (cmpare > 0) {
							ret = INNER_NEWER_VERSION;
						} else if (cmpare < 0) {
							ret = INNER_OLDER_VERSION;
						} else {
							ret = INNER_EQUAL_VERSION;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				ret = INNER_NOT_INSTALL;
			}
		} else {
			ret = INNER_INVALID_PARAM;
		}
		
		return ret;
	}

	/**
	 * Returns positive when ver1 is higher, negative when lower, zero when equal, comparing
	 * dot-separated numbers one by one.
	 */
	private static int compareVerName(String ver1, String ver2) {
		int ret = 0;
		final String d = "\\.";
		
		// Null becomes "", which splits into one empty segment that getMainVerName turns into "0".
		String[] str1 = (ver1 == null ? "" : ver1).split(d);
		String[] str2 = (ver2 == null ? "" : ver2).split(d);
		
		int len;
		int l1 = str1.length;
		int l2 = str2.length;
		if (l1 < l2) {
			len = l1;
		} else {
			len = l2;
		}
		
		// Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns 1.
		for (int i = 0; i < len; i++) {
			int num1 = Integer.parseInt(getMainVerName(str1[i]));
			int num2 = Integer.parseInt(getMainVerName(str2[i]));
			if (num1 != num2) {
				ret = num1 - num2;
				break;
			}
		}
		
		// Equal common segments let the longer name win, e.g. "1.2" against "1.2.0" returns -1.
		if (0 == ret) {
			ret = l1 - l2;
		}
		
		return ret;
	}

	/**
	 * Returns null when the package is not installed, otherwise the numeric head of its
	 * versionName.
	 */
	public static String getInstalledAppVersion(Context ctx, String packagename) {
		String ver = null;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
			if (null != pi) {
				ver = getMainVerName(pi.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}

	/**
	 * Returns "0" for a null name or one with no digits, e.g. "beta".
	 */
	public static String getMainVerName(String verName) {
		String rlt = "0";
		if (null != verName) {
			Matcher m = mPattern.matcher(verName);
			if (m.find()) {
				rlt = m.group();
			}
		}
		return rlt;
	}

	/**
	 * Returns false without launching when the package has no launch intent.
	 */
	public static boolean launchAppByPackageName(Context ctx, String packageName) {
		TvLog.log(TAG, "launchAppByPackageName " + packageName, false);
		boolean ret = false;
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			ret = true;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
		
		return ret;
	}
	
	/**
	 * Always returns true once startActivity returns; any exception from it goes to the caller.
	 */
	public static boolean launchAppByActionName(Context ctx, String actionName) {
		TvLog.log(TAG, "launchAppByPackageName " + actionName, false);
		boolean ret = true;
		Intent intent = new Intent(actionName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		
		return ret;
	}
	
	/**
	 * A required SDK version of 0 counts as no requirement.
	 */
	public static boolean isSdkSupport(int appSdkVersion) {
		boolean ret = true;
		if (0 == appSdkVersion) {
			return ret;
		} else {
			int mySdkVersion = Util.getSdkVersion();
			if (mySdkVersion <  appSdkVersion) {
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * A system-flagged app counts as system if it lives under /system/app/ or has a platform
	 * package name; otherwise only if it was never updated after first install.
	 */
	public static boolean isSystemAppByPackageInfo(PackageInfo info) {
		boolean ret = false;
		if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
			String sourcePath = info.applicationInfo.sourceDir;
			if (!(sourcePath.startsWith("/system/app/") || 
				AppHelper.isAndroidAppByPackageName(info.packageName))) {
				long installTime = info.firstInstallTime;
				long updateTime = installTime;
				// 判断程序有没有被更新过
				if (Build.VERSION.SDK_INT > 8) {
					updateTime = info.lastUpdateTime;
				}  else {
					File file = new File(sourcePath);
					if (file.exists()){
						updateTime = file.lastModified();
					}
				}
				// Both times must be positive and equal, so an app with missing times is not
				// counted as system.
				if (installTime > 0 && updateTime > 0 && installTime == updateTime) {
					ret = true;
				}
			} else {
				ret = true;
			} 
		} 
		return ret;
	}
	
	public static boolean isSystemAppByPackageName(Context context, String packageName) {
		boolean ret = false;
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ret = isSystemAppByPackageInfo(info);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * Platform names are "system", "android", and anything starting with "android.",
	 * "com.android." or "com.sec.android.".
	 */
	public static boolean isAndroidAppByPackageName(String packageName){
		return  ((packageName.equals("system")) || 
			(packageName.equals("android")) || 
			(packageName.startsWith("android.")) || 
			(packageName.startsWith("com.android.")) || 
			(packageName.startsWith("com.sec.android.")));
	}

	/**
	 * Returns 0 when the package is not installed.
	 */
	public static int getVersionCode(Context ctx, String packageName) {
		int versionCode = 0;
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	public static int getSelfVersionCode(Context ctx) {
		return getVersionCode(ctx, ctx.getPackageName());
	}

	/**
	 * Holds one parsed archive and the Resources built over it, so label and icon come from the
	 * APK rather than from an installed copy.
	 */
	public static final class ApkInfo {
		/**
		 * 安装包信息
		 */
		private PackageInfo packageInfo;
		
		/**
		 * 用于加载应用的Resources
		 */
		private Resources resources;
		public ApkInfo(PackageInfo pinfo, Resources res) {
			packageInfo = pinfo;
			resources = res;
		}
		
		/**
		 * Prefers the literal label, then the label resource, and falls back to the package name
		 * only when no label resource is set; a failed resource lookup gives null.
		 */
		public CharSequence getApkLabel(){
			CharSequence label = null;
			if(packageInfo != null && resources != null){
				label = packageInfo.applicationInfo.nonLocalizedLabel;
				if (label == null) {
					int resid = packageInfo.applicationInfo.labelRes;
					if (0 != resid) {
						try {
							label = resources.getText(resid);
						} catch (Resources.NotFoundException e) {
							
						}
					} else {
						label = packageInfo.applicationInfo.packageName;
					}
				}
			}
			return label;
		}
		
		/**
		 * Returns null when there is no icon resource or it cannot be loaded.
		 */
		public Drawable getApkIcon(){
			Drawable icon = null;
			if(packageInfo != null && resources != null) {
				int resid = packageInfo.applicationInfo.icon;
				if (0 != resid) {
					try {
						icon = resources.getDrawable(resid);
					} catch (Resources.NotFoundException e) {
						
					}
				}
			}
			return icon;
		}
		public String getPackageName(){
			return packageInfo == null ? null : packageInfo.packageName;
		}
		
		/**
		 * Gives only the numeric head of versionName, e.g. "3.2" for "3.2.7".
		 */
		public String getApkVerName(){
			String version = null;
			if(packageInfo != null) {
			  version = getMainVerName(packageInfo.versionName);
			}
			
			return version;
		}
		
		public int getApkVerCode(){
			int version = 0;
			if(packageInfo != null) {
				version = packageInfo.versionCode;
			}
			
			return version;
		}
		
	}
}
