/*
 * Describes one recommend row stored through the table and column annotations, keyed by location,
 * together with the element type constants. SelnolixRecommendInfoResolver fills these rows from
 * JSON, and SelnolixAppManager turns GAME rows into image overrides and other types into extra
 * tiles at the 1-based posIndex.
 */
package com.tencent.custom.selnolix;

import android.graphics.Color;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.DbUtils;
import com.tencent.common.anndatabase.InTable;

import java.util.List;

@InTable(version = 1)
public class SelnolixRecommendInfo {
    @Column(primaryKey = true)
    public int location;
    @Column
    public int elementType;
    @Column
    public int posIndex;
    @Column
    public int elementId;
    @Column
    public int backgroundColor;
    @Column
    public int viewMode;
    @Column
    public String imgUrl;
    @Column
    public String action;
    @Column
    public String params;
    @Column
    public String channelid;
    
    /**
     * Not annotated with Column, so it is not part of the stored row.
     */
    List<ParamInfo> paramInfos;
    
    /**
     * Leaves every field at its default value, 0 or null.
     */
    public SelnolixRecommendInfo() {
    }

    /**
     * Copies each argument into the matching column and logs them all through DbUtils.d.
     */
    public SelnolixRecommendInfo(int location, int elementType, int posIndex,
            int elementId, int backgroundColor, int viewMode, String imgUrl,
            String action, String params, String channelid) {
        this.location = location;
        this.elementType = elementType;
        this.posIndex = posIndex;
        this.elementId = elementId;
        this.backgroundColor = backgroundColor;
        this.viewMode = viewMode;
        this.imgUrl = imgUrl;
        this.action = action;
        this.params = params;
        this.channelid = channelid;
        DbUtils.d("RecommendInfo", "location:" + location
                + " elementType:" + elementType + " posIndex:" + posIndex
                + " elementId:" + elementId + " backgroundColor:"
                + backgroundColor + " viewMode:" + viewMode + " imgUrl:"
                + imgUrl + " action:" + action + " params:" + params
                + " channelid:" + channelid);
    }
    
    @Override
    public String toString() {
        return "location:" + location + " elementType:" + elementType
                + " elementId:" + elementId + " posIndex:" + posIndex
                + " backgroundColor:" + backgroundColor + " viewMode:"
                + viewMode + " imgUrl:" + imgUrl + " action:" + action
                + " params:" + params + " channelid:" + channelid;
    }
    
    /**
     * Delegates to Color.parseColor, which accepts forms such as #RRGGBB and throws
     * IllegalArgumentException for an unknown color.
     */
    public static int color2Int(String color) {
        return Color.parseColor(color);
    }
    
    public static List<ParamInfo> params2List(String params) {
        List<ParamInfo> paramInfos = null;
        return paramInfos;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing SelnolixRecommendInfo.
     */
    public class ParamInfo {
        String key;
        String value;

        public ParamInfo() {
        }

        public ParamInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "ParamInfo key:" + key + " value:" + value;
        }
    }
    
    /**
     * A GAME row must match an existing tile's tv game id; the manager treats every other value
     * alike and inserts it as a new tile.
     */
    public static interface ElementType {
        public static final int GAME = 3;
        public static final int GAME_SET = 4;
        public static final int OPT_ACT = 5;
    }
}
