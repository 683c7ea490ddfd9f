/*
 * Reads network, battery, speaker and Bluetooth state from Android system services and packs each
 * into a StatusModel data object. reportAllStatus sends the network, power and speaker snapshots
 * through a StatusManager as non-synchronous changes; Bluetooth is only available through its own
 * getter. Every getter except the Bluetooth one catches its own failures and returns null, which
 * StatusManager drops, so one failing service does not block the other reports.
 */
package com.alibaba.ailabs.geniesdk.status;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SystemStatusUtis {

    public final int WALN = 0;
    public final int LAN = 1;

    /**
     * The order is network, power, speaker. The getters already catch their own errors, so this
     * try mainly guards the statusChange calls; an exception there skips the reports that follow
     * it.
     */
    public static void reportAllStatus(StatusManager manager, Context context) {
        try {
            manager.statusChange(StatusManager.NOTIFY_WIFI_STATUS, getNetWorkStatus(context), false);
            manager.statusChange(StatusManager.NOTIFY_POWER_STATUS, getPowerStatus(context), false);
            manager.statusChange(StatusManager.NOTIFY_SPEAKER_STATUS, getSpeakerStatus(context), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static StatusModel.BluetoothStatusData getBluetoothStatus() {
        StatusModel.BluetoothStatusData data = new StatusModel.BluetoothStatusData();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter yields an empty object whose status stays at the int default 0, the
        // same value as BLUE_PAIR_START.
        if (!bluetoothAdapter.isEnabled()) {
            return data;
        }

        if (null != bluetoothAdapter.getAddress()) {
            data.macAddress = bluetoothAdapter.getAddress();
        }
        if (null != bluetoothAdapter.getName()) {
            data.name = bluetoothAdapter.getName();
        }
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        // profile 11: A2DP sink
        if (bluetoothAdapter.getProfileConnectionState(11) == BluetoothAdapter.STATE_CONNECTED) {
            data.status = StatusModel.BLUE_DISCONNECTED;
            for (BluetoothDevice device : devices) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE && device.getType() != BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                        data.status = StatusModel.BLUE_CONNECTED;
                        data.pairName = device.getName();
                    }
                }
            }
        }else{
            data.status = StatusModel.BLUE_DISCONNECTED;
        }
        return data;
    }

    /**
     * 获取扬声器状态
     *
     * @param context
     * @return
     */
    public static StatusModel.SpeakerStatusData getSpeakerStatus(Context context) {
        try {
            StatusModel.SpeakerStatusData speakerStatusData = new StatusModel.SpeakerStatusData();
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Volume is reported as a 0-100 percentage of the music stream's maximum, rounded
            // half-up at two decimals. For example, level 7 of 15 gives 0.4667, which rounds to
            // 0.47 and then becomes 47.
            int MAX_VOLUME = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A maximum of 0 makes the float division NaN or infinite, which BigDecimal rejects
            // with NumberFormatException; the catch below then returns null.
            BigDecimal BVolPercent = new BigDecimal((float) audio.getStreamVolume(AudioManager
                    .STREAM_MUSIC) / MAX_VOLUME).setScale(2,
                    BigDecimal.ROUND_HALF_UP);
            speakerStatusData.volume = BVolPercent.movePointRight(2).intValue();
            speakerStatusData.isMute = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
            return speakerStatusData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取电源状态
     *
     * @param context
     * @return
     */
    public static StatusModel.PowerStatusData getPowerStatus(Context context) {
        try {
            StatusModel.PowerStatusData data = new StatusModel.PowerStatusData();
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context
                    .BATTERY_SERVICE);
            data.quantity = mBatteryManager.getIntProperty(BatteryManager
                    .BATTERY_PROPERTY_CURRENT_NOW);
            // Only two outcomes are produced: POWER_CHAREG while charging, otherwise
            // POWER_ELECTRITY. POWER_BATTERY is never set here.
            data.status = mBatteryManager.isCharging() ? StatusModel.POWER_CHAREG : StatusModel.POWER_ELECTRITY;
            return data;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * 获取网络状态
     *
     * @param context
     * @return
     */
    public static StatusModel.WifiStatusData getNetWorkStatus(Context context) {
        try {
            StatusModel.WifiStatusData wifiStatusData = new StatusModel.WifiStatusData();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (null != info) {
                wifiStatusData.macAddress = getMacAddr(info.getType());
                if (info.isAvailable()) {
                    wifiStatusData.status = StatusModel.CONNECT_STATUS;
                } else {
                    wifiStatusData.status = StatusModel.DISCONNECT_STATUS;
                }
                // Wired connections get a fixed name and a full quantity of 100. Otherwise,
                // whatever the active network type, the name and signal come from the Wi-Fi
                // manager, with quantity = 100 + RSSI, so -55 dBm gives 45.
                if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    wifiStatusData.name = "有线网络";
                    wifiStatusData.quantity = 100;
                } else {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context
                            .WIFI_SERVICE);
                    wifiStatusData.name = wifiManager.getConnectionInfo().getSSID();
                    wifiStatusData.quantity = 100 + wifiManager.getConnectionInfo().getRssi();
                }
            } else {
                // With no active network, fixed values are reported: name NA, quantity 0 and an
                // all-zero MAC string.
                wifiStatusData.status = StatusModel.DISCONNECT_STATUS;
                wifiStatusData.name = "NA";
                wifiStatusData.quantity = 0;
                wifiStatusData.macAddress = "00:00:00:00:00:00";
            }
            Log.e("getNetWorkStatus", "name=" + wifiStatusData.name + "    quantity=" + wifiStatusData
                    .quantity + "   macAddress=" + wifiStatusData.macAddress);
            return wifiStatusData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Chooses wlan0 for Wi-Fi and eth0 for every other connection type, then formats that
     * interface's hardware address as colon-separated uppercase hex.
     */
    private static String getMacAddr(int conntype) {
        try {
            String iface = "";
            if (conntype == ConnectivityManager.TYPE_WIFI) {
                iface = "wlan0";
            } else {
                iface = "eth0";
            }

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(iface)) {
                    byte[] mac = intf.getHardwareAddress();
                    // An interface without a hardware address yields an empty string rather than
                    // the fallback below.
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // %02X on a byte prints its unsigned value, so byte -85 becomes AB. Bytes
                        // {0x02, 0xAB} end up as 02:AB once the trailing colon is removed.
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
        } // for now eat exceptions
        // Returned when no interface of that name exists or when enumerating interfaces throws.
        return "02:00:00:00:00:00";

    }


}
