/*
 * Mutable record for one APK file: its label, package name, icon, version name, path and length.
 * The fields are public and also exposed through plain getters and setters, so both routes read
 * and write the same state. Nothing is validated, and each field starts as null or 0.
 */
package com.dalsaria.zhushouE.bean;

import android.graphics.drawable.Drawable;

public class ApkBean {

	public CharSequence label;
	public String packName;
	public Drawable icon;
	public String versionName;
	public String filePath;
	public long fileLength;

	public long getFileLength() {
		return fileLength;
	}

	public String getFilePath() {
		return filePath;
	}

	public Drawable getIcon() {
		return icon;
	}

	public CharSequence getLabel() {
		return label;
	}

	public String getPackName() {
		return packName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(CharSequence label) {
		this.label = label;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
