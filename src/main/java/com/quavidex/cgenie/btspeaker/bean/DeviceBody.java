package com.quavidex.cgenie.btspeaker.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A pairing event: the speaker (may be null) and its status, 0 connected, 1 disconnected.
 */
public class DeviceBody {
    private BluetoothDevice device;
    private int status;

    public DeviceBody(BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    public DeviceBody(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
