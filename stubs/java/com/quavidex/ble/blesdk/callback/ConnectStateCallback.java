package com.quavidex.ble.blesdk.callback;

// Stands in for the maker's BLE library (not served): a connect-state callback.

public interface ConnectStateCallback {
    void onConnectStateCallback(String address, int state);
}
