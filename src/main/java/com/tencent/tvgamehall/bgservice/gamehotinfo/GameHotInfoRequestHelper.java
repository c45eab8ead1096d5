/*
 * Answers a game-ranking request. getGameHotInfo validates login state and the JSON request,
 * builds a GET URL from the logged-in user's credentials and the game's app id, and fetches it on
 * a new thread. The reply is parsed into a GameRankInfo and turned into the GameHotInfo JSON list.
 * Each outcome, success or error, is packed as a three-string array {code, message, data} by
 * responseGameHotInfo and fed into the message center as type 30. encodeT and decodeT frame a
 * string with a length prefix and pass it through Tea with its default key.
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo;

import com.tencent.common.data.AppInfo;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.util.Tea;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.DataInfoBgManager;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.bgservice.login.TvLoginBgHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHotInfoRequestHelper {
    public static final String url = "https://gamecenter.qq.com/game/get_achieve";
    public static final String TAG = GameHotInfoRequestHelper.class.getSimpleName();

    /* @params msg --> {"user":uin,"packageName":pkflag} */
    public static void getGameHotInfo(String msg) {
        // Checks run in order: login, null msg, stored mSid, then the JSON fields. The first
        // failure fills ret[0] and ret[1] and is reported synchronously on the caller's thread.
        // Only the network path returns early and reports later from its worker thread. Example:
        // {"user":"123","packageName":"p"}, with stored mUin "123" and an AppInfo for p, starts
        // the fetch. A user of "124" gives PARAMS_ERR (-11).
        TvLog.log(TAG, "getGameHotInfo:" + msg, false);
        // ret[2] defaults to "err", so every synchronous error reply carries that data marker.
        String[] ret = new String[3];
        ret[2] = "err";
        if(!TvLoginBgHelper.getInstance().isLogined()) {
            ret[0] = Integer.toString(TvGameSDKErrCode.NO_LOGIN_ERR);
            ret[1] = TvGameSDKErrCode.NO_LOGIN_ERR_MSG;
        } else if(msg == null) {
            ret[0] = Integer.toString(TvGameSDKErrCode.PARAMS_ERR);
            ret[1] = TvGameSDKErrCode.PARAMS_ERR_MSG;
        } else if(TvLoginBgHelper.getInstance().getLoginInfo("mSid") == null) {
            ret[0] = Integer.toString(TvGameSDKErrCode.LOGIN_INFO_ERR);
            ret[1] = TvGameSDKErrCode.LOGIN_INFO_ERR_MSG;
        } else {
            try {
                JSONObject ob = new JSONObject(msg);
                String user = ob.getString("user");
                String game = ob.getString("packageName");
                // user must equal the stored mUin ignoring case, and both fields must be
                // non-empty. A missing key makes getString throw, which the catch also turns into
                // PARAMS_ERR.
                if(user == null || user.length() == 0 || !user.equalsIgnoreCase(TvLoginBgHelper.getInstance().getLoginInfo("mUin")) ||
                        game == null || game.length() == 0) {
                    ret[0] = Integer.toString(TvGameSDKErrCode.PARAMS_ERR);
                    ret[1] = TvGameSDKErrCode.PARAMS_ERR_MSG;
                } else {
                    final AppInfo info = DataInfoBgManager.getInstance().getAppInfo(game);
                    if(info != null) {
                        // The query string is built by plain concatenation of uin, the stored
                        // mSKey, the app id, and fixed sort=1 and type=3. The log line below
                        // records only the base url and app id.
                        final String reqURL = url +
                                "?uin=" + user +
                                "&skey=" + TvLoginBgHelper.getInstance().getLoginInfo("mSKey") +
                                "&appid=" + info.getAppId() +
                                "&sort=1&type=3";
                        // A final copy of the game name that the worker thread captures.
                        final String tGame = game;
                        TvLog.log(TAG, "reqURL:" + url + " appid:" + info.getAppId(), false);
                        // Each request gets its own thread. The worker fills its own ret array and
                        // never touches the outer one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String[] ret = new String[3];
                                // getData makes at most two attempts. A null result after both
                                // means a non-200 status or an I/O error, reported as NET_ERR
                                // (-4).
                                byte[] bff = getData(reqURL, "http://www.qq.com");
                                if(bff == null) {
                                    ret[0] = Integer.toString(TvGameSDKErrCode.NET_ERR);
                                    ret[1] = TvGameSDKErrCode.NET_ERR_MSG;
                                    ret[2] = "err";
                                } else {
                                    // An unparseable body gives NET_DATA_ERR (-5). On success
                                    // ret[1] holds the game name rather than a message. ret[2]
                                    // holds the JSON list, which is null when the reported total
                                    // is 0 or less.
                                    GameRankInfo grInfo = parseGameRankJson(bff);
                                    if(grInfo != null) {
                                        ret[0] = Integer.toString(TvGameSDKErrCode.OK);
                                        ret[1] = tGame;
                                        ret[2] = grInfo.toGameHotInfoString(tGame);
                                    } else {
                                        ret[0] = Integer.toString(TvGameSDKErrCode.NET_DATA_ERR);
                                        ret[1] = TvGameSDKErrCode.NET_DATA_ERR_MSG;
                                        ret[2] = "err";
                                    }
                                }
                                responseGameHotInfo(ret);
                            }
                        }).start();
                        // Returns early so the synchronous error report below is skipped; the
                        // worker reports instead.
                        return;
                    } else {
                        ret[0] = Integer.toString(TvGameSDKErrCode.NO_GAME_ERR);
                        // NO_GAME_ERR_MSG starts with a space, so this reads "<package> not
                        // found".
                        ret[1] = game + TvGameSDKErrCode.NO_GAME_ERR_MSG;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret[0] = Integer.toString(TvGameSDKErrCode.PARAMS_ERR);
                ret[1] = TvGameSDKErrCode.PARAMS_ERR_MSG;
            }
        }
        TvLog.log(TAG, "getGameHotInfo err:" + ret[0] + " msg:" + ret[1], false);
        responseGameHotInfo(ret);
    }

    /* ret[0]=错误码 ret[1]=错误信息 ret[2]=数据 */
    private static void responseGameHotInfo(String[] ret) {
        // Encodes ret with encode type 0 and arguments 2 and 17. It then calls
        // MsgCenter.handleMessage with connection id 0, type 30 and zero sequence and time, the
        // same entry point received messages use. If encoding fails the error is only printed and
        // no reply is sent.
        TvLog.log(TAG, "responseGameHotInfo errCode:" + ret[0]+ " errMsg:" + ret[1] + " msg:" + ret[2], false);
        try {
            byte encodeType = 0;
            byte[] sendData = StateChangeProtocol.RequestMsg.encode(encodeType, 2, (short)17, ret);
            MsgCenter.getInstance().handleMessage(0, (short)30, encodeType,
                    sendData, 0L, 0L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null data, a body that is not JSON, a missing items array or total, or any
     * item missing one of its fields. A missing self_rank is tolerated and leaves selfRank at -1.
     * Example: a body with total 3 and three items gives totalFriendNum 3 and three FriendRankInfo
     * entries in array order.
     */
    private static GameRankInfo parseGameRankJson(byte[] data) {
        TvLog.log(TAG, "parseGameRankJson", false);
        GameRankInfo gameRankInfo = null;
        if(data != null) {
            try {
                // Bytes are decoded with the platform default charset.
                String dataStr = new String(data);
                TvLog.log(TAG, "parseGameRankJson dataStr:" + dataStr, false);
                JSONObject jsonObject = new JSONObject(dataStr);

                try {
                    JSONArray jsonObjs = jsonObject.getJSONArray("items");
                    gameRankInfo = new GameRankInfo();
                    gameRankInfo.setTotalFriendNum(jsonObject.getInt("total"));

                    // self_rank is optional; a failure here is printed and ignored.
                    try {
                        JSONObject selfRank = jsonObject.getJSONObject("self_rank");
                        gameRankInfo.setSelfRank(selfRank.getInt("rank"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<FriendRankInfo> friendRankInfos = new ArrayList<FriendRankInfo>();
                    for (int i=0; i<jsonObjs.length(); i++) {
                        JSONObject jsonObj = jsonObjs.getJSONObject(i);
                        FriendRankInfo friendRankInfo = new FriendRankInfo();
                        int rank = jsonObj.getInt("rank");
                        String nickname = jsonObj.getString("nickname");
                        String uin = jsonObj.getString("uin");
                        String figureurl = jsonObj.getString("figureurl_qq");
                        String score =jsonObj.getString("data");

                        friendRankInfo.setNickname(nickname);
                        friendRankInfo.setUin(uin);
                        friendRankInfo.setRank(rank);
                        friendRankInfo.setFigureurl(figureurl);
                        friendRankInfo.setScore(score);
                        friendRankInfos.add(friendRankInfo);
                    }
                    TvLog.log(TAG, "parseGameRankJson friendRankInfos size:" + friendRankInfos.size(), false);
                    gameRankInfo.setFriendRankInfoList(friendRankInfos);

                } catch (Exception ee) {
                    ee.printStackTrace();
                    gameRankInfo = null;
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return gameRankInfo;
    }
    /**
     * Writes a 4-byte big-endian length followed by the text bytes into a buffer 8 bytes longer
     * than the text, so 4 zero bytes trail it. It then calls TeaEncrypt with the default key.
     * Example: "abc" gives an 11-byte buffer: 00 00 00 03, then a, b, c, then four zeros.
     */
    public static byte[] encodeT(String msg) {
        final byte[] encryptByte = msg.getBytes();
        final int encryptMsglen = encryptByte.length;
        final int len = encryptMsglen + 4 + 4;
        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.putInt(encryptMsglen);
        bb.put(encryptByte);
        return Tea.getInstance().TeaEncrypt(Tea.getInstance().getDefaultKey(), bb);
    }

    /**
     * Reverses encodeT with the same default key and returns null when decryption yields null. It
     * reads the leading 4-byte length and builds the string from that many bytes, ignoring any
     * trailing padding. A length beyond the decrypted bytes throws BufferUnderflowException.
     */
    public static String decodeT(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);

        final byte[] decryptByte = Tea.getInstance().TeaDecrypt(bb, Tea.getInstance().getDefaultKey());
        String invokeMsg = null;
        if (null != decryptByte) {
            final ByteBuffer msgBuffer = ByteBuffer.allocate(decryptByte.length);
            msgBuffer.position(0);
            msgBuffer.put(decryptByte);
            msgBuffer.position(0);
            final int msgLen = msgBuffer.getInt();
            byte[] tmpMsg = new byte[msgLen];
            msgBuffer.get(tmpMsg, 0, msgLen);
            invokeMsg = new String(tmpMsg);
        }
        return invokeMsg;
    }
    /* 若http访问失败，将再次发起访问 */
    private static byte[] getData(String sendUrl,String referer) {
        // The second attempt happens only after a null result, and it follows immediately with no
        // delay.
        byte[] ret = getNetData(sendUrl, referer);
        if(ret == null)
            ret = getNetData(sendUrl, referer);
        return ret;
    }
    private static byte[] getNetData(String sendUrl,String referer) {
        // needDis is true while an opened connection is still undisconnected. finally then
        // disconnects on every exit except the 200 path, which has already disconnected.
        boolean needDis = false;
        HttpURLConnection httpurlconnection = null;
        try
        {
            URL url = new URL(sendUrl);
            httpurlconnection = (HttpURLConnection)url.openConnection();
            needDis = true;
            // 10 s to connect and 15 s per read. A timeout surfaces as an IOException and yields
            // null.
            httpurlconnection.setConnectTimeout(10000);
            httpurlconnection.setReadTimeout(15000);
            httpurlconnection.setUseCaches(false);
            httpurlconnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpurlconnection.setRequestProperty("Content-Type","text/html; charset=utf-8");
            httpurlconnection.setRequestProperty("User-Agent","Mozilla/4.0");
            httpurlconnection.setRequestProperty("Referer",referer);
            httpurlconnection.setRequestMethod("GET");
            int rtn_code = httpurlconnection.getResponseCode();
            TvLog.log(TAG, "getNetData getResponseCode:" + rtn_code, false);
            // Only a 200 returns a body, read in 1 KB chunks until read reports no more bytes.
            if(rtn_code == HttpURLConnection.HTTP_OK) {
                InputStream in = httpurlconnection.getInputStream();
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len = 0;
                while((len = in.read(buff, 0, buff.length)) > 0) {
                    swapStream.write(buff,0,len);
                }
                httpurlconnection.disconnect();
                needDis = false;
                return swapStream.toByteArray();
            } else if(rtn_code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || rtn_code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                TvLog.log(TAG, "getNetData err time out", false);
            }
            return null;
        } catch(IOException e) {
            TvLog.log(TAG, "getNetData err:" + e.toString(), false);
            return null;
        } finally {
            if(httpurlconnection != null && needDis) {
                httpurlconnection.disconnect();
            }
        }
    }
}
