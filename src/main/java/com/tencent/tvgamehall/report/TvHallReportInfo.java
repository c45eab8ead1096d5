/*
 * Holds one event report and converts it to and from a flat JSON object. ReportType pairs each
 * event with a numeric code. object2Json writes that code, and json2Object maps it back through
 * valueOf(int), so both sides share the keys tvGameId, pkgName, type, isStock and reverse.
 */
package com.tencent.tvgamehall.report;

import org.json.JSONException;
import org.json.JSONObject;

public class TvHallReportInfo {
    /**
     * 上报类型
     * @className com.tencent.tvgamehall.report.TvHallReportInfo.ReportType
     */
    public enum ReportType {
        TYPE_NONE(0),
        HALL_STARTUP(1000), //大厅启动
        GAME_INSTALL_SUCCESS(1001), //游戏安装成功
        GAME_STARTUP(1002), //游戏启动
        GAME_EXIT(1003), //游戏退出
        HALL_LOGIN(1004), //大厅登入
        HALL_LOGOUT(1005), //大厅登出
        POINTS_RECEIPT(1007); //积分领取

        /**
         * The -1 default is replaced by the constructor for every constant.
         */
        private int value = -1;
        private ReportType (int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
        
        /**
         * Overloads the enum's built-in valueOf(String). Unlisted codes such as 0 or 1006 return
         * TYPE_NONE instead of throwing.
         */
        public static ReportType valueOf(int code) {
            ReportType type = TYPE_NONE;
            switch (code) {
            case 1000:
                type = HALL_STARTUP;
                break;
            case 1001:
                type = GAME_INSTALL_SUCCESS;
                break;
            case 1002:
                type = GAME_STARTUP;
                break;
            case 1003:
                type = GAME_EXIT;
                break;
            case 1004:
                type = HALL_LOGIN;
                break;
            case 1005:
                type = HALL_LOGOUT;
                break;
            case 1007:
                type = POINTS_RECEIPT;
                break;

            default:
                break;
            }
            return type;
        }
    }
    
    public String tvGameId;// 游戏tv_game_id
    public String pkgName;// 本地游戏包名
    public ReportType type;// 具体事件
    public boolean isStock;// 是否原包
    /**
     * Stored and serialized exactly as given. No code here reads its meaning.
     */
    public String reverse;
    
    /**
     * Used by json2Object, which fills the fields afterwards.
     */
    public TvHallReportInfo() {
        
    }
    
    /**
     * constructor
     * @param pkgName,
     *            本地游戏包名
     * @param tvGameId,
     *            游戏tv_game_id
     * @param type,
     *            事件类型
     * @param reverse
     */
    public TvHallReportInfo(String pkgName, String tvGameId, ReportType type, String reverse) {
        // isStock stays false with this constructor.
        this.pkgName = pkgName;
        this.tvGameId = tvGameId;
        this.type = type;
        this.reverse = reverse;
    }
    
    /**
     * constructor
     * @param pkgName, 本地游戏包名
     * @param tvGameId, 游戏tv_game_id
     * @param type, 事件类型
     * @param isStock, 是否原包
     * @param reverse
     */
    public TvHallReportInfo(String pkgName, String tvGameId, ReportType type, boolean isStock,
            String reverse) {
        this.pkgName = pkgName;
        this.tvGameId = tvGameId;
        this.type = type;
        this.isStock = isStock;
        this.reverse = reverse;
    }
    
    /**
     * to json str
     */
    public static String object2Json(TvHallReportInfo reportInfo) {
        // Stays null when reportInfo is null or a put throws. type must be non-null, because
        // getValue() is called on it.
        String reportString = null;
        if (reportInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // With org.json, putting a null value removes the key, so null strings are left
                // out of the output.
                jsonObject.put("tvGameId", reportInfo.tvGameId);
                jsonObject.put("pkgName", reportInfo.pkgName);
                jsonObject.put("type", reportInfo.type.getValue());
                jsonObject.put("isStock", reportInfo.isStock);
                jsonObject.put("reverse", reportInfo.reverse);
                reportString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reportString;
    }

    public static TvHallReportInfo json2Object(String js) {
        // Stays null for null input, and also for malformed JSON, because the object is created
        // only after parsing succeeds.
        TvHallReportInfo reportInfo = null;
        if (js != null) {
            try {
                JSONObject jsonObject = new JSONObject(js);
                reportInfo = new TvHallReportInfo();
                // Missing keys give empty strings, code 0 (TYPE_NONE) and false. For example,
                // {"type":1004} yields HALL_LOGIN with empty strings and isStock false.
                reportInfo.tvGameId = jsonObject.optString("tvGameId");
                reportInfo.pkgName = jsonObject.optString("pkgName");
                reportInfo.type = ReportType.valueOf(jsonObject.optInt("type"));
                reportInfo.isStock = jsonObject.optBoolean("isStock");
                reportInfo.reverse = jsonObject.optString("reverse");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reportInfo;
    }
}
