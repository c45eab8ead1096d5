/*
 * Holds a user's level, points, current experience and experience needed for the next level, read
 * from the "userinfo" JSON object; Resolver maps the server's keys onto these fields.
 */
package com.tencent.tvgamehall.userinfo;

import org.json.JSONObject;

public class UserExpInfo {

    /**
     * Key under which UserInfo finds this object in the user-info response.
     */
    public static final String KEY_USERINFO = "userinfo";
    //级别
    public int level;
    //积分
    public int points;
    //当前经验
    public int curExp;
    //下一级所需经验
    public int upgradeExp;

    public UserExpInfo(int level, int points, int curExp, int upgradeExp){
        this.level = level;
        this.points = points;
        this.curExp = curExp;
        this.upgradeExp = upgradeExp;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("UserExpInfo{");
        sb.append("level=");
        sb.append(level);
        sb.append(", points=");
        sb.append(points);
        sb.append(", curExp=");
        sb.append(curExp);
        sb.append(", upgradeExp=");
        sb.append(upgradeExp);
        sb.append("}");
        return sb.toString();
    }

    public static class Resolver {
        private static final String KEY_LEVEL = "tvhall_level";
        private static final String KEY_POINTS = "tvhall_score";
        private static final String KEY_CUR_EXP = "tvhall_exp";
        private static final String KEY_UPGRADE_EXP = "total_exp";

        /**
         * Returns null only for null input; each missing or non-numeric key becomes 0, and optInt
         * coerces numeric strings, so {"tvhall_level":"3"} without "total_exp" gives level 3 and
         * upgradeExp 0.
         */
        public static UserExpInfo resolve(JSONObject jsonUserInfo){
            UserExpInfo userExpInfo = null;
            if (jsonUserInfo != null){
                int level = jsonUserInfo.optInt(KEY_LEVEL, 0);
                int points = jsonUserInfo.optInt(KEY_POINTS, 0);
                int curExp = jsonUserInfo.optInt(KEY_CUR_EXP, 0);
                int upgradeExp = jsonUserInfo.optInt(KEY_UPGRADE_EXP, 0);
                userExpInfo = new UserExpInfo(level, points, curExp, upgradeExp);
            }
            return userExpInfo;
        }
    }

}
