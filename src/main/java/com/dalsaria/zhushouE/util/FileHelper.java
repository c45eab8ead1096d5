package com.dalsaria.zhushouE.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dalsaria.zhushouE.bean.ApkBean;
import com.dalsaria.zhushouE.bean.FileBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 文件帮助类, 包含各种文件操作方法
 */
public class FileHelper {

	/**
	 * 创建SD卡文件夹
	 * 
	 * @param path
	 * @return
	 */
	public static File creatSDDir(String path) {
		// Resolved under the external storage root, not a standard public directory. The mkdirs
		// result is not checked, so the returned directory may not exist.
		File dir = getExternalStoragePublicDirectory(path);
		if (!dir.exists()) {
			dir.mkdirs();// 创建文件夹
		}
		return dir;
	}

	/**
	 * 递归删除文件目录或其子目录下所有文件
	 * 
	 * @param dir
	 */
	public static void deleteDir(File dir) {
		// Missing paths and plain files are ignored here; deleteFile handles a single file.
		if (!dir.exists() || !dir.isDirectory())
			return;

		// Children are deleted first because File.delete only removes an empty directory.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				}
				// For a subdirectory this is a second attempt, since the recursive call already
				// removed it.
				f.delete();
			}
		}
		dir.delete();
	}

	/**
	 * 递归删除文件目录或其子目录下所有文件
	 * 
	 * @param path
	 *            文件路径
	 */
	public static void deleteDir(String path) {
		if (path == null)
			return;

		deleteDir(new File(path));
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				deleteDir(file);
			} else {
				file.delete();
			}
		}
	}

	/**
	 * 删除指定path下的文件
	 * 
	 * @param path
	 */
	public static void deleteFile(String path) {
		if (path == null)
			return;

		File file = new File(path);
		deleteFile(file);
	}

	/**
	 * 取得SD卡指定的文件夹
	 * 
	 * @param type
	 * @return
	 */
	public static File getExternalStoragePublicDirectory(String type) {
		File file = new File(Environment.getExternalStorageDirectory(), type);
		return file;
	}

	/**
	 * 读取APK文件的应用信息，相同大小的文件只取一个
	 * 
	 * @param rInfos
	 *            扫描到的文件信息，读取后会被清空
	 * @return
	 */
	public static ArrayList<ApkBean> getFileApkInfos(Context context,
			ArrayList<FileBean> rInfos) {
		// Duplicates are detected by file length alone, so of two different APKs with equal size
		// only the first is kept. A null list returns null; otherwise the input list is emptied.
		HashSet<Long> tempLongs = new HashSet<Long>();
		if (rInfos != null) {
			final PackageManager packageManager = context.getPackageManager();
			ArrayList<ApkBean> rList = new ArrayList<ApkBean>();
			for (FileBean r : rInfos) {
				final PackageInfo packageInfo = packageManager
						.getPackageArchiveInfo(r.getPath(),
								PackageManager.GET_ACTIVITIES);

				if (packageInfo != null
						&& !tempLongs.contains(r.getFileLength())) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					ApkBean rinfo = new ApkBean();
					// Archive info has no source path, and loadIcon and loadLabel read resources
					// from sourceDir, so both must point at the APK first.
					appInfo.sourceDir = r.getPath();
					appInfo.publicSourceDir = r.getPath();
					rinfo.setIcon(appInfo.loadIcon(packageManager));
					rinfo.setLabel(appInfo.loadLabel(packageManager));
					rinfo.setPackName(appInfo.packageName);
					rinfo.setVersionName(packageInfo.versionName);
					rinfo.setFileLength(r.getFileLength());
					rinfo.setFilePath(r.getPath());
					rList.add(rinfo);
					tempLongs.add(r.getFileLength());
				}

			}
			tempLongs.clear();
			rInfos.clear();
			return rList;

		}
		return null;
	}

	/**
	 * 返回文件路径, 文件为null时返回null
	 * 
	 * @param file
	 * @return
	 */
	public static String getFilePath(File file) {
		String path = null;
		try {
			// The canonical form resolves ".", ".." and symbolic links. On IOException the
			// absolute path is used instead.
			path = (file == null) ? null : file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
		}
		return path;
	}

	public static boolean isApkFile(File file) {
		return isApkFile(file.getName());
	}

	/**
	 * 判断文件是否是"apk”结尾的
	 * 
	 * @param filename
	 * @return
	 */
	public static boolean isApkFile(String filename) {
		boolean isApkFile = false;
		// Case-insensitive: "a.APK" is true, while "apk" with no dot and "a.apk." are false.
		if (filename != null && filename.length() > 0) {
			try {
				int dotPosition = filename.lastIndexOf(".");
				if (dotPosition != -1) {
					isApkFile = "apk".equalsIgnoreCase(filename
							.substring(dotPosition + 1));
				}
			} catch (Exception e) {
			}
		}
		return isApkFile;
	}

	/**
	 * 判断SD卡是否只读
	 * 
	 * @return
	 */
	public static boolean isExternalStorageReadOnly() {
		String state = Environment.getExternalStorageState();
		// sdAvailable does not count a read-only mount, because it accepts MEDIA_MOUNTED only.
		boolean readOnly = Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		return readOnly;
	}

	/**
	 * 扫描全部APK文件
	 */
	public static void scanAllApkFiles(File file, ArrayList<FileBean> rList,
			Handler handler) {
		if (file.isDirectory()) {
			// Every directory entered posts what=1 with its path, before its children are scanned.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = file.getPath();
			handler.sendMessage(msg);
			try {
				Thread.currentThread();
				// A short pause per directory throttles the scan.
				Thread.sleep(4);
			} catch (InterruptedException e) {
			}
			File files[] = file.listFiles();
			// listFiles returns null for unreadable directories, so they are skipped.
			if (files != null) {
				for (File f : files)
					scanAllApkFiles(f, rList, handler);
			}
		} else if (isApkFile(file)) {
			FileBean rinfo = new FileBean();
			rinfo.setFileLength(file.length());
			rinfo.setPath(FileHelper.getFilePath(file));
			rList.add(rinfo);
		}
	}

	/**
	 * 判断SD卡是否挂载
	 * 
	 * @return
	 */
	public static boolean sdAvailable() {
		String state = Environment.getExternalStorageState();
		boolean available = Environment.MEDIA_MOUNTED.equals(state);
		return available;
	}

}
