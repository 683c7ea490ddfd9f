/*
 * Defines an event as a namespace, name, attachment count and payload map.
 */
package com.alibaba.ailabs.custom;

import java.util.Map;

public interface BaseEventParams {
    public String getEventNs();
    public String getEventName();
    public int getAttachmentCount();
    public Map<String, Object> getPayload();
}
