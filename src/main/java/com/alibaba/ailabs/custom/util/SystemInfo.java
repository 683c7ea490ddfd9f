/*
 * Static helpers that read device and system state, manage files on disk, make one small HTTP
 * request and hold a few process-wide flags. Most methods use the context stored by setContext, so
 * it must be set before getSSID, isNetworkAvailable, getWifiMac, getAppVersionName or
 * checkPackageExistAndNotify dereference it. Screen state, Bluetooth state and the cached memory
 * size live in static fields that other code sets and reads. Most failures are logged and turned
 * into an empty string, null or false rather than thrown.
 */
package com.alibaba.ailabs.custom.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class SystemInfo {
    /**
     * Process-wide context set through setContext; null until then.
     */
    private static Context mAppContext;
    /**
     * Starts as true and changes only when setScreenOn is called; nothing here watches the screen
     * itself.
     */
    private static boolean isScreenOn = true;
    /**
     * Cached total memory in MB as text; filled by the first successful getMemory call and
     * returned as-is afterwards.
     */
    private static String memory;
    /**
     * Connect and read timeouts in milliseconds, applied by getConnection, so getIpInfo waits up
     * to 2 s to connect and 4 s per read.
     */
    private static final int CONNECTION_TIMEOUT = 2000;
    private static final int SOCKET_TIMEOUT = 4000;
    private static boolean isBluetoothConnected = false;

    public static void setContext(Context context) {
        mAppContext = context;
    }

    public static Context getContext() {
        return mAppContext;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, default) by reflection. A blank result
     * and any reflection failure both yield an empty string, so a whitespace-only value comes back
     * as "" rather than as def.
     */
    public static String getSystemProperty(String property, String def) {
        String value = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            value = (String) get.invoke(null, property, def);
            if (StringUtil.isBlank(value)) {
                value = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Get property of " + property + " error", SystemInfo.class, e);
        }

        return value;
    }

    /**
     * Deletes depth first: children go before their parent because a directory that still has
     * entries cannot be removed. Only the plain-file case logs its result; directory deletions are
     * silent.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }

        if (file.isFile()) {
            LogUtils.w("delete old file:" + file.delete() + ", filePath=" + file.getPath(), SystemInfo.class);
            return;
        }

        // listFiles returns null on an I/O error or for a non-directory, in which case only the
        // final delete is attempted.
        File[] childFiles = file.listFiles();
        if (childFiles != null) {
            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
        }

        file.delete();
    }

    /**
     * Leaves only currentFile in its folder: every sibling file is deleted and every sibling
     * directory is removed with its contents. Null input or a directory argument does nothing.
     */
    public static void deleteOtherFiles(File currentFile) {
        if (currentFile == null) {
            return;
        }

        if (currentFile.isDirectory()) {
            return;
        }

        File parentFile = currentFile.getParentFile();
        File[] fileList = parentFile.listFiles();
        if (fileList == null) {
            return;
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                deleteFile(file);
            } else if (!file.getAbsolutePath().equals(currentFile.getAbsolutePath())) {
                file.delete();
            }
        }
    }

    /**
     * Returns true when the package is installed; otherwise broadcasts a missing-app intent
     * carrying the package name so a receiver can react, and returns false.
     */
    public static boolean checkPackageExistAndNotify(String packageName) {
        boolean isAppExist = false;
        try {
            PackageManager pm = mAppContext.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isAppExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            //send notification
            Intent intent = new Intent("alibaba.ailabs.genisdk.android.install.missapp");
            intent.putExtra("packageName", packageName);
            getContext().sendBroadcast(intent);
            LogUtils.i(packageName + " not found, send notification!");
        }

        return isAppExist;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which is required to start an activity from a non-activity
     * context; returns null when the package has no launchable entry.
     */
    public static Intent getPackageEntry(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intentToResolve = pm.getLaunchIntentForPackage(packageName);
        Intent res = null;
        if (intentToResolve != null) {
            intentToResolve.setAction(Intent.ACTION_MAIN);
            intentToResolve.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            res = intentToResolve;
        }

        return res;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con == null) {
            return null;
        }
        return con.getActiveNetworkInfo();
    }

    /**
     * True only when an active network exists and reports connected; a network that is still
     * connecting counts as unavailable.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo net = getActiveNetworkInfo(mAppContext);
        return net != null && net.isConnected();
    }

    /**
     * Returns the SSID as WifiInfo reports it, normally wrapped in double quotes; empty when the
     * Wi-Fi manager or its connection info is missing.
     */
    public static String getSSID() {
        WifiInfo wifiInfo;
        String ssid = "";
        WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && (wifiInfo = wifiManager.getConnectionInfo()) != null) {
            ssid = wifiInfo.getSSID();
        }

        return ssid;
    }

    public static String getWifiMac() {
        String macAddress = null;
        // Before Android 6.0 the Wi-Fi manager supplies the real MAC; from 6.0 on it returns a
        // fixed placeholder, so the network interfaces are read instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }
        } else {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                // Each interface that has a hardware address overwrites macAddress, and the loop
                // stops at wlan0. wlan0 therefore wins when present; otherwise the last interface
                // with an address is returned.
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    byte[] addr = networkInterface.getHardwareAddress();
                    if (addr == null || addr.length == 0) {
                        continue;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A
                        // and 0xFF give "0A:FF:", which becomes "0A:FF" once the trailing colon is
                        // removed.
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                    if ("wlan0".equals(networkInterface.getName())) {
                        break;
                    }
                }
            } catch (SocketException e) {
                LogUtils.e("get wifi mac failed, e=" + e);
                e.printStackTrace();
            }
        }

        return macAddress;
    }

    /**
     * Same scan as the post-6.0 Wi-Fi path, but it stops at eth0 and returns an empty string
     * rather than null when no interface has an address.
     */
    public static String getEthernetMac() {
        String macAddress = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] addr = networkInterface.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
                if ("eth0".equals(networkInterface.getName())) {
                    break;
                }
            }
        } catch (SocketException e) {
            LogUtils.e("get eth0 mac failed, e=" + e);
            e.printStackTrace();
        }

        return macAddress;
    }

    /**
     * Reads this app's own versionName; a null or empty name and a lookup failure all give an
     * empty string.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            LogUtils.e("getAppVersionName failed, e=" + e, SystemInfo.class);
        }

        return versionName;
    }

    /**
     * Sends a GET to a fixed public IP lookup service and returns the body text; a non-200 status
     * or any exception leaves the result empty. The finally block disconnects whether or not the
     * request succeeded.
     */
    public static String getIpInfo() {
        String ipInfo = "";

        HttpURLConnection con = null;
        try {
            URL url = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
            con = (HttpURLConnection) getConnection(url);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ipInfo = getResponseBody(con.getInputStream());

                LogUtils.d("getIpInfo success:" + ipInfo);
            }
        } catch (Exception ignored) {
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return ipInfo;
    }

    /**
     * Reads the stream as UTF-8 line by line and appends a newline after each line, so CRLF
     * endings become LF and a non-empty body always ends with a newline.
     */
    private static String getResponseBody(InputStream inputStream) throws IOException {
        String line;
        InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader reader = new BufferedReader(in);
        StringBuilder response = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            response.append(line);
            response.append("\n");
        }
        reader.close();
        return response.toString();
    }

    /**
     * Applies the shared timeouts, disables caching and sets a form content-type header on the
     * connection.
     */
    private static URLConnection getConnection(URL url) throws IOException {
        URLConnection con = url.openConnection();
        con.setConnectTimeout(CONNECTION_TIMEOUT);
        con.setReadTimeout(SOCKET_TIMEOUT);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return con;
    }

    public static boolean isScreenOn() {
        return isScreenOn;
    }

    public static void setScreenOn(boolean isScreenOn) {
        SystemInfo.isScreenOn = isScreenOn;
    }

    /**
     * Splits the first line of /proc/meminfo, such as "MemTotal: 2048000 kB", on whitespace and
     * divides the kB figure by 1024 with integer division, so 2048000 gives "2000". After a
     * success the cached value is returned without reading the file again. A failure to open
     * returns the cache while it is still blank.
     */
    public static String getMemory() {
        if (StringUtil.isBlank(memory)) {
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile("/proc/meminfo", "r");
            } catch (IOException ex) {
                LogUtils.e("read memory info error", SystemInfo.class);
                return memory;
            }
            String memoryInfo = null;
            try {
                memoryInfo = reader.readLine();
                String[] subMemoryInfo = memoryInfo.split("\\s+");
                memory = String.valueOf(Integer.valueOf(subMemoryInfo[1]) / 1024);
            } catch (IOException e) {
                LogUtils.e("read memory info error", SystemInfo.class);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e("close reader error", SystemInfo.class);
                }
            }

        }
        return memory;
    }

    /**
     * Total size in MB of the system partition, computed as block size times block count divided
     * by 1024 twice. For example, 4096-byte blocks times 262144 blocks gives 1073741824 bytes,
     * which is 1024 MB.
     */
    public static String getSystemStorage() {
        File file = Environment.getRootDirectory();
        StatFs statfs = new StatFs(file.getPath());
        long size = statfs.getBlockSize();
        long total = statfs.getBlockCount();
        statfs.getAvailableBlocks();
        return String.valueOf(total * size / 1024 / 1024);
    }

    public static void setBluetoothConnected(boolean isConnected) {
        isBluetoothConnected = isConnected;
    }

    /**
     * Returns the flag last set by setBluetoothConnected; false until then.
     */
    public static boolean isBluetooehConnected() {
        return isBluetoothConnected;
    }

    /**
     * Renders the root view's drawing cache to a PNG under /sdcard/screencap, named by the current
     * time in yyyy-MM-dd_HH-mm-ss form; a null bitmap is only logged.
     */
    public static void screenCap(View view) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        String strTime = sdf.format(new Date());
        String FILE_PATH = "/sdcard/screencap/" + strTime + ".png";
        View cv = view.getRootView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bitmap = cv.getDrawingCache();

        if (bitmap != null) {
            System.out.println("bitmap got!");

            try {
                // Creates the screencap folder when needed. PNG is lossless, so the quality
                // argument of 20 does not change the output.
                new File(FILE_PATH).getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(FILE_PATH);
                bitmap.compress(Bitmap.CompressFormat.PNG, 20, out);
                out.close();
                LogUtils.d("file " + FILE_PATH + "output done.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.d("bitmap is NULL!");
        }
    }

    /**
     * Fixed vendor label that does not depend on the device.
     */
    public static String getVendor() {
        return "GenieSDK";
    }
}
