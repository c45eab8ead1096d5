/* Stand-in for the QQ sign-in SDK's fetch_code (see oicq.wlogin_sdk.request.WtloginHelper). */
package oicq.wlogin_sdk.code2d;

public class fetch_code {
    public static class QRCodeCustom {
        /** Pixels per QR module. */
        public int Size;
    }
}
