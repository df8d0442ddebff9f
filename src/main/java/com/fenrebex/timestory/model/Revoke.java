/*
 * Holds the three strings kept for one pushed message so that a later recall can find the push
 * task to cancel. Each field starts null and is filled one by one through its setter.
 */
package com.fenrebex.timestory.model;

/**
 * 已推送消息的记录：撤回时据此取消友盟推送任务
 */
public class Revoke {
    private String timestamp;   // 推送时的时间戳
    private String taskId;      // 友盟任务 id
    private String msgId;       // 消息 rand

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
