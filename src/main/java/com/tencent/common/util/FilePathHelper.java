/*
 * Picks and prepares directories for downloads and logs, and changes file permissions by running
 * chmod as a child process and checking its exit code. getDownloadFilePath prefers external
 * storage, then falls back to this app's directory under /data/data/, and last to a USB mount
 * found by getUsbMount, creating the chosen directory. The single instance keeps bHasChmod, so the
 * 755 chmod on the internal directory is attempted at most once per instance.
 */
package com.tencent.common.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilePathHelper {
	private static final String TAG = "FilePathHelper";
	private static final long ReservedSpace = 200 << 20;
	
	//////////////////////////////////////////////////////
	//线程安全的单例：由静态内部类持有实例
	private static class FilePathHelperHolder
	{
		public static final FilePathHelper instance = new FilePathHelper();
	}
	
	public static FilePathHelper getInstance()
	{
		return FilePathHelperHolder.instance;
	}
	///////////////////////////////////////////////////////
	
	private boolean bHasChmod = false;
	public boolean modifyFilePathAuthority(String filePath)
	{
		boolean success = false;
		File fileSys = new File(filePath);
		// Returns false without running chmod when the path does not exist; an exec or wait
		// exception also leaves false.
		if (fileSys.exists()) 
		{	
			try{
				Process proc = Runtime.getRuntime().exec("chmod 666 "+filePath);//设定读写权限
				success = proc.waitFor() == 0;
				if (success)
				{			
					
					Util.log(TAG, "modify file authority successfully, filePath is "+filePath, true);
				} else 
				{
					success = false;
					Util.log(TAG, "Fail to modify file authority, filePath is "+filePath, true);
				}
			}catch(IOException ex)
			{
				ex.printStackTrace();
			}
			catch( InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return success;
	}
	
	public boolean modifyFilePathAuthority644(String filePath){
		boolean blRet = false;
		try {
			// The argument array passes filePath as a single argument. Unlike
			// modifyFilePathAuthority there is no existence check, and any failure is logged once
			// below.
			Process p = Runtime.getRuntime().exec(new String[] {"chmod", "644", filePath});
			if( p.waitFor() == 0 )
			{
				Util.log(TAG,"chmod 644 " + filePath + " 修改权限成功 ！",false);
				blRet = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if( !blRet )
			Util.log(TAG,"chmod 644 " + filePath + "  修改权限错误！",false);
		return blRet;
	}
	
	public String[] getPotentialLogFolder()
	{
		// The first entry is the app's internal data directory; the second is the external storage
		// directory with SDCARD_STORAGE_PATH appended.
		String[] fileAry = {Constant.DEFAULT_STORAGE_DATA_PATH + ComponentContext.getPackageName() + "/",
				Environment.getExternalStorageDirectory().toString()
						+ Constant.SDCARD_STORAGE_PATH};
		return fileAry;
	}
	
	public String getDownloadFilePath(long downloadFileSizes){
		boolean bSdcardSupported = false;
		boolean bSystemRom = false;
		// A -1 from getSdcardRemainedSpace counts as unsupported. The external test uses >= while
		// the system test below uses >: with 100 bytes needed and exactly 100 free on system
		// storage, system storage is not chosen.
		if (Util.getSdcardRemainedSpace() != -1
				&& Util.getSdcardRemainedSpace() >= downloadFileSizes) {
			bSdcardSupported = true;
		}

		// 外部存储空间不足时，可下载到系统存储空间
		if (!bSdcardSupported && Util.getSystemRemainedSpace() > downloadFileSizes) {
			bSystemRom = true;
		}
		String strDownloadPath = null;
		// System storage is checked first here, but bSystemRom can only be true when external
		// storage failed its check, so external storage still wins when both fit.
		if (bSystemRom) // 外部存储空间不足时存储到系统存储空间
		{
			strDownloadPath = Constant.DEFAULT_STORAGE_DATA_PATH
					+ ComponentContext.getPackageName() + "/";
			File file = new File(strDownloadPath);
			if (!file.exists()) {		
				// mkdir creates only the last path level, so /data/data/ must already exist; its
				// result is not checked.
				file.mkdir();
			}
			if( !bHasChmod )
			{
				//使用 755 模式：本应用可读写，其他应用只可读取
				try {
					Process p = Runtime.getRuntime().exec("chmod 755 "+strDownloadPath);
					boolean bRet = p.waitFor() == 0;
					if( bRet )
					{
						Util.log(TAG,"modify file authority successfully, filePath is "+strDownloadPath,true);
					}else
					{
						Util.log(TAG, "fail to modify file authority, filePath is "+strDownloadPath, false);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bHasChmod = true;
			}
		} else if (bSdcardSupported) // 默认存储到外部存储空间
		{
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			strDownloadPath = sdDir.toString() + Constant.SDCARD_STORAGE_PATH;
			new File(strDownloadPath).mkdirs();
		} else // 本机空间都不足时下载到空间足够的 U 盘
		{
			List<String> usbMounts = getUsbMount(downloadFileSizes);
			if (!usbMounts.isEmpty()) {
				// Uses the first qualifying mount in /proc/mounts order.
				strDownloadPath = usbMounts.get(0) + Constant.SDCARD_STORAGE_PATH;
				new File(strDownloadPath).mkdirs();
			}
		}
		return strDownloadPath;
	}
	
	/**
	 * 已挂载的 U 盘、移动硬盘（/proc/mounts 中由 vold 挂载或路径含 usb，主外部存储除外），
	 * 只返回剩余空间不小于 needSize 的挂载点
	 */
	public List<String> getUsbMount(long needSize) {
		List<String> mounts = new ArrayList<String>();
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				// In each /proc/mounts line, field 0 is the device and field 1 is the mount point.
				String[] items = line.split(" ");
				// Keeps mounts from vold block devices or with usb in the path. It skips primary
				// external storage and asec mounts, drops duplicate mount points, and queries free
				// space for each remaining one.
				if (items.length > 1 && (items[0].startsWith("/dev/block/vold") || items[1].contains("usb"))
						&& !items[1].equals(sdcardPath) && !items[1].contains("asec") && !mounts.contains(items[1])
						&& Util.getRemainedSpaceByPath(items[1]) >= needSize) {
					mounts.add(items[1]);
				}
			}
			// An IOException returns whatever mounts were collected before it.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mounts;
	}
}
