/*
 * Wraps the SPP link library in a process-wide Observable that reports Bluetooth adapter on/off
 * changes and A2DP pairing results to observers. Every report becomes an ObserverEntity posted to
 * a Handler on the main looper, whose handleMessage calls setChanged and then notifyObservers, so
 * observers are always called on the main thread after the current message finishes. Adapter state
 * comes from a receiver registered in the constructor. Pairing state comes from a one-shot A2DP
 * profile proxy query and a connection-state receiver, both started by registerBtPairingListener.
 * init must run before getInstance, which otherwise returns null.
 */
package com.quavidex.cgenie.btspeaker.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.quavidex.cgenie.btspeaker.bean.DeviceBody;
import com.quavidex.cgenie.btspeaker.bean.ObserverEntity;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.spplib.BTSppLink;
import com.google.gson.Gson;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SppManager extends Observable {
    public enum Message {
        /**
         * Observers read the ordinal from ObserverEntity.type and the Handler's what, so
         * reordering these constants changes the numbers they see.
         */
        PAIRING_STATUS, BLUETOOTH_STATUS;//配对状态,蓝牙开关

        private static final Message[] values = Message.values();

        /**
         * Maps an ordinal back to its constant, returning null instead of throwing when it is out
         * of range: valueOf(1) gives BLUETOOTH_STATUS, valueOf(2) or valueOf(-1) give null.
         */
        public static Message valueOf(int ordinal) {
            if (ordinal < 0 || ordinal >= values.length) {
                return null;
            }
            return values[ordinal];
        }
    }

    private static volatile SppManager instance;
    private Context mCorAppContext;
    private BluetoothStatusBroadcast mBluetoothStatusBroadcast;
    private BTSppLink mBTSppLink;
    private final BluetoothAdapter mBtAdapter;
    private final Handler mHandler;
    private FoundDeviceReceiver mFondDevieReceiver;
    /**
     * Last adapter state seen, refreshed both by the state broadcast and by each addObserver call.
     */
    private int mBluetoothState;

    private final Gson mGson;

    private SppManager(Context context) {
        // The application context is kept so the receivers registered on it live as long as the
        // process, not one activity.
        mCorAppContext = context.getApplicationContext();
        if (mBTSppLink == null) {
            mBTSppLink = BTSppLink.getInstance();
        }
        mBtAdapter = mBTSppLink.getBluetoothAdapter();
        mBluetoothState = mBtAdapter.getState();
        mGson = new Gson();
        // Runs on the main looper whatever thread calls sendMessage; setChanged is needed, or
        // Observable.notifyObservers does nothing.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                setChanged();
                SppManager.this.notifyObservers(msg.obj);
            }
        };
        registerBtStateChange();
    }

    /**
     * Double-checked lazy creation; only the first context passed is used, and later calls are
     * no-ops.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            synchronized (SppManager.class) {
                if (instance == null) {
                    instance = new SppManager(context);
                }
            }

        }
    }

    public static SppManager getInstance() {
        return instance;
    }

    /**
     * Handlers are keyed by the class's hashCode, so delReceiveHandler must be given the same
     * Class object to remove the entry.
     */
    public void addReceiveHandler(Class clazz, Handler handler) {
        mBTSppLink.addReceiveHandler(clazz.hashCode(), handler);
    }

    public void delReceiveHandler(Class clazz) {
        mBTSppLink.delReceiveHandler(clazz.hashCode());
    }

    public BTSppLink getLightingLink() {
        return mBTSppLink;
    }


    public void connect(BluetoothDevice device) {
        mBTSppLink.connect(device, BTSppLink.Transport.BT_SPP);
    }

    public void disconnect() {
        mBTSppLink.disconnect();
    }


    /**
     * Right after registering, the current adapter state is posted; since notifyObservers reaches
     * every observer, existing observers also receive this BLUETOOTH_STATUS message.
     */
    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        notifiyBluetoothStatus();
    }

    private void notifiyBluetoothStatus() {
        if (mBtAdapter != null) {
            mBluetoothState = mBtAdapter.getState();
            sendMessage(Message.BLUETOOTH_STATUS, mBluetoothState);
        }
    }

    /**
     * 开启蓝牙
     */
    public void openBluetooth() {
        if (mBtAdapter != null) {
            mBtAdapter.enable();
        }
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        if (mBtAdapter != null) {
            mBtAdapter.disable();
        }
    }

    /**
     * 获取链接音响
     */
    public BluetoothDevice getBluetoothDevice() {
        return mBTSppLink.getBluetoothDevice();
    }


    /**
     * success is turned into the Constants status code; the same ordinal is used both as the
     * Handler's what and as entity.type.
     */
    private void sendMessage(Message type, Object obj, boolean success) {
        ObserverEntity entity = new ObserverEntity();
        entity.type = type.ordinal();
        entity.obj = obj;
        entity.status = success ? Constants.OBSERVER_STATUS_SUCCEED : Constants.OBSERVER_STATUS_FAILED;
        mHandler.obtainMessage(type.ordinal(), entity).sendToTarget();
    }

    /**
     * Public reports are always marked as succeeded; failure is carried inside obj, such as the
     * DeviceBody pairing code.
     */
    public void sendMessage(Message type, Object obj) {
        sendMessage(type, obj, true);
    }

    private void registerBtStateChange() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBluetoothStatusBroadcast = new BluetoothStatusBroadcast();
        mCorAppContext.registerReceiver(mBluetoothStatusBroadcast, filter);
    }

    private void unRegisterBtStateChange() {
        if (mBluetoothStatusBroadcast != null) {
            mCorAppContext.unregisterReceiver(mBluetoothStatusBroadcast);
        }
    }

    /**
     * 注册蓝牙连接状态监听
     */
    public void registerBtPairingListener() {
        registerProfileConnectionState();
        registerBtConnectionStatus();
    }

    /**
     * 注销蓝牙连接状态监听
     */
    public void unRegisterBtPairingListener() {
        unRegisterBtConnectionStatus();
    }

    private void registerBtConnectionStatus() {
        if (mFondDevieReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            mFondDevieReceiver = new FoundDeviceReceiver();
            mCorAppContext.registerReceiver(mFondDevieReceiver, filter);
        }
    }

    private void unRegisterBtConnectionStatus() {
        if (mFondDevieReceiver != null) {
            mCorAppContext.unregisterReceiver(mFondDevieReceiver);
            // Clearing the field lets a later registerBtPairingListener register a fresh receiver.
            mFondDevieReceiver = null;
        }
    }

    private void registerProfileConnectionState() {
        mBtAdapter.getProfileProxy(mCorAppContext, new ProxyListener(), BluetoothProfile.A2DP);
    }

    public void sendCommand(byte[] data, byte opt) {
        mBTSppLink.sendCommandData(data, opt);
    }

    public void sendCommand(byte[] data) {
        // 0x01 is the default opt byte passed to the link for the one-argument form.
        mBTSppLink.sendCommandData(data, (byte) 0x01);
    }

    /**
     * Same default opt byte, but the link's boolean result is returned to the caller.
     */
    public boolean sendCommand(byte[] data, int timeout) {
        return mBTSppLink.sendCommandData(data, (byte) 0x01, timeout);
    }

    public boolean isConnected() {
        return mBTSppLink.isConnected();
    }

    private class BluetoothStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra is forwarded as BluetoothAdapter.ERROR rather than being
                // filtered out.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                mBluetoothState = state;
                sendMessage(Message.BLUETOOTH_STATUS, state);
            }
        }
    }

    private class ProxyListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
            if (bluetoothProfile != null) {
                // Reports at most one device: the first connected device that is also bonded,
                // after which the loop breaks.
                List<BluetoothDevice> bluetoothDevices = bluetoothProfile.getConnectedDevices();
                if (bluetoothDevices != null) {
                    for (int j = 0; j < bluetoothDevices.size(); j++) {
                        BluetoothDevice btDevice = bluetoothDevices.get(j);
                        if (BluetoothDevice.BOND_BONDED == btDevice.getBondState()) {
                            DeviceBody deviceBody = new DeviceBody(btDevice, Constants.PAIRING_SUCCEED);
                            sendMessage(Message.PAIRING_STATUS, deviceBody);
                            break;
                        }
                    }
                }
                // The proxy is closed whether or not a bonded device was found, so the query runs
                // once for each registerBtPairingListener call.
                mBtAdapter.closeProfileProxy(profile, bluetoothProfile);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

        }
    }

    private class FoundDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The default -1 matches neither branch, so it is ignored like the connecting and
                // disconnecting states.
                int intExtra = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (BluetoothProfile.STATE_CONNECTED == intExtra) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    DeviceBody deviceBody = new DeviceBody(btDevice, Constants.PAIRING_SUCCEED);
                    sendMessage(Message.PAIRING_STATUS, deviceBody);
                } else if (intExtra == BluetoothProfile.STATE_DISCONNECTED) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    DeviceBody deviceBody;
                    // A disconnect without a device extra is still reported as PAIRING_FAILED,
                    // using the device-less DeviceBody.
                    if (btDevice == null) {
                        Log.e("FoundDeviceReceiver","device is null");
                        deviceBody = new DeviceBody(Constants.PAIRING_FAILED);
                    } else {
                        deviceBody = new DeviceBody(btDevice, Constants.PAIRING_FAILED);
                    }
                    sendMessage(Message.PAIRING_STATUS, deviceBody);
                }
            }
        }
    }


}
