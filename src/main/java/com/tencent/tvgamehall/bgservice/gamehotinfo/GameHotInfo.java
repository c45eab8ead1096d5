/*
 * Holds one leaderboard row for a game: title, uin, nickname, score, icon and rank. It converts
 * lists of rows to and from a JSON array string. listToString writes each row as an object keyed
 * mGame, mUin, mUserNick, mUserScore and mUserIcon, and stringToList reads those keys back. Rank
 * is not stored in the JSON; stringToList rebuilds it from array position. GameRankInfo produces
 * this string for the ranking reply.
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHotInfo {
    private String gameTitle;
    private String uin;
    private String userNick;
    private String userScore;
    private String userIcon;
    /**
     * Rank is 1-based and is not serialized. After stringToList it equals the row's array index
     * plus one.
     */
    private int scoreRanking;

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getUserScore() {
        return userScore;
    }

    public void setUserScore(String userScore) {
        this.userScore = userScore;
    }

    public int getScoreRanking() {
        return scoreRanking;
    }

    public void setScoreRanking(int scoreRanking) {
        this.scoreRanking = scoreRanking;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public GameHotInfo(String gameTitle,String uin, String userNick, String userScore, String userIcon, int scoreRanking) {
        this.gameTitle = gameTitle;
        this.uin = uin;
        this.userNick = userNick;
        this.userScore = userScore;
        this.userIcon = userIcon;
        this.scoreRanking = scoreRanking;
    }

    @Override
    public String toString() {
        return "[GameHotInfo: uin:" + uin + " game:" + gameTitle + " user:" + userNick +" score:"+ userScore +" icon:" + userIcon +"]";
    }


    /**
     * Returns null for a null or empty list, or when any put fails. Otherwise it returns a JSON
     * array string in list order. A null uin is written as an empty string so the key stays
     * present, and scoreRanking is not written.
     */
    public static String listToString(List<GameHotInfo> list) {
        String ret = null;
        if(list != null && list.size() > 0) {
            JSONArray ja = new JSONArray();
            for(GameHotInfo ma : list) {
                JSONObject js = new JSONObject();
                try {
                    js.put("mGame", ma.gameTitle);
                    js.put("mUin", ma.uin == null ?"" : ma.uin);
                    js.put("mUserNick", ma.userNick);
                    js.put("mUserScore", ma.userScore);
                    js.put("mUserIcon", ma.userIcon);
                    ja.put(js);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One failed row discards the whole array, so the caller gets null rather than
                    // a partial list.
                    ja = null;
                    break;
                }
            }
            if(ja != null) {
                ret = ja.toString();
            }
        }
        return ret;
    }

    /**
     * Returns null only for null input. Because ret is created before parsing and the catch keeps
     * it, malformed text yields an empty list. A missing key in element k yields just the rows
     * before k. Example: a valid two-element array gives two rows ranked 1 and 2.
     */
    public static List<GameHotInfo> stringToList(String data) {
        List<GameHotInfo> ret = null;
        if(data != null) {
            try {
                ret = new ArrayList<GameHotInfo>();
                JSONArray ja = new JSONArray(data);
                int ln = ja.length();
                for(int i = 0; i < ln; i++) {
                    JSONObject ob = ja.getJSONObject(i);
                    // Element 0 becomes rank 1, element 1 rank 2, and so on.
                    int rank = i+1;
                    String gameTitle = ob.getString("mGame");
                    String uin = ob.optString("mUin");
                    String userNick = ob.getString("mUserNick");
                    String userScore = ob.getString("mUserScore");
                    String userIcon = ob.getString("mUserIcon");
                    // optString gives an empty string when mUin is absent. That is mapped back to
                    // null, mirroring listToString's null-to-empty write.
                    if(uin != null && uin.length() == 0)
                        uin = null;
                    if(gameTitle == null || userNick == null || userScore == null) {
                        ret = null;
                        break;
                    }
                    GameHotInfo ma = new GameHotInfo(gameTitle,uin,userNick,userScore, userIcon,rank);
                    ret.add(ma);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
