// Stand-in for the chip maker's OTA helper EventBusReportItem (not served): an EventBus event.
package com.beken.brtest.brtest;

public class EventBusReportItem {
    private final int eventIndex;
    private byte[] array;
    private long eventCount;

    public EventBusReportItem(int eventIndex) {
        this.eventIndex = eventIndex;
    }

    public EventBusReportItem(int eventIndex, byte[] array) {
        this.eventIndex = eventIndex;
        this.array = array;
    }

    public EventBusReportItem(int eventIndex, long eventCount) {
        this.eventIndex = eventIndex;
        this.eventCount = eventCount;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public byte[] getArray() {
        return array;
    }

    public long getEventCount() {
        return eventCount;
    }
}
