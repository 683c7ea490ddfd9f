/*
 * Stores and reads four app settings in the private SharedPreferences file "csmart", each under a
 * key built from Constants.PACKAGE plus a suffix. Every getter and setter reopens that file
 * through the CGenieApplication singleton, so the application instance must exist before any call.
 * Getters return a fixed default when the key was never written.
 */
package com.quavidex.cgenie.utils;

import android.content.Context;

import com.quavidex.cgenie.CGenieApplication;

public class SharePreferecnceUtils {

    /**
     * 默认文件名
     */
    private static final String SHARE_CSMART = "csmart";

    /**
     * 记录指令的总数
     */
    private final static String SHARE_SPEECHCTRHISTORYALLCOUNT = Constants.PACKAGE + "share.speechctrhistoryallcount";

    /**
     * 首次启动标记
     */
    private final static String SHARE_FIRST_LAUNCHER = Constants.PACKAGE + "share.firsh.launcher";
    /**
     * 首次提示标记
     */
    private final static String SHARE_FIRST_TIP = Constants.PACKAGE + "share.firsh.tip";
    /**
     * 上一个智能设备
     */
    private final static String SHARE_LAST_DEVICE = Constants.PACKAGE + "share.last.device";

    /**
     * Writes with commit(), which blocks until the value is on disk; its success flag is
     * discarded. The other setters use apply(), which updates memory at once and writes to disk
     * later.
     */
    public static void setSpeechCtrHistoryAllCount(int count) {
        CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                edit().putInt(SHARE_SPEECHCTRHISTORYALLCOUNT, count).commit();
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public static int getSpeechCtrHistoryAllCount() {
        return CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                getInt(SHARE_SPEECHCTRHISTORYALLCOUNT, 0);
    }

    public static void setFirstLauncher(int id) {
        CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                edit().putInt(SHARE_FIRST_LAUNCHER, id).apply();
    }

    public static int getFirstLauncher() {
        return CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                getInt(SHARE_FIRST_LAUNCHER, 0);
    }

    public static void setLastDevice(String id) {
        CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                edit().putString(SHARE_LAST_DEVICE, id).apply();
    }

    /**
     * Returns an empty string, not null, when no device was stored.
     */
    public static String getLastDevice() {
        return CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                getString(SHARE_LAST_DEVICE, "");
    }

    public static void setFirstTip(boolean isFirst) {
        CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                edit().putBoolean(SHARE_FIRST_TIP, isFirst).apply();
    }

    /**
     * Defaults to true, so a read before any setFirstTip(false) reports a first tip.
     */
    public static boolean getFirstTip() {
        return CGenieApplication.getInstance().getSharedPreferences(SHARE_CSMART, Context.MODE_PRIVATE).
                getBoolean(SHARE_FIRST_TIP, true);
    }
}
