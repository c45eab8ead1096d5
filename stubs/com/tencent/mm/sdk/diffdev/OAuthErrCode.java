/* Stand-in for the WeChat SDK's OAuthErrCode (see DiffDevOAuthFactory). */
package com.tencent.mm.sdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK(0),
    WechatAuth_Err_Cancel(-1),
    WechatAuth_Err_Timeout(-2);

    private final int mCode;

    OAuthErrCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
