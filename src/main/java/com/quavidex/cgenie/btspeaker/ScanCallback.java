/*
 * Receives each device a scan reports; connectBle's implementation connects to the first name
 * match.
 */
package com.quavidex.cgenie.btspeaker;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {

    void onScanCallback(BluetoothDevice device);

}
