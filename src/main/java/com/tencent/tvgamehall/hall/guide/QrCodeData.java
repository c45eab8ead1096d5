/*
 * A plain holder for a QR code result: a business type, an error code and message, and raw QR
 * bytes, all in public mutable fields.
 */
package com.tencent.tvgamehall.hall.guide;

public class QrCodeData {
    public int errCode = 0;
    public String errMsg = null;
    public byte[] qrCode = null;
    public int type;
    public QrCodeData(int bizType, int code, String msg, byte[] data) {
        type = bizType;
        errCode = code;
        errMsg = msg;
        qrCode = data;
    }
}
