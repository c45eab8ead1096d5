/*
 * Plain holder of four public strings; backgroundImg is set by neither constructor, only by direct
 * assignment.
 */
package com.tencent.common.clientdata;

public class RequestClientData {
	public String downloadImg;
	public String showTime;
	public String endTime;
	public String backgroundImg;
	
	public RequestClientData(String downloadImg, String showTime, String endTime) {
		this.downloadImg = downloadImg;
		this.showTime = showTime;
		this.endTime = endTime;
	}
	
	public RequestClientData() {
	}
}
