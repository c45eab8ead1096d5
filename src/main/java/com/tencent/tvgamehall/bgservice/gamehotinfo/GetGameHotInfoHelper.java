/*
 * Fetches a logged-in user's friend ranking for one game and reports the outcome to MsgCenter as a
 * three-string array of code, message and payload. getGameHotInfo checks login state and the JSON
 * request, then resolves the package to an app id through BgLoadAppInfoManager. It queries the
 * ranking endpoint on a new thread, where getData retries getNetData once, parseGameRankJson
 * builds a GameRankInfo and responseGameHotInfo sends the reply. A validation failure replies at
 * once on the caller's thread, while a started request replies only from its worker thread.
 * encodeT and decodeT are separate helpers for a length-prefixed Tea-encrypted string.
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo;

import com.tencent.common.data.AppInfoEx;
import com.tencent.common.protocol.StateChangeProtocol;
import com.tencent.common.util.Tea;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.bgservice.MsgCenter;
import com.tencent.tvgamehall.bgservice.httpprotocol.BgLoadAppInfoManager;
import com.tencent.tvgamehall.bgservice.login.TvBackgroundLoginHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGameHotInfoHelper {
     
    public final static String TAG = GetGameHotInfoHelper.class.getSimpleName();
    
    /**
     * Ranking endpoint; getGameHotInfo appends uin, skey, appid and the fixed sort and type
     * parameters as a query string.
     */
    public final static String url = "https://gamecenter.qq.com/game/get_achieve";
    /**
     * https://gamecenter.qq.com/game/get_achieve?uin=a&skey=b&appid=d&sort=1&type=3
     * */
    public static void getGameHotInfo(String msgData){
       // msgData must be a JSON object with string fields user and packageName. The reply codes
       // are -1 not logged in, -11 bad parameters, -2 no mSid and -3 unknown package; the worker
       // sends -4 for network failure, -5 for an unparsable body and 0 for success.
       TvLog.log(TAG, "getGameHotInfo:"+msgData, false);
       // data[2] defaults to "err" so every early error reply carries the same payload; data[0]
       // stays null unless an error is set, which the check after the request block relies on.
       String data[] = new String[3];
       data[2] = "err";
       if(!TvBackgroundLoginHelper.getInstance().isLogined() ){
          data[0] = Integer.toString(-1);
          data[1] = "not logined";
          TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
          responseGameHotInfo(data);
          return;
       }
       
       if(msgData == null){
           data[0] = Integer.toString(-11);
           data[1] = "params err";
           TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
           responseGameHotInfo(data);
           return;
       }
       
       if( TvBackgroundLoginHelper.getInstance().getLoginInfo("mSid") == null){
           data[0] = Integer.toString(-2);
           data[1] = "login info err";
           TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
           responseGameHotInfo(data);
           return;
       }
       
       String user = null;
       String packageName = null;
        try {
            JSONObject object = new JSONObject(msgData);
            // getString throws on a missing key, so an absent user or packageName also lands in
            // the catch with -11.
            user = object.getString("user");
            packageName = object.getString("packageName");
         } catch (JSONException e) {
            e.printStackTrace();
            data[0] = Integer.toString(-11);
            data[1] = "params err";
          TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
          responseGameHotInfo(data);
            return;
         }
        
        // The requested user must match the logged-in mUin, ignoring case, so a request for any
        // other account is rejected with -11.
        if(user == null || user.length() == 0 || 
                !user.equalsIgnoreCase( TvBackgroundLoginHelper.getInstance().getLoginInfo("mUin") ) ){
            data[0] = Integer.toString(-11);
            data[1] = "params err";
          TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
          responseGameHotInfo(data);
            return;
        }
        
        if(packageName == null || packageName.length() == 0 ){
            data[0] = Integer.toString(-11);
            data[1] = "params err";
          TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
          responseGameHotInfo(data);
            return;
        }
        
        // A null result means the package is not in the app catalogue and leads to -3 below.
        AppInfoEx appInfo = BgLoadAppInfoManager.getInstance().getAppByPackageName(packageName);
       if(appInfo != null){
            final String  reqURL = url + "?uin=" + user + "&skey=" + TvBackgroundLoginHelper.getInstance().getLoginInfo("mSkey") +
                    "&appid=" + appInfo.getAppId() + "&sort=1&type=3";
            // Final copy so the Runnable can echo the package name back as data[1] on success.
            final String  game = packageName;
            // the session key is left out of the log
            TvLog.log(TAG, "reqURL:" + url + "?uin=" + user + "&appid=" + appInfo.getAppId() + "&sort=1&type=3", false);
            // On this branch the outer data[0] stays null, so the check below sends nothing and
            // the worker's reply is the only one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] bff = getData(reqURL,"http://www.qq.com");
                    // A fresh array separate from the caller's; every branch fills all three slots
                    // before replying.
                    String data[] = new String[3];
                    if(bff != null){
                       GameRankInfo gameRankInfo = parseGameRankJson(bff);
                        if(gameRankInfo != null){
                          data[0] = Integer.toString(0);
                          data[1] = game;
                          data[2] = gameRankInfo.toGameHotInfoString(game);
                        }else{
                          data[0] = Integer.toString(-5);
                          data[1] = "Net data err";
                          data[2] = "err";
                        }
                    }else{
                       data[0] = Integer.toString(-4);
                       data[1] = "Net err";
                       data[2] = "err";
                    }
                    responseGameHotInfo(data);
                }
            }).start();
        }else{
            data[0] = Integer.toString(-3);
            data[1] = packageName + " not found";
        }
       
       // Only the unknown-package case reaches here with data[0] set, since every other error
       // returned earlier.
       if(data[0] != null){
           TvLog.log(TAG, "getGameHotInfo err:" + data[0] + " msg:" + data[1], false);
           responseGameHotInfo(data);
       }
    }
     
     /**
      * If encoding throws JSONException the stack trace is printed and no reply goes out.
      */
     private static void responseGameHotInfo(String data[]){
            TvLog.log(TAG, "responseGameHotInfo errCode:" + data[0]+" errMsg:" + data[1]+" msg:" + data[2], false);
            try {
                byte[] msgCont = StateChangeProtocol.RequestMsg.encode((byte) 0,
                        2, (short) 17, data);
                MsgCenter.getInstance().handleMessage(0, (short) 30, 
                        (byte) 0, msgCont, 0, 0L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    
    
    /**
     * Needs top-level items and total, and a missing one yields null; self_rank is optional and a
     * failure there only leaves the self rank unset. Each item must carry rank, nickname, uin,
     * figureurl_qq and data, so one malformed item discards the whole result. For example, total 3
     * with two complete items gives totalFriendNum 3 and a list of two.
     */
    private static GameRankInfo parseGameRankJson(byte[] bytes) {
        TvLog.log(TAG, "parseGameRankJson", false);
        if (bytes != null) {
            try {
                String dataStr = new String(bytes);
                TvLog.log(TAG, "parseGameRankJson dataStr:" + dataStr, false);
                JSONObject jsonObject = new JSONObject(dataStr);
                JSONArray jsonObjects;
                try {
                    jsonObjects = jsonObject.getJSONArray("items");// 获取键值为items的数组数据
                    GameRankInfo gameRankInfo = new GameRankInfo();
                    gameRankInfo.setTotalFriendNum(jsonObject.getInt("total"));
                    try {
                        JSONObject self_rankInfo = jsonObject.getJSONObject("self_rank");
                        gameRankInfo.setSelfRank(self_rankInfo.getInt("rank"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // 解析JSONArray
                    List<FriendRankInfo> friendRankInfos = new ArrayList<FriendRankInfo>();
                    for (int i = 0; i < jsonObjects.length(); i++) {
                        JSONObject jsonObj = jsonObjects.getJSONObject(i);// 获取数组object
                        FriendRankInfo friendRankInfo = new FriendRankInfo();
                        int rank =jsonObj.getInt("rank");
                        String nickname = jsonObj.getString("nickname");
                        String uin = jsonObj.getString("uin");
                        String figureurl = jsonObj.getString("figureurl_qq");
                        String score = jsonObj.getString("data");
                        friendRankInfo.setNickname(nickname);
                        friendRankInfo.setUin(uin);
                        friendRankInfo.setRank(rank);
                        friendRankInfo.setFigureurl(figureurl);
                        friendRankInfo.setScore(score);
                        friendRankInfos.add(friendRankInfo);
                    }
                    TvLog.log(TAG, "parseGameRankJson friendRankInfos size:" + friendRankInfos.size(), false);
                    gameRankInfo.setFriendRankInfoList(friendRankInfos);
                    return gameRankInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }
    
    /**
     * Builds a buffer holding a 4-byte big-endian length followed by the string's default-charset
     * bytes, sized four bytes larger than that, and passes it to Tea with the default key; e.g.
     * "abc" gives an 11-byte buffer starting 00 00 00 03.
     */
    public static byte[] encodeT(String string) {
        byte[] contentBytes = string.getBytes();
        int length = 4 + 4 + contentBytes.length;
        java.nio.ByteBuffer iBuffer = java.nio.ByteBuffer.allocate(length);
        iBuffer.putInt(contentBytes.length);
        iBuffer.put(contentBytes);
        byte[] data = null;
        data= Tea.getInstance().TeaEncrypt(Tea.getInstance().getDefaultKey(), iBuffer);
        return data;
    }


    /**
     * Reverses encodeT: decrypts with the same default key, reads the leading 4-byte length and
     * returns that many following bytes as a string; a length larger than the remaining data makes
     * get throw BufferUnderflowException.
     */
    public static String decodeT(byte[] contentBytes) {
        
        java.nio.ByteBuffer iBuffer = java.nio.ByteBuffer.wrap(contentBytes);
        byte[] decodeTea = Tea.getInstance().TeaDecrypt(iBuffer,Tea.getInstance().getDefaultKey());
        java.nio.ByteBuffer teaBuff = java.nio.ByteBuffer.allocate(decodeTea.length);
        teaBuff.position(0);
        teaBuff.put(decodeTea);
        teaBuff.position(0);
        int len = teaBuff.getInt();
        byte[] jsonByte = new byte[len];
        teaBuff.get(jsonByte,0,len);
        String json = new String(jsonByte);
        return json;    
    }
    
    /**
     * A null from the first attempt, whether from an error or a non-200 status, triggers exactly
     * one retry, whose result is returned as it is.
     */
    private static byte[] getData(String url, String referer) {
        byte[] data = getNetData(url, referer);
        if (data == null) {
            data = getNetData(url, referer);
        }

        return data;
    }
    
    /**
     * Only HTTP 200 returns the body, read in 1024-byte chunks until read returns no more bytes;
     * statuses 504 and 408 are logged as timeouts, and all non-200 statuses and IOExceptions give
     * null.
     */
    private static byte[] getNetData(String strURL, String referer) {
        HttpURLConnection urlConnection = null;
        try {
            byte[] data = null;

            URL mURL = null;
            try {
                mURL = new URL(strURL);
            } catch (IOException e) {
                TvLog.log(TAG, "getNetData err:" + e.toString(), false);
                return null;
            }

            urlConnection = (HttpURLConnection) mURL.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "text/html; charset=utf-8");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0");
            urlConnection.setRequestProperty("Referer", referer);
            urlConnection.setRequestMethod("GET");
            int res = urlConnection.getResponseCode();
            TvLog.log(TAG, "getNetData getResponseCode:" + res, false);
            if (res == HttpURLConnection.HTTP_OK) {

                InputStream in = urlConnection.getInputStream();
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();

                byte buf[] = new byte[1024];
                int len = 0;
                while ((len = in.read(buf, 0, 1024)) > 0) {
                    outstream.write(buf, 0, len);
                }

                data = outstream.toByteArray();
                // Nulling the reference after disconnecting keeps the finally block from
                // disconnecting a second time.
                urlConnection.disconnect();

                urlConnection = null;

                return data;
            } else if (res == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || res == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                TvLog.log(TAG, "getNetData err time out", false);
            }

        } catch (IOException e) {
            TvLog.log(TAG, "getNetData err:" + e.toString(), false);
            return null;

        } finally {
            // Releases the connection on any path that did not already disconnect, including
            // exceptions.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }
}
