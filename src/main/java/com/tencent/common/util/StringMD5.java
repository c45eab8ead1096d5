package com.tencent.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringMD5 {
	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String MD5(String content) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			return new String(Util.convertByteArrayToHexArray(md5));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
