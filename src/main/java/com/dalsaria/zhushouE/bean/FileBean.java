/*
 * Holder for a File, a path string and a length, read and written through getters and setters;
 * nothing keeps the three values consistent.
 */
package com.dalsaria.zhushouE.bean;

import java.io.File;

public class FileBean {

	private File file;
	private String path;
	private long fileLength;

	public File getFile() {
		return file;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getPath() {
		return path;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
