/*
 * Adapts an ILanConnector for native code. Start, stop and send calls pass straight to the wrapped
 * connector. The constructor registers this object as that connector's receive listener, so client
 * enter, data and leave events reach the native methods below.
 */
package com.alibaba.ailabs.geniesdk.lan;

public class NativeLanConnector implements ILanConnector, IReceiveListener {

    private ILanConnector mCnn;
    private long mNative;

    public NativeLanConnector(ILanConnector cnn) {
        mCnn = cnn;
        // cnn is dereferenced here, so a null connector throws at construction.
        cnn.setReceiveListener(this);
    }

    @Override
    public void start() {
        mCnn.start();
    }

    @Override
    public void stop() {
        mCnn.stop();
    }

    @Override
    public void onBroadcastPackageToClient(String mac, String url) {
        mCnn.onBroadcastPackageToClient(mac, url);
    }

    @Override
    public void onSendPackageToClient(String mac, String url, int httpid) {
        mCnn.onSendPackageToClient(mac, url, httpid);
    }

    /**
     * Does nothing, so the listener set in the constructor stays in place.
     */
    @Override
    public void setReceiveListener(IReceiveListener listener) {

    }

    // native call
    @Override
    public native void onClientEnter(int id);

    // native call
    @Override
    public native void onClientData(int id, String data);

    // native call
    @Override
    public native void onClientLeave(int id);
}
