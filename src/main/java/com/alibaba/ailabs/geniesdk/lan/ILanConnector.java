package com.alibaba.ailabs.geniesdk.lan;

/**
 * NativeLanConnector forwards every call here except setReceiveListener, which it uses itself in
 * its constructor.
 */
public interface ILanConnector {

    /**
     * start connect with internal devices
     */
    void start();

    /**
     * stop connect with internal devices
     */
    void stop();

    /**
     * broadcast some data to all client
     */
    void onBroadcastPackageToClient(String mac, String url);

    /**
     * send data to specific client
     */
    void onSendPackageToClient(String mac, String url, int httpid);

    /**
     * set the listener that receives data coming from clients
     */
    void setReceiveListener(IReceiveListener listener);
}
