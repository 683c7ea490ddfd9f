/*
 * Keeps a per-address table of the characteristic used for writing, which ProtocolBtAudio reads
 * before each send. getCommunication fills an entry only when the write characteristic is found
 * and notifications on the notify characteristic are enabled. The two init calls clear one entry
 * or the whole table. isCommunicte reports true only when the adapter and connection states match
 * and a stored channel holds a characteristic. Every method that touches the map synchronizes on
 * this instance.
 */
package com.quavidex.cgenie.btspeaker.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.quavidex.ble.bleapi.Communciation;

import java.util.HashMap;
import java.util.Map;

public class CommunciationImp implements Communciation<CommunicationChannelBean> {
    private static final String TAG = CommunciationImp.class.getSimpleName();
    private Map<String, CommunicationChannelBean> communicationChannelMap = new HashMap<>();
    BleService mBleApiBtLight;

    public CommunciationImp(BleService mBleApiBtLight) {
        this.mBleApiBtLight = mBleApiBtLight;
    }

    private synchronized void addCommunicationChannel(String addr, CommunicationChannelBean channel) {
        if (addr == null || channel == null) {
            Log.e(TAG, "addCommunicationChannel addr == null || channel == null");
            return;
        }

        this.communicationChannelMap.put(addr, channel);
    }

    /**
     * A null address is only logged; addCommunicationChannel never stores a null key, so removing
     * it changes nothing.
     */
    private synchronized void removeCommunicationChannel(String addr) {
        if (addr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }

        this.communicationChannelMap.remove(addr);
    }

    public synchronized CommunicationChannelBean getCommunicationChannel(String addr) {
        if (addr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }

        return this.communicationChannelMap.get(addr);
    }

    private synchronized void removeAllCommunicationChannel() {
        this.communicationChannelMap.clear();
    }

    public void commucateInitAall() {
        this.removeAllCommunicationChannel();
    }

    public void commucateInit(String addr) {
        this.removeCommunicationChannel(addr);
    }

    public boolean getCommunication(String addr) {
        BluetoothGattCharacteristic write = this.mBleApiBtLight.getWriteCharateristic(addr, ProtocolBtAudio.AUDIO_SERVICE, ProtocolBtAudio.CHARATERISTIC_WRITE_READ);//控制写
        boolean notification = this.mBleApiBtLight.setCharateristicNotification(addr, ProtocolBtAudio.AUDIO_SERVICE, ProtocolBtAudio.CHARATERISTIC_NOTIFY);//控制读notify
        Log.e(TAG,"notification: "+notification);
        // Notifications are enabled even when no write characteristic is found, but the channel is
        // stored only if both steps succeed, so the result is true exactly when a channel was
        // added.
        if (write != null && notification) {
            this.addCommunicationChannel(addr, new CommunicationChannelBean(write));
            return notification;
        } else {

            return false;
        }
    }

    public boolean isCommunicte(String address) {
        // The values 0 and 8 come from the base library; if either state differs, the stored
        // channel is not consulted.
        if (this.mBleApiBtLight.getBleAdapterState() == 0 && this.mBleApiBtLight.getConnectState(address) == 8) {
            CommunicationChannelBean channel = this.getCommunicationChannel(address);
            if (channel != null && channel.mCharacteristic != null) {
                return true;
            }

            return false;
        }

        return false;
    }

}
