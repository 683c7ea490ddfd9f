/*
 * Minimal ILanConnector whose start logs and reports one fixed data message from client id 100;
 * its other calls do nothing.
 */
package com.alibaba.ailabs.geniesdk.lan;

import android.util.Log;

public class TestLanConnector implements ILanConnector {

    private IReceiveListener mListener;

    @Override
    public void start() {
        Log.e("LanClient", "java is start");
        // setReceiveListener must run before start, or mListener is null here.
        mListener.onClientData(100, "client is coming");
    }

    @Override
    public void stop() {

    }

    @Override
    public void onBroadcastPackageToClient(String mac, String url) {

    }

    @Override
    public void onSendPackageToClient(String mac, String url, int httpid) {

    }

    @Override
    public void setReceiveListener(IReceiveListener listener) {
        mListener = listener;
    }
}
