/* Stand-in for the QQ sign-in SDK's WloginLastLoginInfo (see WtloginHelper). */
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
    public String mAccount;

    WloginLastLoginInfo(String account) {
        mAccount = account;
    }
}
