/*
 * Process-wide singleton in front of BleService for connecting, scanning and sending. Each call
 * logs and returns early until BleService registers itself through setBleService. Connect-state 2
 * and 4 from the service become CONNECTED and DISCONNECTED messages on the one handler last passed
 * to addReceiveHandler. Scanning retries itself through scanHandler: a scan that starts but yields
 * no result within 5 s, or a start that fails, is restarted, and a failed stop is retried, each up
 * to three times. Any scan result resets both counters.
 */
package com.quavidex.cgenie.btspeaker.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.ble.blesdk.callback.BleScanCallback;
import com.quavidex.ble.blesdk.callback.ConnectStateCallback;
import com.quavidex.cgenie.btspeaker.BtLog;
import com.quavidex.cgenie.btspeaker.DeviceConnectManager;
import com.quavidex.cgenie.btspeaker.ScanCallback;
import com.quavidex.spplib.BTSppLink;

public class BleManager {
    private static BleManager mIntance;
    private BleService bleService;
    private static final String TAG = BleManager.class.getSimpleName();
    private ScanCallback bleScanCallback;
    private static final int MSG_WHAT_START_SCAN_TIMEOUT = 100;
    private static final int MSG_WHAT_RESTART_SCAN = 101;
    private static final int MSG_WHAT_RESTOP_SCAN = 102;
    private static final int RESTART_SCAN_MAX = 3;
    private static final int RESTOP_SCAN_MAX = 3;
    private int reStartScanCount = 0;
    private int reStopScanCount = 0;
    private Handler handler;

    public static BleManager getInstance() {
        if (mIntance == null) {
            mIntance = new BleManager();
        }
        return mIntance;
    }

    public BleService getBleService() {
        return bleService;
    }

    /**
     * Called from BleService.onCreate; the service is also passed on to DeviceConnectManager when
     * that singleton returns non-null.
     */
    public void setBleService(BleService bleService) {
        this.bleService = bleService;
        if(DeviceConnectManager.getInstance()!=null){
            DeviceConnectManager.getInstance().setBleService(bleService);
        }
    }

    public void connect(String address) {
        if (bleService == null) {
            Log.e(TAG, "connect bleService null");
            return;
        }
        bleService.autoConnect(address, new ConnectStateCallback() {
            @Override
            public void onConnectStateCallback(String address, int state) {

                // 2: connected, 4: disconnected
                if (state == 2) {
                    BtLog.LogE(TAG, "ble connected");
                    handlerSendConnectedState(true,address);
                } else if (state == 4) {
                    BtLog.LogE(TAG, "ble disconnected");
                    handlerSendConnectedState(false,address);
                }
            }
        });
    }

    public void disConnect(String address) {
        if (bleService != null) {
            bleService.disconnect(address);
        } else {
            Log.e(TAG, "disConnect bleService == null");
        }
    }

    /**
     * State 2 is the same value the connect callback treats as connected.
     */
    public boolean isConnected(String address) {
        if (bleService == null) {
            Log.e(TAG, "isConnected bleService null");
            return false;
        }
        return (bleService.getDeviceConnectState(address) == 2);
    }

    public void startScan(ScanCallback bleScanCallback) {
        if (bleService != null) {
            this.bleScanCallback = bleScanCallback;
            // A pending stop retry is cancelled so that it cannot stop the scan being started
            // here.
            scanHandler.removeMessages(MSG_WHAT_RESTOP_SCAN);
            int scanState = bleService.startScan(new BleScanCallback() {
                @Override
                public void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    scanHandler.removeMessages(MSG_WHAT_RESTART_SCAN);
                    scanHandler.removeMessages(MSG_WHAT_START_SCAN_TIMEOUT);
                    reStartScanCount = 0;
                    reStopScanCount = 0;
                    BtLog.LogI("ble", "scan :" + device.getName() + " " + device.getAddress());
                    if (BleManager.this.bleScanCallback != null) {
                        BleManager.this.bleScanCallback.onScanCallback(device);
                    } else {
                        Log.e(TAG, "!!! bleScanCallback == null");
                    }
                }
            });

            // Result 0 arms a 5 s timeout that the first scan result cancels; any other result
            // except 4 schedules a restart after 1 s, and 4 schedules nothing.
            if (scanState == 0) {
                scanHandler.sendEmptyMessageDelayed(MSG_WHAT_START_SCAN_TIMEOUT, 5000);
            } else if (scanState != 4) {
                scanHandler.sendEmptyMessageDelayed(MSG_WHAT_RESTART_SCAN, 1000);
            }
            BtLog.LogI(TAG, "scanState:" + scanState);

        } else {
            Log.e(TAG, "startScan bleService == null");
        }
    }

    public void stopScan() {
        if (bleService == null) {
            Log.e(TAG, "stopScan bleService null");
            return;
        }
        // Cleared first so results arriving after the stop are logged and not delivered. A pending
        // timeout or restart is cancelled so the stopped scan is not started again.
        bleScanCallback = null;
        scanHandler.removeMessages(MSG_WHAT_START_SCAN_TIMEOUT);
        scanHandler.removeMessages(MSG_WHAT_RESTART_SCAN);
        int stopState = bleService.stopScan(null);
        BtLog.LogI(TAG, "stopScan:" + stopState);
        // A nonzero stop result is retried after 1 s through MSG_WHAT_RESTOP_SCAN.
        if (stopState != 0) {
            scanHandler.sendEmptyMessageDelayed(MSG_WHAT_RESTOP_SCAN, 1000);
        }
    }

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one; every retry runs on it.
     */
    Handler scanHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_START_SCAN_TIMEOUT:
                    // Timeouts and failed starts share one counter, so with restarts at counts 0,
                    // 1 and 2, at most three restarts happen between scan results.
                    if (reStartScanCount < RESTART_SCAN_MAX) {
                        restartScan();
                        reStartScanCount++;
                    } else {
                        Log.e(TAG, "!!! timeout restartScanCount MAX");
                    }
                    break;
                case MSG_WHAT_RESTART_SCAN:
                    if (reStartScanCount < RESTART_SCAN_MAX) {
                        restartScan();
                        reStartScanCount++;
                    } else {
                        Log.e(TAG, "!!! restartScanCount MAX");
                    }
                    break;
                case MSG_WHAT_RESTOP_SCAN:
                    if (reStopScanCount < RESTOP_SCAN_MAX) {
                        stopScan();
                        reStopScanCount++;
                    } else {
                        Log.e(TAG, "!!! timeout restopScanCount MAX");
                    }
                    break;
            }
        }
    };

    /**
     * Stops the current scan, then re-enters startScan with the stored callback, which arms a
     * fresh timeout or retry from the new result.
     */
    private void restartScan() {
        if (bleService == null) {
            Log.e(TAG, "restartScan bleService null");
            return;
        }
        int state = bleService.stopScan(null);
        BtLog.LogI(TAG, "restartScan stop:" + state);
        startScan(bleScanCallback);
    }

    public boolean sendData(String address, byte[] data) {
        if (bleService == null) {
            Log.e(TAG, "sendData bleService null");
            return false;
        }
        return bleService.mProtocol.writeData(address, data);
    }

    /**
     * Only the latest handler added here receives connect and disconnect messages, while the
     * protocol posts packets to every handler added; delReceiveHandler leaves this field set.
     */
    public void addReceiveHandler(Handler handler) {
        if (bleService == null) {
            Log.e(TAG, "addReceiveHandler bleService null");
            return;
        }
        this.handler = handler;
        bleService.mProtocol.addReceiveHandler(handler);
    }

    public void delReceiveHandler(Handler handler) {
        if (bleService == null) {
            Log.e(TAG, "delReceiveHandler bleService null");
            return;
        }
        bleService.mProtocol.delReceiveHandler(handler);
    }

    private void handlerSendConnectedState(boolean isConnected,String address) {
        if (handler == null) {
            Log.e(TAG, "handlerSendConnectedState handler null");
            return;
        }
        if (isConnected) {
            // The message what is the BTSppLink.Message ordinal, and obj is the device address.
            handler.obtainMessage(BTSppLink.Message.CONNECTED.ordinal(),address).sendToTarget();
        } else {
            handler.obtainMessage(BTSppLink.Message.DISCONNECTED.ordinal(),address).sendToTarget();
        }
    }
}
