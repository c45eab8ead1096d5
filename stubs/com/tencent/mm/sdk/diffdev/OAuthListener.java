/* Stand-in for the WeChat SDK's OAuthListener (see DiffDevOAuthFactory). */
package com.tencent.mm.sdk.diffdev;

public interface OAuthListener {
    void onAuthFinish(OAuthErrCode errCode, String authCode);

    void onAuthGotQrcode(String qrcodeImgPath, byte[] qrcodeImgContent);

    void onQrcodeScanned();
}
