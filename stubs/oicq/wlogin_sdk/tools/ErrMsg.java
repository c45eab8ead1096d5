/* Stand-in for the QQ sign-in SDK's ErrMsg (see oicq.wlogin_sdk.request.WtloginHelper). */
package oicq.wlogin_sdk.tools;

public class ErrMsg {
    private final String mMessage;

    public ErrMsg(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
