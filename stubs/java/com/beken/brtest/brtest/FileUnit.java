// Stand-in for the chip maker's OTA helper FileUnit (not served): storage paths.
package com.beken.brtest.brtest;

import android.os.Environment;

public class FileUnit {

    /** The external storage root. */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().toString();
    }
}
