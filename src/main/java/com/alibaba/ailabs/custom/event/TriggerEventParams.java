/*
 * Describes a trigger for the trigger namespace's triggerEvent, with its type and id as the
 * payload and no attachments.
 */
package com.alibaba.ailabs.custom.event;

import com.alibaba.ailabs.custom.BaseEventParams;

import java.util.HashMap;
import java.util.Map;

public class TriggerEventParams implements BaseEventParams {
    /**
     * These fields are package-private, so code in the same package can set them without the
     * setters.
     */
    String triggerType;
    String triggerId;

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    @Override
    public Map<String, Object> getPayload() {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("triggerType", triggerType);
        stringObjectMap.put("triggerId", triggerId);

        return stringObjectMap;
    }

    @Override
    public int getAttachmentCount() {
        return 0;
    }

    @Override
    public String getEventName() {
        return "triggerEvent";
    }

    @Override
    public String getEventNs() {
        return "trigger";
    }
}
