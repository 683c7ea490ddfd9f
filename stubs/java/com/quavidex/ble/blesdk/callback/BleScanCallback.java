package com.quavidex.ble.blesdk.callback;

// Stands in for the maker's BLE library (not served): a scan result callback.

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {
    void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);
}
