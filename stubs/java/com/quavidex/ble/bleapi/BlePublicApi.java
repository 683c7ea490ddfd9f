package com.quavidex.ble.bleapi;

// Stands in for the maker's BLE library (not served; nothing starts its service here): BLE is not
// available, every call answers so (a failure code, false or null).

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;

import com.quavidex.ble.blesdk.callback.BleScanCallback;
import com.quavidex.ble.blesdk.callback.ConnectStateCallback;

import java.util.List;
import java.util.UUID;

public abstract class BlePublicApi extends Service {
    private static final int NOT_AVAILABLE = -1;

    public abstract void commucateInit(String address);

    public abstract void commucateInitAall();

    public abstract boolean getCommunication(String address);

    public abstract boolean isCommunicte(String address);

    public abstract void sendCmdAfterConnected(String address);

    public abstract void prasedata(String address, BluetoothGattCharacteristic data);

    public abstract void reliableWriteDataCallback(String address, byte[] data, int status);

    public abstract void writeDataCallback(String address, byte[] data);

    public void setNeedAutoReConnect(boolean need) {
    }

    public void setNeedConnectStatusBroadcast(boolean need) {
    }

    public int startScan(BleScanCallback callback) {
        return NOT_AVAILABLE;
    }

    public int startScanFilterByService(BleScanCallback callback, UUID[] serviceUuids) {
        return NOT_AVAILABLE;
    }

    public int stopScan(BleScanCallback callback) {
        return NOT_AVAILABLE;
    }

    public void autoConnect(String address, ConnectStateCallback callback) {
    }

    public void disconnect(String address) {
    }

    public int getDeviceConnectState(String address) {
        return NOT_AVAILABLE;
    }

    public int getConnectState(String address) {
        return NOT_AVAILABLE;
    }

    public int getBleAdapterState() {
        return NOT_AVAILABLE;
    }

    public BluetoothGattCharacteristic getWriteCharateristic(String address, UUID service, UUID characteristic) {
        return null;
    }

    public boolean setCharateristicNotification(String address, UUID service, UUID characteristic) {
        return false;
    }

    public boolean writeData(String address, BluetoothGattCharacteristic characteristic, List<byte[]> datas) {
        return false;
    }
}
