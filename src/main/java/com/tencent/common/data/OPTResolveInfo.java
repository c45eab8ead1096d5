/*
 * Holds a result code, a picture URL, width and heigh (both 0 by default) and a list of
 * OPTConfigInfo elements, all printed by toString.
 */
package com.tencent.common.data;

import java.util.List;

/**
 * 专题数据
 * 
 */
public class OPTResolveInfo {

	public int code;
	public String picurl;
	public int width = 0;
	public int heigh = 0;

	public List<OPTConfigInfo> data;

	@Override
	public String toString() {
		return "OPTResolveInfo [code=" + code + ", picurl=" + picurl
				+ ", width=" + width + ", heigh=" + heigh + ", data=" + data
				+ "]";
	}

}
