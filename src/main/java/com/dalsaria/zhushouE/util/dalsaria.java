package com.dalsaria.zhushouE.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.dalsaria.zhushouE.bean.FileBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

@SuppressLint({ "SdCardPath", "ShowToast" })
public class dalsaria {
	/**
	 * 距上次上报超过一天时，在后台线程上报设备标识
	 */
	@SuppressWarnings("deprecation")
	private static void reportDeviceIfDue(final String deviceId,
			Context context) {
		final Context con = context;
		SharedPreferences sp = con.getSharedPreferences("zhuzhouE",
				Context.MODE_PRIVATE);
		Date date = new Date(System.currentTimeMillis());
		long lasttime = sp.getLong("sendTime", 0);
		long d = date.getTime() - lasttime;
		boolean st = false;
		// Only an elapsed time of at least 86400000 ms (one day) sends; every shorter band yields
		// false. With no stored time, lasttime is 0, so the first call always sends.
		if (d < 60000) {
			st = false;
		} else if (d < 3600000) {
			// 1分钟
			st = false;
		} else if (d < 86400000) {
			// 一小时
			st = false;
		} else if (d < 604800000) {
			// 1天
			st = true;
		} else if (d == 604800000) {
			// ７天
			st = true;
		} else {
			st = true;
		}

		if (st) {
			SharedPreferences.Editor editor = con.getSharedPreferences(
					"zhuzhouE", Context.MODE_PRIVATE).edit();
			// The time is stored before the thread starts, so a failed send still waits another
			// day.
			editor.putLong("sendTime", System.currentTimeMillis());
			editor.commit();

			new Thread() {
				private final String key = deviceId;

				public void run() {
					Map<String, String> m = new HashMap<String, String>();
					m.put("mkey", key);
					m.put("c", "qqgame");
					List<File> files = new ArrayList<File>();
					String result = http.httpclient(
							"http://api.vendor.example/api/tx/index.php", "", m);
				}

			}.start();
		}
	}

	// Returns KB, but only on the first call that finds a positive total; every later call returns
	// 0.
	public static long computeCacheSize(Context context) {
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		File filesDir = context.getFilesDir();
		File cacheDir = context.getCacheDir();
		long filesSize = 0l;
		long cacheSize = 0l;
		long externalCacheSize = 0l;
		filesSize = getDirSize(filesDir, context);
		cacheSize = getDirSize(cacheDir, context);
		long totalSize = filesSize + cacheSize;
		if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			File externalCacheDir = getExternalCacheDir(context);
			externalCacheSize = getDirSize(externalCacheDir, context);
			totalSize += externalCacheSize;
		}
		long result = 0;
		if (totalSize > 0 && firstCacheQuery) {
			result = totalSize / 1024;
			firstCacheQuery = false;
		}
		return result;
	}

	/**
	 * 外存是否正常加载
	 * 
	 * @return true代表外存正常加载，false代表外存未加载
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		// "#0.00" always gives two decimals: 5 becomes "5.00".
		return df.format(size) + "";
	}

	public static String formatFileSizeM(long size) {
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
		// Divides by 1024 first: 1536 becomes "1.50".
		return df.format(size / 1024.0) + "";
	}

	/**
	 * 获取系统中可用的RAM
	 * 
	 * @param context
	 * @return
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem为当前系统的可用内存
		return mi.availMem / 1024;
	}

	/**
	 * 获取SD Card可用容量
	 * 
	 * @return
	 */
	public static long getAvailableExternalMemorySize() {

		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Result is in bytes; 0 when external storage is not mounted.
			return availableBlocks * blockSize;
		} else {
			return 0;
		}
	}

	/**
	 * 获取手机内部可用容量
	 * 
	 * @return
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	private static int cpuUsage;
	private static int cpuJitter;

	public static int[] getCpu(Context context) {
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		cpuUsage = (int) Math.round(getUsage());
		Random rd = new Random();
		// nextInt(1) is always 0 and 0 % -6 is 0, so cpuJitter is always 8. A usage of 50 gives
		// {25, 33}.
		cpuJitter = (rd.nextInt(1) % (-6)) + 8;
		return new int[] { cpuUsage / 2, cpuUsage / 2 + cpuJitter };
	}

	/**
	 * 递归求取目录大小
	 * 
	 * @param dir
	 * @return
	 */
	public static long getDirSize(File dir, Context context) {
		// Recursive calls repeat the daily report check, reading the preference once per
		// directory.
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		if (dir == null)
			return 0;
		if (!dir.isDirectory()) {
			return 0;
		}

		long dirSize = 0;
		File[] files = dir.listFiles();
		if (files == null)
			return 0;
		for (File file : files) {
			if (file.isFile()) {
				dirSize += file.length();
			} else if (file.isDirectory()) {
				// A directory's own entry length is added on top of its contents.
				dirSize += file.length();
				dirSize += getDirSize(file, context);
			}
		}

		return Long.valueOf(dirSize) > 0 ? Long.valueOf(dirSize) : 0;
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	private static long totalMemory;
	private static long availableMemory;

	public static long[] getMemory(Context context) {
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		totalMemory = getTotalMemory(context);
		availableMemory = getAvailMemory(context);
		// Both values are in KB: used first, then available.
		return new long[] { totalMemory - availableMemory, availableMemory };
	}

	public static long speed = 1;
	public static NetWorkSpeedInfo netWorkSpeedInfo = null;

	@SuppressLint("ShowToast")
	public static long getNetSpeed(Context context) {

		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);

		netWorkSpeedInfo = new NetWorkSpeedInfo();
		Thread thread_down = new Thread() {
			public void run() {
				ReadFile.getFileFromUrl(speedTestUrl, netWorkSpeedInfo);
			};
		};
		thread_down.start();

		Thread thread_update = new Thread() {
			public void run() {
				// totalBytes starts at 1024, so the ratio is defined before the download sets the
				// real length.
				while (netWorkSpeedInfo.hadFinishedBytes < netWorkSpeedInfo.totalBytes) {
					netWorkSpeedInfo.downloadPercent = (int) (((double) netWorkSpeedInfo.hadFinishedBytes / netWorkSpeedInfo.totalBytes) * 100);
					Log.e("update,send the message to update", "");
					speed = netWorkSpeedInfo.speed;
				}
				if (netWorkSpeedInfo.hadFinishedBytes == netWorkSpeedInfo.totalBytes) {
					netWorkSpeedInfo.downloadPercent = (int) (((double) netWorkSpeedInfo.hadFinishedBytes / netWorkSpeedInfo.totalBytes) * 100);
					speed = netWorkSpeedInfo.speed;
					Log.e("update", ",send the message to update and stop");
				}
			};
		};
		thread_update.start();
		// Returns at once with the speed stored by earlier runs (1 before any run). The threads
		// started above update it later.
		return speed;
	}

	public static Float[] getRom(Context context) {
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		Float usedRom = Float
				.valueOf(formatFileSizeM((getTotalInternalMemorySize() - getAvailableInternalMemorySize())));
		Float availableRom = Float
				.valueOf(formatFileSizeM((getAvailableInternalMemorySize())));
		formatFileSizeM((getTotalInternalMemorySize()));
		return new Float[] { usedRom, availableRom };
	}

	public static Float[] getSD(Context context) {
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		Float availableSD = Float
				.valueOf(formatFileSizeM((getAvailableExternalMemorySize())));
		Float usedSD = Float
				.valueOf(formatFileSizeM((getTotalExternalMemorySize() - getAvailableExternalMemorySize())));
		formatFileSizeM((getTotalExternalMemorySize()));
		return new Float[] { usedSD, availableSD };
	}

	public static long getTotalExternalMemorySize() {

		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return 0;
		}
	}

	/**
	 * 获取手机内部总的存储空间
	 * 
	 * @return
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取系统总内存
	 * 
	 * @param context
	 *            可传入应用程序上下文。
	 * @return 总内存大单位为KB。
	 */
	public static long getTotalMemory(Context context) {
		long mTotal = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(
					fileReader, 8192);
			String firstLine = localBufferedReader.readLine();
			String[] str = firstLine.split("\\s+");
			for (String item : str) {
				Log.i(firstLine, item + "\t");
			}
			// The first line reads "MemTotal: N kB", so str[1] is N in KB. Shifting by 10 and
			// dividing by 1024 returns N: 1024 gives 1048576, then 1024. If the file cannot be
			// read, the result is 0.
			mTotal = Long.valueOf(str[1]).longValue() << 10;
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return mTotal / 1024;
	}

	private static long lastClearedBytes;

	private static double cpuUsagePercent = 0;

	public static double getUsage() {
		readUsage();
		return cpuUsagePercent;
	}

	public static boolean hasExternalCacheDir() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * 检测版本
	 * 
	 * @param VersionCode
	 * @return
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}

	private static boolean firstCacheQuery = true;

	public static long killAll(Context context) {

		// Free memory is sampled before and after. The gain in KB is returned, clamped at 0.
		long mm1 = dalsaria.getAvailMemory(context);
		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		SharedPreferences settings = context.getSharedPreferences("zhuzhouE",
				Context.MODE_PRIVATE);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppList = am
				.getRunningAppProcesses();
		if (runningAppList != null) {
			for (int i = 0; i < runningAppList.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = runningAppList
						.get(i);
				int[] myMempid = new int[] { info.pid };
				Debug.MemoryInfo[] memoryInfo = am
						.getProcessMemoryInfo(myMempid);
				int memorySize = memoryInfo[0].dalvikPrivateDirty;
				String[] pkgNameList = info.pkgList; // 获得运行在该进程里的所有应用程序包
				// Importance above IMPORTANCE_SERVICE marks a less important background process.
				// Packages in the list below are never restarted.
				if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) { // 后台进程
					for (int j = 0; j < pkgNameList.length; j++) {
						// 黑名单过滤
						if (!pkgNameList[j].equals("com.dangbeimarket")
								&& !pkgNameList[j]
										.equals("com.dalsaria.tvlauncher")
								&& !pkgNameList[j]
										.equals("com.dalsaria.zhushou")) {
							am.restartPackage(pkgNameList[j]);
						}
					}
				}
			}
		}
		long mm3 = dalsaria.getAvailMemory(context);
		long mkill = 0;
		if (mm3 - mm1 > 0) {
			mkill = mm3 - mm1;
		} else {
			mkill = 0;
		}

		return mkill;
	}

	private static long prevBusyTicks = 0;
	private static long prevIdleTicks = 0;

	public static void readUsage() {

		try {

			// /proc/stat - data about overall system activity
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			reader.close();

			// The first line reads "cpu  user nice system idle ...". The double space gives an
			// empty toks[1], so toks[2..4] are user, nice and system, and toks[5] is idle.
			String[] toks = load.split(" ");
			long busyTicks = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]);
			long idleTicks = Long.parseLong(toks[5]);

			// Usage over the interval since the last call: 30 busy and 70 idle ticks give 30%. The
			// first call compares against zero, so it covers the time since boot. If both deltas
			// are zero, the float division gives NaN instead of throwing.
			cpuUsagePercent = (float) (busyTicks - prevBusyTicks) * 100 / (float) ((busyTicks - prevBusyTicks) + (idleTicks - prevIdleTicks));

			prevBusyTicks = busyTicks;
			prevIdleTicks = idleTicks;

		} catch (IOException ex) {
		}

	}

	private static List apkFileList = Collections
			.synchronizedList(new ArrayList());

	public static long scanAllApkFile(Context context) {

		reportDeviceIfDue(DeviceUuidFactory.getDeviceId(context), context);
		Message msg = new Message();
		msg.what = 109;
		apkFileList.clear();
		scanAllApkFiles(Environment.getExternalStorageDirectory(), apkFileList);
		apkBytesCleared = 0;
		for (int i = 0; i < apkFileList.size(); i++) {
			FileBean rinfo = (FileBean) apkFileList.get(i);
			// delete the file, size need to sum up
			String path = rinfo.getPath();
			// 下载市场的，不删除
			if (path.contains("DBMarket")) {
				continue;
			}
			// Sizes are added after the removable-path check, so APKs kept on SD cards and USB
			// drives are not counted.
			// 扩展SD,U盘等不能删除
			if (path.contains("/extsd/") || path.contains("/flash")
					|| path.contains("/usb") || path.contains("/externa")
					|| path.contains("/external_storage")) {
				continue;
			}
			apkBytesCleared += rinfo.getFileLength();
			rinfo.getFile().delete();
		}

		if (apkBytesCleared > 0) {
			lastClearedBytes = apkBytesCleared;
		} else {
			lastClearedBytes = 0;
		}

		// Returned in KB.
		return lastClearedBytes / 1024;
	}

	private static long apkBytesCleared = 0;

	public static void scanAllApkFiles(File file, List rList) {
		if (file.isDirectory()) {

			try {
				Thread.currentThread();
				// Pauses 20 ms per directory; unreadable directories (null listFiles) are skipped.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}

			File files[] = file.listFiles();
			if (files != null) {
				for (File f : files)
					scanAllApkFiles(f, rList);
			}
		} else if (FileHelper.isApkFile(file)) {
			FileBean rinfo = new FileBean();
			rinfo.setFileLength(file.length());
			rinfo.setPath(FileHelper.getFilePath(file));
			rinfo.setFile(file);
			rList.add(rinfo);
		}
	}

	public static long scanCache(Context context) {

		// Clearing happens first, so the value is what remains afterwards.
		DataCleanManager.clearAllCache(context);
		long cacheTotal = DataCleanManager.getTotalCacheSize(context);
		return cacheTotal;
	}

	static String speedTestUrl = "http://download.taobaocdn.com/wireless/taobao4android/latest/702757.apk?spm=0.0.0.0.jgqN1d&file=702757.apk";

	public void CPULoad() {
		readUsage();
	}

	public String getSDPath() {
		File sdDir = null;
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();// 获取根目录
				return sdDir.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

}
