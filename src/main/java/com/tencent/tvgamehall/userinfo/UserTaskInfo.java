/*
 * Describes one user task for display, with colours as ARGB ints and the game's name looked up
 * locally. Resolver builds a task from one JSON entry, filling defaults for optional keys and
 * returning null when the entry cannot be read, and also extracts the task array from a whole
 * response string; copyFrom copies every field from another task.
 */
package com.tencent.tvgamehall.userinfo;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.common.data.AppInfo;
import com.tencent.commonsdk.log.TvLog;
import com.tencent.tvgamehall.helper.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskInfo {
    public static final String KEY_TASKINFO = "taskinfo";

    /**
     * Values of status; resolve stores "taskstate" unchanged with default 0, which matches none of
     * them.
     */
    public static final int TASK_STATUS_UNCOMPLETED = 1;
    public static final int TASK_STATUS_UNRECEIPTED = 2;
    public static final int TASK_STATUS_COMPLETED = 4;


    //任务ID
    public int taskId;
    //任务类型文字描述
    public String typeText;
    //任务类型(颜色)
    public int typeTextColor;
    /**
     * Both type colours come from parserColor, so a missing or bad colour string shows as opaque
     * white.
     */
    public int typeTextBgColor;
    //游戏ID
    public int tvGameId;
    //游戏名称
    public String name;
    //图片链接
    public String imgUrl;
    //任务描述
    public String description;
    //任务进度
    public int progress;
    //规定天数
    public int totalDays;
    //可获得积分
    public String points;
    //任务状态
    public int status;
    //状态文字描述
    public String statusText;
    public int statusTextColor;
    public int statusTextBgColor;

    /**
     * Field-by-field copy of all fifteen fields; strings are shared by reference, and a null
     * source throws NullPointerException.
     */
    public void copyFrom(UserTaskInfo sourceTask){
        this.taskId = sourceTask.taskId;
        this.typeText = sourceTask.typeText;
        this.typeTextColor = sourceTask.typeTextColor;
        this.typeTextBgColor = sourceTask.typeTextBgColor;
        this.tvGameId = sourceTask.tvGameId;
        this.name = sourceTask.name;
        this.imgUrl = sourceTask.imgUrl;
        this.description = sourceTask.description;
        this.progress = sourceTask.progress;
        this.totalDays = sourceTask.totalDays;
        this.points = sourceTask.points;
        this.status = sourceTask.status;
        this.statusText = sourceTask.statusText;
        this.statusTextColor = sourceTask.statusTextColor;
        this.statusTextBgColor = sourceTask.statusTextBgColor;
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
            sb.append("UserTaskInfo{");
            sb.append("taskId=");
            sb.append(taskId);
            sb.append(", typeText='");
            sb.append(typeText);
            sb.append('\'');
            sb.append(", typeTextColor=");
            sb.append(typeTextColor);
            sb.append(", typeTextBgColor=");
            sb.append(typeTextBgColor);
            sb.append(", tvGameId=");
            sb.append(tvGameId);
            sb.append(", name='");
            sb.append(name);
            sb.append('\'');
            sb.append(", imgUrl='");
            sb.append(imgUrl);
            sb.append('\'');
            sb.append(", description='");
            sb.append(description);
            sb.append('\'');
            sb.append(", progress=");
            sb.append(progress);
            sb.append(", totalDays=");
            sb.append(totalDays);
            sb.append(", points='");
            sb.append(points);
            sb.append('\'');
            sb.append(", status=");
            sb.append(status);
            sb.append(", statusText='");
            sb.append(statusText);
            sb.append('\'');
            sb.append(", statusTextColor=");
            sb.append(statusTextColor);
            sb.append(", statusTextBgColor=");
            sb.append(statusTextBgColor);
            sb.append('}');
        return sb.toString();
    }

    public static class Resolver{
        private static final String KEY_TASK_ID = "taskid";
        private static final String KEY_TYPE_TEXT = "type_desc";
        private static final String KEY_TYPE_TEXT_COLOR = "font_color";
        private static final String KEY_TYPE_TEXT_BG_COLOR = "font_bg_color";
        private static final String KEY_TVGAME_ID = "tvgameid";
        private static final String KEY_IMG_URL = "pic_url";
        private static final String KEY_DESCRIPTION = "taskdesc";
        private static final String KEY_TASK_POINTS = "taskscore";
        private static final String KEY_TASK_PROGRESS = "progress";
        private static final String KEY_TOTAL_DAYS = "total_progress";
        private static final String KEY_STATUS = "taskstate";

        /**
         * Null, empty or unparseable input all give opaque white 0xffffffff; parseColor takes
         * forms like "#RRGGBB" and "#AARRGGBB", so "#FF0000" yields 0xFFFF0000 and "#80000000" a
         * half-transparent black.
         */
        private static int parserColor(String s){
            int c = 0xffffffff;
            if (!TextUtils.isEmpty(s)){
                try {
                    c = Color.parseColor(s);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return c;
        }

        /**
         * Only "taskid" is required: getInt coerces numeric strings, so "12" works, but a missing
         * or non-integer value throws and null is returned, as for a null source, since any
         * exception is caught. Optional strings default to "" and ints to 0; points stays a string
         * defaulting to "0".
         */
        public static UserTaskInfo resolve(JSONObject source){

            UserTaskInfo task = null;
            try {
                int taskId = source.getInt(KEY_TASK_ID);
                String taskTypeText = source.optString(KEY_TYPE_TEXT, "");
                String taskTypeTextColor = source.optString(KEY_TYPE_TEXT_COLOR, "");
                String taskTypeTextBgColor = source.optString(KEY_TYPE_TEXT_BG_COLOR, "");
                String taskImgUrl = source.optString(KEY_IMG_URL, "");
                int tvGameId = source.optInt(KEY_TVGAME_ID, 0);
                String taskPoints = source.optString(KEY_TASK_POINTS, "0");
                String taskDesc = source.optString(KEY_DESCRIPTION, "");
                int taskProgress = source.optInt(KEY_TASK_PROGRESS, 0);
                int taskTotalDays = source.optInt(KEY_TOTAL_DAYS, 0);
                int taskStatus = source.optInt(KEY_STATUS, 0);

                task = new UserTaskInfo();
                task.taskId = taskId;
                task.typeText = taskTypeText;
                task.typeTextColor = parserColor(taskTypeTextColor);
                task.typeTextBgColor = parserColor(taskTypeTextBgColor);
                task.imgUrl = taskImgUrl;
                task.tvGameId = tvGameId;
                // A game name is set only for a non-zero id that AppManager knows at parse time;
                // otherwise name stays null.
                if (tvGameId != 0){
                    final AppInfo appInfo = AppManager.getInstance().getApp(tvGameId);
                    if (appInfo !=null){
                        task.name=appInfo.getAppName();
                    }
                }
                task.description = taskDesc;
                task.points = taskPoints;
                task.progress = taskProgress;
                task.totalDays = taskTotalDays;
                task.status = taskStatus;
            }catch (Exception ex){
                TvLog.logErr("UserTaskInfo", "error: "+ex.getMessage(), false);
                task = null;
            }

            return task;
        }

        /**
         * Returns the "taskinfo" array of a full response, or null when the text is not a JSON
         * object or lacks that key.
         */
        public static JSONArray resolve(String rsp) {
            JSONArray jsonTaskArray=null;
            try {
                JSONObject jsonObj = new JSONObject(rsp);
                jsonTaskArray = jsonObj.getJSONArray(UserTaskInfo.KEY_TASKINFO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonTaskArray;
        }
    }
}
