/*
 * Holds one game's friend leaderboard as parsed from the server: the reported friend total, the
 * ordered friend list and the user's own rank, which defaults to -1. Accessors index the list with
 * or without the user's row, count the rows to show, and convert the list into the GameHotInfo
 * JSON string. The skip logic treats selfRank as the 1-based list position of the user's row.
 */
package com.tencent.tvgamehall.bgservice.gamehotinfo;

import java.util.ArrayList;
import java.util.List;

public class GameRankInfo {

    /**
     * 游戏APP ID
     */
    private String appId;

    /**
     * 你的好友总数
     */
    private int totalFriendNum;

    /**
     * 好友的排名信息
     */
    private List<FriendRankInfo> friendRankInfoList = new ArrayList<FriendRankInfo>();

    /**
     * 你在好友中的排名,若返回-1，则表示没有进入名单
     */
    private  int selfRank = -1;

    public int getTotalFriendNum() {
        return totalFriendNum;
    }

    public void setTotalFriendNum(int totalFriendNum) {
        this.totalFriendNum = totalFriendNum;
    }

    public List<FriendRankInfo> getFriendRankInfoList() {
        return friendRankInfoList;
    }

    public void setFriendRankInfoList(List<FriendRankInfo> friendRankInfoList) {
        this.friendRankInfoList = friendRankInfoList;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getSelfRank() {
        // Clamps the stored rank: values outside 1..list size read as -1. Example: rank 7 with 5
        // entries gives -1.
        return (selfRank > 0 && selfRank <= friendRankInfoList.size()) ? selfRank : -1;
    }

    public void setSelfRank(int selfRank) {
        this.selfRank = selfRank;
    }

    public void delFriendByUin(String myUin) {
        // Removes every row whose uin equals myUin and decrements totalFriendNum once per removed
        // row. myUin must not be null. selfRank is left unchanged.
        List<FriendRankInfo> delList = new ArrayList<FriendRankInfo>();
        for(FriendRankInfo rankItem : friendRankInfoList) {
            if(rankItem != null && myUin.equals(rankItem.getUin())) {
                delList.add(rankItem);
                --totalFriendNum;
            }
        }
        friendRankInfoList.removeAll(delList);
    }

    /* childIndex start 0 */
    public FriendRankInfo getFriendInfoExcludeMe(int childIndex) {
        // Maps a 0-based index onto the list with the user's row skipped. Example: with selfRank 3
        // and five rows, indices 0 and 1 return rows 0 and 1, index 2 returns row 3, index 3
        // returns row 4, and index 4 returns null.
        int selfRank = getSelfRank();
        FriendRankInfo ret = null;
        if(childIndex >= 0 && childIndex < friendRankInfoList.size()) {
            if(selfRank == -1) {
                ret = friendRankInfoList.get(childIndex);
                //既无我，则排行0开始与排行1开始时获取没任何影响，直接获取
            } else if(selfRank > childIndex + 1) {
                ret = friendRankInfoList.get(childIndex);
                //若排名还没到我，则排行0开始，排除使用时，获取没有影响，直接获取
            } else if(childIndex + 1 < friendRankInfoList.size()){
                //若没到尽头，那么排行0开始，若本身要取的就是我那一个，那么要取 childIndex+1
                ret = friendRankInfoList.get(childIndex + 1);
            }
            //若在我之后，且到达列表尽头，则表示没有数据
        }
        return  ret;
    }

    /* childIndex start 0 */
    public FriendRankInfo getFriendInfoIncludeMe(int childIndex) {
        // Bounds-checked access with the user's row kept; an out-of-range index gives null.
        if(childIndex >= 0 && childIndex < friendRankInfoList.size()) {
            return friendRankInfoList.get(childIndex);
        }
        return null;
    }

    public int getHeadFriendNum(int topNum) {
        // Starts from topNum when positive, otherwise the list size, and subtracts one when the
        // raw selfRank falls within that count. Example: topNum 10 with selfRank 4 gives 9; with
        // selfRank 12 it gives 10.
        int ret = topNum > 0 ? topNum : friendRankInfoList.size();
        if(selfRank != -1 && ret >= selfRank) {
            --ret;
        }
        return ret;
    }

    public int getTotalFriendNumExcludeMe() {
        // Subtracts the user when the raw selfRank is set, never going below 0. Example: total 5
        // with rank 2 gives 4.
        return selfRank == -1 ? totalFriendNum : (totalFriendNum > 0 ? totalFriendNum -1 : 0);
    }

    public String toGameHotInfoString(String gameName) {
        // Returns null when totalFriendNum is 0 or less, even if the list has rows. Otherwise each
        // friend becomes a GameHotInfo carrying the given game name and its server rank, and
        // listToString builds the JSON, which drops the rank.
        String ret = null;
        if(friendRankInfoList != null && totalFriendNum > 0) {
            List<GameHotInfo> list =  new ArrayList<GameHotInfo>();
            for(FriendRankInfo info : friendRankInfoList) {
                GameHotInfo mi = new GameHotInfo(gameName, info.getUin(), info.getNickname(), info.getScore(), info.getFigureurl(), info.getRank());
                list.add(mi);
            }
            ret = GameHotInfo.listToString(list);
        }
        return ret;
    }
}
