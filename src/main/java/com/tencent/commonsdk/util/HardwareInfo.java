package com.tencent.commonsdk.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 硬件信息上报用的 CPU 型号、存储容量和 GPU 频率，读不到时为空串或 0。
 */
public class HardwareInfo {
	/** /proc/cpuinfo 中的处理器名（Processor 或 model name） */
	public String cpuModel() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if ((line.startsWith("Processor") || line.startsWith("model name")) && line.contains(":")) {
						return line.substring(line.indexOf(':') + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 系统存储（/data）总字节数 */
	public long memRomTotalSize() {
		return totalSize(Environment.getDataDirectory().getPath());
	}

	/** 外部存储（SD 卡）总字节数，未挂载时为 0 */
	public long memSdSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return totalSize(Environment.getExternalStorageDirectory().getPath());
	}

	/** GPU 最高频率（Adreno 的 max_gpuclk），读不到时为 "0" */
	public String gpuFreq() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/sys/class/kgsl/kgsl-3d0/max_gpuclk"));
			String freq = reader.readLine();
			reader.close();
			if (freq != null) {
				return freq.trim();
			}
		} catch (IOException e) {
			// 其他 GPU 没有这个节点
		}
		return "0";
	}

	private long totalSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
