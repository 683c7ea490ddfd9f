/*
 * Holds one memo or reminder result: its id, topic, remind time as a string, an overdue flag and
 * meeting text. actionStatus defaults to COMMON_STATUS, with CREATE_STATUS as the only other value
 * defined here, but the field is a plain string and nothing restricts it to these two.
 */
package com.yunos.tv.alitvasr.model.fullsearch;

public class MemoItem extends BaseResultItem{
    public static final String CREATE_STATUS = "create";
    public static final String COMMON_STATUS = "common";

    public long memoId;
    public String topic;
    public String remindTime;
    public boolean isOverdue = false;
    public String actionStatus = COMMON_STATUS;
    public String meetings;

    @Override
    public String toString() {
        return "RemindItem{" +
                "memoId=" + memoId +
                ", topic='" + topic + '\'' +
                ", remindTime='" + remindTime + '\'' +
                ", isOverdue=" + isOverdue +
                ", actionStatus='" + actionStatus + '\'' +
                ", meetings=" + meetings +
                '}';
    }
}
