/* Stand-in for the QQ sign-in SDK's byte helpers (see oicq.wlogin_sdk.request.WtloginHelper). */
package oicq.wlogin_sdk.tools;

import android.util.Log;

public class util {
    public static boolean LOGCAT_OUT;

    /** Big-endian, unsigned. */
    public static int buf_to_int16(byte[] buf, int pos) {
        return ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
    }

    public static long buf_to_int64(byte[] buf, int pos) {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (buf[pos + i] & 0xff);
        return v;
    }

    public static String buf_to_string(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        if (buf != null) for (byte b : buf) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static void LOGI(String msg) {
        if (LOGCAT_OUT) Log.i("wlogin_sdk", msg);
    }
}
