/*
 * Immutable value holding a device id, an app name and a latitude/longitude pair. Every field is
 * final and set once by the constructor.
 */
package com.quavidex.cgenie.bean;

/**
 * What devicemap/updatedevice is told: the device id, the app and the location.
 */
public class UpdateDevice {

    private final String deviceId;
    private final String appName;
    /**
     * The coordinates are stored as given, and nothing here checks their range.
     */
    private final double lat;
    private final double lng;

    public UpdateDevice(String deviceId, String appName, double lat, double lng) {
        this.deviceId = deviceId;
        this.appName = appName;
        this.lat = lat;
        this.lng = lng;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppName() {
        return appName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
