/* Stand-in for the QQ sign-in SDK's WloginLoginInfo (see oicq.wlogin_sdk.request.WtloginHelper). */
package oicq.wlogin_sdk.sharemem;

public class WloginLoginInfo {
    public String mAccount;

    public WloginLoginInfo(String account) {
        mAccount = account;
    }
}
