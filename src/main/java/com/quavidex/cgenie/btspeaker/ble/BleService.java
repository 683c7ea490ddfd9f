/*
 * Android service built on the library's BlePublicApi base. On creation it turns on auto-reconnect
 * and connection-status broadcasts, builds the channel table and the protocol object, and
 * registers itself with the BleManager singleton, which reaches the device through it. The
 * overridden base hooks forward directly to those two objects. Channel setup and checks go to
 * CommunciationImp, while incoming notifications and write results go to ProtocolBtAudio. onBind
 * returns null, so the service is only started, never bound.
 */
package com.quavidex.cgenie.btspeaker.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.ble.bleapi.BlePublicApi;
import com.quavidex.ble.bleapi.Communciation;
import com.quavidex.ble.blesdk.callback.BleScanCallback;

import java.util.UUID;

public class BleService extends BlePublicApi {
    private static final String TAG = BleService.class.getSimpleName();
    public final static String BLEAPI_BTLIGHT_VERSION = "V1.0.0";
    Communciation<CommunicationChannelBean> mCommunciation;
    public ProtocolBtAudio mProtocol;
    private static final boolean NEED_AUTO_RECONNECT = true;
    private static final boolean NEED_CONNECT_STATUS_BROADCAST = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        super.setNeedAutoReConnect(NEED_AUTO_RECONNECT);
        super.setNeedConnectStatusBroadcast(NEED_CONNECT_STATUS_BROADCAST);
        Log.e(TAG, "oncreat");

        this.mCommunciation = new CommunciationImp(this);
        mProtocol = new ProtocolBtAudio(this);
        // Registered last, so BleManager only ever holds a service whose channel table and
        // protocol are already built.
        BleManager.getInstance().setBleService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void commucateInit(String address) {
        this.mCommunciation.commucateInit(address);
    }

    @Override
    public void commucateInitAall() {
        this.mCommunciation.commucateInitAall();
    }

    @Override
    public boolean getCommunication(String address) {
        return this.mCommunciation.getCommunication(address);
    }

    @Override
    public boolean isCommunicte(String address) {
        return this.mCommunciation.isCommunicte(address);
    }

    @Override
    public void sendCmdAfterConnected(String address) {
        mProtocol.sendCmdAfterConnected(address);
    }

    @Override
    public void prasedata(String address, BluetoothGattCharacteristic data) {
        // Only the characteristic's current value bytes reach the protocol parser.
        mProtocol.prasedata(address, data.getValue());
    }

    @Override
    public void reliableWriteDataCallback(String address, byte[] data, int status) {
        mProtocol.reliableWriteDataCallback(address, data, status);
    }

    @Override
    public void writeDataCallback(String address, byte[] data) {
        mProtocol.writeDataCallback(address, data);
    }

    /**
     * Limits the base-class scan to devices advertising AUDIO_SERVICE; BleManager.startScan calls
     * the base startScan instead.
     */
    public int startScanFilterByService(BleScanCallback scanCallback) {
        UUID[] serviceUuids = new UUID[]{ProtocolBtAudio.AUDIO_SERVICE};
        return super.startScanFilterByService(scanCallback, serviceUuids);
    }
}
