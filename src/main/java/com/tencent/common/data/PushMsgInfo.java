package com.tencent.common.data;

import com.tencent.common.anndatabase.Column;
import com.tencent.common.anndatabase.InTable;

import java.io.Serializable;

/**
 * 推送消息：由 gson 从消息页数据解析（字段名即 JSON 键），存入数据库，也作为 intent extra 传递。
 */
@InTable(version = 1)
public class PushMsgInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(primaryKey = true)
    private String guid;// 消息id
    @Column
    private String title;
    @Column
    private String message;
    @Column
    private int msgType;// 1：游戏动态消息；2：公告消息
    @Column
    private int dataType;// 1：图片卡片；2：文字消息
    @Column
    private String imgUrl;
    @Column
    private long currentTime;// 消息时间，毫秒
    @Column
    private String action;// 点击后启动的 intent action
    @Column
    private String params;// intent extras，JSON 对象字符串
    @Column
    private int status;// -1：删除
    @Column
    private int isCheck;// 1：已查看
    @Column
    private boolean cancel;// 浮窗是否被取消过
    @Column
    private int cancelNum;// 浮窗被取消的次数

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getDataType() {
        return dataType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getAction() {
        return action;
    }

    public String getParams() {
        return params;
    }

    public int getStatus() {
        return status;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public int getCancelNum() {
        return cancelNum;
    }

    public void setCancelNum(int cancelNum) {
        this.cancelNum = cancelNum;
    }
}
