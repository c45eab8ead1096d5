/*
 * Enumerates kinds of download failure, each holding an uppercase code string and a Chinese
 * message, and maps numeric download status codes to one of those messages. getErrInfo picks a
 * constant by numeric code and returns its getReason text. That text is the Chinese message while
 * the constant's useChinese flag stays true.
 */
package com.prilalia.providers;

public enum DownloadError
{
    /**
     *  空间判断不足
     */
    NOSPACE("NO_SPACE_ERROR", "空间判断不足"),

    /**
     * 创建任务失败
     */
    CREATETASK("CREATE_TASK_FAIL", "创建任务失败"),

    /**
     * 用户退出
     */
    USEROUT("USER_OUT_ERROR", "用户退出"),

	/**
	 * 未知错误
	 */
	ERROR_UNKNOWN("REQUEST_ERROR", "请求错误"),

    /**
     * 本地存储文件失败
     */
    ERROR_FILE_ERROR("ERROR_FILE_ERROR", "存储问题"),

	/**
	 * http回复的status code不识别
	 */
	ERROR_UNHANDLED_HTTP_CODE("ERROR_UNHANDLED_HTTP_CODE", "错误的下载地址"),

	/**
	 * http数据接收问题
	 */
	ERROR_HTTP_DATA_ERROR("ERROR_HTTP_DATA_ERROR", "数据接收错误"),

	/**
	 * 重定向次数太多
	 */
	ERROR_TOO_MANY_REDIRECTS("ERROR_TOO_MANY_REDIRECTS", "重定向次数过多"),

	/**
	 * 存储空间不足
	 */
	ERROR_INSUFFICIENT_SPACE("ERROR_INSUFFICIENT_SPACE", "存储空间不足"),

	/**
	 * 没有存储设备
	 */
	ERROR_DEVICE_NOT_FOUND("ERROR_DEVICE_NOT_FOUND", "没有存储设备"),

	/**
	 * 不能继续下载
	 */
	ERROR_CANNOT_RESUME("ERROR_CANNOT_RESUME", "不能继续错误"),

	/**
	 * 文件已存在
	 */
	ERROR_FILE_ALREADY_EXISTS("ERROR_FILE_ALREADY_EXISTS", "当前文件已经存在");

	public String errorCode;
	public String reason;
	public String chiReason;
	/**
	 * Each enum constant is a single shared instance, so changing this flag on one constant
	 * changes what toString and getReason return for that constant everywhere, but not for the
	 * other constants.
	 */
	public boolean useChinese = true;

	/**
	 * The first argument becomes reason (the uppercase code string) and the second becomes
	 * chiReason.
	 */
	private DownloadError(String reason, String chiReason)
	{
		this.reason = reason;
		this.chiReason = chiReason;
	}

	@Override
	public String toString()
	{
		return this.useChinese ? this.chiReason : this.reason;
	}
	
	public String getReason()
	{
		return this.useChinese ? this.chiReason : this.reason;
	}

    /**
     * Returns the message for a numeric download error code. Code 1003 has no case of its own, so
     * it falls to the default branch along with every other unlisted code.
     */
    public static String getErrInfo(int errorCode)
    {
        String errInfo = null;

        switch (errorCode)
        {
            case 1001:
                errInfo =  DownloadError.ERROR_FILE_ERROR.getReason(); 
                break;

            case 1002:
                errInfo = DownloadError.ERROR_UNHANDLED_HTTP_CODE.getReason();
                break;
                
            case 1004:
                errInfo = DownloadError.ERROR_HTTP_DATA_ERROR.getReason();
                break;
                
            case 1005:
                errInfo = DownloadError.ERROR_TOO_MANY_REDIRECTS.getReason();
                break;
                
            case 1006:
                errInfo = DownloadError.ERROR_INSUFFICIENT_SPACE.getReason();
                break;
                
            case 1007:
                errInfo = DownloadError.ERROR_DEVICE_NOT_FOUND.getReason();
                break;
                
            case 1008:
                errInfo = DownloadError.ERROR_CANNOT_RESUME.getReason();
                break;
                
            case 1009:
                errInfo = DownloadError.ERROR_FILE_ALREADY_EXISTS.getReason();
                break;
                
            default:
                // Unknown codes keep their number in the text: code 1003 yields 请求错误1003 with
                // useChinese true and REQUEST_ERROR1003 with it false.
                errInfo = DownloadError.ERROR_UNKNOWN.getReason() + errorCode;
                break;
        }
        
        return errInfo;
    }
}
