/*
 * Maps an integer download error code to a Chinese message string. Codes 0 through 12 each have
 * their own case, several sharing the generic "下载错误" text, and any other value, negative ones
 * included, falls to the unknown-error message. The mapping relies only on these literal numbers,
 * so it must match the codes produced elsewhere in the download code.
 */
package com.tencent.common.download.multiplex.download;

/**
 * 异常信息
 * 
 */
public class DownloadErrInfo {
	/**
	 * Several of these constants hold identical text, so callers cannot tell those codes apart
	 * from the message alone.
	 */
	public static final String ERRORCODE_NONE_MSG = "无错误信息";
    public static final String ERRORCODE_NO_SDCARD_MSG = "无SDcard";
    public static final String ERRORCODE_NO_SPACE_MSG = "空间不足";
    public static final String ERRORCODE_NETWORK_ERROR_MSG = "网络错误";
    public static final String ERRORCODE_FILE_DELETED_MSG = "下载错误，请重新下载";
    public static final String ERRORCODE_WRITE_EXCEPTION_MSG = "文件存储失败";
    public static final String ERRORCODE_RESPONSE_ERROR_MSG = "下载错误";
    public static final String ERRORCODE_UNEXPECTED_ERROR_MSG = "下载错误";
    public static final String ERRORCODE_PARSE_M3U8_ERROR_MSG = "下载错误";
    public static final String ERRORCODE_RANGE_NOT_SUPPORTED_MSG = "下载错误";
    public static final String ERRORCODE_CHECK_DIFF_FILE_ERROR_MSG = "下载错误";
    public static final String ERRORCODE_ERROR_ETAG_CHANGED_MSG = "下载错误";
    public static final String ERRORCODE_ERROR_RENAME_FAILED_MSG = "重命名错误";
    public static final String ERRORCODE_UNKOWN_MSG = "未知错误";
    
    /**
     * 获取错误信息
     * @param err
     * @return
     */
    public static String getErrInfo(int err) {
        String errInfo;
        // Cases are matched by number, not by constant order; the message constants are declared
        // in a different order than the cases use.
        switch(err) {
        case 0:
            errInfo = ERRORCODE_NONE_MSG;
            break;
        case 1:
            errInfo = ERRORCODE_NO_SDCARD_MSG;
            break;
        case 2:
            errInfo = ERRORCODE_NO_SPACE_MSG;
            break;
        case 3:
            errInfo = ERRORCODE_NETWORK_ERROR_MSG;
            break;
        case 4:
            errInfo = ERRORCODE_FILE_DELETED_MSG;
            break;
        case 5:
            errInfo = ERRORCODE_WRITE_EXCEPTION_MSG;
            break;
        case 6:
            errInfo = ERRORCODE_RESPONSE_ERROR_MSG;
            break;
        case 7:
            errInfo = ERRORCODE_UNEXPECTED_ERROR_MSG;
            break;
        case 8:
            errInfo = ERRORCODE_PARSE_M3U8_ERROR_MSG;
            break;
        // Code 9 maps to the rename-failed message and 10 to range-not-supported, unlike the order
        // in which the constants are declared.
        case 9:
            errInfo = ERRORCODE_ERROR_RENAME_FAILED_MSG;
            break;
        case 10:
            errInfo = ERRORCODE_RANGE_NOT_SUPPORTED_MSG;
            break;
        case 11:
            errInfo = ERRORCODE_CHECK_DIFF_FILE_ERROR_MSG;
            break;
        case 12:
            errInfo = ERRORCODE_ERROR_ETAG_CHANGED_MSG;
            break;
        // Any code outside 0–12, such as 13 or -1, returns the unknown-error message rather than
        // null.
        default:
            errInfo = ERRORCODE_UNKOWN_MSG;
            break;
        }
        return errInfo;
    }
}
