/* Stand-in for the QQ sign-in SDK's WtloginListener (see WtloginHelper): the replies the app overrides. */
package oicq.wlogin_sdk.request;

import java.util.List;

import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginListener {
    public void OnGetStWithPasswd(String userAccount, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid,
            String userPasswd, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
            long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnFetchCodeSig(byte[] sigPic, long expireTime, long queryTime, WUserSigInfo userSigInfo,
            byte[] errMsg, int ret) {
    }

    public void OnQueryCodeResult(long uin, List<byte[]> tlvs, long signature, WUserSigInfo userSigInfo,
            byte[] errMsg, int ret) {
    }
}
