/*
 * Gathers login helpers. It maps login type codes to server and Constant account types, names a
 * cache file for a QR code image per account type, and writes and reads that file's bytes.
 * writeByteBuffer saves bytes to the path generateQrCodePath builds and returns that path, and
 * readFile loads bytes back from a given path.
 */
package com.tencent.tvgamehall.login;

import com.tencent.commonsdk.log.TvLog;
import com.tencent.common.util.Constant;
import com.tencent.tvgamehall.hall.HallApplication;
import com.tencent.tvgamehall.hall.util.GameHallUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoginUtil {
    public static final String KEY_LOGIN_ACCOUNT = "key_login_account";
    public static final String KEY_WX_NICK = "key_wx_nick";
    public static final String KEY_WX_URL = "key_head_img";
    public static final String KEY_LAST_LOGIN_TYPE = "key_login_type";
    public static final String KEY_TYPE_AUTH = "auth";
    public static final String KEY_TYPE_LOGIN = "login";
    public static final String TV_WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String TV_WX_SECRET = "YOUR_WX_SECRET";
    public static final int ACCOUNT_TYPE_QQ = 1;
    public static final int ACCOUNT_TYPE_WX = 2;

    // 登录过程中的状态
    public enum State {
        STATE_INIT, // 初始状态        
        STATE_GETTING_SIGNATURE, // 正在获取登录签名    
        STATE_GETTING_QRCODE, // 正在获取登录二维码
        STATE_GET_QRCODE_FAILED, // 获取二维码失败 
        STATE_WAITING_SCAN, // 等待扫描二维码
        STATE_WAITING_AUTH, // 扫描完成，等待用户确认授权
        STATE_USER_CANCELED_LAUNCH_WX,
        STATE_USER_CANCELED_AUTH, // 用户取消授权
        STATE_AUTH_FAILED, // 授权失败
        STATE_DONE // 完成
    }

    // 转换为服务器端使用的账号类型
    public static int convertToServerAccountType(int loginType) {
        // QQ maps to 1000 and WX to 2000. Any other code, including TYPE_LOGIN_NONE, gives 0.
        if (loginType == LoginInfo.TYPE_LOGIN_QQ) {
            return 1000;
        } else if (loginType == LoginInfo.TYPE_LOGIN_WX) {
            return 2000;
        }
        return 0;
    }

    /**
     * This is the same mapping as convertToServerAccountType, but onto Constant.AccountType, with
     * ACCOUNT_NONE for unknown codes.
     */
    public static Constant.AccountType convertToConstantAccountType(int loginType) {
        if (loginType == LoginInfo.TYPE_LOGIN_QQ) {
            return Constant.AccountType.ACCOUNT_QQ;
        } else if (loginType == LoginInfo.TYPE_LOGIN_WX) {
            return Constant.AccountType.ACCOUNT_WX;
        }
        return Constant.AccountType.ACCOUNT_NONE;
    }

    /**
     * 读取文件数据
     *
     * @param _path
     *            文件路径
     * @return 文件数据
     */
    public static byte[] readFile(String _path) {
        byte[] data = null;
        FileInputStream is = null;
        // A failed QR fetch hands no path at all.
        if (_path == null) {
            return null;
        }
        // The buffer is sized from available() and filled with a single read. If the file cannot
        // be opened, the exception is printed and null is returned. closeSilently is called after
        // the try block on every path.
        try {
            File file = new File(_path);
            is = new FileInputStream(file);
            int nDataLen = is.available();
            data = new byte[nDataLen];
            is.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameHallUtil.closeSilently(is);
        return data;
    }

    /**
     * Returns the written path on success and null if any step throws, for example when the file
     * cannot be created. The stream is closed in finally either way. Each call for the same type
     * overwrites the same file.
     */
    public static String writeByteBuffer(byte[] _buffer, int type) {
        FileOutputStream fos = null;
        String path = null;
        try {
            path = generateQrCodePath(type);
            TvLog.log("LoginUtil", "writeByteBuffer path=" + path, false);
            fos = new FileOutputStream(path);
            fos.write(_buffer);
        } catch (Exception e) {
            TvLog.logErr("LoginUtil", "writeByteBuffer error msg=" + e.getMessage(), false);
            return null;
        } finally {
            GameHallUtil.closeSilently(fos);
        }
        return path;
    }

    // 获取保存二维码文件的路径
    public static String generateQrCodePath(int type) {
        String path = null;
        // Prefers the cache directory and falls back to the files directory only when getCacheDir
        // returns null.
        File dir = HallApplication.getApplication().getCacheDir();
        if (null != dir) {
            path = dir.getAbsolutePath();
        }
        if (null == path) {
            path = HallApplication.getApplication().getFilesDir()
                    .getAbsolutePath();
        }
        // For example, with type 2 the result is the chosen directory followed by "/2_qrcode".
        return path + "/"+type+"_qrcode";
    }
}
