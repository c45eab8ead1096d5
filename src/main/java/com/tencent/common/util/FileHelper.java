package com.tencent.common.util;

public class FileHelper {
	/** 读写小配置文件时向 FilePathHelper 申请的最小空间：1M */
	public static final long MINZIPSPACE = 1 << 20;
}
