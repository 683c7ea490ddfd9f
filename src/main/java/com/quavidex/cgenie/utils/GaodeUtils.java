/*
 * Keeps one AMap location client running on device sensors and republishes its good fixes.
 * startLocation builds the client once and starts it. Each fix with error code 0 is stored and
 * pushed into a BehaviorSubject, so getaMapLocation returns the last one and subscribers to
 * getMapLocation receive it at once, then every later fix. Fixes with errors are logged and
 * dropped, leaving the previous fix in place.
 */
package com.quavidex.cgenie.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quavidex.cgenie.CGenieApplication;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The phone's location through AMap's location client (device GPS). The latest fix is kept and
 * handed to later subscribers of getMapLocation().
 */
public class GaodeUtils implements AMapLocationListener {
    private static final String TAG = GaodeUtils.class.getSimpleName();
    private static GaodeUtils instance;

    /**
     * The subject is never completed or errored in this class, so subscribers keep receiving fixes
     * until they dispose.
     */
    private final BehaviorSubject<AMapLocation> locationSubject = BehaviorSubject.create();
    private AMapLocationClient client;
    /**
     * Null until the first good fix arrives.
     */
    private AMapLocation aMapLocation;
    // Set once the server has the device's location.
    private boolean update;

    public static synchronized GaodeUtils getInstance() {
        if (instance == null) {
            instance = new GaodeUtils();
        }
        return instance;
    }

    public void startLocation() {
        if (client == null) {
            client = new AMapLocationClient(CGenieApplication.getInstance());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            client.setLocationOption(option);
            client.setLocationListener(this);
        }
        // This runs on every call, including when the client already exists.
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            logShow("location error: " + (location == null ? "null" : location.getErrorInfo()));
            return;
        }
        aMapLocation = location;
        locationSubject.onNext(location);
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public Observable<AMapLocation> getMapLocation() {
        return locationSubject;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }
}
