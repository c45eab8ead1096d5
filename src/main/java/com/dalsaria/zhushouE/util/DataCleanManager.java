/*
 * Deletes and measures the app's internal cache directory and, when external storage is mounted,
 * its external cache directory, and formats byte counts for display. clearAllCache and
 * getTotalCacheSize both walk the same two directories through the recursive helpers deleteDir and
 * getFolderSize.
 */
package com.dalsaria.zhushouE.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 清空应用缓存文件夹（/data/data/pakagename/cache）及外部缓存文件夹，并统计缓存大小。
 *
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)，外部存储可用时也清除外部缓存
	 * 
	 * @param context
	 *            调用方法的Cantext对象
	 */
	public static void clearAllCache(Context context) {
		// 清除内部缓存
		deleteDir(context.getCacheDir());
		// 判断外部存储是否可用，如果可用，则需要清除
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除方法 如果传入的file是文件夹，则会删除文件夹下所有的文件
	 */
	private static boolean deleteDir(File dir) {
		// Children are removed first because File.delete fails on a non-empty directory. The first
		// child that cannot be removed stops the walk and returns false.
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; children != null && i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
					return false;
			}
		}
		// Also deletes the passed directory itself, so the cache folder is removed and not just
		// emptied; a plain file skips the loop and is deleted here.
		return dir != null && dir.delete();
	}

	/**
	 * 获取目录文件大小
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			// listFiles gives null for a plain file or an unreadable path. The resulting exception
			// is caught and the bytes summed so far are returned, which is 0 for a plain file.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();

				}
			}
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * 格式化单位
	 */
	public static String getFormatSize(double size) {
		// Each step divides by 1024. For example, 1536 gives kiloByte 1.5 and megaByte below 1, so
		// the result is 1.50KB, while anything under 1024 gives 0K.
		double kiloByte = size / 1024;
		if (kiloByte < 1)
			return "0K";
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}

	/**
	 * 获取缓存文件总大小（KB）
	 */
	public static long getTotalCacheSize(Context context) {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		// Integer division truncates, so 2047 bytes reports 1.
		return cacheSize / 1024;
	}
}
