package com.tencent.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dalsaria.zhushouE.util.DeviceUuidFactory;
import com.tencent.commonsdk.log.TvLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 公共静态工具：渠道、版本与签名，设备、网络、存储和进程信息，Toast、JSON、解压、图片和日志。
 * 不带 Context 的方法使用 ComponentContext 保存的 Application。
 */
public class Util {
	private static final String TAG = "Util";
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private static String sPackageName = null;
	private static int sChannelId = 0;
	private static long sLastTimeStamp = 0;

	/** 没有 Application 的进程（LogReportService）在使用前设置 Context 和包名 */
	public static void initialize(Context ctx, String packageName) {
		ComponentContext.setContext(ctx);
		sPackageName = packageName;
	}

	public static void log(String tag, String msg, boolean bLogToFile) {
		TvLog.log(tag, msg, bLogToFile);
	}

	/** 启动耗时打点：记录时间和距上一个打点的毫秒数 */
	public static synchronized void addTimeStamp(String tag) {
		long now = System.currentTimeMillis();
		TvLog.log("TimeStamp", tag + " time=" + now + " cost=" + (sLastTimeStamp == 0 ? 0 : now - sLastTimeStamp), false);
		sLastTimeStamp = now;
	}

	// ------------------------------ 渠道、版本、签名 ------------------------------

	/**
	 * 渠道号：APK 的 assets/channel.ini 里的数字（如 "channelId=200000031"），
	 * 没有该文件或读不出数字时为 Constant.DEFAULT_CHANNEL_ID
	 */
	public static synchronized int getChannelId() {
		if (sChannelId != 0) {
			return sChannelId;
		}
		Context ctx = ComponentContext.getContext();
		if (ctx == null) {
			return Constant.DEFAULT_CHANNEL_ID;
		}
		int channelId = Constant.DEFAULT_CHANNEL_ID;
		try {
			InputStream in = ctx.getAssets().open(Constant.CHANNEL_INI);
			byte[] buf = new byte[256];
			int len = in.read(buf);
			in.close();
			Matcher m = Pattern.compile("\\d+").matcher(len > 0 ? new String(buf, 0, len, "UTF-8") : "");
			if (m.find()) {
				channelId = Integer.parseInt(m.group());
			}
		} catch (Exception e) {
			log(TAG, "no " + Constant.CHANNEL_INI + ", default channel " + channelId, false);
		}
		sChannelId = channelId;
		return sChannelId;
	}

	public static boolean isWhiteListChannel(int channelId) {
		for (int id : Constant.CHANNEL_WHITE_LIST) {
			if (id == channelId) {
				return true;
			}
		}
		return false;
	}

	public static String getMyPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static int getMyVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int getVersionCode(Context ctx) {
		return getMyVersionCode(ctx);
	}

	public static String getMyVersionName(Context ctx) {
		try {
			String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getVersionName(Context ctx) {
		return getMyVersionName(ctx);
	}

	/** 版本号的每一位数字用点隔开，如 123 为 "1.2.3" */
	public static String convertVersionCodeToVersionName(int versionCode) {
		StringBuilder sb = new StringBuilder();
		for (char c : Integer.toString(versionCode).toCharArray()) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** 本应用签名证书的 MD5（32 位小写十六进制），取不到时为空串 */
	@SuppressWarnings("deprecation")
	public static String getSignature() {
		Context ctx = ComponentContext.getContext();
		try {
			String packageName = sPackageName != null ? sPackageName : ctx.getPackageName();
			PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
			return new String(convertByteArrayToHexArray(md5));
		} catch (Exception e) {
			log(TAG, "getSignature fail: " + e, false);
			return "";
		}
	}

	/** 字节转小写十六进制字符，null 返回 null */
	public static char[] convertByteArrayToHexArray(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return hex;
	}

	// ------------------------------ 设备信息 ------------------------------

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPhoneOS() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** 设备 MAC：优先有线网卡 eth0，其次 wlan0，再次 WifiManager；都没有时为空串 */
	public static String getMac(Context ctx) {
		for (String name : new String[] {"eth0", "wlan0"}) {
			try {
				NetworkInterface ni = NetworkInterface.getByName(name);
				byte[] mac = ni == null ? null : ni.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
					}
					return sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/** 本机第一个非回环的 IPv4 地址，没有时为空串 */
	public static String getLocalAddress(Context ctx) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 没有电话权限时抛出 SecurityException */
	@SuppressLint("MissingPermission")
	@SuppressWarnings("deprecation")
	public static String getImei(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getDeviceId();
	}

	/** 同 getImei，取不到时为空串 */
	public static String getPhoneIMEI(Context ctx) {
		try {
			String imei = getImei(ctx);
			return imei == null ? "" : imei;
		} catch (Throwable t) {
			return "";
		}
	}

	public static String getUUID(Context ctx) {
		return DeviceUuidFactory.getDeviceId(ctx);
	}

	/**
	 * 请求游戏集用的设备信息：Brand、Device_type、ChangHong_Device_type、Sub_device_type，
	 * CPU_preq（cpuinfo_max_freq，KHz）、RAM_Size（/proc/meminfo 的 MemTotal，KB）；读不到的项不放入
	 */
	public static Hashtable<String, String> getDeviceInfo() {
		Hashtable<String, String> infos = new Hashtable<String, String>();
		putIfNotNull(infos, "Brand", Build.BRAND);
		putIfNotNull(infos, "Device_type", Build.MODEL);
		putIfNotNull(infos, "ChangHong_Device_type", Build.PRODUCT);
		putIfNotNull(infos, "Sub_device_type", Build.DEVICE);
		putIfNotNull(infos, "CPU_preq", readFileField("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null));
		String memTotal = readFileField("/proc/meminfo", "MemTotal");
		if (memTotal != null) {
			putIfNotNull(infos, "RAM_Size", memTotal.replaceAll("\\D", ""));
		}
		return infos;
	}

	private static void putIfNotNull(Hashtable<String, String> table, String key, String value) {
		if (value != null) {
			table.put(key, value);
		}
	}

	/**
	 * 读文本文件：key 为 null 时返回第一行，否则返回以 key 开头的行中冒号后的内容；读不到为 null
	 */
	private static String readFileField(String path, String key) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (key == null) {
						return line.trim();
					}
					if (line.startsWith(key) && line.contains(":")) {
						return line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// 文件不存在或不可读
		}
		return null;
	}

	/** {CPU 型号（/proc/cpuinfo 的 Hardware，没有时取 model name 或 Processor），最高频率 KHz}，读不到的项为空串 */
	public static String[] getCpuInfo(Context ctx) {
		String model = readFileField("/proc/cpuinfo", "Hardware");
		if (model == null) {
			model = readFileField("/proc/cpuinfo", "model name");
		}
		if (model == null) {
			model = readFileField("/proc/cpuinfo", "Processor");
		}
		String freq = readFileField("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null);
		return new String[] {model == null ? "" : model, freq == null ? "" : freq};
	}

	/** 总内存，单位 MB */
	public static String getRamSize(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Long.toString(mi.totalMem / 1024 / 1024);
	}

	/** 可用内存，单位 MB */
	public static int getAvailMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return (int) (mi.availMem / 1024 / 1024);
	}

	public static String getGLVersion(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().getGlEsVersion();
	}

	public static String getOperatorName(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	// ------------------------------ 网络 ------------------------------

	/** 当前连接类型 "TYPE_WIFI"、"TYPE_ETHERNET"、"TYPE_MOBILE" 等，未连接为 "NONE" */
	@SuppressWarnings("deprecation")
	public static String getNetConnectState(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return "TYPE_" + info.getTypeName().toUpperCase(Locale.US);
	}

	/** 当前连接的 Wi-Fi 名称（去掉引号） */
	@SuppressWarnings("deprecation")
	public static String getConnectWifiSsid(Context ctx) {
		WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	// ------------------------------ 存储 ------------------------------

	/** 路径所在分区的可用字节数，路径无效时为 -1 */
	public static long getRemainedSpaceByPath(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return -1;
		}
	}

	/** SD 卡可用字节数，未挂载时为 -1 */
	public static long getSdcardRemainedSpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		return getRemainedSpaceByPath(Environment.getExternalStorageDirectory().getPath());
	}

	/** 系统存储（/data）可用字节数 */
	public static long getSystemRemainedSpace() {
		return getRemainedSpaceByPath(Environment.getDataDirectory().getPath());
	}

	/** SD 卡或系统存储至少有 Constant.MIN_STORAGE_SPACE */
	public static boolean testIfStorageSpaceEnough() {
		return getSdcardRemainedSpace() >= Constant.MIN_STORAGE_SPACE
				|| getSystemRemainedSpace() >= Constant.MIN_STORAGE_SPACE;
	}

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void clearDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clearDir(file);
			}
			file.delete();
		}
	}

	/** 如 1536 为 "1.5KB"，5242880 为 "5.0MB" */
	public static String filesizeToString(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
	}

	/** 把 zipFile 解压到 folderPath，成功返回 true */
	public static boolean upZip(String zipFile, String folderPath) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			String base = new File(folderPath).getCanonicalPath();
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(folderPath, entry.getName());
				String outPath = out.getCanonicalPath();
				if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
					throw new IOException("invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int len;
					while ((len = zis.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
				} finally {
					fos.close();
				}
			}
			zis.close();
			return true;
		} catch (IOException e) {
			log(TAG, "upZip fail " + zipFile + ": " + e, false);
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					// 关闭失败可忽略
				}
			}
		}
	}

	// ------------------------------ 进程 ------------------------------

	public static boolean isRunningForeground(Context ctx) {
		return isRunningForeground(ctx, ctx.getPackageName());
	}

	/** packageName 的进程是否在前台 */
	public static boolean isRunningForeground(Context ctx, String packageName) {
		RunningAppProcessInfo process = getRunningProcess(ctx, packageName);
		return process != null && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/** packageName 的进程是否在运行 */
	public static boolean isRunningProgress(Context ctx, String packageName) {
		return getRunningProcess(ctx, packageName) != null;
	}

	private static RunningAppProcessInfo getRunningProcess(Context ctx, String packageName) {
		if (packageName == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (packageName.equals(process.processName)) {
					return process;
				}
			}
		}
		return null;
	}

	/** 栈顶 Activity 的类名，取不到时为 null */
	@SuppressWarnings("deprecation")
	public static String getTopActivityName(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return null;
	}

	// ------------------------------ 其他 ------------------------------

	/** 可在任意线程调用，在主线程显示 */
	public static void ShowToast(final Context ctx, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** JSON 对象的第一层键值转成字符串表，不是 JSON 对象时为 null */
	public static HashMap<String, String> toHashMap(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jo.optString(key));
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	/** 今天，格式 yyyy-MM-dd */
	@SuppressLint("SimpleDateFormat")
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static Bitmap creatBitmap(Context ctx, String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			log(TAG, "creatBitmap OutOfMemoryError " + path, false);
			return null;
		}
	}

	/** 按 width x height 解码：先按 2 的幂缩小采样，再缩放到该尺寸 */
	public static Bitmap creatBitmapWithSize(String path, int width, int height) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sampleSize = 1;
			while (opts.outWidth / (sampleSize * 2) >= width && opts.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize;
			Bitmap bmp = BitmapFactory.decodeFile(path, opts);
			if (bmp != null && (bmp.getWidth() != width || bmp.getHeight() != height)) {
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
				if (scaled != bmp) {
					bmp.recycle();
				}
				bmp = scaled;
			}
			return bmp;
		} catch (OutOfMemoryError e) {
			log(TAG, "creatBitmapWithSize OutOfMemoryError " + path, false);
			return null;
		}
	}
}
