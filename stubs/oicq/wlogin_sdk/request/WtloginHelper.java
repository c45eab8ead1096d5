/*
 * Stand-in for the QQ sign-in SDK's WtloginHelper (oicq.wlogin_sdk), which can't be had here: only
 * the members the app calls. QR sign-in: FetchCodeSig shows a code (standin.SignIn), QueryCodeResult
 * answers "waiting" until a run or test scans it (SignIn.scan), then GetStWithPasswd signs the
 * account in on this device. The accounts signed in are kept in the app's preferences; their tickets
 * are signed by SignIn so that the login check of the servers' stand-in accepts them. Replies come
 * on the main thread, like the SDK's.
 */
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.code2d.fetch_code;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import standin.SignIn;

public class WtloginHelper {
    private static final int ERR_NOT_SCANNED = 1;
    private static final int ERR_NO_LOGIN = -1000;

    private final SharedPreferences mAccounts;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private WtloginListener mListener = new WtloginListener();
    private String mCode;

    public WtloginHelper(Context context) {
        mAccounts = context.getSharedPreferences("wlogin_standin", Context.MODE_PRIVATE);
    }

    public void SetListener(WtloginListener listener) {
        mListener = listener;
    }

    public void SetImgType(int type) {
    }

    public void FetchCodeSig(long appid, long subAppid, fetch_code.QRCodeCustom custom, final WUserSigInfo sigInfo) {
        mCode = SignIn.newCode("qq", null);
        final byte[] png = SignIn.qrImage(mCode, custom == null ? 4 : custom.Size);
        mMain.post(() -> mListener.OnFetchCodeSig(png, 120, 2, sigInfo, null, png == null ? -1 : 0));
    }

    public void QueryCodeResult(long appid, final WUserSigInfo sigInfo) {
        final String[] user = SignIn.takeScan(mCode);
        mMain.post(() -> {
            if (user == null) {
                mListener.OnQueryCodeResult(0, null, 0, sigInfo, "waiting for scan".getBytes(), ERR_NOT_SCANNED);
                return;
            }
            sigInfo.mScanned = user;
            List<byte[]> tlvs = new ArrayList<>();
            tlvs.add(new byte[] {0, 2, 0, 2, 0, 0}); // status: confirmed on the phone
            mListener.OnQueryCodeResult(Long.parseLong(user[0]), tlvs, System.currentTimeMillis() / 1000, sigInfo, null, 0);
        });
    }

    public int GetStWithPasswd(final String account, final long appid, final long subAppid, final int sigMap,
            final String passwd, final WUserSigInfo sigInfo) {
        final String[] user = sigInfo.mScanned;
        final boolean ok = user != null && user[0].equals(account);
        if (ok) {
            mAccounts.edit().putString(account, user[1]).putString("last", account).apply();
        }
        mMain.post(() -> mListener.OnGetStWithPasswd(account, appid, sigMap, subAppid, passwd, sigInfo,
                ok ? 0 : ERR_NO_LOGIN, new ErrMsg(ok ? "" : "the code was not scanned by " + account)));
        return 0;
    }

    public int GetStWithoutPasswd(final String account, final long appid, final long dstAppid, final long subAppid,
            final int sigMap, final WUserSigInfo sigInfo) {
        final boolean ok = mAccounts.contains(account);
        mMain.post(() -> mListener.OnGetStWithoutPasswd(account, appid, dstAppid, sigMap, subAppid, sigInfo,
                ok ? 0 : ERR_NO_LOGIN, new ErrMsg(ok ? "" : "no login of " + account)));
        return 0;
    }

    public int GetOpenKeyWithoutPasswd(String account, long appid, long gameAppid, int sigMap, WUserSigInfo sigInfo) {
        if (mAccounts.contains(account)) {
            String game = gameAppid + ":" + account;
            sigInfo.mTickets.put(16384, new Ticket(SignIn.sign("openid:" + game).getBytes(), SignIn.sign("openid:" + game).getBytes()));
            sigInfo.mTickets.put(32768, new Ticket(SignIn.sign("atoken:" + game).getBytes(), null));
            sigInfo.mTickets.put(8388608, new Ticket(SignIn.sign("ptoken:" + game).getBytes(), null));
        }
        return GetStWithoutPasswd(account, appid, gameAppid, 1, sigMap, sigInfo);
    }

    public void CancelRequest() {
        SignIn.dropCode(mCode);
        mCode = null;
    }

    public List<WloginLoginInfo> GetAllLoginInfo() {
        List<WloginLoginInfo> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : mAccounts.getAll().entrySet()) {
            if (!e.getKey().equals("last")) list.add(new WloginLoginInfo(e.getKey()));
        }
        return list;
    }

    public WloginLastLoginInfo GetLastLoginInfo() {
        String last = mAccounts.getString("last", null);
        return last == null || !mAccounts.contains(last) ? null : new WloginLastLoginInfo(last);
    }

    public boolean IsNeedLoginWithPasswd(String account, long appid) {
        return !mAccounts.contains(account);
    }

    public void ClearUserLoginData(String account, long appid) {
        mAccounts.edit().remove(account).apply();
    }

    public void GetBasicUserInfo(String account, WloginSimpleInfo info) {
        info._uin = Long.parseLong(account);
        info._nick = mAccounts.getString(account, "").getBytes();
        info._img_url = ("http://tv.gamehub.example/avatar/" + account + ".png").getBytes();
    }

    /** The ticket of that type for a signed-in account; the skey (4096) is what the login check verifies. */
    public Ticket GetLocalTicket(String account, long appid, int type) {
        String value = type == 4096 ? "qq:" + account : type + ":" + account;
        byte[] sig = mAccounts.contains(account) ? SignIn.sign(value).getBytes() : new byte[0];
        return new Ticket(sig, sig);
    }

    public static byte[] GetTicketSig(WUserSigInfo sigInfo, int type) {
        Ticket t = sigInfo.mTickets.get(type);
        return t == null ? null : t._sig;
    }

    public static byte[] GetTicketSigKey(WUserSigInfo sigInfo, int type) {
        Ticket t = sigInfo.mTickets.get(type);
        return t == null ? null : t._sig_key;
    }
}
