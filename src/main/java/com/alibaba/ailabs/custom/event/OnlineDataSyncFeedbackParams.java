/*
 * Holds the result of an online data sync for the feedback namespace's onlineDataSyncFeedback
 * event. Three strings set through setters become payload entries, and the event carries no
 * attachments.
 */
package com.alibaba.ailabs.custom.event;

import com.alibaba.ailabs.custom.BaseEventParams;

import java.util.HashMap;
import java.util.Map;

public class OnlineDataSyncFeedbackParams implements BaseEventParams {
    private String dataType;
    private String dataSyncType;
    private String dataSyncResult;

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataSyncType(String dataSyncType) {
        this.dataSyncType = dataSyncType;
    }

    public void setDataSyncResult(String dataSyncResult) {
        this.dataSyncResult = dataSyncResult;
    }

    @Override
    public Map<String, Object> getPayload() {
        // A new map is built on each call. Any field never set is included with a null value,
        // since HashMap accepts nulls.
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("dataType", dataType);
        stringObjectMap.put("dataSyncType", dataSyncType);
        stringObjectMap.put("dataSyncResult", dataSyncResult);

        return stringObjectMap;
    }

    @Override
    public int getAttachmentCount() {
        return 0;
    }

    @Override
    public String getEventName() {
        return "onlineDataSyncFeedback";
    }

    @Override
    public String getEventNs() {
        return "feedback";
    }
}
