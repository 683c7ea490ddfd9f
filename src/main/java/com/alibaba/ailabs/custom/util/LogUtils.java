/*
 * Forwards messages to android.util.Log at four levels. The tag is the given class's simple name,
 * or the fixed TAG when no class or a null class is passed.
 */
package com.alibaba.ailabs.custom.util;

import android.util.Log;

/**
 * Logging of the custom layer: the tag is the calling class's simple name.
 */
public class LogUtils {
    private static final String TAG = "AiLabsCustom";

    /**
     * A null class falls back to TAG rather than throwing; for example, STSLogger.class gives the
     * tag STSLogger.
     */
    private static String tag(Class<?> clazz) {
        return clazz == null ? TAG : clazz.getSimpleName();
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Class<?> clazz) {
        Log.d(tag(clazz), msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg, Class<?> clazz) {
        Log.i(tag(clazz), msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Class<?> clazz) {
        Log.w(tag(clazz), msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Class<?> clazz) {
        Log.e(tag(clazz), msg);
    }

    public static void e(String msg, Class<?> clazz, Throwable tr) {
        Log.e(tag(clazz), msg, tr);
    }
}
