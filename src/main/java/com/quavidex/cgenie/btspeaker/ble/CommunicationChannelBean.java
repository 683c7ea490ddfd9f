/*
 * Mutable wrapper around one GATT characteristic, stored per address by CommunciationImp as the
 * write target and read back by ProtocolBtAudio when sending.
 */
package com.quavidex.cgenie.btspeaker.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class CommunicationChannelBean {
    BluetoothGattCharacteristic mCharacteristic;

    public CommunicationChannelBean(BluetoothGattCharacteristic characteristic) {
        this.mCharacteristic = characteristic;
    }

    public BluetoothGattCharacteristic getmCharacteristic() {
        return mCharacteristic;
    }

    public void setmCharacteristic(BluetoothGattCharacteristic mCharacteristic) {
        this.mCharacteristic = mCharacteristic;
    }
}
