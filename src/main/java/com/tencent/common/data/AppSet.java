/*
 * Keeps a named set of games as one row keyed by setTag, with member ids stored as a
 * space-separated string and parsed into an integer list. The parsed list sits in a field with no
 * @Column mark; the full constructor fills it at once, while a default-constructed object parses
 * on the first getTvGameIdList() call.
 */
package com.tencent.common.data;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.InTable;
import com.tencent.commonsdk.log.TvLog;

import java.util.ArrayList;
import java.util.List;

@InTable(version = 1)
public class AppSet {
    @Column(primaryKey = true)
    private String setTag;// 应用集分类的tag标签
    @Column
    private String appList;// 应用列表，空格分割
    /**
     * Stored as given and not checked against the size of the parsed list.
     */
    @Column
    private Integer appCount;// 应用个数
    @Column
    private int bgColor;//应用集背景色
    @Column
    private String imgUrl;//应用集展示icon
    private List<Integer> tvgameIdList;

    public AppSet() {
    }

    public AppSet(Integer appCount, String setTag, String appList, int color, String imgUrl) {
		this.appCount = appCount;
        this.setTag = setTag;
        this.appList = appList;
        bgColor = color;
        this.imgUrl = imgUrl;
        resolveAppListString();
        TvLog.log("AppSet", "appListStr:" + appList + " appList:" + String.valueOf(tvgameIdList), true);
    }

    /**
     * Splits on single spaces and logs and skips any token that is not an int: "12  34 x" gives
     * tokens 12, "", 34 and x, and the list [12, 34]. A null appList leaves the list null.
     */
    private void resolveAppListString() {
        if (appList != null) {
            String[] allSet = appList.split(" ");
            if (allSet != null) {
                tvgameIdList = new ArrayList<Integer>();
                for (String set : allSet) {
                    try {
                        tvgameIdList.add(Integer.valueOf(set));
                    } catch (NumberFormatException e) {
                        TvLog.logErr("AppSet", "resolveAppListString NumberFormatException:" + e.toString(), false);
                    }
                }
            }
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getAppCount() {
        return appCount;
    }

    public void setAppCount(Integer appCount) {
        this.appCount = appCount;
    }

    public String getSetTag() {
        return setTag;
    }

    public void setSetTag(String setTag) {
        this.setTag = setTag;
    }

    public String getAppList() {
        return appList;
    }

    public List<Integer> getTvGameIdList() {
        // 按需从空格分割的appList解析
        if (tvgameIdList == null) {
            resolveAppListString();
        }
        return tvgameIdList;
    }

    /**
     * Does not clear the parsed list, so once it exists getTvGameIdList() keeps returning the old
     * ids.
     */
    public void setAppList(String appList) {
        this.appList = appList;
    }

    @Override
    public String toString() {
        return appList;
    }
}
