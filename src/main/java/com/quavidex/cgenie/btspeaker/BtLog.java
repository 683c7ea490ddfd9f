/*
 * Debug logging helpers: each of the three methods writes through Log.e, at error priority
 * whatever its name, and only while DEBUG is true.
 */
package com.quavidex.cgenie.btspeaker;

import android.util.Log;

public class BtLog {
    public static final boolean DEBUG = true;

    public static void LogE(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void LogD(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void LogI(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
