/*
 * Keeps one permission flag that callers read through isBtPermissionOk: checkPermission sets it
 * true outright, and a permission result carrying request code 100 overwrites it from the first
 * grant result.
 */
package com.quavidex.cgenie.btspeaker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class CheckBlePermissions {
    private Context context;
    private static final int PERMISSIONS_REQUEST_LOCATION = 100;
    private boolean isBtPermissionOk = false;

    public void checkPermission(Activity activity) {
        isBtPermissionOk = true;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_LOCATION: {
                // An empty result array, as when the request is interrupted, counts as denied;
                // results for any other request code leave the flag unchanged.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isBtPermissionOk = true;
                } else {
                    isBtPermissionOk = false;
                }
            }
        }
    }

    public boolean isBtPermissionOk() {
        return isBtPermissionOk;
    }
}
