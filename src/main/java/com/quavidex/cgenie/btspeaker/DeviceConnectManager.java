/*
 * Singleton that owns the classic Bluetooth SPP link through SppManager and turns its events into
 * app callbacks. Construction runs initSpp, which registers an Observer for pairing status and a
 * Handler for link messages. A successful pairing connects SPP to the paired device and saves it
 * as JSON in shared preferences. The Handler then hands data packets to DeviceInteractionManager
 * and CONNECTED or DISCONNECTED to every registered ConnectStateListener. Outgoing packets from
 * DeviceInteractionManager come back through sendData.
 */
package com.quavidex.cgenie.btspeaker;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.cgenie.CGenieApplication;
import com.quavidex.cgenie.btspeaker.bean.DeviceBody;
import com.quavidex.cgenie.btspeaker.bean.ObserverEntity;
import com.quavidex.cgenie.btspeaker.ble.BleManager;
import com.quavidex.cgenie.btspeaker.ble.BleService;
import com.quavidex.cgenie.btspeaker.bt.SppManager;
import com.quavidex.cgenie.utils.Constants;
import com.quavidex.cgenie.utils.SharePreferecnceUtils;
import com.quavidex.spplib.BTSppLink;
import com.quavidex.spplib.BTSppPacket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DeviceConnectManager {

    public static final String TAG = "DeviceConnectManager";

    /**
     * Volatile so the double-checked locking in init and getInstance never hands out a partly
     * constructed instance.
     */
    private volatile static DeviceConnectManager instance;


    Context context;

    private SppManager sppManager;
    private BleManager bleManager;

    private BluetoothDevice btDevice;//蓝牙
    private BluetoothDevice bleDevice;//ble

    private ScanCallback scanCallback;
    /**
     * Guarded by its own monitor in addConnectStateListener and in the two notify loops.
     */
    List<ConnectStateListener> connectStateListenerList = new ArrayList<>();
    public static final boolean USE_BLE = false;

    /**
     * Receives each SppManager notification; entity.type is mapped through
     * SppManager.Message.valueOf, and only PAIRING_STATUS leads to any action here.
     */
    Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            final ObserverEntity entity = (ObserverEntity) data;
            SppManager.Message type = SppManager.Message.valueOf(entity.type);
            if (type == SppManager.Message.PAIRING_STATUS) {
                DeviceBody deviceBody = (DeviceBody) entity.obj;
                onBluetoothPairingStatus(deviceBody);
            } else if (type == SppManager.Message.BLUETOOTH_STATUS) {
                int connectedState = (int) entity.obj;
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * every packet and link event below runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries a BTSppLink.Message code; PACKET hands the BTSppPacket in msg.obj
            // to DeviceInteractionManager, which parses it on this same thread.
            BTSppLink.Message type = BTSppLink.Message.valueOf(msg.what);
            switch (type) {
                case PACKET: {
                    DeviceInteractionManager.getInstance().handlePacket(msg);
                    break;
                }
                case CONNECTED: {
                    Log.e(TAG, "connected");
                    String mac = (String) msg.obj;
                    onConnected(mac);
                    break;
                }
                case DISCONNECTED: {
                    Log.e(TAG, "disconnected");
                    String mac = (String) msg.obj;
                    onDisConnected(mac);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private DeviceConnectManager(Context context) {
        this.context = context;

        initSpp();
    }

    /**
     * The first context passed wins; once an instance exists, later calls do nothing, and
     * getInstance without init falls back to the application object.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DeviceConnectManager.class) {
                if (instance == null) {
                    instance = new DeviceConnectManager(context);
                }
            }
        }
    }

    /**
     * Undoes the pairing listener from systemConnectDevice and the observer and handler from
     * initSpp, but the instance stays set, so getInstance keeps returning this detached manager.
     */
    public void unInit() {
        sppManager.unRegisterBtPairingListener();
        sppManager.deleteObserver(DeviceConnectManager.getInstance().observer);
        sppManager.delReceiveHandler(getClass());
    }

    public static DeviceConnectManager getInstance() {
        if (instance == null) {
            synchronized (DeviceConnectManager.class) {
                if (instance == null) {
                    instance = new DeviceConnectManager(CGenieApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public void startScan(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void stopScan() {
        scanCallback = null;
    }

    public void disconect() {
        sppManager.disconnect();
    }

    public void connect(BluetoothDevice device) {
    }

    public void disconect(BluetoothDevice device) {
    }

    /**
     * Starts SppManager's pairing listener, which unInit later unregisters.
     */
    public void systemConnectDevice() {
        sppManager.registerBtPairingListener();
    }

    public boolean isConnected() {
        return sppManager.isConnected();
    }

    /**
     * Precondition: bleManager must already be set by initBle; this only registers the shared
     * handler with it.
     */
    public void setBleService(BleService bleService) {

        bleManager.addReceiveHandler(handler);
    }

    /**
     * Passes the packet's raw bytes and command id to SppManager and returns true without checking
     * whether the send succeeded.
     */
    public boolean sendData(BTSppPacket packet) {
        sppManager.sendCommand(packet.getSourceDatas(), packet.getmCommandId());
        return true;
    }

    /**
     * PAIRING_SUCCEED records the device, connects SPP to it and saves it; PAIRING_FAILED clears
     * btDevice and drops the link; any other status is ignored.
     */
    private void onBluetoothPairingStatus(DeviceBody deviceBody) {
        int status = deviceBody.getStatus();
        //查询设备是否已绑定
        if (status == Constants.PAIRING_SUCCEED) {
            btDevice = deviceBody.getDevice();
            BtLog.LogE(TAG, "paired connected device: " + btDevice.getName() + " mac:" + btDevice.getAddress());
            //配对成功，连接设备
            sppManager.connect(btDevice);
            // Saved after the connect call, as Gson JSON, so the last paired device is kept in
            // shared preferences.
            SharePreferecnceUtils.setLastDevice(new Gson().toJson(btDevice));
        } else if (Constants.PAIRING_FAILED == status) {
            BluetoothDevice device = deviceBody.getDevice();
            // The failed device may be null, which affects only the log line.
            if (null != device) {
                BtLog.LogE(TAG, "paired fail device: " + device.getName() + " mac:" + device.getAddress());
            }
            btDevice = null;
            sppManager.disconnect();
        }
    }

    /**
     * Scans for BLE devices and connects to the first one whose name equals the given classic
     * device's name, stopping the scan before connecting.
     */
    private void connectBle(BluetoothDevice audio) {
        if (null == audio) {
            Log.e(TAG, "bluetooth audio == null");
            return;
        }
        bleManager.startScan(new ScanCallback() {
            @Override
            public void onScanCallback(BluetoothDevice device) {
                if (audio.getName().equals(device.getName())) {
                    bleStopScan();
                    bleDevice = device;
                    bleManager.connect(device.getAddress());
                }
            }
        });
    }

    private void disConnectBle() {
        if (null != bleDevice) {
            bleManager.disConnect(bleDevice.getAddress());
        } else {
            Log.e(TAG, "disConnectBle bleDevice == null");
        }
    }

    private void bleStopScan() {
        bleManager.stopScan();
    }

    /**
     * If BleService is not running yet it is started and the handler is left for setBleService to
     * register; otherwise the handler is registered at once.
     */
    private void initBle() {
        bleManager = BleManager.getInstance();
        if (bleManager.getBleService() == null) {
            Intent intent = new Intent(context, BleService.class);
            context.startService(intent);
        } else {
            bleManager.addReceiveHandler(handler);
        }
    }

    /**
     * SppManager.init must run before getInstance. The handler is keyed by this class, which is
     * the same key unInit passes to delReceiveHandler.
     */
    private void initSpp() {
        SppManager.init(context);
        sppManager = SppManager.getInstance();
        sppManager.addObserver(observer);

        sppManager.addReceiveHandler(getClass(), handler);
    }


    /**
     * The MAC is not passed on. Listeners run while the list's monitor is held, so a callback must
     * not add or remove listeners, which would change the list during iteration.
     */
    private void onConnected(String deviceAddress) {
        synchronized (connectStateListenerList) {
            for (ConnectStateListener
                    connectStateListener : connectStateListenerList) {
                connectStateListener.onConnected();
            }
        }
    }

    private void onDisConnected(String deviceAddress) {
        synchronized (connectStateListenerList) {
            for (ConnectStateListener
                    connectStateListener : connectStateListenerList) {
                connectStateListener.onDisConnected();
            }
        }
    }

    public interface ConnectStateListener {
        void onConnected();

        void onDisConnected();
    }

    /**
     * The last successfully paired device; null before any pairing and after a failed one.
     */
    public BluetoothDevice getDevice() {
        return btDevice;
    }

    /**
     * Removes the first equal entry; removing an absent listener does nothing.
     */
    public void removeConnectStateListener(ConnectStateListener connectStateListener) {
        connectStateListenerList.remove(connectStateListener);
    }

    public void addConnectStateListener(ConnectStateListener connectStateListener) {
        synchronized (connectStateListenerList) {
            connectStateListenerList.add(connectStateListener);
        }
    }
}
