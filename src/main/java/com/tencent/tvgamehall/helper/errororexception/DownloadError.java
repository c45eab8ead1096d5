/*
 * Download failure kinds, each with an English code and a Chinese message; useChinese picks which
 * one getReason and toString return.
 */
package com.tencent.tvgamehall.helper.errororexception;

public enum DownloadError {
	NOSPACE("NO_SPACE_ERROR","空间判断不足"),CREATETASK("CREATE_TASK_FAIL","创建任务失败"),USEROUT("USER_OUT_ERROR","用户退出");

	/**
	 * Set per constant; each constant is one shared instance, so changing this affects all its
	 * users.
	 */
	public boolean useChinese = false;

	public String reason;
	public String chiReason;
	public String errorCode;

	DownloadError(String reason,String chireason) {
		this.reason = reason;
		this.chiReason = chireason;
	}

	public String getReason() {
		return (useChinese) ? chiReason : reason;
	}

	@Override
	public String toString() {
		return (useChinese) ? chiReason : reason;
	}
}
